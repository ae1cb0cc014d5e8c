/*
 * Defines the Modbus TCP device for the AO module. When it is started in a station that is already
 * running and createFromTemplate is still true, it fills its point extension with a "Points"
 * folder of preset registers and polled numeric registers, and otherwise it works through its
 * BTcpAoConfiguration. started() builds the registers, and descendantsStarted() then clears the
 * flag so the build is not repeated, and links the configuration to the registers if needed. Pings
 * let the configuration write pending changes or mark itself invalid, and changes to status,
 * address and enable state are forwarded to it while the device runs.
 */
package com.branonor.modbusutilities.tcp.devices;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.modules.OasModbusModule;
import com.branonor.modbusutilities.tcp.Register.TcpRegisterFactory;
import com.branonor.modbusutilities.tcp.configuration.BTcpAoConfiguration;
import com.branonor.modbusutilities.tcp.network.BOasModbusTcpNetwork;
import com.branonor.modbusutilities.tcp.utils.TcpLinkUtils;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegisters;
import com.tridium.modbusCore.client.point.BModbusClientPointDeviceExt;
import com.tridium.modbusCore.client.point.BModbusClientPointFolder;
import com.tridium.modbusCore.datatypes.BFlexAddress;
import com.tridium.modbusCore.enums.BAddressFormatEnum;
import com.tridium.modbusTcp.BModbusTcpDevice;
import com.tridium.modbusTcp.BModbusTcpDeviceFolder;

import javax.baja.control.BNumericWritable;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({
    @NiagaraProperty(name = "pingAddress", type = "BFlexAddress", defaultValue = "new BFlexAddress(BAddressFormatEnum.decimal, \"10\")", override = true),
    @NiagaraProperty(name = "createFromTemplate", type = "boolean", defaultValue = "true", flags = 5),
    @NiagaraProperty(name = "configuration", type = "BTcpAoConfiguration", defaultValue = "new BTcpAoConfiguration()")
})
/**
 * @see OasModbusModule
 * @see BModbusTcpDevice
 * @see BTcpAoConfiguration
 */
public class BTcpAoModule extends BModbusTcpDevice implements OasModbusModule{
  // Overrides the inherited ping address, with a default of decimal address "10".
  public static final Property pingAddress;
  // Gates the one-time register build in started(); it defaults to true and is cleared in
  // descendantsStarted() once a started station has run the build.
  public static final Property createFromTemplate;

  public boolean getCreateFromTemplate() { return getBoolean(createFromTemplate); }


  public void setCreateFromTemplate(boolean v) {
    setBoolean(createFromTemplate, v, null);
  }

  // Holds the BTcpAoConfiguration, which this device calls for links, configuration writes, status
  // tracking and send-ticket control.
  public static final Property configuration;


  /**
   * Getter - Get the configuration of the BTcpAoModule
   */
  public BTcpAoConfiguration getConfiguration() { return (BTcpAoConfiguration)get(configuration); }

  /**
   * Setter - Set the configuration of the BTcpAoModule
   */
  public void setConfiguration(BTcpAoConfiguration v) { set(configuration, v, null); }
  public Type getType() { return TYPE; }

  public static final Type TYPE;
  static  {
    pingAddress = newProperty(0, new BFlexAddress(BAddressFormatEnum.decimal, "10"), null);
    createFromTemplate = newProperty(5, true, null);
    configuration = newProperty(0, new BTcpAoConfiguration(), null);
    TYPE = Sys.loadType(BTcpAoModule.class);
  }

  // Previous status, which handleStatusChanged compares against the new one; its return value is
  // stored for the next change.
  private BStatus lastStatus = BStatus.DEFAULT;
  private static final BIcon icon = BIcon.make("module://oasModbusUtilitiesCore/res/icon/module_round.png");

  @Override
  public BIcon getIcon() {
    return icon;
  }

  @Override
  public void started() throws Exception {
    super.started();

    // No build happens while a saved station boots, because isStationStarted() is false then. Only
    // a device started in a running station with the flag still true creates its points.
    if(Sys.isStationStarted() && getCreateFromTemplate()) {
      this.createRegister();
    }
  }

  @Override
  public void descendantsStarted() throws Exception {
    super.descendantsStarted();

    // The flag is cleared only after the children created in started() have started, so later
    // starts skip the build.
    if(Sys.isStationStarted() && getCreateFromTemplate()) {
      //do this method only once
      setCreateFromTemplate(false);
    }

    // Links are checked on every start, whatever the flag says, so an unlinked configuration is
    // relinked even at station boot.
    BAbstractConfiguration config = getConfiguration();
    if(!config.isLinked()) {
      config.createLinksToRegister();
    }
  }

