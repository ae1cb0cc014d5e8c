/*
 * Keeps the eight analog input channels of a Modbus I/O module, reached through its parent async
 * Modbus device, in line with each point's setpoint characteristic. createLinksToRegister wires
 * each channel to its device registers, which are found by fixed slot names through
 * getRegisterByName. The "Characteristic0N" register's out slot feeds the point's
 * activeCharacteristicValue, the "Input0N" register's out feeds activeRawInput, and the
 * "Characteristic0NPreset" register is linked from the point's setPointCharacteristicValue.
 * checkConfiguration and writeCharacteristics then compare each point's active and setpoint
 * ordinals and call doWrite on the matching preset when they differ. Device-level writes (module
 * command, autobauding, baudrate, timeout, status LED) first check the preset's write status and
 * then pass the write on to AsyncBasicConfiguration.
 */
package com.branonor.modbusutilities.configuration;

import com.branonor.modbusutilities.configuration.point.BAiPoint;
import com.branonor.modbusutilities.enums.BOasAutobauding;
import com.branonor.modbusutilities.enums.BOasBaudrate;
import com.branonor.modbusutilities.enums.BOasModuleCmd;
import com.branonor.modbusutilities.enums.BOasPointCharacteristic;
import com.branonor.modbusutilities.utils.AsyncLinkUtils;
import com.branonor.modbusutilities.utils.LinkUtils;
import com.tridium.modbusAsync.BModbusAsyncDevice;
import com.tridium.modbusAsync.BModbusAsyncDeviceFolder;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegisters;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BLink;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The configuration (state machine) for an Configurable Modbus Analog I/O Expansion Board using BModbusAsyncDevice.
 * <p>
 * This object holds the needed information to automaticale configure an AI Extension
 * <ul>
 * <li>the desired Point Characteristic
 * <li>the desired Baudrate
 * <li>the desired Autobaudung
 * <li>the desired timeout
 * <li>oder to read modbus register
 * <li>and some more features
 * </ul>
 * attached to an BModbusAsyncDevice
 */
@NiagaraType
public class BAsyncAiConfiguration extends BAbstractAiConfiguration implements AsyncConfiguration
{

  public Type getType() { return TYPE; }
  /**
   * Built once by Sys.loadType when the class loads, and returned by getType so the Niagara type
   * system can resolve instances of this component.
   */
  public static final Type TYPE = Sys.loadType(com.branonor.modbusutilities.configuration.BAsyncAiConfiguration.class);

  // region Fields
  private static final Logger LOG = Logger.getLogger("oasModbusUtilities");
  /**
   * Holds the simple class name, which goes in as argument {0} of each log message here, so these
   * entries can be told apart on the shared "oasModbusUtilities" logger.
   */
  private static final String LOG_PREFIX = BAsyncAiConfiguration.class.getSimpleName();

  // endregion Fields

  // region Parent

  public boolean isParentLegal(BComponent parent)
  {
    // Accepts a device folder as well as a device. Only a direct BModbusAsyncDevice parent lets
    // getDevice resolve, though; under a folder every device helper below receives null.
    return  parent instanceof BModbusAsyncDeviceFolder || parent instanceof BModbusAsyncDevice;
  }

  // endregion Parent

  // region Actions

  @Override
  public void doWriteConfiguration()
  {
    // The base-class write runs before the running check, so it is not gated by it. Only the
    // characteristic writes below depend on this component running.
    super.doWriteConfiguration();

    // parent component is not running
    if (!this.isRunning())
    {
      // When not running, the characteristic writes are skipped entirely, not deferred; nothing
      // here queues them for later.
      return;
    }

    // Characteristics are written only when the module type checks out, so a module of another
    // type never gets channel presets pushed to it. writeCharacteristics writes only the channels
    // whose active value differs from the setpoint.
    if (this.isModuleTypeValid())
    {
      // write Characteristics immediately
      writeCharacteristics();
    }

  }

