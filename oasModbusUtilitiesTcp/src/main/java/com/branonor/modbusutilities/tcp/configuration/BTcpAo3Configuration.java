/*
 * Keeps the configuration of an OAS-AO3 module on a Modbus TCP device in step with its child Di
 * and Ao3 points. createLinksToRegister wires each read register's out slot to an "active"
 * property, here or on a channel point, and links each "setpoint" property with the preset that
 * carries it to the device. Setpoints are packed into bit masks from the points' settings, while
 * changed() unpacks the input and on-side switch registers back onto the points.
 * checkConfiguration compares the pairs and writes a preset at once on a mismatch. In this class,
 * registers and presets are found by fixed names through getRegisterByName.
 */
package com.branonor.modbusutilities.tcp.configuration;

import com.branonor.modbusutilities.configuration.BAbstractAo3Configuration;
import com.branonor.modbusutilities.configuration.BConfigurationStatus;
import com.branonor.modbusutilities.configuration.point.BAo3Point;
import com.branonor.modbusutilities.enums.BOasAutobauding;
import com.branonor.modbusutilities.enums.BOasBaudrate;
import com.branonor.modbusutilities.enums.BOasLedColor;
import com.branonor.modbusutilities.enums.BOasModuleCmd;
import com.branonor.modbusutilities.enums.BOasShutterStatus;
import com.branonor.modbusutilities.tcp.utils.TcpLinkUtils;
import com.branonor.modbusutilities.utils.LinkUtils;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegister;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegisters;
import com.tridium.modbusTcp.BModbusTcpDevice;
import com.tridium.modbusTcp.BModbusTcpDeviceFolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BNumber;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Version;

// OAS-AO3
@NiagaraType
public class BTcpAo3Configuration extends BAbstractAo3Configuration implements TcpConfiguration {
  /**
   * Configuration component for the OAS-AO3 module on Modbus TCP. It keeps "active" values linked
   * from the device's read registers and "setpoint" values built from the child points (Di01 to
   * Di04 and the two Ao3 points). It compares each pair and writes the matching preset when they
   * differ.
   */
  @Override
  public Type getType() { return TYPE; }

  /**
   * Resolved once when the class loads; getType returns it so the framework treats instances as
   * this type rather than as the abstract parent.
   */
  public static final Type TYPE = Sys.loadType(BTcpAo3Configuration.class);

  /**
   * The logger is looked up by a shared name, so its level is set together with any other class
   * that uses that name; LOG_PREFIX tells this class's messages apart. Every message is passed as
   * a supplier lambda, so MessageFormat only runs when that level is enabled.
   */
  private final static Logger LOG = Logger.getLogger("oasModbusUtilities");
  private final static String LOG_PREFIX = BTcpAo3Configuration.class.getSimpleName();
  /**
   * The same out slot name is assumed on every read register linked in createLinksToRegister.
   */
  private final static String PROP_OUT = "out";
  /**
   * These names, down to PROP_OUTPUT_STATUS, are destination slots on the Ao3 points. They are
   * resolved by name at link time, so a renamed slot on the point is only noticed at runtime.
   */
  private final static String PROP_FEEDBACK_VALUE = "feedbackValue";
  private final static String PROP_ACTIVE_RUNTIME_UP = "activeRuntimeUp";
  private final static String PROP_ACTIVE_RUNTIME_DOWN = "activeRuntimeDown";
  private final static String PROP_ACTIVE_ONOFF_DELAY = "activeOnOffDelay";
  private final static String PROP_ACTIVE_CHANGEOVER_DELAY = "activeChangeOverDelay";
  private final static String PROP_ACTIVE_OVERRUN_UP_TIME = "activeOverrunUpTime";
  private final static String PROP_ACTIVE_OVERRUN_DOWN_TIME = "activeOverrunDownTime";
  private final static String PROP_OUTPUT_STATUS = "outputStatus";
  /**
   * Name of the single preset register inside each output-status container, used by all four
   * initial-run actions.
   */
  private static final String MODBUS_CLIENT_PRESET_REGISTER = "ModbusClientPresetRegister";

  @Override
  public boolean isParentLegal(BComponent parent) {
    // Accepts a device folder or a device as parent. Only a device parent makes getDevice return
    // non-null.
    return parent instanceof BModbusTcpDeviceFolder || parent instanceof BModbusTcpDevice;
  }

  @Override
  public void atSteadyState() throws Exception {
    // super runs first so the base setup is complete before the automatic command is initialised
    // from the device address.
    super.atSteadyState();
    BModbusTcpDevice device = getDevice();
    // With a folder as parent there is no device, so no offset can be derived and the automatic
    // command is left uninitialised.
    if (device == null) return;
    // The address is read from the parent device when steady state is reached.
    int deviceAddress = device.getDeviceAddress();
    // The offset is the device address minus one. Address 1 gives 0 and address 5 gives 4.
    initializeAutomaticCommand((deviceAddress - 1) * 1);
  }

  @Override
  public void changed(Property property, Context context) {
    // super runs first. Nothing below reacts while the component is not running.
    super.changed(property, context);
    // super has already seen the change at this point, so only this class's own reactions are
    // skipped while stopped.
    if (!isRunning()) {
      return;
    }
    // Either on-side register triggers this. The per-point flags are rebuilt from the register
    // that changed first. Then the overall on-side status is set from both registers through
    // isOnSideSwitchConfigured.
    if (property.equals(activeOnSideSwitchValue) || property.equals(activeOnSideSwitchStatus)) {
      // Only the register that changed is re-split onto the two points; the flags taken from the
      // other register stay as they were.
      if (property.equals(activeOnSideSwitchValue)) updateActiveOnSideSwitchValue(); else updateActiveOnSideSwitchStatus();
      // Both registers are read again whichever one changed, since the overall status needs the
      // pair. The cast truncates, so 5.0 gives 5.
      int value = (int) getActiveOnSideSwitchValue().getValue();
      int state = (int) getActiveOnSideSwitchStatus().getValue();
      // Each call sets the overall status one way or the other, so it also switches back off once
      // no channel meets the condition.
      if (isOnSideSwitchConfigured(value, state)) {
        setOnSideSwitchStatusOn();
      } else {
        setOnSideSwitchStatusOff();
      }
    } else if (property.equals(Input)) {
      // Each change of the input register is split into the four Di inputs.
      updateInputValues();
    } else if (property.equals(activeLedGreenValue) || property.equals(activeLedRedValue)) {
      // LED, bounce, switch-logic and enable-channel register changes only trigger a new check.
      // The comparison and any write happen there.
      check();
    } else if (property.equals(activeBounceProtectionValue)) {
      // The bounce-protection setpoint compared there is rebuilt by updateBounceProtection, which
      // descendantsStarted calls; a change of this register alone does not rebuild it.
      check();
    } else if (property.equals(activeSwitchLogicValue)) {
      // As with bounce protection, the switch-logic setpoint is rebuilt by updateSwitchLogic, not
      // by this register change.
      check();
    } else if (property.equals(maxWriteTime)) {
      // The max-send ticket is restarted only when the device is enabled. The min-write ticket
      // below is restarted regardless.
      BModbusTcpDevice device = getDevice();
      if (device != null && device.getEnabled()) {
        restartMaxSendTicket();
      }
    } else if (property.equals(minWriteTime)) {
      // The new minimum write time takes effect through the restarted ticket; apart from the
      // running check above, nothing is tested first.
      restartMinWriteTicked();
    } else if (property.equals(activeEnableChannels)) {
      // The register value is a mask with Ao3p01 in bit 0 and Ao3p02 in bit 1, compared there
      // against the mask built by calcEnableChannel.
      check();
    }
  }

  @Override
  public void descendantsStarted() throws Exception {
    // This runs after the children have started. The Di and Ao3 settings are read here to rebuild
    // every setpoint before the ticket starts, so the first check compares against current child
    // settings.
    super.descendantsStarted();
    // These four calls only set setpoint properties from the child points; nothing is written to
    // the device here. The writes come from checkConfiguration or doWriteConfiguration.
    updateSetPointLedColors();
    updateBounceProtection();
    updateSwitchLogic();
    updateEnableChannels();
    // Unlike the maxWriteTime branch in changed(), the ticket is restarted here without testing
    // whether the device is enabled.
    restartMaxSendTicket();
  }

  @Override
  public void doWriteConfiguration() {
    // super runs before the running guard, so the base configuration is written even when the rest
    // is skipped. The module-specific registers are only written when the module type is valid.
    super.doWriteConfiguration();
    if (!isRunning()) {
      return;
    }
    // The module-level values are written in a fixed order: red LED, green LED, switch logic,
    // bounce protection, enable channels. The per-channel values of the Ao3 points are not written
    // here; in this class only checkConfiguration writes them.
    if (isModuleTypeValid()) {
      writeRedLedValue();
      writeGreenLedValue();
      writeSwitchLogicValue();
      writeBounceProtectionValue();
      writeEnableChannels();
    }
  }

