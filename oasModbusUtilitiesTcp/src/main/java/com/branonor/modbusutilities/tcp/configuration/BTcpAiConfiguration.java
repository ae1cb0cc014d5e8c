/*
 * Configures an eight-channel analog-input module reached over Modbus TCP, building on the shared
 * logic of its base class. It finds the device's registers and presets by fixed names through the
 * inherited getRegisterByName. It links each channel point's active characteristic, raw input and
 * setpoint characteristic to those components. Each channel's active and setpoint characteristics
 * are compared by ordinal, and a mismatch found by checkConfiguration or doWriteConfiguration is
 * sent to the device by firing that channel's characteristic preset, after
 * TcpBasicConfiguration.checkPresetWriteStatus has seen it. Device status, names and register
 * lists come from TcpBasicConfiguration via getDevice, which yields null when the parent is a
 * device folder rather than a device.
 */
package com.branonor.modbusutilities.tcp.configuration;

import com.branonor.modbusutilities.configuration.BAbstractAiConfiguration;
import com.branonor.modbusutilities.configuration.BConfigurationStatus;
import com.branonor.modbusutilities.configuration.point.BAiPoint;
import com.branonor.modbusutilities.enums.BOasAutobauding;
import com.branonor.modbusutilities.enums.BOasBaudrate;
import com.branonor.modbusutilities.enums.BOasModuleCmd;
import com.branonor.modbusutilities.enums.BOasPointCharacteristic;
import com.branonor.modbusutilities.tcp.utils.TcpLinkUtils;
import com.branonor.modbusutilities.utils.LinkUtils;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegisters;
import com.tridium.modbusTcp.BModbusTcpDevice;
import com.tridium.modbusTcp.BModbusTcpDeviceFolder;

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
 * TCP/IP implementation of the OAS Analog Input module. TCP/IP themed ProxyPoints and Presets are used to access and
 * configure the analog inputs and its measuring range.
 *
 * @see BModbusTcpDeviceFolder
 * @see BAbstractAiConfiguration
 */