  /**
   * Sends a module command. The preset's write status is checked against this configuration first,
   * and then the helper is given the command register, the preset and the command, in that order.
   */
  public void doWriteModuleCmd(BOasModuleCmd moduleCmd)
  {
    LOG.info(MessageFormat.format("{0}.doWriteModuleCmd({1}) write {2}", LOG_PREFIX, getDeviceName(), moduleCmd));
    // This cast has no instanceof guard, unlike the one in writeCharacteristicOf. A non-null
    // preset of another type raises ClassCastException before anything is logged as written or
    // sent. The same holds for the other device-level writers below.
    AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) this.getModuleCmdPreset(), this);
    AsyncBasicConfiguration.doWriteModuleCmd(this.getModuleCmdRegister(), this.getModuleCmdPreset(), moduleCmd);
  }

  /**
   * Same check-then-write pattern as doWriteModuleCmd, applied to the autobauding preset. Unlike
   * the module command, no register is passed here, only the preset and the value.
   */
  protected void writeAutobauding(BOasAutobauding autobauding)
  {
    LOG.info(MessageFormat.format("{0}.writeAutobinding({1}) write {2}", LOG_PREFIX, getDeviceName(), autobauding));
    AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) this.getAutobaudingPreset(), this);
    AsyncBasicConfiguration.writeAutobinding(this.getAutobaudingPreset(), autobauding);
  }

  /**
   * Writes the desired baudrate through the baudrate preset after its write status is checked. A
   * new baudrate can change how the device must be reached afterwards, and checkConfiguration
   * reports a mismatch while the active and setpoint baudrates differ.
   */
  protected void writeBaudrate(BOasBaudrate baudrate)
  {
    LOG.info(MessageFormat.format("{0}.writeBaudreate({1}) write {2}", LOG_PREFIX, getDeviceName(), baudrate));
    AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) this.getBaudratePreset(), this);
    AsyncBasicConfiguration.writeBaudreate(this.getBaudratePreset(), baudrate);
  }

  /**
   * The timeoutSec argument appears only in the log message. The helper is handed just the timeout
   * preset, so what goes to the device is decided from that preset and not from this parameter.
   */
  protected void writeTimeout(BDouble timeoutSec)
  {
    LOG.info(MessageFormat.format("{0}.writeTimeout({1}) write {2}", LOG_PREFIX, getDeviceName(), timeoutSec));
    AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) this.getTimeoutPreset(), this);
    AsyncBasicConfiguration.writeTimeout(this.getTimeoutPreset());
  }

  /**
   * Unlike the other writers it logs nothing. It passes the status LED register, its preset and
   * the two LED values held in fields of this object to the helper.
   */
  protected void writeLedStatus()
  {
    AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) this.getStatusLedPreset(), this);
    AsyncBasicConfiguration.writeLedStatus(this.getStatusLedRegister(), this.getStatusLedPreset(), this.statusLedOneValue, this.statusLedTwoValue);
  }

  // endregion Actions

  // region Check Configuration Status

  @Override
  public BConfigurationStatus checkConfiguration()
  {
    // The base-class status is the starting point. It is discarded when the device is disabled or
    // down or this component is not running, returned as-is when the interface parameters differ,
    // and otherwise refined channel by channel below.
    BConfigurationStatus newStatus = super.checkConfiguration();

    // disabled or down device
    if (this.getDeviceStatus().isDisabled() || this.getDeviceStatus().isDown())
    {
      // A disabled or down device short-circuits to offline before the running check. No
      // characteristic is compared or written, so nothing is sent to a device that cannot answer.
      return BConfigurationStatus.offline;
    }

    // check state only when this object is running
    if (!this.isRunning())
    {
      LOG.finest(MessageFormat.format("{0}.checkConfiguration({1}) station is not running", LOG_PREFIX, getDeviceName()));
      // A component that is not running also reports offline. Only the finest level is used here
      // because this state can recur on every check while the station is not running.
      return BConfigurationStatus.offline;
    }

    // interface parameter are not according to setpoint
    if (!isConfigurationValid())
    {
      // When the module type or baudrate differs from its setpoint, the characteristic comparison
      // is skipped and the base status is returned. Channel presets are therefore never written to
      // a module whose interface settings are still wrong.
      LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) either ModuleType[{2} != {3}] or Baudrate[{4} != {5}] is modified", LOG_PREFIX, getDeviceName(), this.getActiveModuleType(), this.getSetPointModuleType(), this.getActiveBaudrate(), this.getSetPointBaudrate()));

      // Only a non-ok status is worth an info entry; an ok status returns without one.
      if (!newStatus.isOk())
      {
        LOG.info(MessageFormat.format("{0}.checkConfiguration({1}) config status is {2}", LOG_PREFIX, getDeviceName(), newStatus));
      }
      return newStatus;
    }

    // check characteristic

    if (this.isCharacteristicModifiedOf(getAi01()))
    {
      // Mismatch on channel 01, for example active ordinal 0 against setpoint ordinal 2. It is
      // logged with the device display name, while the other messages use the device name.
      LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: Characteristic 01 is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null), getAi01().getActiveCharacteristicValue(), getAi01().getSetPointCharacteristicValue()));
      // The modified state is recorded on the component before the corrective write is issued, so
      // the result of this pass reports the mismatch even when the write goes through.
      this.setConfigModifiedStatus();
      // The new status is derived from the one accumulated so far (the base result plus earlier
      // channels), and the true flag asks for the modified marking.
      newStatus = BConfigurationStatus.makeModified(newStatus, true);

      // write immediately
      writeCharacteristicOf(this.getCharacteristic01Preset());
    }
    else
    {
      // Channel 01 matches its setpoint, so nothing is written for it.
      LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) Characteristic 01 is up to date", LOG_PREFIX, getDeviceName()));
      // Only channels 01 and 02 set the good status in their up-to-date branch, and only while the
      // accumulated status is still ok. Channels 03 to 08 only log in that branch.
      if (newStatus.isOk())
      {
        this.setConfigGoodStatus();
      }
    }

    // Channel 02 follows the same steps as channel 01: warn, mark modified, fold the modified flag
    // into the status, then write its own preset immediately.
    if (this.isCharacteristicModifiedOf(getAi02()))
    {
      LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: Characteristic 02 is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null), getAi02().getActiveCharacteristicValue(), getAi02().getSetPointCharacteristicValue()));
      this.setConfigModifiedStatus();
      newStatus = BConfigurationStatus.makeModified(newStatus, true);

      // write immediately
      writeCharacteristicOf(this.getCharacteristic02Preset());
    }
    else
    {
      LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) Characteristic 02 is up to date", LOG_PREFIX, getDeviceName()));
      if (newStatus.isOk())
      {
        this.setConfigGoodStatus();
      }
    }

    // Channels 03 to 08 repeat the mismatch handling of 01 and 02, each with its own point and its
    // own preset. Each pass therefore writes every channel that differs, not only the first.
    if (this.isCharacteristicModifiedOf(getAi03()))
    {
      LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: Characteristic 03 is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null), getAi03().getActiveCharacteristicValue(), getAi03().getSetPointCharacteristicValue()));
      this.setConfigModifiedStatus();
      newStatus = BConfigurationStatus.makeModified(newStatus, true);

      // write immediately
      writeCharacteristicOf(this.getCharacteristic03Preset());
    }
    else
    {
      LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) Characteristic 03 is up to date", LOG_PREFIX, getDeviceName()));
    }

    if (this.isCharacteristicModifiedOf(getAi04()))
    {
      LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: Characteristic 04 is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null), getAi04().getActiveCharacteristicValue(), getAi04().getSetPointCharacteristicValue()));
      this.setConfigModifiedStatus();
      newStatus = BConfigurationStatus.makeModified(newStatus, true);

      // write immediately
      writeCharacteristicOf(this.getCharacteristic04Preset());
    }
    else
    {
      LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) Characteristic 04 is up to date", LOG_PREFIX, getDeviceName()));
    }

    if (this.isCharacteristicModifiedOf(getAi05()))
    {
      LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: Characteristic 05 is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null), getAi05().getActiveCharacteristicValue(), getAi05().getSetPointCharacteristicValue()));
      this.setConfigModifiedStatus();
      newStatus = BConfigurationStatus.makeModified(newStatus, true);

      // write immediately
      writeCharacteristicOf(this.getCharacteristic05Preset());
    }
    else
    {
      LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) Characteristic 05 is up to date", LOG_PREFIX, getDeviceName()));
    }

    if (this.isCharacteristicModifiedOf(getAi06()))
    {
      LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: Characteristic 06 is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null), getAi06().getActiveCharacteristicValue(), getAi06().getSetPointCharacteristicValue()));
      this.setConfigModifiedStatus();
      newStatus = BConfigurationStatus.makeModified(newStatus, true);

      // write immediately
      writeCharacteristicOf(this.getCharacteristic06Preset());
    }
    else
    {
      LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) Characteristic 06 is up to date", LOG_PREFIX, getDeviceName()));
    }

    if (this.isCharacteristicModifiedOf(getAi07()))
    {
      LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: Characteristic 07 is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null), getAi07().getActiveCharacteristicValue(), getAi07().getSetPointCharacteristicValue()));
      this.setConfigModifiedStatus();
      newStatus = BConfigurationStatus.makeModified(newStatus, true);

      // write immediately
      writeCharacteristicOf(this.getCharacteristic07Preset());
    }
    else
    {
      LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) Characteristic 07 is up to date", LOG_PREFIX, getDeviceName()));
    }

    if (this.isCharacteristicModifiedOf(getAi08()))
    {
      LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: Characteristic 08 is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null), getAi08().getActiveCharacteristicValue(), getAi08().getSetPointCharacteristicValue()));
      this.setConfigModifiedStatus();
      newStatus = BConfigurationStatus.makeModified(newStatus, true);

      // write immediately
      writeCharacteristicOf(this.getCharacteristic08Preset());
    }
    else
    {
      LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) Characteristic 08 is up to date", LOG_PREFIX, getDeviceName()));
    }

    // This point is reached only when the device is up, this component is running and the
    // interface settings are valid. The final status includes any modified markings from the
    // channel checks.
    if (!newStatus.isOk())
    {
      LOG.info(MessageFormat.format("{0}.checkConfiguration({1}) config status is {2}", LOG_PREFIX, getDeviceName(), newStatus));
    }

    return newStatus;
  }

  /**
   * Returns true only when the point's active and setpoint characteristics have different
   * ordinals. A null point counts as unmodified, so callers skip both the warning and the write
   * for it.
   */
  public boolean isCharacteristicModifiedOf(BAiPoint ai)
  {
    if (null != ai)
    {
      BOasPointCharacteristic activePointCharacteristic = ai.getActiveCharacteristicValue();
      BOasPointCharacteristic setPointPointCharacteristic = ai.getSetPointCharacteristicValue();

      // Compares enum ordinals rather than object identity. For example, active ordinal 1 against
      // setpoint ordinal 1 is treated as up to date, while 1 against 3 triggers a write. The
      // active side is fed by the link made in linkRegisterToPoint.
      return (activePointCharacteristic.getOrdinal() != setPointPointCharacteristic.getOrdinal());
    }

    return false;
  }

  /**
   * Writes one channel preset to the device. A null preset is ignored without a log entry, a
   * component of another type only logs a warning, and a real preset register is checked and then
   * written.
   */
  public void writeCharacteristicOf(BComponent characteristicPreset)
  {
    if (null != characteristicPreset)
    {
      LOG.finer(MessageFormat.format("{0}.updateActiveCharacteristic({1}) update {2}", LOG_PREFIX, getDeviceDisplayName(null), characteristicPreset.getName()));

      // update characteristic directly
      if (characteristicPreset instanceof BModbusClientPresetRegisters)
      {
        BModbusClientPresetRegisters characteristicPresetReg = (BModbusClientPresetRegisters) characteristicPreset;
        // The write status is checked before doWrite, the same order the device-level writers use.
        // doWrite sends whatever the preset currently holds, which createLinksToRegister linked
        // from the point's setPointCharacteristicValue.
        AsyncBasicConfiguration.checkPresetWriteStatus(characteristicPresetReg, this);
        characteristicPresetReg.doWrite();
      }
      else
      {
        LOG.warning(MessageFormat.format("{0}.writeCharacteristicOf({1}) parameter is no BModbusClientPresetRegisters", LOG_PREFIX, getDeviceName()));
      }
    }
  }

  /**
   * Applies the same per-channel test as checkConfiguration and writes each differing preset, but
   * changes no status and logs nothing above fine. doWriteConfiguration calls it only after its
   * running and module-type checks pass.
   */
  public void writeCharacteristics()
  {
    if (this.isCharacteristicModifiedOf(getAi01()))
    {
      LOG.fine(MessageFormat.format("{0}.writeCharacteristics({1}) write AO01 Characteristic", LOG_PREFIX, getDeviceName()));
      writeCharacteristicOf(this.getCharacteristic01Preset());
    }
    else
    {
      LOG.finer(MessageFormat.format("{0}.writeCharacteristics({1}) AO01 Characteristic is up to date", LOG_PREFIX, getDeviceName()));
    }

    if (this.isCharacteristicModifiedOf(getAi02()))
    {
      LOG.fine(MessageFormat.format("{0}.writeCharacteristics({1}) write AO02 Characteristic", LOG_PREFIX, getDeviceName()));
      writeCharacteristicOf(this.getCharacteristic02Preset());
    }
    else
    {
      LOG.finer(MessageFormat.format("{0}.writeCharacteristics({1}) AO02 Characteristic is up to date", LOG_PREFIX, getDeviceName()));
    }

    if (this.isCharacteristicModifiedOf(getAi03()))
    {
      LOG.fine(MessageFormat.format("{0}.writeCharacteristics({1}) write AO03 Characteristic", LOG_PREFIX, getDeviceName()));
      writeCharacteristicOf(this.getCharacteristic03Preset());
    }
    else
    {
      LOG.finer(MessageFormat.format("{0}.writeCharacteristics({1}) AO03 Characteristic is up to date", LOG_PREFIX, getDeviceName()));
    }

    if (this.isCharacteristicModifiedOf(getAi04()))
    {
      LOG.fine(MessageFormat.format("{0}.writeCharacteristics({1}) write AO04 Characteristic", LOG_PREFIX, getDeviceName()));
      writeCharacteristicOf(this.getCharacteristic04Preset());
    }
    else
    {
      LOG.finer(MessageFormat.format("{0}.writeCharacteristics({1}) AO04 Characteristic is up to date", LOG_PREFIX, getDeviceName()));
    }

    if (this.isCharacteristicModifiedOf(getAi05()))
    {
      LOG.fine(MessageFormat.format("{0}.writeCharacteristics({1}) write AO05 Characteristic", LOG_PREFIX, getDeviceName()));
      writeCharacteristicOf(this.getCharacteristic05Preset());
    }
    else
    {
      LOG.finer(MessageFormat.format("{0}.writeCharacteristics({1}) AO05 Characteristic is up to date", LOG_PREFIX, getDeviceName()));
    }

    if (this.isCharacteristicModifiedOf(getAi06()))
    {
      LOG.fine(MessageFormat.format("{0}.writeCharacteristics({1}) write AO06 Characteristic", LOG_PREFIX, getDeviceName()));
      writeCharacteristicOf(this.getCharacteristic06Preset());
    }
    else
    {
      LOG.finer(MessageFormat.format("{0}.writeCharacteristics({1}) AO06 Characteristic is up to date", LOG_PREFIX, getDeviceName()));
    }

    if (this.isCharacteristicModifiedOf(getAi07()))
    {
      LOG.fine(MessageFormat.format("{0}.writeCharacteristics({1}) write AO07 Characteristic", LOG_PREFIX, getDeviceName()));
      writeCharacteristicOf(this.getCharacteristic07Preset());
    }
    else
    {
      LOG.finer(MessageFormat.format("{0}.writeCharacteristics({1}) AO07 Characteristic is up to date", LOG_PREFIX, getDeviceName()));
    }

    if (this.isCharacteristicModifiedOf(getAi08()))
    {
      LOG.fine(MessageFormat.format("{0}.writeCharacteristics({1}) write AO08 Characteristic", LOG_PREFIX, getDeviceName()));
      writeCharacteristicOf(this.getCharacteristic08Preset());
    }
    else
    {
      LOG.finer(MessageFormat.format("{0}.writeCharacteristics({1}) AO08 Characteristic is up to date", LOG_PREFIX, getDeviceName()));
    }
  }

  // endregion Check Configuration Status

  // region Links

  @Override
  public void createLinksToRegister()
  {
    // create common links
    AsyncBasicConfiguration.createLinksToRegister(getDevice(), this);
    LOG.finer(MessageFormat.format("{0}.createLinksToRegister({1}) {2}.{3}:create Links to Config Component", LOG_PREFIX, getDeviceDisplayName(null), getDeviceName(), this.getName()));

    // Each channel gets three links in a fixed order: active characteristic register to point,
    // point setpoint to preset, and input register to point. A missing register only logs a
    // warning and the method goes on, so the other channels still get linked.
    BComponent characteristic01 = this.getActiveCharacteristic01Register();
    if (null != characteristic01)
    {
      linkRegisterToPoint(characteristic01, this.getAi01());
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic01", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent characteristic01Preset = this.getCharacteristic01Preset();
    if (null != characteristic01Preset)
    {
      // A preset that exists but is not a BModbusClientPresetRegisters is skipped without any
      // warning; only a null preset is logged.
      if (characteristic01Preset instanceof BModbusClientPresetRegisters)
      {
        BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) characteristic01Preset;
        // The property name string must match the point's setpoint slot exactly. It is that value
        // which writeCharacteristicOf later sends to the device through doWrite.
        AsyncLinkUtils.linkToPresets(preset, this.getAi01(), "setPointCharacteristicValue");
      }
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic01Preset", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent input01 = this.getInput01Register();
    if (null != input01)
    {
      linkInputToPoint(input01, this.getAi01());
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Input01", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent characteristic02 = this.getActiveCharacteristic02Register();
    if (null != characteristic02)
    {
      linkRegisterToPoint(characteristic02, this.getAi02());
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic02", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent characteristic02Preset = this.getCharacteristic02Preset();
    if (null != characteristic02Preset)
    {
      if (characteristic02Preset instanceof BModbusClientPresetRegisters)
      {
        BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) characteristic02Preset;
        AsyncLinkUtils.linkToPresets(preset, this.getAi02(), "setPointCharacteristicValue");
      }
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic02Preset", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent input02 = this.getInput02Register();
    if (null != input02)
    {
      linkInputToPoint(input02, this.getAi02());
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Input02", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent characteristic03 = this.getActiveCharacteristic03Register();
    if (null != characteristic03)
    {
      linkRegisterToPoint(characteristic03, this.getAi03());
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic03", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent characteristic03Preset = this.getCharacteristic03Preset();
    if (null != characteristic03Preset)
    {
      if (characteristic03Preset instanceof BModbusClientPresetRegisters)
      {
        BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) characteristic03Preset;
        AsyncLinkUtils.linkToPresets(preset, this.getAi03(), "setPointCharacteristicValue");
      }
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic03Preset", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent input03 = this.getInput03Register();
    if (null != input03)
    {
      linkInputToPoint(input03, this.getAi03());
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Input03", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent characteristic04 = this.getActiveCharacteristic04Register();
    if (null != characteristic04)
    {
      linkRegisterToPoint(characteristic04, this.getAi04());
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic04", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent characteristic04Preset = this.getCharacteristic04Preset();
    if (null != characteristic04Preset)
    {
      if (characteristic04Preset instanceof BModbusClientPresetRegisters)
      {
        BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) characteristic04Preset;
        AsyncLinkUtils.linkToPresets(preset, this.getAi04(), "setPointCharacteristicValue");
      }
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic04Preset", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent input04 = this.getInput04Register();
    if (null != input04)
    {
      linkInputToPoint(input04, this.getAi04());
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Input04", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent characteristic05 = this.getActiveCharacteristic05Register();
    if (null != characteristic05)
    {
      linkRegisterToPoint(characteristic05, this.getAi05());
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic05", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent characteristic05Preset = this.getCharacteristic05Preset();
    if (null != characteristic05Preset)
    {
      if (characteristic05Preset instanceof BModbusClientPresetRegisters)
      {
        BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) characteristic05Preset;
        AsyncLinkUtils.linkToPresets(preset, this.getAi05(), "setPointCharacteristicValue");
      }
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic05Preset", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent input05 = this.getInput05Register();
    if (null != input05)
    {
      linkInputToPoint(input05, this.getAi05());
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Input05", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent characteristic06 = this.getActiveCharacteristic06Register();
    if (null != characteristic06)
    {
      linkRegisterToPoint(characteristic06, this.getAi06());
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic06", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent characteristic06Preset = this.getCharacteristic06Preset();
    if (null != characteristic06Preset)
    {
      if (characteristic06Preset instanceof BModbusClientPresetRegisters)
      {
        BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) characteristic06Preset;
        AsyncLinkUtils.linkToPresets(preset, this.getAi06(), "setPointCharacteristicValue");
      }
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic06Preset", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent input06 = this.getInput06Register();
    if (null != input06)
    {
      linkInputToPoint(input06, this.getAi06());
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Input06", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent characteristic07 = this.getActiveCharacteristic07Register();
    if (null != characteristic07)
    {
      linkRegisterToPoint(characteristic07, this.getAi07());
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic07", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent characteristic07Preset = this.getCharacteristic07Preset();
    if (null != characteristic07Preset)
    {
      if (characteristic07Preset instanceof BModbusClientPresetRegisters)
      {
        BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) characteristic07Preset;
        AsyncLinkUtils.linkToPresets(preset, this.getAi07(), "setPointCharacteristicValue");
      }
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic07Preset", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent input07 = this.getInput07Register();
    if (null != input07)
    {
      linkInputToPoint(input07, this.getAi07());
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Input07", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent characteristic08 = this.getActiveCharacteristic08Register();
    if (null != characteristic08)
    {
      linkRegisterToPoint(characteristic08, this.getAi08());
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic08", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent characteristic08Preset = this.getCharacteristic08Preset();
    if (null != characteristic08Preset)
    {
      if (characteristic08Preset instanceof BModbusClientPresetRegisters)
      {
        BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) characteristic08Preset;
        AsyncLinkUtils.linkToPresets(preset, this.getAi08(), "setPointCharacteristicValue");
      }
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic08Preset", LOG_PREFIX, getDeviceDisplayName(null)));
    }

    BComponent input08 = this.getInput08Register();
    if (null != input08)
    {
      linkInputToPoint(input08, this.getAi08());
    }
    else  
    {
      LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Input08", LOG_PREFIX, getDeviceDisplayName(null)));
    }
  }

  /**
   * Links the register's "out" slot to the point's "activeCharacteristicValue", the value that
   * isCharacteristicModifiedOf compares against the setpoint. The link is added to the point under
   * the fixed name "activeCharacteristicLink".
   */
  private void linkRegisterToPoint(BComponent register, BAiPoint ai)
  {
      Property srcProp = register.getProperty("out");
      Property destProp = ai.getProperty("activeCharacteristicValue");
      BLink activeCharacteristicLink = LinkUtils.createLink(register, srcProp, ai, destProp);
      ai.add("activeCharacteristicLink", activeCharacteristicLink);
  }

  /**
   * Same wiring as linkRegisterToPoint, but the register's "out" feeds the point's
   * "activeRawInput", and the link is stored under "activeRawInputLink".
   */
  private void linkInputToPoint(BComponent register, BAiPoint ai)
  {
      Property srcProp = register.getProperty("out");
      Property destProp = ai.getProperty("activeRawInput");
      BLink activeRawInputLink = LinkUtils.createLink(register, srcProp, ai, destProp);
      ai.add("activeRawInputLink", activeRawInputLink);
  }

  // endregion Links

  // region Register Utils

  @Override
  public BComponent getAutobaudingPreset()
  {
    // The device-level presets are looked up by slot name. These strings must match the names of
    // the register components on the device for the writers above to find them.
    return getRegisterByName("autobaudingPreset");
  }

  @Override
  public BComponent getBaudratePreset()
  {
    return getRegisterByName("baudratePreset");
  }

  @Override
  public BComponent getTimeoutPreset()
  {
    // The timeout preset slot carries a "Sec" suffix that the other preset names lack, so it has
    // to be written exactly like this.
    return getRegisterByName("timeoutSecPreset");
  }

  @Override
  public BComponent getStatusLedPreset()
  {
    return getRegisterByName("statusLedPreset");
  }

  @Override
  public BComponent getModuleCmdPreset()
  {
    return getRegisterByName("moduleCmdPreset");
  }

  private BComponent getInput01Register()
  {
    // "Input0N" registers are the raw-input sources for the points. Only createLinksToRegister
    // uses them, linking each to the point's activeRawInput.
    return getRegisterByName("Input01");
  }

  private BComponent getInput02Register()
  {
    return getRegisterByName("Input02");
  }

  private BComponent getInput03Register()
  {
    return getRegisterByName("Input03");
  }

  private BComponent getInput04Register()
  {
    return getRegisterByName("Input04");
  }

  private BComponent getInput05Register()
  {
    return getRegisterByName("Input05");
  }

  private BComponent getInput06Register()
  {
    return getRegisterByName("Input06");
  }

  private BComponent getInput07Register()
  {
    return getRegisterByName("Input07");
  }

  private BComponent getInput08Register()
  {
    return getRegisterByName("Input08");
  }

  private BComponent getActiveCharacteristic01Register()
  {
    // "Characteristic0N" registers are the read side, showing the characteristic currently active
    // on the module. Their out slot is what feeds each point's activeCharacteristicValue.
    return getRegisterByName("Characteristic01");
  }

  private BComponent getActiveCharacteristic02Register()
  {
    return getRegisterByName("Characteristic02");
  }

  private BComponent getActiveCharacteristic03Register()
  {
    return getRegisterByName("Characteristic03");
  }

  private BComponent getActiveCharacteristic04Register()
  {
    return getRegisterByName("Characteristic04");
  }

  private BComponent getActiveCharacteristic05Register()
  {
    return getRegisterByName("Characteristic05");
  }

  private BComponent getActiveCharacteristic06Register()
  {
    return getRegisterByName("Characteristic06");
  }

  private BComponent getActiveCharacteristic07Register()
  {
    return getRegisterByName("Characteristic07");
  }

  private BComponent getActiveCharacteristic08Register()
  {
    return getRegisterByName("Characteristic08");
  }

  private BComponent getCharacteristic01Preset()
  {
    // "Characteristic0NPreset" registers are the write side. checkConfiguration and
    // writeCharacteristics pass them to writeCharacteristicOf, and createLinksToRegister links
    // each point's setpoint into them.
    return getRegisterByName("Characteristic01Preset");
  }

  private BComponent getCharacteristic02Preset()
  {
    return getRegisterByName("Characteristic02Preset");
  }

  private BComponent getCharacteristic03Preset()
  {
    return getRegisterByName("Characteristic03Preset");
  }

  private BComponent getCharacteristic04Preset()
  {
    return getRegisterByName("Characteristic04Preset");
  }

  private BComponent getCharacteristic05Preset()
  {
    return getRegisterByName("Characteristic05Preset");
  }

  private BComponent getCharacteristic06Preset()
  {
    return getRegisterByName("Characteristic06Preset");
  }

  private BComponent getCharacteristic07Preset()
  {
    return getRegisterByName("Characteristic07Preset");
  }

  private BComponent getCharacteristic08Preset()
  {
    return getRegisterByName("Characteristic08Preset");
  }

  // endregion Register Utils

  // region Component Utils

  public BModbusAsyncDevice getDevice()
  {
    // Returns the parent only when it is a BModbusAsyncDevice. Under a device folder, which
    // isParentLegal also accepts, the result is null.
    BComplex parent = getParent();
    if (parent instanceof BModbusAsyncDevice)
    {
      return ((BModbusAsyncDevice) parent);
    }
    return null;
  }

  protected BStatus getDeviceStatus()
  {
    // The status comes from the helper applied to the possibly-null parent device.
    // checkConfiguration reads isDisabled and isDown on it before anything else.
    return AsyncBasicConfiguration.getDeviceStatus(this.getDevice());
  }

  protected boolean isDeviceEnabled()
  {
    // Delegates to the helper with the resolved parent device, which may be null.
    return AsyncBasicConfiguration.isDeviceEnabeld(this.getDevice());
  }

  protected boolean isDeviceOk()
  {
    return AsyncBasicConfiguration.isDeviceOk(this.getDevice());
  }

  @Override
  public String getDeviceName()
  {
    // The device name used in almost every log message of this class comes from this helper call
    // with the resolved parent device.
    return AsyncBasicConfiguration.getDeviceName(this.getDevice());
  }

  @Override
  public String getDeviceDisplayName(Context cx)
  {
    // The context goes to the helper unchanged. The callers in this class always pass null.
    return AsyncBasicConfiguration.getDeviceDisplayName(this.getDevice(), cx);
  }

  protected BComponent[] getRegister()
  {
    // Returns the register components that the helper gathers for the resolved parent device.
    return AsyncBasicConfiguration.getRegister(this.getDevice());
  }

  // endregion Component Utils

}