  @Override
  public void doPing() {
    super.doPing();

    BAbstractConfiguration config = getConfiguration();
    if(null != config){
      // The configuration is written only when it is both valid and modified. When it is invalid,
      // only its invalid status is set, and a valid unmodified configuration is left alone.
      if(config.isConfigurationValid() && config.isConfigurationModified()) {
        config.writeConfiguration();
      }else if(!config.isConfigurationValid()) {
        config.setConfigInvalidStatus();
      }
    }
  }

  @Override
  public void changed(Property property, Context context) {
    super.changed(property, context);

    //please run this code only if comm option is ok
    if(!isRunning())return;

    BTcpAoConfiguration config = getConfiguration();

    if (property.equals(status)) {
      // The new and previous status both go to the configuration, and its result becomes the
      // previous status for the next change.
      lastStatus = config.handleStatusChanged(getStatus(), lastStatus);

    }else if(property.equals(deviceAddress)){
      config.doCheck();
    }
    else if(property.equals(enabled)) {
      // Enabling restarts the max-send ticket, and disabling cancels it.
      if(getEnabled()) {
        config.restartMaxSendTicket();
      }else {
        config.cancelMaxSendTicket();
      }
    }
  }

  @Override
  public boolean isParentLegal(BComponent parent) {
    // The device can be placed only directly under this project's TCP network or under a Modbus
    // TCP device folder.
    return parent instanceof BOasModbusTcpNetwork || parent instanceof BModbusTcpDeviceFolder;
  }