  /**
   * The command is logged, the preset's write status is checked, then the shared helper performs
   * the write. No running or validity guard is applied in this method.
   */
  public void doWriteModuleCmd(final BOasModuleCmd value) {
    LOG.fine(() -> MessageFormat.format("{0}.doWriteModuleCmd(): update to {1}",
      LOG_PREFIX, value));
    // The preset's write status is checked before every write through the shared helper.
    // writeAutobauding, writeBaudrate, writeTimeout and writeLedStatus follow the same pattern.
    TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getModuleCmdPreset(), this);
    // The module command's read register is passed along with the preset, unlike the autobauding
    // and baudrate writes, which hand over only the preset.
    TcpBasicConfiguration.doWriteModuleCmd(getModuleCmdRegister(), getModuleCmdPreset(), value);
  }

  protected void writeAutobauding(final BOasAutobauding value) {
    LOG.fine(() -> MessageFormat.format("{0}.writeAutobauding(): update to {1}",
      LOG_PREFIX, value));
    TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getAutobaudingPreset(), this);
    TcpBasicConfiguration.writeAutobauding(getAutobaudingPreset(), value);
  }

  /**
   * Same sequence as writeAutobauding; neither method checks isRunning or the configuration first.
   */
  protected void writeBaudrate(final BOasBaudrate value) {
    LOG.fine(() -> MessageFormat.format("{0}.writeBaudrate(): update to {1}",
      LOG_PREFIX, value));
    TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getBaudratePreset(), this);
    TcpBasicConfiguration.writeBaudrate(getBaudratePreset(), value);
  }

  protected void writeTimeout(BDouble value) {
    LOG.fine(() -> MessageFormat.format("{0}.writeTimeout(): update to {1}",
      LOG_PREFIX, value.getDouble()));
    TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getTimeoutPreset(), this);
    // The BDouble argument is only used in the log above; the shared writeTimeout receives the
    // preset alone.
    TcpBasicConfiguration.writeTimeout(getTimeoutPreset());
  }

  protected void writeLedStatus() {
    TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getStatusLedPreset(), this);
    // The status LED write needs both the read register and the preset, plus the two LED values.
    TcpBasicConfiguration.writeLedStatus(getStatusLedRegister(), getStatusLedPreset(), statusLedOneValue, statusLedTwoValue);
  }

  @Override
  public BConfigurationStatus checkConfiguration() {
    // super's result is the starting status. Every later mismatch folds into it through
    // makeModified, while the early exits below discard it.
    BConfigurationStatus newStatus = super.checkConfiguration();
    // A disabled or down device reports offline before anything else, and nothing is written.
    if (getDeviceStatus().isDisabled()
      || getDeviceStatus().isDown()) {
      return BConfigurationStatus.offline;
    }
    if (!isRunning()) {
      LOG.finest(() -> MessageFormat.format("{0}.checkConfiguration({1}) station is not running",
        LOG_PREFIX,
        getDeviceName()));
      // Both early exits return offline, so the status computed by super is dropped in these
      // cases.
      return BConfigurationStatus.offline;
    }
    // On a module type or baudrate mismatch, the status from super is returned unchanged. No
    // register below is compared or written.
    if (!isConfigurationValid()) {
      // The log shows both the module type pair and the baudrate pair, because a failed
      // isConfigurationValid does not tell which of them differs.
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) either ModuleType[{2} != {3}] or Baudrate[{4} != {5}] is modified",
        LOG_PREFIX,
        getDeviceName(),
        getActiveModuleType(),
        getSetPointModuleType(),
        getActiveBaudrate(),
        getSetPointBaudrate()));
      return newStatus;
    }
    // Each mismatch marks the status modified and writes the setpoint at once, so a check also
    // sends corrections. A write does not stop the later comparisons.
    if (isRedLedValueModified()) {
      LOG.fine(() -> MessageFormat.format("{0}.doCheck({1}) configuration mismatch: RedLed is {2} instead of {3}",
        LOG_PREFIX,
        getDeviceName(),
        getActiveLedRedValue(),
        getSetPointLedRedValue()));
      // setConfigModifiedStatus runs once per mismatching module-level value, so with all five
      // values off it is called five times in one check.
      setConfigModifiedStatus();
      // The running status is passed in and the result replaces it, so each mismatch builds on the
      // status so far rather than on super's alone.
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      // The preset is written straight away. It is the preset that createLinksToRegister linked
      // with setPointLedRedValue.
      writeRedLedValue();
    } else {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) RedLed is up to date",
        LOG_PREFIX,
        getDeviceName()));
    }
    // The green LED goes through the same compare, mark and write steps, independent of the red
    // result.
    if (isGreenLedValueModified()) {
      LOG.fine(() -> MessageFormat.format("{0}.doCheck({1}) configuration mismatch: GreenLed is {2} instead of {3}",
        LOG_PREFIX,
        getDeviceName(),
        getActiveLedGreenValue(),
        getSetPointLedGreenValue()));
      setConfigModifiedStatus();
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeGreenLedValue();
    } else {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) GreenLed is up to date",
        LOG_PREFIX,
        getDeviceName()));
    }
    // Switch-logic mask with Di01 in bit 0; see calcSwitchLogic for how the setpoint is built.
    if (isSwitchLogicValueModified()) {
      LOG.fine(() -> MessageFormat.format("{0}.doCheck({1}) configuration mismatch: Switch Logic is {2} instead of {3}",
        LOG_PREFIX,
        getDeviceName(),
        getActiveSwitchLogicValue(),
        getSetPointSwitchLogicValue()));
      setConfigModifiedStatus();
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeSwitchLogicValue();
    } else {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) SwitchLogic is up to date",
        LOG_PREFIX,
        getDeviceName()));
    }
    // Bounce-protection mask, same bit layout as the switch logic.
    if (isBounceProtValueModified()) {
      LOG.fine(() -> MessageFormat.format("{0}.doCheck({1}) configuration mismatch: Bounce Prot. is {2} instead of {3}",
        LOG_PREFIX,
        getDeviceName(),
        getActiveBounceProtectionValue(),
        getSetPointBounceProtectionValue()));
      setConfigModifiedStatus();
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeBounceProtectionValue();
    } else {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) Bounce Prot. is up to date",
        LOG_PREFIX,
        getDeviceName()));
    }
    // The enable-channel mask is corrected before the channel values below are compared.
    if (isEnableChannelsModified()) {
      LOG.fine(() -> MessageFormat.format("{0}.doCheck({1}) configuration mismatch: Enable Channels is {2} instead of {3}",
        LOG_PREFIX,
        getDeviceName(),
        getActiveEnableChannels(),
        getSetPointEnableChannels()));
      setConfigModifiedStatus();
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeEnableChannels();
    } else {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) Enable Channels is up to date",
        LOG_PREFIX,
        getDeviceName()));
    }
    // Channel values are compared only for enabled channels. A disabled channel keeps whatever the
    // device holds.
    if (getAo3p01().getChannelEnabled()) {
      // checkChannel1 receives the status so far and returns it with any channel 1 mismatches
      // folded in.
      newStatus = checkChannel1(newStatus);
    }
    if (getAo3p02().getChannelEnabled()) {
      // Channel 2 builds on the status returned for channel 1, so mismatches of both channels
      // reach the caller.
      newStatus = checkChannel2(newStatus);
    }
    // The returned status carries every mismatch found in this call, module-level and per channel.
    return newStatus;
  }

  private BConfigurationStatus checkChannel1(BConfigurationStatus status) {
    // Each of the six channel values is compared and written on its own. Only the returned status
    // is modified; setConfigModifiedStatus is not called here.
    BConfigurationStatus newStatus = status;
    // The active value arrives from the channel 01 read register and the setpoint is linked with
    // the channel 01 preset; createLinksToRegister makes both links.
    if (isRuntimeUpModifiedOf(getAo3p01())) {
      LOG.fine(() -> MessageFormat.format("{0}.doCheck({1}) configuration mismatch: runtimeUp01 is {2} instead of {3}",
        LOG_PREFIX,
        getDeviceName(),
        getAo3p01().getActiveRuntimeUp(),
        getAo3p01().getSetPointRuntimeUp()));
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      // Unlike the module-level writes, the channel writes call doWrite without
      // checkPresetWriteStatus first.
      writeRuntimeUp(getUpTime01Presets());
    } else {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) runtimeUp01 is up to date",
        LOG_PREFIX,
        getDeviceName()));
    }
    if (isRuntimeDownModifiedOf(getAo3p01())) {
      LOG.fine(() -> MessageFormat.format("{0}.doCheck({1}) configuration mismatch: runtimeDown01 is {2} instead of {3}",
        LOG_PREFIX,
        getDeviceName(),
        getAo3p01().getActiveRuntimeDown(),
        getAo3p01().getSetPointRuntimeDown()));
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      // The 01 presets are passed in explicitly, so the same write helpers serve both channels.
      writeRuntimeDown(getDownTime01Presets());
    } else {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) runtimeDown01 is up to date",
        LOG_PREFIX,
        getDeviceName()));
    }
    if (isOnOffDelayModifiedOf(getAo3p01())) {
      LOG.fine(() -> MessageFormat.format("{0}.doCheck({1}) configuration mismatch: onOffDelay01 is {2} instead of {3}",
        LOG_PREFIX,
        getDeviceName(),
        getAo3p01().getActiveOnOffDelay(),
        getAo3p01().getSetPointOnOffDelay()));
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeOnOffDelay(getOnOffDelay01Presets());
    } else {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) onOffDelay01 is up to date",
        LOG_PREFIX,
        getDeviceName()));
    }
    if (isChangeOverDelayModifiedOf(getAo3p01())) {
      LOG.fine(() -> MessageFormat.format("{0}.doCheck({1}) configuration mismatch: changeOverDelay01 is {2} instead of {3}",
        LOG_PREFIX,
        getDeviceName(),
        getAo3p01().getActiveChangeOverDelay(),
        getAo3p01().getSetPointChangeOverDelay()));
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeChangeOverDelay(getChangeOverDelay01Presets());
    } else {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) changeOverDelay01 is up to date",
        LOG_PREFIX,
        getDeviceName()));
    }
    if (isOverrunUpTimeModifiedOf(getAo3p01())) {
      LOG.fine(() -> MessageFormat.format("{0}.doCheck({1}) configuration mismatch: overrunUp01 is {2} instead of {3}",
        LOG_PREFIX,
        getDeviceName(),
        getAo3p01().getActiveOverrunUpTime(),
        getAo3p01().getSetPointOverrunUpTime()));
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeOverrunUpTime(getOverrunUpTime01Presets());
    } else {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) overrunUp01 is up to date",
        LOG_PREFIX,
        getDeviceName()));
    }
    if (isOverrunDownTimeModifiedOf(getAo3p01())) {
      LOG.fine(() -> MessageFormat.format("{0}.doCheck({1}) configuration mismatch: overrunDown01 is {2} instead of {3}",
        LOG_PREFIX,
        getDeviceName(),
        getAo3p01().getActiveOverrunDownTime(),
        getAo3p01().getSetPointOverrunDownTime()));
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeOverrunDownTime(getOverrunDownTime01Presets());
    } else {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) overrunDown01 is up to date",
        LOG_PREFIX,
        getDeviceName()));
    }
    // Returns the input status unchanged when all six values match.
    return newStatus;
  }

  private BConfigurationStatus checkChannel2(BConfigurationStatus status) {
    // Same six comparisons as checkChannel1, using the Ao3p02 point and the 02 presets.
    BConfigurationStatus newStatus = status;
    // Channel 2 reads Ao3p02 and writes only the 02 presets, so a mismatch here never touches
    // channel 1.
    if (isRuntimeUpModifiedOf(getAo3p02())) {
      LOG.fine(() -> MessageFormat.format("{0}.doCheck({1}) configuration mismatch: runtimeUp02 is {2} instead of {3}",
        LOG_PREFIX,
        getDeviceName(),
        getAo3p02().getActiveRuntimeUp(),
        getAo3p02().getSetPointRuntimeUp()));
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeRuntimeUp(getUpTime02Presets());
    } else {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) runtimeUp02 is up to date",
        LOG_PREFIX,
        getDeviceName()));
    }
    if (isRuntimeDownModifiedOf(getAo3p02())) {
      LOG.fine(() -> MessageFormat.format("{0}.doCheck({1}) configuration mismatch: runtimeDown02 is {2} instead of {3}",
        LOG_PREFIX,
        getDeviceName(),
        getAo3p02().getActiveRuntimeDown(),
        getAo3p02().getSetPointRuntimeDown()));
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeRuntimeDown(getDownTime02Presets());
    } else {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) runtimeDown02 is up to date",
        LOG_PREFIX,
        getDeviceName()));
    }
    if (isOnOffDelayModifiedOf(getAo3p02())) {
      LOG.fine(() -> MessageFormat.format("{0}.doCheck({1}) configuration mismatch: onOffDelay02 is {2} instead of {3}",
        LOG_PREFIX,
        getDeviceName(),
        getAo3p02().getActiveOnOffDelay(),
        getAo3p02().getSetPointOnOffDelay()));
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeOnOffDelay(getOnOffDelay02Presets());
    } else {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) onOffDelay02 is up to date",
        LOG_PREFIX,
        getDeviceName()));
    }
    if (isChangeOverDelayModifiedOf(getAo3p02())) {
      LOG.fine(() -> MessageFormat.format("{0}.doCheck({1}) configuration mismatch: changeOverDelay02 is {2} instead of {3}",
        LOG_PREFIX,
        getDeviceName(),
        getAo3p02().getActiveChangeOverDelay(),
        getAo3p02().getSetPointChangeOverDelay()));
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeChangeOverDelay(getChangeOverDelay02Presets());
    } else {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) changeOverDelay02 is up to date",
        LOG_PREFIX,
        getDeviceName()));
    }
    if (isOverrunUpTimeModifiedOf(getAo3p02())) {
      LOG.fine(() -> MessageFormat.format("{0}.doCheck({1}) configuration mismatch: overrunUp02 is {2} instead of {3}",
        LOG_PREFIX,
        getDeviceName(),
        getAo3p02().getActiveOverrunUpTime(),
        getAo3p02().getSetPointOverrunUpTime()));
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeOverrunUpTime(getOverrunUpTime02Presets());
    } else {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) overrunUp01 is up to date",
        LOG_PREFIX,
        getDeviceName()));
    }
    if (isOverrunDownTimeModifiedOf(getAo3p02())) {
      LOG.fine(() -> MessageFormat.format("{0}.doCheck({1}) configuration mismatch: overrunDown02 is {2} instead of {3}",
        LOG_PREFIX,
        getDeviceName(),
        getAo3p02().getActiveOverrunDownTime(),
        getAo3p02().getSetPointOverrunDownTime()));
      newStatus = BConfigurationStatus.makeModified(newStatus, true);
      writeOverrunDownTime(getOverrunDownTime02Presets());
    } else {
      LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) overrunDown02 is up to date",
        LOG_PREFIX,
        getDeviceName()));
    }
    return newStatus;
  }

  @Override
  public void createLinksToRegister() {
    // The shared links are made first. Each block below links either a register's out slot to an
    // active property, or a setpoint property to a preset. A missing register, or a component of
    // another type, only logs a warning, and the remaining links are still made.
    TcpBasicConfiguration.createLinksToRegister(getDevice(), this);
    // Logged at FINER with the display name, device name and this component's name, to trace which
    // device the links belong to.
    LOG.finer(() -> MessageFormat.format("{0}.createLinksToRegister({1}) {2}.{3}:create Links to Config Component",
      LOG_PREFIX,
      getDeviceDisplayName(null),
      getDeviceName(),
      getName()));
    BComponent ledRed = getRedLedValueRegister();
    if (null != ledRed) {
      // The register's out slot is the link source; the destination is the matching Property
      // constant of this component.
      Property srcProp = ledRed.getProperty(PROP_OUT);
      // Each link is added under a fixed slot name, one per register.
      BLink activeLedRedValueLink = LinkUtils.createLink(ledRed, srcProp, this, activeLedRedValue);
      // The link is stored as a dynamic slot on this component under the given name.
      add("activeLedRedValueLink", activeLedRedValueLink);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedRedRegister",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent ledRedPreset = getLedRedValuePreset();
    if (ledRedPreset instanceof BModbusClientPresetRegisters) {
      BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) ledRedPreset;
      // The setpoint is named as a string here; TcpLinkUtils makes the link between that slot on
      // this component and the preset.
      TcpLinkUtils.linkToPresets(preset, this, "setPointLedRedValue");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get LedRedValuePreset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }

    // The green LED uses the same register-then-preset pair as red.
    BComponent ledGreen = getGreenLedValueRegister();
    if (null != ledGreen) {
      Property srcProp = ledGreen.getProperty(PROP_OUT);
      BLink activeLedGreenValueLink = LinkUtils.createLink(ledGreen, srcProp, this, activeLedGreenValue);
      add("activeLedGreenValueLink", activeLedGreenValueLink);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedGreenValueRegister",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent ledGreenPreset = getLedGreenValuePreset();
    if (ledGreenPreset instanceof BModbusClientPresetRegisters) {
      BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) ledGreenPreset;
      TcpLinkUtils.linkToPresets(preset, this, "setPointLedGreenValue");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get LedGreenValuePreset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    // Switch-logic register and preset, linked like the LEDs.
    BComponent switchLogic = getSwitchLogicValueRegister();
    if (null != switchLogic) {
      Property srcProp = switchLogic.getProperty(PROP_OUT);
      BLink activeSwitchLogicValueLink = LinkUtils.createLink(switchLogic, srcProp, this, activeSwitchLogicValue);
      add("activeSwitchLogicValueLink", activeSwitchLogicValueLink);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveSwitchLogicValueRegister",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent switchLogicPreset = getSwitchLogicValuePreset();
    if (switchLogicPreset instanceof BModbusClientPresetRegisters) {
      BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) switchLogicPreset;
      TcpLinkUtils.linkToPresets(preset, this, "setPointSwitchLogicValue");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get SwitchLogicValuePreset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    // Bounce-protection register and preset, linked like the LEDs.
    BComponent bounceProt = getBounceProtectionValueRegister();
    if (null != bounceProt) {
      Property srcProp = bounceProt.getProperty(PROP_OUT);
      BLink activeBounceProtectionValueLink = LinkUtils.createLink(bounceProt, srcProp, this, activeBounceProtectionValue);
      add("activeBounceProtectionValueLink", activeBounceProtectionValueLink);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveBounceProtectionValueRegister",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent bounceProtPreset = getBounceProtectionValuePreset();
    if (bounceProtPreset instanceof BModbusClientPresetRegisters) {
      BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) bounceProtPreset;
      TcpLinkUtils.linkToPresets(preset, this, "setPointBounceProtectionValue");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get BounceProtectionValuePreset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    // The input register has no preset; changed() splits its value into the four Di inputs
    // whenever the link updates Input.
    BComponent input = getInputRegister();
    if (null != input) {
      Property srcProp = input.getProperty(PROP_OUT);
      // Linking to the Input property is what lets changed() see each new input value.
      BLink inputLink = LinkUtils.createLink(input, srcProp, this, Input);
      add("inputLink", inputLink);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get InputRegister",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    // Status and value registers feed separate properties; changed() reacts to either and
    // recomputes the overall on-side status from both.
    BComponent onSideSwitchStatus = getOnSideSwitchStatusRegister();
    if (null != onSideSwitchStatus) {
      Property srcProp = onSideSwitchStatus.getProperty(PROP_OUT);
      BLink onSideSwitchLink = LinkUtils.createLink(onSideSwitchStatus, srcProp, this, activeOnSideSwitchStatus);
      add("activeonSideSwitchLink", onSideSwitchLink);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get onSideSwitchStatusRegister",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent onSideSwitchValue = getOnSideSwitchValueRegister();
    if (null != onSideSwitchValue) {
      Property srcProp = onSideSwitchValue.getProperty(PROP_OUT);
      BLink onSideSwitchCfgLink = LinkUtils.createLink(onSideSwitchValue, srcProp, this, activeOnSideSwitchValue);
      add("onSideSwitchCfgLink", onSideSwitchCfgLink);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get onSideSwitchValueRegister",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent feedback01 = getFeedback01Register();
    if(null != feedback01) {
    	Property srcProp = feedback01.getProperty(PROP_OUT);
    	// Channel links are added on the Ao3 point itself, not on this component. The destination
    	// property is looked up by name on the point, so the PROP_ constants must match the
    	// point's slot names.
    	Property destProp = getAo3p01().getProperty(PROP_FEEDBACK_VALUE);
    	// The source is the register, the destination the point's feedbackValue slot resolved
    	// above.
    	BLink feedback01Link = LinkUtils.createLink(feedback01, srcProp, getAo3p01(), destProp);
    	getAo3p01().add("feedback01Link", feedback01Link);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Feedback01Register",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    // Channel 02 mirror of the feedback link, added as a slot on Ao3p02.
    BComponent feedback02 = getFeedback02Register();
    if(null != feedback02) {
    	Property srcProp = feedback02.getProperty(PROP_OUT);
    	Property destProp = getAo3p02().getProperty(PROP_FEEDBACK_VALUE);
    	BLink feedback02Link = LinkUtils.createLink(feedback02, srcProp, getAo3p02(), destProp);
    	getAo3p02().add("feedback02Link", feedback02Link);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get Feedback02Register",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    // Unlike the other presets, the automatic command is linked to the single autoCmd register
    // inside its container. That is why the type test here is for BModbusClientPresetRegister.
    BComponent automaticCmd01 = getAutomaticCmd01Preset();
    // A null from getAutomaticCmd01Preset, for a missing container, fails this test and is logged
    // like a wrong type.
    if(automaticCmd01 instanceof BModbusClientPresetRegister) {
    	BModbusClientPresetRegister preset = (BModbusClientPresetRegister) automaticCmd01;
    	// The link goes onto the Ao3p01 point's automaticCmd slot rather than onto this component.
    	TcpLinkUtils.linkToPreset(preset, getAo3p01(), "automaticCmd");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get automaticCmd01Preset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent automaticCmd02 = getAutomaticCmd02Preset();
    if(automaticCmd02 instanceof BModbusClientPresetRegister) {
    	BModbusClientPresetRegister preset = (BModbusClientPresetRegister) automaticCmd02;
    	TcpLinkUtils.linkToPreset(preset, getAo3p02(), "automaticCmd");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get automaticCmd02Preset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    // For each channel value the preset is linked with the point's setpoint slot and the register
    // feeds its active slot. These are the pairs that checkChannel1 and checkChannel2 compare.
    BComponent upTime01Preset = getUpTime01Presets();
    if(upTime01Preset instanceof BModbusClientPresetRegisters) {
    	BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) upTime01Preset;
    	TcpLinkUtils.linkToPresets(preset, getAo3p01(), "setPointRuntimeUp");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get UpTime01Preset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent upTime01 = getUpTime01Register();
    if(null != upTime01) {
    	Property srcProp = upTime01.getProperty(PROP_OUT);
    	// The destination slot name comes from PROP_ACTIVE_RUNTIME_UP and must match the point's
    	// activeRuntimeUp slot.
    	Property destProp = getAo3p01().getProperty(PROP_ACTIVE_RUNTIME_UP);
    	BLink activeUpTime01Link = LinkUtils.createLink(upTime01, srcProp, getAo3p01(), destProp);
    	getAo3p01().add("activeUpTime01Link", activeUpTime01Link);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get UpTime01Register",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    // Channel 02 run-up pair, same shape as channel 01.
    BComponent upTime02Preset = getUpTime02Presets();
    if(upTime02Preset instanceof BModbusClientPresetRegisters) {
    	BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) upTime02Preset;
    	TcpLinkUtils.linkToPresets(preset, getAo3p02(), "setPointRuntimeUp");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get UpTime02Preset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent upTime02 = getUpTime02Register();
    if(null != upTime02) {
    	Property srcProp = upTime02.getProperty(PROP_OUT);
    	Property destProp = getAo3p02().getProperty(PROP_ACTIVE_RUNTIME_UP);
    	BLink activeUpTime02Link = LinkUtils.createLink(upTime02, srcProp, getAo3p02(), destProp);
    	getAo3p02().add("activeUpTime02Link", activeUpTime02Link);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get UpTime01Register",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    // The run-down pairs for both channels follow the run-up pattern.
    BComponent downTime01Preset = getDownTime01Presets();
    if(downTime01Preset instanceof BModbusClientPresetRegisters) {
    	BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) downTime01Preset;
    	TcpLinkUtils.linkToPresets(preset, getAo3p01(), "setPointRuntimeDown");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get DownTime01Preset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent downTime01 = getDownTime01Register();
    if(null != downTime01) {
    	Property srcProp = downTime01.getProperty(PROP_OUT);
    	Property destProp = getAo3p01().getProperty(PROP_ACTIVE_RUNTIME_DOWN);
    	BLink activeDownTime01Link = LinkUtils.createLink(downTime01, srcProp, getAo3p01(), destProp);
    	getAo3p01().add("activeDownTime01Link", activeDownTime01Link);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get DownTime01Register",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent downTime02Preset = getDownTime02Presets();
    if(downTime02Preset instanceof BModbusClientPresetRegisters) {
    	BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) downTime02Preset;
    	TcpLinkUtils.linkToPresets(preset, getAo3p02(), "setPointRuntimeDown");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get DownTime02Preset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent downTime02 = getDownTime02Register();
    if(null != downTime02) {
    	Property srcProp = downTime02.getProperty(PROP_OUT);
    	Property destProp = getAo3p02().getProperty(PROP_ACTIVE_RUNTIME_DOWN);
    	BLink activeDownTime02Link = LinkUtils.createLink(downTime02, srcProp, getAo3p02(), destProp);
    	getAo3p02().add("activeDownTime02Link", activeDownTime02Link);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get DownTime01Register",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    // The on-off delay pairs follow the same pattern.
    BComponent onOffDelay01Preset = getOnOffDelay01Presets();
    if(onOffDelay01Preset instanceof BModbusClientPresetRegisters) {
    	BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) onOffDelay01Preset;
    	TcpLinkUtils.linkToPresets(preset, getAo3p01(), "setPointOnOffDelay");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get onOffDelay01Preset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent onOffDelay01 = getOnOffDelay01Register();
    if(null != onOffDelay01) {
    	Property srcProp = onOffDelay01.getProperty(PROP_OUT);
    	Property destProp = getAo3p01().getProperty(PROP_ACTIVE_ONOFF_DELAY);
    	BLink activeOnOffDelay01Link = LinkUtils.createLink(onOffDelay01, srcProp, getAo3p01(), destProp);
    	// Link slot names on the points are exactly the strings given in these add calls; anything
    	// that later looks them up must use the same strings.
    	getAo3p01().add("activeonOffDelay01Link", activeOnOffDelay01Link);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get downUp01Register",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent onOffDelay02Preset = getOnOffDelay02Presets();
    if(onOffDelay02Preset instanceof BModbusClientPresetRegisters) {
    	BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) onOffDelay02Preset;
    	TcpLinkUtils.linkToPresets(preset, getAo3p02(), "setPointOnOffDelay");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get onOffDelay02Preset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent onOffDelay02 = getOnOffDelay02Register();
    if(null != onOffDelay02) {
    	Property srcProp = onOffDelay02.getProperty(PROP_OUT);
    	Property destProp = getAo3p02().getProperty(PROP_ACTIVE_ONOFF_DELAY);
    	BLink activeOnOffDelay02Link = LinkUtils.createLink(onOffDelay02, srcProp, getAo3p02(), destProp);
    	getAo3p02().add("activeDownUp02Link", activeOnOffDelay02Link);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get downUp02Register",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    // The change-over delay pairs follow the same pattern.
    BComponent changeOverDelay01Preset = getChangeOverDelay01Presets();
    if(changeOverDelay01Preset instanceof BModbusClientPresetRegisters) {
    	BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) changeOverDelay01Preset;
    	TcpLinkUtils.linkToPresets(preset, getAo3p01(), "setPointChangeOverDelay");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get changeOverDelay01Preset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent changeOverDelay01 = getChangeOverDelay01Register();
    if(null != changeOverDelay01) {
    	Property srcProp = changeOverDelay01.getProperty(PROP_OUT);
    	Property destProp = getAo3p01().getProperty(PROP_ACTIVE_CHANGEOVER_DELAY);
    	BLink activeChangeOverDelay01Link = LinkUtils.createLink(changeOverDelay01, srcProp, getAo3p01(), destProp);
    	getAo3p01().add("activeChangeOverDelay01Link", activeChangeOverDelay01Link);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get changeOverDelay01Register",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent changeOverDelay02Preset = getChangeOverDelay02Presets();
    if(changeOverDelay02Preset instanceof BModbusClientPresetRegisters) {
    	BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) changeOverDelay02Preset;
    	TcpLinkUtils.linkToPresets(preset, getAo3p02(), "setPointChangeOverDelay");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get changeOverDelay02Preset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent changeOverDelay02 = getChangeOverDelay02Register();
    if(null != changeOverDelay02) {
    	Property srcProp = changeOverDelay02.getProperty(PROP_OUT);
    	Property destProp = getAo3p02().getProperty(PROP_ACTIVE_CHANGEOVER_DELAY);
    	BLink activeChangeOverDelay02Link = LinkUtils.createLink(changeOverDelay02, srcProp, getAo3p02(), destProp);
    	getAo3p02().add("activeUpDown02Link", activeChangeOverDelay02Link);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get changeOverDelay02Register",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    // The overrun up-time pairs follow the same pattern.
    BComponent overrunUpTime01Preset = getOverrunUpTime01Presets();
    if(overrunUpTime01Preset instanceof BModbusClientPresetRegisters) {
    	BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) overrunUpTime01Preset;
    	TcpLinkUtils.linkToPresets(preset, getAo3p01(), "setPointOverrunUpTime");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get overrunUpTime01Preset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent overrunUpTime01 = getoverrunUpTime01Register();
    if(null != overrunUpTime01) {
    	Property srcProp = overrunUpTime01.getProperty(PROP_OUT);
    	Property destProp = getAo3p01().getProperty(PROP_ACTIVE_OVERRUN_UP_TIME);
    	BLink overrunUpTime01Link = LinkUtils.createLink(overrunUpTime01, srcProp, getAo3p01(), destProp);
    	getAo3p01().add("overrunUpTime01Link", overrunUpTime01Link);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get overrunUpTime01",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent overrunUpTime02Preset = getOverrunUpTime02Presets();
    if(overrunUpTime02Preset instanceof BModbusClientPresetRegisters) {
    	BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) overrunUpTime02Preset;
    	TcpLinkUtils.linkToPresets(preset, getAo3p02(), "setPointOverrunUpTime");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get overrunUpTime02Preset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent overrunUpTime02 = getoverrunUpTime02Register();
    if(null != overrunUpTime02) {
    	Property srcProp = overrunUpTime02.getProperty(PROP_OUT);
    	Property destProp = getAo3p02().getProperty(PROP_ACTIVE_OVERRUN_UP_TIME);
    	BLink overrunUpTime02Link = LinkUtils.createLink(overrunUpTime02, srcProp, getAo3p02(), destProp);
    	getAo3p02().add("overrunUpTime02Link", overrunUpTime02Link);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get overrunUpTime02Link",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    // The overrun down-time pairs follow the same pattern.
    BComponent overrunDownTime01Preset = getOverrunDownTime01Presets();
    if(overrunDownTime01Preset instanceof BModbusClientPresetRegisters) {
    	BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) overrunDownTime01Preset;
    	TcpLinkUtils.linkToPresets(preset, getAo3p01(), "setPointOverrunDownTime");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get overrunDownTime01Preset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent overrunDownTime01 = getOverrunDownTime01Register();
    if(null != overrunDownTime01) {
    	Property srcProp = overrunDownTime01.getProperty(PROP_OUT);
    	Property destProp = getAo3p01().getProperty(PROP_ACTIVE_OVERRUN_DOWN_TIME);
    	BLink overrunDownTime01Link = LinkUtils.createLink(overrunDownTime01, srcProp, getAo3p01(), destProp);
    	getAo3p01().add("overrunDownTime01Link", overrunDownTime01Link);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get overrunDownTime01",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent overrunDownTime02Preset = getOverrunDownTime02Presets();
    if(overrunDownTime02Preset instanceof BModbusClientPresetRegisters) {
    	BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) overrunDownTime02Preset;
    	TcpLinkUtils.linkToPresets(preset, getAo3p02(), "setPointOverrunDownTime");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get overrunDownTime02Preset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent overrunDownTime02 = getOverrunDownTime02Register();
    if(null != overrunDownTime02) {
    	Property srcProp = overrunDownTime02.getProperty(PROP_OUT);
    	Property destProp = getAo3p02().getProperty(PROP_ACTIVE_OVERRUN_DOWN_TIME);
    	BLink overrunDownTime02Link = LinkUtils.createLink(overrunDownTime02, srcProp, getAo3p02(), destProp);
    	getAo3p02().add("overrunDownTime02Link", overrunDownTime02Link);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get overrunDownTime02Link",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    // Output status gets a read link only. Its presets are not linked here; the initial-run
    // actions write them.
    BComponent outputStatus01 = getOutputStatus01Register();
    if(null != outputStatus01) {
    	Property srcProp = outputStatus01.getProperty(PROP_OUT);
    	Property destProp = getAo3p01().getProperty(PROP_OUTPUT_STATUS);
    	BLink outputStatus01Link = LinkUtils.createLink(outputStatus01, srcProp, getAo3p01(), destProp);
    	getAo3p01().add("outputStatus01Link", outputStatus01Link);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get outputStatus01",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    BComponent outputStatus02 = getOutputStatus02Register();
    if(null != outputStatus02) {
    	Property srcProp = outputStatus02.getProperty(PROP_OUT);
    	Property destProp = getAo3p02().getProperty(PROP_OUTPUT_STATUS);
    	BLink outputStatus02Link = LinkUtils.createLink(outputStatus02, srcProp, getAo3p02(), destProp);
    	getAo3p02().add("outputStatus02Link", outputStatus02Link);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get outputStatus01",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
        
    // The enable-channel register links to this component, and its changes lead to check() through
    // changed().
    BComponent enableChannels = getEnableChannelsRegister();
    if(null != enableChannels) {
      Property srcProp = enableChannels.getProperty(PROP_OUT);
      BLink enableChannelsLink = LinkUtils.createLink(enableChannels, srcProp, this, activeEnableChannels);
      add("enableChannelsLink", enableChannelsLink);
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get enableChannels",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
    // This preset is linked with setPointEnableChannels, the mask built by calcEnableChannel.
    BComponent enableChannelsPreset = getEnableChannelsPreset();
    if(enableChannelsPreset instanceof BModbusClientPresetRegisters) {
      BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) enableChannelsPreset;
      TcpLinkUtils.linkToPresets(preset, this, "setPointEnableChannels");
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get enableChannelsPreset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
  }

  public void writeRedLedValue() {
    BComponent ledRedPreset = getLedRedValuePreset();
    // checkPresetWriteStatus runs before doWrite. A missing or differently typed preset only logs
    // a warning.
    if(ledRedPreset instanceof BModbusClientPresetRegisters) {
      // The logged number is the setpoint, not a value read back from the preset.
      LOG.fine(() -> MessageFormat.format("{0}.updateLedRedColor({1}) update with {2}",
        LOG_PREFIX,
        getDeviceDisplayName(null),
        getSetPointLedRedValue().getNumeric()));
      BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)ledRedPreset;
      TcpBasicConfiguration.checkPresetWriteStatus(preset, this);
      preset.doWrite();
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.updateLedRedColor({1}) could not find Red Led Preset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
  }

  /**
   * Same steps as writeRedLedValue, for the green LED preset.
   */
  public void writeGreenLedValue() {
   BComponent ledGreenPreset = getLedGreenValuePreset();
    if(ledGreenPreset instanceof BModbusClientPresetRegisters) {
      LOG.fine(() -> MessageFormat.format("{0}.updateLedGreenColor({1}) update with {2}",
        LOG_PREFIX,
        getDeviceDisplayName(null),
        getSetPointLedGreenValue().getNumeric()));
      BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)ledGreenPreset;
      TcpBasicConfiguration.checkPresetWriteStatus(preset, this);
      preset.doWrite();
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.updateLedGreenColor({1}) could not find Green Led Preset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    } 
  }
  
  /**
   * Same steps as the LED writes, for the switch-logic preset.
   */
  private void writeSwitchLogicValue() {
    BComponent switchLogicPreset = getSwitchLogicValuePreset();
    if (switchLogicPreset instanceof BModbusClientPresetRegisters) {
      LOG.fine(() -> MessageFormat.format("{0}.updateSwitchLogic({1}) update with {2}",
        LOG_PREFIX,
        getDeviceDisplayName(null),
        getSetPointSwitchLogicValue().getNumeric()));
      BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)switchLogicPreset;
      TcpBasicConfiguration.checkPresetWriteStatus(preset, this);
      preset.doWrite();
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.updateSwitchLogic({1}) could not find SwitchLogic Preset",
        LOG_PREFIX,
        getDeviceDisplayName(null)));
    }
  }

  /**
   * Same steps as the LED writes, for the bounce-protection preset.
   */
  private void writeBounceProtectionValue() {
    BComponent bounceProtectionPreset = getBounceProtectionValuePreset();
    if (bounceProtectionPreset instanceof BModbusClientPresetRegisters) {
      LOG.fine(() -> MessageFormat.format("{0}.updateBounceProtection({1}) update with {2}",
        LOG_PREFIX,
        getDeviceDisplayName(null),
        getSetPointBounceProtectionValue().getNumeric()));
      BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)bounceProtectionPreset;
      TcpBasicConfiguration.checkPresetWriteStatus(preset, this);
      preset.doWrite();
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.updateBounceProtection({1}) could not find BounceProtection Preset",
          LOG_PREFIX,
          getDeviceDisplayName(null)));
    }
  }

  private void writeRuntimeUp(BComponent preset) {
    LOG.fine(() -> MessageFormat.format("{0}.writeRuntimeUp({1}) update {2}",
      LOG_PREFIX,
      getDeviceDisplayName(null),
      preset.getName()));
    // Anything other than BModbusClientPresetRegisters is skipped without a log. The log above
    // runs first, whatever the type.
    if(preset instanceof BModbusClientPresetRegisters) {
      BModbusClientPresetRegisters runtimeUp = (BModbusClientPresetRegisters) preset;
      runtimeUp.doWrite();
    }
  }

  /**
   * writeRuntimeDown through writeOverrunDownTime share the shape of writeRuntimeUp and differ
   * only in the log text; the caller chooses the channel by the preset it passes.
   */
  private void writeRuntimeDown(BComponent preset) {
    LOG.fine(() -> MessageFormat.format("{0}.writeRuntimeDown({1}) update {2}",
      LOG_PREFIX,
      getDeviceDisplayName(null),
      preset.getName()));
    if(preset instanceof BModbusClientPresetRegisters) {
      BModbusClientPresetRegisters runtimeDown = (BModbusClientPresetRegisters) preset;
      runtimeDown.doWrite();
    }
  }
  
  private void writeOnOffDelay(BComponent preset) {
    LOG.fine(() -> MessageFormat.format("{0}.writeOnOffDelay({1}) update {2}",
      LOG_PREFIX,
      getDeviceDisplayName(null),
      preset.getName()));
    if (preset instanceof BModbusClientPresetRegisters) {
      BModbusClientPresetRegisters onOffDelay = (BModbusClientPresetRegisters) preset;
      onOffDelay.doWrite();
    }
  }

  private void writeChangeOverDelay(BComponent preset) {
    LOG.fine(() -> MessageFormat.format("{0}.writeChangeOverDelay({1}) update {2}",
      LOG_PREFIX,
      getDeviceDisplayName(null),
      preset.getName()));
    if (preset instanceof BModbusClientPresetRegisters) {
      BModbusClientPresetRegisters changeOverDelay = (BModbusClientPresetRegisters) preset;
      changeOverDelay.doWrite();
    }
  }

  private void writeOverrunUpTime(BComponent preset) {
    LOG.fine(() -> MessageFormat.format("{0}.writeOverrunUpTime({1}) update {2}",
      LOG_PREFIX,
      getDeviceDisplayName(null),
      preset.getName()));
    if (preset instanceof BModbusClientPresetRegisters) {
      BModbusClientPresetRegisters overrunUp = (BModbusClientPresetRegisters) preset;
      overrunUp.doWrite();
    }
  }

  private void writeOverrunDownTime(BComponent preset) {
    LOG.fine(() -> MessageFormat.format("{0}.writeOverrunDownTime({1}) update {2}",
      LOG_PREFIX,
      getDeviceDisplayName(null),
      preset.getName()));
    if (preset instanceof BModbusClientPresetRegisters) {
      BModbusClientPresetRegisters overrunDown = (BModbusClientPresetRegisters) preset;
      overrunDown.doWrite();
    }
  }

  private void writeEnableChannels() {
    BComponent preset = getEnableChannelsPreset();
    // The log runs before the type test. A preset of another type is skipped without a warning.
    LOG.fine(() -> MessageFormat.format("{0}.writeEnableChannels({1}) update {2}",
      LOG_PREFIX,
      getDeviceDisplayName(null),
      preset.getName()));
    if (preset instanceof BModbusClientPresetRegisters) {
      BModbusClientPresetRegisters enableChannels = (BModbusClientPresetRegisters) preset;
      enableChannels.doWrite();
    }
  }

  public boolean isRedLedValueModified() {
    BStatusNumeric active = getActiveLedRedValue();
    BStatusNumeric setPoint = getSetPointLedRedValue();
    // Only the numeric values are compared, with exact double equality. Status is ignored, so any
    // difference at all counts as modified. The other is...Modified methods use the same rule.
    return active.getValue() != setPoint.getValue();
  }

  public boolean isGreenLedValueModified() {
    BStatusNumeric active = getActiveLedGreenValue();
    BStatusNumeric setPoint = getSetPointLedGreenValue();
    // Example: an active 48.0 against a setpoint of 48.0 gives false; against 32.0 it gives true.
    return active.getValue() != setPoint.getValue();
  }

  private boolean isSwitchLogicValueModified() {
    BStatusNumeric active  = getActiveSwitchLogicValue();
    BStatusNumeric setPoint = getSetPointSwitchLogicValue();
    return active.getValue() != setPoint.getValue();
  }

  private boolean isBounceProtValueModified() {
    BStatusNumeric active  = getActiveBounceProtectionValue();
    BStatusNumeric setPoint = getSetPointBounceProtectionValue();
    return active.getValue() != setPoint.getValue();
  }

  /**
   * Takes the point so one method serves both channels; checkChannel1 and checkChannel2 pass
   * Ao3p01 and Ao3p02.
   */
  private boolean isRuntimeUpModifiedOf(BAo3Point point) {
    BStatusNumeric active  = point.getActiveRuntimeUp();
    BStatusNumeric setpoint = point.getSetPointRuntimeUp();
    // Exact equality means a fractional device value never equals a whole setpoint; for example
    // 10.5 against 10 counts as modified.
    return active.getValue() != setpoint.getValue();
  }

  private boolean isRuntimeDownModifiedOf(BAo3Point point) {
    BStatusNumeric active = point.getActiveRuntimeDown();
    BStatusNumeric setpoint = point.getSetPointRuntimeDown();
    return active.getValue() != setpoint.getValue();
  }

  private boolean isOnOffDelayModifiedOf(BAo3Point point) {
    BStatusNumeric active = point.getActiveOnOffDelay();
    BStatusNumeric setpoint = point.getSetPointOnOffDelay();
    return active.getValue() != setpoint.getValue();
  }

  private boolean isChangeOverDelayModifiedOf(BAo3Point point) {
    BStatusNumeric active = point.getActiveChangeOverDelay();
    BStatusNumeric setpoint = point.getSetPointChangeOverDelay();
    return active.getValue() != setpoint.getValue();
  }

  private boolean isOverrunUpTimeModifiedOf(BAo3Point point) {
    BStatusNumeric active = point.getActiveOverrunUpTime();
    BStatusNumeric setpoint = point.getSetPointOverrunUpTime();
    return active.getValue() != setpoint.getValue();
  }

  private boolean isOverrunDownTimeModifiedOf(BAo3Point point) {
    BStatusNumeric active = point.getActiveOverrunDownTime();
    BStatusNumeric setpoint = point.getSetPointOverrunDownTime();
    return active.getValue() != setpoint.getValue();
  }

  private boolean isEnableChannelsModified() {
    BStatusNumeric active = getActiveEnableChannels();
    BStatusNumeric setpoint = getSetPointEnableChannels();
    // Example: setpoint 3, both channels on at the points, against active 1, only Ao3p01 on at the
    // device, gives true.
    return active.getValue() != setpoint.getValue();
  }

  public BComponent getRedLedValueRegister(){
    // Registers are found by name. Each string must match the register's name under the device.
    return getRegisterByName("ledRedValue");
  }

  public BComponent getGreenLedValueRegister() {
    return getRegisterByName("ledGreenValue");
  }

  private BComponent getSwitchLogicValueRegister(){
    return getRegisterByName("switchLogicValue");
  }

  private BComponent getBounceProtectionValueRegister(){
    return getRegisterByName("bounceProtectionValue");
  }

  /**
   * These five presets serve the basic writes near the top of the class: autobauding, baudrate,
   * timeout, status LED and module command.
   */
  public BComponent getAutobaudingPreset() {
    return getRegisterByName("autobaudingPreset");
  }

  public BComponent getBaudratePreset() {
    return getRegisterByName("baudratePreset");
  }

  public BComponent getTimeoutPreset() {
    return getRegisterByName("timeoutSecPreset");
  }

  public BComponent getStatusLedPreset() {
    return getRegisterByName("statusLedPreset");
  }

  public BComponent getModuleCmdPreset() {
    return getRegisterByName("moduleCmdPreset");
  }

  private BComponent getLedRedValuePreset(){
    return getRegisterByName("ledRedValuePreset");
  }

  private BComponent getLedGreenValuePreset(){
    return getRegisterByName("ledGreenValuePreset");
  }

  private BComponent getSwitchLogicValuePreset(){
    return getRegisterByName("switchLogicValuePreset");
  }

  private BComponent getBounceProtectionValuePreset(){
    return getRegisterByName("bounceProtectionValuePreset");
  }

  private BComponent getInputRegister() {
    return getRegisterByName("Inputs");
  }

  private BComponent getFeedback01Register() {
	  return getRegisterByName("feedback01");
  }
 
  private BComponent getFeedback02Register() {
	  return getRegisterByName("feedback02");
  }

  public BComponent getOnSideSwitchValueRegister() {
    return getRegisterByName("onSideSwitchValue");
  }

  public BComponent getOnSideSwitchStatusRegister() {
    return getRegisterByName("onSideSwitchStatus");
  }
  
  private BComponent getAutomaticCmd01Presets() {
	  // Returns the whole container. doWriteAutoCmd writes this form.
	  return getRegisterByName("automaticCmd01Preset");
  }
  
  private BComponent getAutomaticCmd02Presets() {
	return getRegisterByName("automaticCmd02Preset");
  }
  
  private BComponent getAutomaticCmd01Preset() {
	BComponent container = getRegisterByName("automaticCmd01Preset");
	// Returns the autoCmd child of the container, not the container itself. createLinksToRegister
	// links to this child.
	return container == null ? null : (BComponent) container.get("autoCmd");
  }
  
  private BComponent getAutomaticCmd02Preset() {
	BComponent container = getRegisterByName("automaticCmd02Preset");
	// A missing container gives null rather than failing, which createLinksToRegister reports as a
	// missing preset.
	return container == null ? null : (BComponent) container.get("autoCmd");
  }
  
  /**
   * Each channel value has a register, read into the point's active slot, and a preset, linked
   * with the point's setpoint slot; 01 and 02 name the channel.
   */
  private BComponent getUpTime01Presets() {
  	return getRegisterByName("upTime01Preset");
  }
  
  private BComponent getUpTime01Register() {
  	return getRegisterByName("upTime01");
  }
  
  private BComponent getUpTime02Presets() {
  	return getRegisterByName("upTime02Preset");
  }
  
  private BComponent getUpTime02Register() {
  	return getRegisterByName("upTime02");
  }

  private BComponent getDownTime01Presets() {
    return getRegisterByName("downTime01Preset");
  }

  private BComponent getDownTime01Register() {
    return getRegisterByName("downTime01");
  }

  private BComponent getDownTime02Presets() {
    return getRegisterByName("downTime02Preset");
  }

  private BComponent getDownTime02Register() {
    return getRegisterByName("downTime02");
  }
  
  private BComponent getOnOffDelay01Presets() {
	return getRegisterByName("onOffDelay01Preset");
  }
	
  private BComponent getOnOffDelay01Register() {
	return getRegisterByName("onOffDelay01");
  }
  
  private BComponent getOnOffDelay02Presets() {
	return getRegisterByName("onOffDelay02Preset");
  }
  
  private BComponent getOnOffDelay02Register() {
	return getRegisterByName("onOffDelay02");
  }

  private BComponent getChangeOverDelay01Presets(){
	return getRegisterByName("changeOverDelay01Preset");
  }

  private BComponent getChangeOverDelay01Register(){
	return getRegisterByName("changeOverDelay01");
  }

  private BComponent getChangeOverDelay02Presets(){
	return getRegisterByName("changeOverDelay02Preset");
  }

  private BComponent getChangeOverDelay02Register(){
	return getRegisterByName("changeOverDelay02");
  }

  /**
   * The enable-channel preset and register both hold the two-bit channel mask.
   */
  private BComponent getEnableChannelsPreset(){
    return getRegisterByName("enableChannelsPreset");
  }

  private BComponent getEnableChannelsRegister(){
    return getRegisterByName("enableChannels");

  }

  private BComponent getOverrunUpTime01Presets(){
	return getRegisterByName("overrunUpTime01Preset");
  }

  private BComponent getoverrunUpTime01Register(){
	return getRegisterByName("overrunUpTime01");
  }

  private BComponent getOverrunUpTime02Presets(){
	return getRegisterByName("overrunUpTime02Preset");
  }

  private BComponent getoverrunUpTime02Register(){
	return getRegisterByName("overrunUpTime02");
  }

  private BComponent getOverrunDownTime01Presets(){
	return getRegisterByName("overrunDownTime01Preset");
  }

  private BComponent getOverrunDownTime01Register(){
	return getRegisterByName("overrunDownTime01");
  }

  private BComponent getOverrunDownTime02Presets(){
	return getRegisterByName("overrunDownTime02Preset");
  }

  private BComponent getOverrunDownTime02Register(){
	return getRegisterByName("overrunDownTime02");
  }

  /**
   * Output status has a read register for the point link and a separate preset used by the
   * initial-run actions.
   */
  private BComponent getOutputStatus01Register() {
	return getRegisterByName("outputStatus01");
  }

  private BComponent getOutputStatus01Preset() {
	  return getRegisterByName("outputStatus01Preset");
  }

  private BComponent getOutputStatus02Register() {
	return getRegisterByName("outputStatus02");
  }

  private BComponent getOutputStatus02Preset() {
	  return getRegisterByName("outputStatus02Preset");
  }
  

  //LEDCOLORS
  public void updateSetPointLedColors() {
    // Both LED setpoints come from the same Di colour ordinals. See calcGreenLedValue and
    // calcRedLedValue for the bit layout.
    int green = calcGreenLedValue();
    int red = calcRedLedValue();
    // Only the setpoints change here; the device gets the values when a later check or
    // doWriteConfiguration writes the LED presets.
    setSetPointLedGreenValue(new BStatusNumeric(green));
    setSetPointLedRedValue(new BStatusNumeric(red));
  }

  //ON SIDE SWITCH VALUE BITS
  public void updateActiveOnSideSwitchValue() {
    // The double from getValue is boxed into a Double so that intValue can be used.
    Double onSideSwitchValuePosition = getActiveOnSideSwitchValue().getValue();
    // The register's status is kept so that the point flags carry any fault of the register.
    BStatus status = getActiveOnSideSwitchValue().getStatus();
    // intValue drops any fraction of the register value before the bits are read.
    int bits = onSideSwitchValuePosition.intValue();
    LOG.finer(() -> MessageFormat.format("{0}.updateActiveOnSideSwitchValue({1}) current Value from {2} | {3}",
      LOG_PREFIX,
      getDeviceName(),
      Integer.toString(bits, 2),
      bits));
    // Channel 1 reads bit 0 and channel 2 reads bit 2. Each point receives the negation of
    // getOnSideSwitchAutoValue for its bit, carrying the register's status.
    getAo3p01().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(bits, 0), status));
    getAo3p02().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(bits, 2), status));
  }

  //ON SIDE SWITCH STATUS BITS
  public void updateActiveOnSideSwitchStatus() {
    Double onSideSwitchStatusPosition = getActiveOnSideSwitchStatus().getValue();
    BStatus status = getActiveOnSideSwitchStatus().getStatus();
    // intValue drops any fraction of the register value before the bits are read.
    int bits = onSideSwitchStatusPosition.intValue();
    LOG.finer(() -> MessageFormat.format("{0}.updateActiveOnSideSwitchStatus({1}) current Value from {2} | {3}",
      LOG_PREFIX,
      getDeviceName(),
      Integer.toString(bits, 2),
      bits));
    // Channel 1 reads bit 0 and channel 2 reads bit 1 of the status register. The flag is passed
    // on without negation, carrying the register's status.
    getAo3p01().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(bits, 0), status));
    getAo3p02().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(bits, 1), status));
  }

  //BOUNCE PROTECTION
  public void updateBounceProtection() {
    // The mask is built from the four Di points' bounce-protection flags at the moment of the
    // call.
    int temp = calcBounceProtection();
    // The setpoint is the 4-bit mask from calcBounceProtection, Di01 in bit 0.
    setSetPointBounceProtectionValue(new BStatusNumeric(temp));
  }

  //SWITCH LOGIC VALUE  
  public void updateSwitchLogic() {
    int temp = calcSwitchLogic();
    // The setpoint is the 4-bit mask from calcSwitchLogic, Di01 in bit 0.
    setSetPointSwitchLogicValue(new BStatusNumeric(temp));
  }

  //INPUT
  private void updateInputValues(){
    // The value arrives through the inputLink that createLinksToRegister adds.
    Double inputValuePosition = getInput().getValue();
    BStatus status = getInput().getStatus();
    // intValue drops any fraction of the register value before the bits are read.
    int bits = inputValuePosition.intValue();
    LOG.finer(() -> MessageFormat.format("{0}.updateInputValues({1}) current Value from {2} | {3}",
      LOG_PREFIX,
      getDeviceName(),
      Integer.toString(bits, 2),
      bits));

    // Input bits 0 to 3 feed Di01 to Di04. The register's status is copied to all four inputs, so
    // a register fault shows on every one. Example: 0b1010 sets Di02 and Di04 true and the others
    // false.
    getDi01().setInput(new BStatusBoolean(getBitFromInt(bits, 0), status));
    getDi02().setInput(new BStatusBoolean(getBitFromInt(bits, 1), status));
    getDi03().setInput(new BStatusBoolean(getBitFromInt(bits, 2), status));
    getDi04().setInput(new BStatusBoolean(getBitFromInt(bits, 3), status));
  }

  //ENABLE CHANNELS
  private void updateEnableChannels() {
    // The mask is built from the two points' channelEnabled flags; enableChannelsChanged builds
    // the same value through the same method.
    int temp = calcEnableChannel();
    // The setpoint is the 2-bit mask from calcEnableChannel, Ao3p01 in bit 0.
    setSetPointEnableChannels(new BStatusNumeric(temp));
  }

  //HELPERS
  private boolean getBitFromInt(int inInt, int bitPosition) {
    // Shift, then mask the lowest bit, so bitPosition 0 to 31 is meaningful. Example: 0b1010 gives
    // true at position 1 and false at position 0.
    int bit = (inInt >> bitPosition) & 1;
    return bit == 1;
  }

  public int calcGreenLedValue() {
    // The result starts at 0 and only gains bits through OR, so each entry can set at most its own
    // bit.
    int result = 0x0;
    // The first four entries are always 0, so bits 0 to 3 of the result are never set. Di01 to
    // Di04 land on bits 4 to 7. A bit is set for colour ordinal 1 or 3. Example: Di01 ordinal 1,
    // Di02 ordinal 3, and Di03 and Di04 ordinal 2 give 0x10 | 0x20 = 0x30, that is 48.
    int[] bits = {0,0,0,0,
      getDi01().getLedColor().getOrdinal(),
      getDi02().getLedColor().getOrdinal(),
      getDi03().getLedColor().getOrdinal(),
      getDi04().getLedColor().getOrdinal()};
    for (int index = 0; index < bits.length; index++) {
      // Entries are compared with the BOasLedColor constants, so the mask follows whatever those
      // constants hold. A match is shifted to its index; for example, index 5 gives 0x20.
      result |= (bits[index] == BOasLedColor.GREEN || bits[index] == BOasLedColor.YELLOW ? 1 : 0) << index;
    }
    return result;
  }

  public int calcRedLedValue() {
    int result = 0x0;
    // Same layout as calcGreenLedValue, but a bit is set for ordinal 0 or 3, and the four leading
    // placeholders are off (-1), so bits 0 to 3 stay clear. Ordinal 3 therefore sets the bit in
    // both values, and ordinal 2 sets it in neither. With the example there the red value is 0x20,
    // that is 32.
    int[] bits = {-1,-1,-1,-1,
      getDi01().getLedColor().getOrdinal(),
      getDi02().getLedColor().getOrdinal(),
      getDi03().getLedColor().getOrdinal(),
      getDi04().getLedColor().getOrdinal()};
    for (int index = 0; index < bits.length; index++) {
      // Same shift as for green, tested against the red and yellow constants instead.
      result |= (bits[index] == BOasLedColor.RED || bits[index] == BOasLedColor.YELLOW ? 1 : 0) << index;
    }
    return result;
  }

  private int calcSwitchLogic() {
    // The result starts at 0, and the four Di flags are read once each into the array before any
    // bit is set.
    int result = 0x0;
    // Di01 to Di04 map to bits 0 to 3 in that order. Example: true, false, true, false gives
    // 0b0101 = 5.
    boolean[] bits = {getDi01().getSwitchLogic().getValue(),
      getDi02().getSwitchLogic().getValue(),
      getDi03().getSwitchLogic().getValue(),
      getDi04().getSwitchLogic().getValue()};
    for (int index = 0; index < bits.length; index++) {
      // Each true flag sets the bit at its index; with four entries the result stays in 0 to 15.
      result |= (bits[index] ? 1 : 0) << index;
    }
    return result;
  }

  private int calcBounceProtection() {
    int result = 0x0;
    // Same mapping as the switch logic. Example: false, true, true, false gives 0b0110 = 6.
    boolean[] bits = {getDi01().getBounceProtection().getValue(),
      getDi02().getBounceProtection().getValue(),
      getDi03().getBounceProtection().getValue(),
      getDi04().getBounceProtection().getValue()};
    for (int index = 0; index < bits.length; index++) {
      // Same loop as the switch logic; the result stays in 0 to 15.
      result |= (bits[index] ? 1 : 0) << index;
    }
    return result;
  }

  public int calcEnableChannel() {
    int result = 0x0;
    // Ao3p01 is bit 0 and Ao3p02 is bit 1. Both enabled gives 3, only the second gives 2, neither
    // gives 0.
    boolean[] bits = {getAo3p01().getChannelEnabled(),
      getAo3p02().getChannelEnabled()};
    // The log reads the two flags again instead of using the array.
    LOG.finer(() -> MessageFormat.format("{0}.calcEnableChannels() AO3P01 -> {1}; AO3P02 -> {2}",
      LOG_PREFIX,
      getAo3p01().getChannelEnabled(),
      getAo3p02().getChannelEnabled()));
    for (int index = 0; index < bits.length; index++) {
      // With two entries the result stays in 0 to 3.
      result |= (bits[index] ? 1 : 0) << index;
    }
    return result;
  }

  /**
   * Returns null unless the direct parent is a Modbus TCP device. isParentLegal also allows a
   * folder parent. The device helpers below all pass this result on unchanged.
   */
  public BModbusTcpDevice getDevice() {
    BComplex parent = getParent();
    if (parent instanceof BModbusTcpDevice) {
      return ((BModbusTcpDevice) parent);
    }
    return null;
  }

  protected BStatus getDeviceStatus() {
    // getDevice may return null here when the parent is a folder. The same holds for the other
    // delegating helpers below.
    return TcpBasicConfiguration.getDeviceStatus(getDevice());
  }

  protected boolean isDeviceEnabled() {
    return TcpBasicConfiguration.isDeviceEnabled(getDevice());
  }

  protected boolean isDeviceOk() {
    return TcpBasicConfiguration.isDeviceOk(getDevice());
  }

  public String getDeviceName() {
    return TcpBasicConfiguration.getDeviceName(getDevice());
  }

  public String getDeviceDisplayName(Context ctx) {
    return TcpBasicConfiguration.getDeviceDisplayName(getDevice(),
            ctx);
  }

  protected BComponent[] getRegister() {
    return TcpBasicConfiguration.getRegister(getDevice());
  }

  public void doChannel1InitialRun100() {
	// The channel 1 output-status container is looked up by name; anything else, including null,
	// goes to the warning branch.
	BComponent outputStatus01Preset = getOutputStatus01Preset();
 	if(outputStatus01Preset instanceof BModbusClientPresetRegisters) {
 	  BModbusClientPresetRegisters presets = (BModbusClientPresetRegisters)outputStatus01Preset;
 	  // setValue acts on this child register, while write() below is called on the container.
 	  BModbusClientPresetRegister preset = (BModbusClientPresetRegister)presets.get(MODBUS_CLIENT_PRESET_REGISTER);
      // Example: a version with minor 14 takes the BNumber branch and one with minor 13 takes the
      // float branch. Only the minor number is read, so the major number plays no part.
      Version v = Sys.getBajaVersion();
      // Only the minor part of the Baja version is compared. Above 13 the setter takes a BNumber;
      // otherwise the value is passed as a float. Reflection keeps this class from binding at
      // compile time to either signature.
      if (v.minor() > 13) {
        try {
          // getMethod matches the declared parameter type exactly, so the lookup uses
          // BNumber.class even though a BInteger is passed to invoke.
          Method m = BModbusClientPresetRegister.class.getMethod("setValue", BNumber.class);
          // 130 is the value written by both "run 100" actions. 129 is written by both "run 0"
          // actions.
          m.invoke(preset, BInteger.make(BOasShutterStatus.INITIAL_RUN_HUNDRED));
        } catch (NoSuchMethodException | SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
          // A failed reflective call is only logged. The write below still runs.
          LOG.warning(() -> MessageFormat.format("{0}.doChannel1InitialRun100() could not call setValue for Niagara Version beyond 4.13  on Preset because {1}",
            LOG_PREFIX,
            e));
        } 
      } else if (v.minor() <= 13) {
        try {
          // The same constant is converted to a float for the older signature.
          Method m = BModbusClientPresetRegister.class.getMethod("setValue", float.class);
          m.invoke(preset, BInteger.make(BOasShutterStatus.INITIAL_RUN_HUNDRED).getFloat());
        } catch (NoSuchMethodException | SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
          LOG.warning(() -> MessageFormat.format("{0}.doChannel1InitialRun100() could not call setValue for Niagara Version below 4.13 on Preset because {1}",
            LOG_PREFIX,
            e));
        }
      }
 	  // This runs whether or not setValue succeeded, so the preset is written with whatever value
 	  // it holds at this point.
 	  presets.write();
 	} else {
 	  // A missing preset is only logged; nothing is written and no exception is raised.
 	  LOG.warning(() -> MessageFormat.format("{0}.doChannel1InitialRun100() could not execute initial run 100 on channel 01 because preset could not be found",
        LOG_PREFIX));
 	}
  }

  public void doChannel1InitialRun0() {
	// Mirror of doChannel1InitialRun100 on the same channel 1 preset, with the zero-run constant.
	BComponent outputStatus01Preset = getOutputStatus01Preset();
 	if(outputStatus01Preset instanceof BModbusClientPresetRegisters) {
 	  BModbusClientPresetRegisters presets = (BModbusClientPresetRegisters)outputStatus01Preset;
 	  BModbusClientPresetRegister preset = (BModbusClientPresetRegister)presets.get(MODBUS_CLIENT_PRESET_REGISTER);
      Version v = Sys.getBajaVersion();
      if (v.minor() > 13) {
        try {
          Method m = BModbusClientPresetRegister.class.getMethod("setValue", BNumber.class);
          // 129 is the value written by both "run 0" actions.
          m.invoke(preset, BInteger.make(BOasShutterStatus.INITIAL_RUN_ZERO));
        } catch (NoSuchMethodException | SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
          LOG.warning(() -> MessageFormat.format("{0}.doChannel1InitialRun0() could not call setValue for Niagara Version beyond 4.13  on Preset because {1}",
            LOG_PREFIX,
            e));
        } 
      } else if (v.minor() <= 13) {
        try {
          Method m = BModbusClientPresetRegister.class.getMethod("setValue", float.class);
          m.invoke(preset, BInteger.make(BOasShutterStatus.INITIAL_RUN_ZERO).getFloat());
        } catch (NoSuchMethodException | SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
          LOG.warning(() -> MessageFormat.format("{0}.doChannel1InitialRun0() could not call setValue for Niagara Version below 4.13 on Preset because {1}",
            LOG_PREFIX,
            e));
        }
      }
 	  // This runs whether or not setValue succeeded.
 	  presets.write();
 	} else {
 	  LOG.warning(() -> MessageFormat.format("{0}.doChannel1InitialRun0() could not execute initial run 0 on channel 01 because preset could not be found",
        LOG_PREFIX));
 	}
  }

  public void doChannel2InitialRun100() {
	// Channel 2 uses the outputStatus02Preset container and otherwise matches the channel 1
	// action.
	BComponent outputStatus02Preset = getOutputStatus02Preset();
 	if(outputStatus02Preset instanceof BModbusClientPresetRegisters) {
 	  BModbusClientPresetRegisters presets = (BModbusClientPresetRegisters)outputStatus02Preset;
 	 BModbusClientPresetRegister preset = (BModbusClientPresetRegister)presets.get(MODBUS_CLIENT_PRESET_REGISTER);
      Version v = Sys.getBajaVersion();
      if (v.minor() > 13) {
        try {
          Method m = BModbusClientPresetRegister.class.getMethod("setValue", BNumber.class);
          // Same version split and value as doChannel1InitialRun100, aimed at the channel 2
          // output-status preset.
          m.invoke(preset, BInteger.make(BOasShutterStatus.INITIAL_RUN_HUNDRED));
        } catch (NoSuchMethodException | SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
          LOG.warning(() -> MessageFormat.format("{0}.doChannel2InitialRun100() could not call setValue for Niagara Version beyond 4.13  on Preset because {1}",
            LOG_PREFIX,
            e));
        } 
      } else if (v.minor() <= 13) {
        try {
          Method m = BModbusClientPresetRegister.class.getMethod("setValue", float.class);
          m.invoke(preset, BInteger.make(BOasShutterStatus.INITIAL_RUN_HUNDRED).getFloat());
        } catch (NoSuchMethodException | SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
          LOG.warning(() -> MessageFormat.format("{0}.doChannel2InitialRun100() could not call setValue for Niagara Version below 4.13 on Preset because {1}",
            LOG_PREFIX,
            e));
        }
      }
 	  presets.write();
 	} else {
 	  LOG.warning(() -> MessageFormat.format("{0}.doChannel2InitialRun100() could not execute initial run 100 on channel 02 because preset could not be found",
        LOG_PREFIX));
 	}
  }

  public void doChannel2InitialRun0() {
	// Channel 2 mirror of doChannel1InitialRun0.
	BComponent outputStatus02Preset = getOutputStatus02Preset();
 	if(outputStatus02Preset instanceof BModbusClientPresetRegisters) {
 	  BModbusClientPresetRegisters presets = (BModbusClientPresetRegisters)outputStatus02Preset;
 	  BModbusClientPresetRegister preset = (BModbusClientPresetRegister)presets.get(MODBUS_CLIENT_PRESET_REGISTER);
      Version v = Sys.getBajaVersion();
      if (v.minor() > 13) {
        try {
          Method m = BModbusClientPresetRegister.class.getMethod("setValue", BNumber.class);
          // Same version split and value as doChannel1InitialRun0, aimed at the channel 2
          // output-status preset.
          m.invoke(preset, BInteger.make(BOasShutterStatus.INITIAL_RUN_ZERO));
        } catch (NoSuchMethodException | SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
          LOG.warning(() -> MessageFormat.format("{0}.doChannel2InitialRun0() could not call setValue for Niagara Version beyond 4.13  on Preset because {1}",
            LOG_PREFIX,
            e));
        } 
      } else if (v.minor() <= 13) {
        try {
          Method m = BModbusClientPresetRegister.class.getMethod("setValue", float.class);
          m.invoke(preset, BInteger.make(BOasShutterStatus.INITIAL_RUN_ZERO).getFloat());
        } catch (NoSuchMethodException | SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
          LOG.warning(() -> MessageFormat.format("{0}.doChannel2InitialRun0() could not call setValue for Niagara Version below 4.13 on Preset because {1}",
            LOG_PREFIX,
            e));
        }
      }
 	  presets.write();
 	} else {
 	  LOG.warning(() -> MessageFormat.format("{0}.doChannel2InitialRun0() could not execute initial run 0 on channel 02 because preset could not be found",
        LOG_PREFIX));
 	}
  }

  public void doWriteAutoCmd() {
    // Nothing is written while the device is disabled or the station has not started. Nothing is
    // written while the configuration is invalid.
    if(getDeviceStatus().isDisabled() || !Sys.isStationStarted()) {
      // A disabled device or a station that has not started returns silently, without the warning
      // used for an invalid configuration.
      return;
    }
    // The configuration check runs only after the disabled and station tests pass.
    if (!isConfigurationValid()) {
      LOG.warning(() -> MessageFormat.format("{0}.doWriteAutoCmd(): Config was not valid. No write was executed",
        LOG_PREFIX));
      return;
    }
    BComponent autoCmd01 = getAutomaticCmd01Presets();
    // The two channel containers are written independently. If one is missing or of another type,
    // the other is still written. The max-send ticket restarts after each write.
    if(autoCmd01 instanceof BModbusClientPresetRegisters) {
    	BModbusClientPresetRegisters autoCmdPresets = (BModbusClientPresetRegisters)autoCmd01;
    	// The write-status check runs on the container before its write, as for the module-level
    	// presets.
    	TcpBasicConfiguration.checkPresetWriteStatus(autoCmdPresets, this);
        // Channel 1 logs at FINE and channel 2 at FINER, so the second write does not show at FINE
        // level.
        LOG.fine(() -> MessageFormat.format("{0}.doWriteAutoCmd({1}) write AutoCmd01 Presets",
          LOG_PREFIX,
          getDeviceName()));
        autoCmdPresets.write();
        restartMaxSendTicket();
    } else {
      // Both channels use the same warning text, so the message does not say which container was
      // missing.
      LOG.warning(() -> MessageFormat.format("{0}.doWriteAutoCmd(): Object was not of type BModbusClientPresetRegisters",
        LOG_PREFIX));
    }
    BComponent autoCmd02 = getAutomaticCmd02Presets();
    if(autoCmd02 instanceof BModbusClientPresetRegisters) {
    	BModbusClientPresetRegisters autoCmdPresets = (BModbusClientPresetRegisters)autoCmd02;
    	TcpBasicConfiguration.checkPresetWriteStatus(autoCmdPresets, this);
        LOG.finer(() -> MessageFormat.format("{0}.doWriteAutoCmd({1}) write AutoCmd02 Presets",
          LOG_PREFIX,
          getDeviceName()));
        autoCmdPresets.write();
        restartMaxSendTicket();
    } else {
      LOG.warning(() -> MessageFormat.format("{0}.doWriteAutoCmd(): Object was not of type BModbusClientPresetRegisters",
        LOG_PREFIX));
    }
  }
  
  public void autoCmdChanged() {
    // Test and lock happen under autoCmdMutex, so two callers cannot both start a write. A change
    // that arrives while the lock is held is only logged; no write is queued for it.
    synchronized (autoCmdMutex) {
      if (!isAutoCmdWriteLocked()) {
        LOG.finer(() -> MessageFormat.format("{0}.autoCmdChanged({1}) write is unlocked",
          LOG_PREFIX,
          getDeviceName()));
        // The lock is set before the write and is not released in this method.
        lockAutoCmdWrite();
        // The write runs while autoCmdMutex is still held, so a concurrent caller waits for it and
        // then finds the lock set.
        doWriteAutoCmd();
      } else {
        LOG.finer(() -> MessageFormat.format("{0}.autoCmdChanged({1}) write is locked!!",
          LOG_PREFIX,
          getDeviceName()));
      }
    }
  }

  public void enableChannelsChanged() {
      // Rebuilds the enable-channel setpoint from the two points and checks at once, so a channel
      // toggle does not wait for the next restart of the children.
      int value = calcEnableChannel();
      LOG.finer(() -> MessageFormat.format("{0}.enableChannelsChanged({1}) update EnableChannels: {2}",
              LOG_PREFIX,
              getDeviceName(),
              value));
      // check() follows the setpoint change, so the comparison sees the new mask.
      setSetPointEnableChannels(new BStatusNumeric(value));
      check();
  }

  public boolean isOnSideSwitchConfigured(int value, int status) {
    // A bit of config is set only where the value bit is 0 and the status bit is 1. Only bits 0
    // and 2 are read, one per channel. Example: value 0b0001 and status 0b0101 give ~value &
    // status = 0b0100. Only bit 2 is set, so the result is true. Value 0b0101 with the same status
    // gives 0, so the result is false.
    int config = ~value & status;
    // A shift by 0 keeps bit 0 in place; the shift by 2 below brings bit 2 down to bit 0 before
    // masking.
    int channel01 = (config >> 0) & 1;
    int channel02 = (config >> 2) & 1;
    return channel01 == 1 || channel02 == 1;
    
  }

}