@NiagaraType
public class BTcpAiConfiguration
  extends BAbstractAiConfiguration
  implements TcpConfiguration
{

  /**
   * Returns the Niagara type registered in TYPE, so the framework treats instances as this class
   * rather than as the abstract base.
   */
  public Type getType()
  {
    return TYPE;
  }

  /**
   * Loaded once when the class initialises, through the framework's type registry, as Niagara
   * types require.
   */
  public static final Type TYPE = Sys.loadType(BTcpAiConfiguration.class);
  /**
   * Shared by name with the rest of the module. All messages below are passed as suppliers, so
   * MessageFormat runs only when the level is enabled.
   */
  private static final Logger LOG = Logger.getLogger("oasModbusUtilities");
  /**
   * Prefixes every log line so messages from this class can be told apart in the shared logger.
   */
  private static final String LOG_PREFIX = BTcpAiConfiguration.class.getSimpleName();

  /**
   * Slot name of the value-output property on the device's Characteristic and Input registers;
   * both link helpers take it as the link source.
   */
  private static final String PROP_OUT = "out";
  /**
   * Target slot on each channel point that receives the register's active characteristic through
   * the link made by linkRegisterToPoint.
   */
  private static final String PROP_ACTIVE_CHARACTERISTIC_VALUE = "activeCharacteristicValue";
  private static final String PROP_ACTIVE_RAW_INPUT = "activeRawInput";
  /**
   * Slot on each channel point that createLinksToRegister passes to TcpLinkUtils.linkToPresets,
   * tying the point's setpoint characteristic to that channel's characteristic preset.
   */
  private static final String PROP_SP_CHARACTERISTIC_VALUE = "setPointCharacteristicValue";

  /**
   * @return TRUE if parent is BModbusTcpDevice or if parent is BModbusTcpDeviceFolder
   * @see BModbusTcpDeviceFolder
   * @see BModbusTcpDevice
   */
  public boolean isParentLegal(BComponent parent)
  {
    // Accepts both a device and a device folder as parent; a null parent fails both instanceof
    // tests and is rejected. Under a folder, getDevice returns null, so every device helper then
    // receives null.
    return (parent instanceof BModbusTcpDeviceFolder) || (parent instanceof BModbusTcpDevice);
  }

  /**
   * Method override of BAbstractConfiguration.doWriteConfiguration.
   * <p></p>
   * Writes the base configuration and, if the station is running and the module type is valid, the
   * characteristics of the AI module.
   *
   * @see TcpConfiguration
   * @see BAbstractAiConfiguration
   */
  @Override
  public void doWriteConfiguration()
  {
    // The base configuration is written first. The characteristic writes below come after it and
    // depend on the module type that isModuleTypeValid checks.
    super.doWriteConfiguration();

    // Outside a running station no preset writes are attempted; the base write has already been
    // called.
    if (!isRunning())
    {
      return;
    }

    // Characteristics are written only for a valid module type, since their presets belong to the
    // expected AI register layout.
    if (isModuleTypeValid())
    {
      writeCharacteristics();
    }
  }

  /**
   * Sends a module command. The preset is the same one checked for write status, and it is passed
   * with the command register to TcpBasicConfiguration, which stores the command and writes it.
   */
  public void doWriteModuleCmd(BOasModuleCmd cmd)
  {
    // The device name comes from TcpBasicConfiguration on the parent device and may reflect a null
    // device when the parent is a folder.
    LOG.fine(() -> MessageFormat.format("{0}.doWriteModuleCmd({1}) write {2}", LOG_PREFIX, getDeviceName(), cmd));

    //update Status of Written Presets
    TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getModuleCmdPreset(), this);

    //save Cmd in preset and write
    TcpBasicConfiguration.doWriteModuleCmd(getModuleCmdRegister(), getModuleCmdPreset(), cmd);
  }

  /**
   * Same two-step pattern as the other writers. The cast requires the autobauding preset to be a
   * BModbusClientPresetRegisters or null; any other component type throws ClassCastException
   * before the write.
   */
  protected void writeAutobauding(BOasAutobauding value)
  {
    // Logs the requested value; the value is then handed to TcpBasicConfiguration to store in the
    // preset before it is written.
    LOG.fine(() -> MessageFormat.format("{0}.writeAutobauding({1}) write {2}", LOG_PREFIX, getDeviceName(), value));

    //update Status of Written Presets
    TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getAutobaudingPreset(), this);

    //save Autobauding in preset and write
    TcpBasicConfiguration.writeAutobauding(getAutobaudingPreset(), value);
  }

  /**
   * Part of the writing of Configuration Values of the AI module.
   * <p></p>
   * Writes the baudrate value to the BModbusClientPresetRegisters instance corresponding to the baudrate value.
   *
   * @param value BOasBaudrate config value we want to write to the device
   */
  protected void writeBaudrate(BOasBaudrate value)
  {
    // Only the baudrate preset is touched here; the register that reports the active baudrate is
    // not written by this method.
    LOG.fine(() -> MessageFormat.format("{0}.writeBaudrate({1}) write {2}", LOG_PREFIX, getDeviceName(), value));

    //update Status of Written Presets
    TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getBaudratePreset(), this);

    //save Baudrate in corresponding preset and write
    TcpBasicConfiguration.writeBaudrate(getBaudratePreset(), value);
  }

  /**
   * Part of the writing of Configuration Values of the AI module.
   * <p></p>
   * Writes the timeout preset to the device.
   *
   * @param value BDouble Timeout value, used for logging
   */
  protected void writeTimeout(BDouble value)
  {
    // The value is only logged. TcpBasicConfiguration.writeTimeout receives just the preset, so
    // whatever the preset already holds is what gets written.
    LOG.fine(() -> MessageFormat.format("{0}.writeTimeout({1}) write {2}", LOG_PREFIX, getDeviceName(), value));

    //update Status of Written Presets
    TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getTimeoutPreset(), this);

    //save Timeout in preset and write
    TcpBasicConfiguration.writeTimeout(getTimeoutPreset());
  }

  /**
   * Part of the writing of Configuration Values of the AI module.
   * <p></p>
   * Writes the status LED values to the device.
   *
   */
  protected void writeLedStatus()
  {
    //update Status of Written Presets
    TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getStatusLedPreset(), this);

    //save LedStatus in preset and write
    TcpBasicConfiguration.writeLedStatus(getStatusLedRegister(), getStatusLedPreset(), statusLedOneValue,
        statusLedTwoValue);
  }

  /**
   * Override to perform AI specific configuration checks.
   *
   * @return the resulting configuration status
   */
  @Override
  public BConfigurationStatus checkConfiguration()
  {
    // The base check runs first, so its result is what an early return below hands back and what
    // the per-channel checks fold their modified flag into.
    BConfigurationStatus newStatus = super.checkConfiguration();

    // A disabled or down device reports offline before the running check, skipping the base result
    // and all characteristic comparisons.
    if (getDeviceStatus().isDisabled() || getDeviceStatus().isDown())
    {
      return BConfigurationStatus.offline;
    }

    //perform only if the station is running
    if (!isRunning())
    {
      // Logged at finest because this branch can be hit often while the station is stopped.
      LOG.finest(() -> MessageFormat.format("{0}.checkConfiguration({1}) station is not running",
          LOG_PREFIX, getDeviceName()));
      // Offline here also means no characteristic preset is fired while the station is not
      // running.
      return BConfigurationStatus.offline;
    }

    // When module type or baudrate differ between active and setpoint (as the log message
    // reports), the base status is returned and the per-channel characteristics are not compared
    // or written in this pass.
    if (!isConfigurationValid())
    {
      // The four values are read only if fine logging is enabled, because the whole message is
      // built inside the supplier.
      LOG.fine(() -> MessageFormat.format(
          "{0}.checkConfiguration({1}) either ModuleType[{2} != {3}] or Baudrate[{4} != {5}] is modified",
          LOG_PREFIX, getDeviceName(), getActiveModuleType(), getSetPointModuleType(), getActiveBaudrate(),
          getSetPointBaudrate()));
      // Returns the base status unchanged, so the configuration status reflects the module-type or
      // baudrate mismatch alone.
      return newStatus;
    }

    // Each of the eight channels is checked in turn with the same pattern. A checked channel that
    // differs both flags the status and immediately writes its preset, so a check can cause device
    // writes.
    if (isCharacteristicModifiedOf(getAi01()))
    {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: "
              + "Characteristic 01 is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null),
          getAi01().getActiveCharacteristicValue(), getAi01().getSetPointCharacteristicValue()));
      // Marks this component's configuration as modified before the status value is updated.
      setConfigModifiedStatus();
      // Folds the modified flag into the status that is returned. Example: if channel 1 has active
      // ordinal 0 and setpoint ordinal 1, this runs, preset 01 is written, and the returned status
      // carries the modified flag.
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      // Fires the Characteristic01 preset right away. writeCharacteristicOf does nothing if the
      // preset is missing and only logs a warning if it is of another type.
      writeCharacteristicOf(getCharacteristic01Preset());
    }
    else
    {
      // Reached when channel 1 matches, or when getAi01 returns null, since a null point counts as
      // unmodified.
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) Characteristic 01 is up to date", LOG_PREFIX,
          getDeviceName()));
      // The good status is set only if the status gathered so far is still OK, so a problem from
      // the base check is not overwritten.
      if (newStatus.isOk())
      {
        setConfigGoodStatus();
      }
    }

    // Channel 2 repeats channel 1, including setting the good status when it matches and the
    // status is still OK.
    if (isCharacteristicModifiedOf(getAi02()))
    {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: "
              + "Characteristic 02 is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null),
          getAi02().getActiveCharacteristicValue(), getAi02().getSetPointCharacteristicValue()));
      setConfigModifiedStatus();
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeCharacteristicOf(getCharacteristic02Preset());
    }
    else
    {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) Characteristic 02 is up to date", LOG_PREFIX,
          getDeviceName()));
      if (newStatus.isOk())
      {
        setConfigGoodStatus();
      }
    }

    // From channel 3 to 8 a matching channel only logs; the config status is changed only when a
    // mismatch is found.
    if (isCharacteristicModifiedOf(getAi03()))
    {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: "
              + "Characteristic 03 is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null),
          getAi03().getActiveCharacteristicValue(), getAi03().getSetPointCharacteristicValue()));
      setConfigModifiedStatus();
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeCharacteristicOf(getCharacteristic03Preset());
    }
    else
    {
      // Logging only; the status keeps whatever the earlier channels and the base check made of
      // it.
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) Characteristic 03 is up to date",
          LOG_PREFIX, getDeviceName()));
    }

    if (isCharacteristicModifiedOf(getAi04()))
    {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: "
              + "Characteristic 04 is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null),
          getAi04().getActiveCharacteristicValue(), getAi04().getSetPointCharacteristicValue()));
      setConfigModifiedStatus();
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeCharacteristicOf(getCharacteristic04Preset());
    }
    else
    {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) Characteristic 04 is up to date",
          LOG_PREFIX, getDeviceName()));
    }

    if (isCharacteristicModifiedOf(getAi05()))
    {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: "
              + "Characteristic 05 is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null),
          getAi05().getActiveCharacteristicValue(), getAi05().getSetPointCharacteristicValue()));
      setConfigModifiedStatus();
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeCharacteristicOf(getCharacteristic05Preset());
    }
    else
    {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) Characteristic 05 is up to date",
          LOG_PREFIX, getDeviceName()));
    }

    if (isCharacteristicModifiedOf(getAi06()))
    {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: "
              + "Characteristic 06 is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null),
          getAi06().getActiveCharacteristicValue(), getAi06().getSetPointCharacteristicValue()));
      setConfigModifiedStatus();
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeCharacteristicOf(getCharacteristic06Preset());
    }
    else
    {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) Characteristic 06 is up to date",
          LOG_PREFIX, getDeviceName()));
    }

    if (isCharacteristicModifiedOf(getAi07()))
    {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: "
              + "Characteristic 07 is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null),
          getAi07().getActiveCharacteristicValue(), getAi07().getSetPointCharacteristicValue()));
      setConfigModifiedStatus();
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeCharacteristicOf(getCharacteristic07Preset());
    }
    else
    {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) Characteristic 07 is up to date",
          LOG_PREFIX, getDeviceName()));
    }

    if (isCharacteristicModifiedOf(getAi08()))
    {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: "
              + "Characteristic 08 is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null),
          getAi08().getActiveCharacteristicValue(), getAi08().getSetPointCharacteristicValue()));
      setConfigModifiedStatus();
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeCharacteristicOf(getCharacteristic08Preset());
    }
    else
    {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) Characteristic 08 is up to date",
          LOG_PREFIX, getDeviceName()));
    }

    // Carries the base status plus a modified flag if any channel from 1 to 8 differed; those
    // channels' presets have already been written.
    return newStatus;
  }

  /**
   * Part of the configuration check of the AI module.
   * <p></p>
   * Compares the AI point's active and SetPoint Characteristic values. Whenever they are not the same,
   * returns TRUE.
   *
   * @param ai the BAiPoint whose Active and SetPoint characteristic value we are comparing
   * @return TRUE if the active and SetPoint characteristic differ, FALSE if they match or ai is null
   */
  public boolean isCharacteristicModifiedOf(BAiPoint ai)
  {
    // A missing channel point is treated as up to date, so callers neither flag it nor write its
    // preset.
    if (null == ai)
    {
      return false;
    }

    // The active value is fed by the link from the Characteristic register made in
    // createLinksToRegister; the setpoint is the value configured on the point.
    BOasPointCharacteristic active = ai.getActiveCharacteristicValue();
    BOasPointCharacteristic setPoint = ai.getSetPointCharacteristicValue();
    // Compares enum ordinals, not objects. Equal ordinals (for example 2 and 2) give false; 2
    // against 3 gives true.
    return active.getOrdinal() != setPoint.getOrdinal();
  }

  /**
   * Part of the writing of Configuration Values of the AI module.
   * <p></p>
   * Updates the status of written presets and writes the given characteristic preset to the device.
   * Presets that are no BModbusClientPresetRegisters are only logged.
   *
   * @param preset BModbusClientPresetRegisters which holds the properties responsible for writing
   *               the module characteristic we want to set for a particular channel.
   */
  public void writeCharacteristicOf(BComponent preset)
  {
    // A missing preset is skipped silently, with no warning logged, unlike a preset of the wrong
    // type.
    if (null == preset)
    {
      return;
    }

    // Logs the preset's own slot name, so the message shows which channel's preset is being
    // written.
    LOG.finer(() -> MessageFormat.format("{0}.updateActiveCharacteristic({1}) update {2}", LOG_PREFIX,
        getDeviceDisplayName(null), preset.getName()));

    // Only Modbus preset-register components can be written; anything else found under the
    // expected name falls through to a warning.
    if (preset instanceof BModbusClientPresetRegisters)
    {
      BModbusClientPresetRegisters characteristicPreset = (BModbusClientPresetRegisters) preset;

      // The write status of the preset is updated before the write, the same order every writer in
      // this class uses.
      TcpBasicConfiguration.checkPresetWriteStatus(characteristicPreset, this);

      // Calls the preset's own write action. The value it sends comes from the preset, which
      // createLinksToRegister ties to the point's setpoint characteristic.
      characteristicPreset.doWrite();
    }
    else
    {
      // Logs by device name only, not the preset name, so the log does not say which channel's
      // preset had the wrong type.
      LOG.warning(() -> MessageFormat.format(
          "{0}.writeCharacteristicOf({1}) parameter is no BModbusClientPresetRegisters", LOG_PREFIX,
          getDeviceName()));
    }
  }

  /**
   * Writes each of the AI module's characteristics whose SetPoint differs from the active value.
   */
  public void writeCharacteristics()
  {
    // Runs the same ordinal comparison as checkConfiguration for channels 1 to 8 in order, but
    // changes no status; each differing channel's preset is written independently of the others.
    if (isCharacteristicModifiedOf(getAi01()))
    {
      LOG.fine(() -> MessageFormat.format("{0}.writeCharacteristics({1}) write AO01 Characteristic", LOG_PREFIX,
          getDeviceName()));
      writeCharacteristicOf(getCharacteristic01Preset());
    }
    else
    {
      LOG.finer(() -> MessageFormat.format("{0}.writeCharacteristics({1}) AO01 Characteristic is up to date", LOG_PREFIX,
          getDeviceName()));
    }

    if (isCharacteristicModifiedOf(getAi02()))
    {
      LOG.fine(() -> MessageFormat.format("{0}.writeCharacteristics({1}) write AO02 Characteristic", LOG_PREFIX,
          getDeviceName()));
      writeCharacteristicOf(getCharacteristic02Preset());
    }
    else
    {
      LOG.finer(() -> MessageFormat.format("{0}.writeCharacteristics({1}) AO02 Characteristic is up to date", LOG_PREFIX,
          getDeviceName()));
    }

    if (isCharacteristicModifiedOf(getAi03()))
    {
      LOG.fine(() -> MessageFormat.format("{0}.writeCharacteristics({1}) write AO03 Characteristic", LOG_PREFIX,
          getDeviceName()));
      writeCharacteristicOf(getCharacteristic03Preset());
    }
    else
    {
      LOG.finer(() -> MessageFormat.format("{0}.writeCharacteristics({1}) AO03 Characteristic is up to date", LOG_PREFIX,
          getDeviceName()));
    }

    if (isCharacteristicModifiedOf(getAi04()))
    {
      LOG.fine(() -> MessageFormat.format("{0}.writeCharacteristics({1}) write AO04 Characteristic", LOG_PREFIX,
          getDeviceName()));
      writeCharacteristicOf(getCharacteristic04Preset());
    }
    else
    {
      LOG.finer(() -> MessageFormat.format("{0}.writeCharacteristics({1}) AO04 Characteristic is up to date", LOG_PREFIX,
          getDeviceName()));
    }

    if (isCharacteristicModifiedOf(getAi05()))
    {
      LOG.fine(() -> MessageFormat.format("{0}.writeCharacteristics({1}) write AO05 Characteristic", LOG_PREFIX,
          getDeviceName()));
      writeCharacteristicOf(getCharacteristic05Preset());
    }
    else
    {
      LOG.finer(() -> MessageFormat.format("{0}.writeCharacteristics({1}) AO05 Characteristic is up to date", LOG_PREFIX,
          getDeviceName()));
    }

    if (isCharacteristicModifiedOf(getAi06()))
    {
      LOG.fine(() -> MessageFormat.format("{0}.writeCharacteristics({1}) write AO06 Characteristic", LOG_PREFIX,
          getDeviceName()));
      writeCharacteristicOf(getCharacteristic06Preset());
    }
    else
    {
      LOG.finer(() -> MessageFormat.format("{0}.writeCharacteristics({1}) AO06 Characteristic is up to date", LOG_PREFIX,
          getDeviceName()));
    }

    if (isCharacteristicModifiedOf(getAi07()))
    {
      LOG.fine(() -> MessageFormat.format("{0}.writeCharacteristics({1}) write AO07 Characteristic", LOG_PREFIX,
          getDeviceName()));
      writeCharacteristicOf(getCharacteristic07Preset());
    }
    else
    {
      LOG.finer(() -> MessageFormat.format("{0}.writeCharacteristics({1}) AO07 Characteristic is up to date", LOG_PREFIX,
          getDeviceName()));
    }

    // Channel 8 is the last. A channel whose point is null counts as unmodified and only produces
    // the finer log line.
    if (isCharacteristicModifiedOf(getAi08()))
    {
      LOG.fine(() -> MessageFormat.format("{0}.writeCharacteristics({1}) write AO08 Characteristic", LOG_PREFIX,
          getDeviceName()));
      writeCharacteristicOf(getCharacteristic08Preset());
    }
    else
    {
      LOG.finer(() -> MessageFormat.format("{0}.writeCharacteristics({1}) AO08 Characteristic is up to date", LOG_PREFIX,
          getDeviceName()));
    }
  }

  /**
   * Creates the links of the device to this configuration, and the links of the device registers and
   * presets to each of the AI channel points.
   *
   * @see TcpLinkUtils
   */
  @Override
  public void createLinksToRegister()
  {
    // The device-level links to this configuration are made first; the per-channel links follow in
    // the order characteristic register, characteristic preset, input register.
    TcpBasicConfiguration.createLinksToRegister(getDevice(), this);

    LOG.finer(() -> MessageFormat.format("{0}.createLinksToRegister({1}) {2}.{3}:create Links to Config Component",
        LOG_PREFIX, getDeviceDisplayName(null), getDeviceName(), getName()));

    // Each lookup is checked separately, so a missing register only skips that one link and logs a
    // warning, and the rest of the channel is still linked.
    BComponent characteristic01 = getActiveCharacteristic01Register();
    if (null != characteristic01)
    {
      // The link is stored on the channel point, so the point is the link's target and the
      // register is its source.
      linkRegisterToPoint(characteristic01, getAi01());
    }
    else
    {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic01", LOG_PREFIX,
          getDeviceDisplayName(null)));
    }

    // The instanceof test also rejects null, so a missing preset and one of another type both end
    // in the same warning.
    BComponent characteristic01Preset = getCharacteristic01Preset();
    if (characteristic01Preset instanceof BModbusClientPresetRegisters)
    {
      BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) characteristic01Preset;
      // Ties the channel's characteristic preset to the point's setpoint characteristic slot,
      // which is the preset later fired by writeCharacteristicOf.
      TcpLinkUtils.linkToPresets(preset, getAi01(), PROP_SP_CHARACTERISTIC_VALUE);
    }
    else
    {
      LOG.warning(
          () -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic01Preset", LOG_PREFIX,
              getDeviceDisplayName(null)));
    }

    // The Input register carries the channel's raw measured value into the point's activeRawInput
    // slot.
    BComponent input01 = getInput01Register();
    if (null != input01)
    {
      // Uses a different target slot from linkRegisterToPoint but the same source property, out.
      linkInputToPoint(input01, getAi01());
    }
    else
    {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Input01", LOG_PREFIX,
          getDeviceDisplayName(null)));
    }

    //Ai02
    BComponent characteristic02 = getActiveCharacteristic02Register();
    // Channel 2 onward repeats channel 1, each with its own register and preset names and the
    // matching AI point.
    if (null != characteristic02)
    {
      linkRegisterToPoint(characteristic02, getAi02());
    }
    else
    {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic02", LOG_PREFIX,
          getDeviceDisplayName(null)));
    }

    BComponent characteristic02Preset = getCharacteristic02Preset();
    if (characteristic02Preset instanceof BModbusClientPresetRegisters)
    {
      BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) characteristic02Preset;
      TcpLinkUtils.linkToPresets(preset, getAi02(), PROP_SP_CHARACTERISTIC_VALUE);
    }
    else
    {
      LOG.warning(
          () -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic02Preset", LOG_PREFIX,
              getDeviceDisplayName(null)));
    }

    BComponent input02 = getInput02Register();
    if (null != input02)
    {
      linkInputToPoint(input02, getAi02());
    }
    else
    {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Input02", LOG_PREFIX,
          getDeviceDisplayName(null)));
    }

    //Ai03
    BComponent characteristic03 = getActiveCharacteristic03Register();
    if (null != characteristic03)
    {
      linkRegisterToPoint(characteristic03, getAi03());
    }
    else
    {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic03", LOG_PREFIX,
          getDeviceDisplayName(null)));
    }

    BComponent characteristic03Preset = getCharacteristic03Preset();
    if (characteristic03Preset instanceof BModbusClientPresetRegisters)
    {
      BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) characteristic03Preset;
      TcpLinkUtils.linkToPresets(preset, getAi03(), PROP_SP_CHARACTERISTIC_VALUE);
    }
    else
    {
      LOG.warning(
          () -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic03Preset", LOG_PREFIX,
              getDeviceDisplayName(null)));
    }

    BComponent input03 = getInput03Register();
    if (null != input03)
    {
      linkInputToPoint(input03, getAi03());
    }
    else
    {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Input03", LOG_PREFIX,
          getDeviceDisplayName(null)));
    }

    //Ai04
    BComponent characteristic04 = getActiveCharacteristic04Register();
    if (null != characteristic04)
    {
      linkRegisterToPoint(characteristic04, getAi04());
    }
    else
    {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic04", LOG_PREFIX,
          getDeviceDisplayName(null)));
    }

    BComponent characteristic04Preset = getCharacteristic04Preset();
    if (characteristic04Preset instanceof BModbusClientPresetRegisters)
    {
      BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) characteristic04Preset;
      TcpLinkUtils.linkToPresets(preset, getAi04(), PROP_SP_CHARACTERISTIC_VALUE);
    }
    else
    {
      LOG.warning(
          () -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic04Preset", LOG_PREFIX,
              getDeviceDisplayName(null)));
    }

    BComponent input04 = getInput04Register();
    if (null != input04)
    {
      linkInputToPoint(input04, getAi04());
    }
    else
    {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Input04", LOG_PREFIX,
          getDeviceDisplayName(null)));
    }

    //Ai05
    BComponent characteristic05 = getActiveCharacteristic05Register();
    if (null != characteristic05)
    {
      linkRegisterToPoint(characteristic05, getAi05());
    }
    else
    {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic05", LOG_PREFIX,
          getDeviceDisplayName(null)));
    }

    BComponent characteristic05Preset = getCharacteristic05Preset();
    if (characteristic05Preset instanceof BModbusClientPresetRegisters)
    {
      BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) characteristic05Preset;
      TcpLinkUtils.linkToPresets(preset, getAi05(), PROP_SP_CHARACTERISTIC_VALUE);
    }
    else
    {
      LOG.warning(
          () -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic05Preset", LOG_PREFIX,
              getDeviceDisplayName(null)));
    }

    BComponent input05 = getInput05Register();
    if (null != input05)
    {
      linkInputToPoint(input05, getAi05());
    }
    else
    {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Input05", LOG_PREFIX,
          getDeviceDisplayName(null)));
    }

    //Ai06
    BComponent characteristic06 = getActiveCharacteristic06Register();
    if (null != characteristic06)
    {
      linkRegisterToPoint(characteristic06, getAi06());
    }
    else
    {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic06", LOG_PREFIX,
          getDeviceDisplayName(null)));
    }

    BComponent characteristic06Preset = getCharacteristic06Preset();
    if (characteristic06Preset instanceof BModbusClientPresetRegisters)
    {
      BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) characteristic06Preset;
      TcpLinkUtils.linkToPresets(preset, getAi06(), PROP_SP_CHARACTERISTIC_VALUE);
    }
    else
    {
      LOG.warning(
          () -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic06Preset", LOG_PREFIX,
              getDeviceDisplayName(null)));
    }

    BComponent input06 = getInput06Register();
    if (null != input06)
    {
      linkInputToPoint(input06, getAi06());
    }
    else
    {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Input06", LOG_PREFIX,
          getDeviceDisplayName(null)));
    }

    //Ai07
    BComponent characteristic07 = getActiveCharacteristic07Register();
    if (null != characteristic07)
    {
      linkRegisterToPoint(characteristic07, getAi07());
    }
    else
    {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic07", LOG_PREFIX,
          getDeviceDisplayName(null)));
    }

    BComponent characteristic07Preset = getCharacteristic07Preset();
    if (characteristic07Preset instanceof BModbusClientPresetRegisters)
    {
      BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) characteristic07Preset;
      TcpLinkUtils.linkToPresets(preset, getAi07(), PROP_SP_CHARACTERISTIC_VALUE);
    }
    else
    {
      LOG.warning(
          () -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic07Preset", LOG_PREFIX,
              getDeviceDisplayName(null)));
    }

    BComponent input07 = getInput07Register();
    if (null != input07)
    {
      linkInputToPoint(input07, getAi07());
    }
    else
    {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Input07", LOG_PREFIX,
          getDeviceDisplayName(null)));
    }

    //Ai08
    BComponent characteristic08 = getActiveCharacteristic08Register();
    if (null != characteristic08)
    {
      linkRegisterToPoint(characteristic08, getAi08());
    }
    else
    {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic08", LOG_PREFIX,
          getDeviceDisplayName(null)));
    }

    BComponent characteristic08Preset = getCharacteristic08Preset();
    if (characteristic08Preset instanceof BModbusClientPresetRegisters)
    {
      BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) characteristic08Preset;
      TcpLinkUtils.linkToPresets(preset, getAi08(), PROP_SP_CHARACTERISTIC_VALUE);
    }
    else
    {
      LOG.warning(
          () -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Characteristic08Preset", LOG_PREFIX,
              getDeviceDisplayName(null)));
    }

    BComponent input08 = getInput08Register();
    if (null != input08)
    {
      linkInputToPoint(input08, getAi08());
    }
    else
    {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Input08", LOG_PREFIX,
          getDeviceDisplayName(null)));
    }
  }

  /**
   * Builds a link from the register's out property to the point's activeCharacteristicValue and
   * adds it to the point under a fixed slot name.
   */
  private void linkRegisterToPoint(BComponent register, BAiPoint ai)
  {
    // Property lookups by name return the slot the link connects; both names come from the
    // constants above.
    Property srcProp = register.getProperty(PROP_OUT);
    Property destProp = ai.getProperty(PROP_ACTIVE_CHARACTERISTIC_VALUE);
    BLink activeCharacteristicLink = LinkUtils.createLink(register, srcProp, ai, destProp);
    // Uses a fixed slot name, so each point carries this link under the name
    // activeCharacteristicLink.
    ai.add("activeCharacteristicLink", activeCharacteristicLink);
  }

  /**
   * Same as linkRegisterToPoint but targets activeRawInput; the link goes under its own fixed slot
   * name so both links can sit on the same point.
   */
  private void linkInputToPoint(BComponent register, BAiPoint ai)
  {
    Property srcProp = register.getProperty(PROP_OUT);
    Property destProp = ai.getProperty(PROP_ACTIVE_RAW_INPUT);
    BLink activeRawInputLink = LinkUtils.createLink(register, srcProp, ai, destProp);
    // A fixed name separate from the characteristic link keeps the two link slots on the point
    // distinct.
    ai.add("activeRawInputLink", activeRawInputLink);
  }

  /**
   * The five presets below are overrides used by the shared writers; each is found by a fixed name
   * through the inherited register lookup, so renaming a preset on the device breaks the match.
   */
  @Override
  public BComponent getAutobaudingPreset()
  {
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

  /**
   * The lookups from here to the end of the getters use names that must match the device's
   * register components exactly; the number in each name selects the channel.
   */
  private BComponent getInput01Register()
  {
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

  /**
   * Characteristic registers report the active characteristic and are read through links, never
   * written by this class.
   */
  private BComponent getActiveCharacteristic01Register()
  {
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

  /**
   * Characteristic presets are the components written when a channel's setpoint differs from its
   * active characteristic.
   */
  private BComponent getCharacteristic01Preset()
  {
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

  /**
   * Returns the parent only when it is a device. A folder parent, which isParentLegal also
   * accepts, gives null here.
   */
  public BModbusTcpDevice getDevice()
  {
    BComplex parent = getParent();
    // The instanceof test also covers a parent that is null.
    if (parent instanceof BModbusTcpDevice)
    {
      return (BModbusTcpDevice) parent;
    }
    // Callers pass this null on to TcpBasicConfiguration unchanged.
    return null;
  }

  /**
   * Used by checkConfiguration to report offline for a disabled or down device.
   */
  protected BStatus getDeviceStatus()
  {
    return TcpBasicConfiguration.getDeviceStatus(getDevice());
  }

  protected boolean isDeviceEnabled()
  {
    return TcpBasicConfiguration.isDeviceEnabled(getDevice());
  }

  protected boolean isDeviceOk()
  {
    return TcpBasicConfiguration.isDeviceOk(getDevice());
  }

  /**
   * Overrides the base so device naming uses the TCP device found via getDevice.
   */
  @Override
  public String getDeviceName()
  {
    return TcpBasicConfiguration.getDeviceName(getDevice());
  }

  /**
   * The context is passed through; this class itself always calls it with null.
   */
  @Override
  public String getDeviceDisplayName(Context ctx)
  {
    return TcpBasicConfiguration.getDeviceDisplayName(getDevice(), ctx);
  }

  /**
   * Exposes the device's registers through TcpBasicConfiguration, resolving the parent with
   * getDevice.
   */
  protected BComponent[] getRegister()
  {
    return TcpBasicConfiguration.getRegister(getDevice());
  }
}