  // Builds the register set in a new "Points" folder. Writable settings are a preset plus a point
  // register with the same address string, such as "timeoutSecPreset" and "TimeoutSecs" at "4".
  private final void createRegister() {
    BModbusClientPointDeviceExt pointExt = this.getPoints();

    BModbusClientPointFolder pointFolder = new BModbusClientPointFolder();
    pointExt.add("Points",pointFolder);

    //module information & configuration
    pointFolder.add("autobaudingPreset", TcpRegisterFactory.makeSingleIntegerPresets("3", false));
    pointFolder.add("Autobauding",TcpRegisterFactory.makeNumericPointRegister("3",BPollFrequency.slow));
    pointFolder.add("baudratePreset", TcpRegisterFactory.makeSingleIntegerPresets("2", false));
    pointFolder.add("Baudrate", TcpRegisterFactory.makeNumericPointRegister("22", BPollFrequency.slow));
    pointFolder.add("ModuleType", TcpRegisterFactory.makeNumericPointRegister("10", BPollFrequency.slow));
    pointFolder.add("FirmwareVersion", TcpRegisterFactory.makeNumericPointRegister("12", BPollFrequency.slow));
    pointFolder.add("timeoutSecPreset", TcpRegisterFactory.makeSingleIntegerPresets("4", false));
    pointFolder.add("TimeoutSecs", TcpRegisterFactory.makeNumericPointRegister("4", BPollFrequency.slow));

    //feedback
    //single point feedback
    pointFolder.add("onSideSwitchValue", TcpRegisterFactory.makeNumericPointRegister("152", BPollFrequency.normal));
    pointFolder.add("onSideSwitchStatusPreset", TcpRegisterFactory.makeSingleIntegerPresets("535", false, (float)0xFF));
    pointFolder.add("onSideSwitchStatus", TcpRegisterFactory.makeNumericPointRegister("535", BPollFrequency.slow));
    pointFolder.add("savePositionStatusPreset", TcpRegisterFactory.makeSingleIntegerPresets("2535", false));
    pointFolder.add("savePositionStatus", TcpRegisterFactory.makeNumericPointRegister("2535", BPollFrequency.slow));

    //multiple points feedback
    pointFolder.add("Feedback01", TcpRegisterFactory.makeNumericPointRegister("511", BPollFrequency.normal));
    pointFolder.add("Feedback02", TcpRegisterFactory.makeNumericPointRegister("512", BPollFrequency.normal));
    pointFolder.add("Feedback03", TcpRegisterFactory.makeNumericPointRegister("513", BPollFrequency.normal));
    pointFolder.add("Feedback04", TcpRegisterFactory.makeNumericPointRegister("514", BPollFrequency.normal));
    pointFolder.add("Feedback05", TcpRegisterFactory.makeNumericPointRegister("515", BPollFrequency.normal));
    pointFolder.add("Feedback06", TcpRegisterFactory.makeNumericPointRegister("516", BPollFrequency.normal));
    pointFolder.add("Feedback07", TcpRegisterFactory.makeNumericPointRegister("517", BPollFrequency.normal));
    pointFolder.add("Feedback08", TcpRegisterFactory.makeNumericPointRegister("518", BPollFrequency.normal));

    // Each of the eight saved-position values has a preset and a slow-polled point at the same
    // address, running from "2521" for 01 to "2528" for 08.
    pointFolder.add("savePositionValue01Preset", TcpRegisterFactory.makeSingleIntegerPresets("2521", false));
    pointFolder.add("savePositionValue01",TcpRegisterFactory.makeNumericPointRegister("2521", BPollFrequency.slow));
    pointFolder.add("savePositionValue02Preset", TcpRegisterFactory.makeSingleIntegerPresets("2522", false));
    pointFolder.add("savePositionValue02",TcpRegisterFactory.makeNumericPointRegister("2522", BPollFrequency.slow));
    pointFolder.add("savePositionValue03Preset", TcpRegisterFactory.makeSingleIntegerPresets("2523", false));
    pointFolder.add("savePositionValue03",TcpRegisterFactory.makeNumericPointRegister("2523", BPollFrequency.slow));
    pointFolder.add("savePositionValue04Preset", TcpRegisterFactory.makeSingleIntegerPresets("2524", false));
    pointFolder.add("savePositionValue04",TcpRegisterFactory.makeNumericPointRegister("2524", BPollFrequency.slow));
    pointFolder.add("savePositionValue05Preset", TcpRegisterFactory.makeSingleIntegerPresets("2525", false));
    pointFolder.add("savePositionValue05",TcpRegisterFactory.makeNumericPointRegister("2525", BPollFrequency.slow));
    pointFolder.add("savePositionValue06Preset", TcpRegisterFactory.makeSingleIntegerPresets("2526", false));
    pointFolder.add("savePositionValue06",TcpRegisterFactory.makeNumericPointRegister("2526", BPollFrequency.slow));
    pointFolder.add("savePositionValue07Preset", TcpRegisterFactory.makeSingleIntegerPresets("2527", false));
    pointFolder.add("savePositionValue07",TcpRegisterFactory.makeNumericPointRegister("2527", BPollFrequency.slow));
    pointFolder.add("savePositionValue08Preset", TcpRegisterFactory.makeSingleIntegerPresets("2528", false));
    pointFolder.add("savePositionValue08",TcpRegisterFactory.makeNumericPointRegister("2528", BPollFrequency.slow));

    // All eight automatic commands go through one multi-integer preset at "521", which carries the
    // names autoCmd01 to autoCmd08, instead of one preset per command.
    BModbusClientPresetRegisters autoCmdPrest = TcpRegisterFactory.makeMultiIntegerPresets("521", false, new String[] {"autoCmd01", "autoCmd02","autoCmd03", "autoCmd04","autoCmd05", "autoCmd06","autoCmd07", "autoCmd08"});
    pointFolder.add("automaticCmdPreset", autoCmdPrest);

    // The status LED has no polled register. A numeric writable is added first, and then its "out"
    // slot is linked to the preset at "210" once both are in the folder.
    BNumericWritable statusLedInterface = TcpRegisterFactory.makeNumericWritableInterface();
    pointFolder.add("statusLed", statusLedInterface);
    BModbusClientPresetRegisters statusLedPreset = TcpRegisterFactory.makeSingleIntegerPresets("210", false);
    pointFolder.add("statusLedPreset", statusLedPreset);
    TcpLinkUtils.linkToPresets(statusLedPreset, statusLedInterface, "out");

    // The module command uses the same writable-to-preset link at address "6".
    BNumericWritable moduleCmdInterface = TcpRegisterFactory.makeNumericWritableInterface();
    pointFolder.add("moduleCmd", moduleCmdInterface);
    BModbusClientPresetRegisters moduleCmdPreset = TcpRegisterFactory.makeSingleIntegerPresets("6", false);
    pointFolder.add("moduleCmdPreset", moduleCmdPreset);
    TcpLinkUtils.linkToPresets(moduleCmdPreset, moduleCmdInterface, "out");
  }
}
