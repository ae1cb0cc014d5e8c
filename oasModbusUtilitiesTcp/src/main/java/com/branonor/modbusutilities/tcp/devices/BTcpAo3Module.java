/*
 * Defines the Modbus TCP device for the AO3 module. When it is started in a station that is
 * already running and createFromTemplate is still true, it fills its point extension with a
 * "Points" folder of preset registers and polled numeric registers. After that it hands ongoing
 * work to its BTcpAo3Configuration. The order of calls matters: started() builds the registers
 * while the flag is true, descendantsStarted() then clears the flag and links the configuration to
 * the registers, and later each ping and property change is forwarded to the configuration.
 */
package com.branonor.modbusutilities.tcp.devices;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.modules.OasModbusModule;
import com.branonor.modbusutilities.tcp.Register.TcpRegisterFactory;
import com.branonor.modbusutilities.tcp.configuration.BTcpAo3Configuration;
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
    @NiagaraProperty(
        name = "createFromTemplate",
        type = "boolean",
        defaultValue = "true",
        flags = 5
    ),
    @NiagaraProperty(name = "pingAddress", type = "BFlexAddress", defaultValue = "new BFlexAddress(BAddressFormatEnum.decimal, \"10\")", override = true),
    @NiagaraProperty(name = "configuration", type = "BTcpAo3Configuration", defaultValue = "new BTcpAo3Configuration()")
})
/**
 * @see OasModbusModule
 * @see BModbusTcpDevice
 * @see BTcpAo3Configuration
 */
public class BTcpAo3Module extends BModbusTcpDevice implements OasModbusModule{
  // Gates the one-time register build in started(); it defaults to true and is set to false in
  // descendantsStarted() once the build has run in a started station.
  public static final Property createFromTemplate;

  public boolean getCreateFromTemplate() { return getBoolean(createFromTemplate); }


  public void setCreateFromTemplate(boolean v) {
    setBoolean(createFromTemplate, v, null);
  }

  // Overrides the inherited ping address, with a default of decimal address "10".
  public static final Property pingAddress;
  // Holds the BTcpAo3Configuration, which this device calls for links, configuration writes,
  // status handling and send-ticket control.
  public static final Property configuration;

  /**
   * Getter - Get the configuration of the BTcpAo3Module
   */
  public BTcpAo3Configuration getConfiguration() { return (BTcpAo3Configuration)get(configuration); }

  /**
   * Setter - Set the configuration of the BTcpAo3Module
   */
  public void setConfiguration(BTcpAo3Configuration v) { set(configuration, v, null); }
  public Type getType() { return TYPE; }

  public static final Type TYPE;
  static  {
    createFromTemplate = newProperty(5, true, null);

    pingAddress = newProperty(0, new BFlexAddress(BAddressFormatEnum.decimal, "10"), null);

    configuration = newProperty(0, new BTcpAo3Configuration(), null);
    TYPE = Sys.loadType(BTcpAo3Module.class);
  }

  // Previous device status, passed to handleStatusChanged and replaced by its return value, so
  // each status change is compared against the value left by the last one; it starts at
  // BStatus.DEFAULT.
  private BStatus lastStatus = BStatus.DEFAULT;
  // One icon instance, built once from the core module's resources and shared by all instances.
  private static final BIcon icon = BIcon.make("module://oasModbusUtilitiesCore/res/icon/module_round.png");

  @Override
  public BIcon getIcon() {
    return icon;
  }

  @Override
  public void started() throws Exception {
    super.started();

    // Sys.isStationStarted() is false while a saved station is booting, so devices loaded at boot
    // keep their stored points, and only a device started in a running station with the flag still
    // true builds them.
    if(Sys.isStationStarted() && getCreateFromTemplate()) {
      this.createRegister();
    }
  }

  @Override
  public void descendantsStarted() throws Exception {
    super.descendantsStarted();

    // Clearing the flag here, after the children created in started() have themselves started,
    // makes later starts skip createRegister; if the station was not yet started the flag stays
    // true.
    if(Sys.isStationStarted() && getCreateFromTemplate()) {
      //do this method only once
      setCreateFromTemplate(false);
    }

    // This runs on every start, independent of the template flag, so a configuration that reports
    // itself unlinked is relinked, including during station boot.
    BAbstractConfiguration config = getConfiguration();
    if(!config.isLinked()) {
      config.createLinksToRegister();
    }
  }

  @Override
  public void doPing() {
    // The base ping runs first; the configuration step follows it on each ping.
    super.doPing();

    BAbstractConfiguration config = getConfiguration();
    if(null != config){
      // A valid and modified configuration is written, an invalid one gets its invalid status set,
      // and a valid unmodified one needs no action.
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

    BTcpAo3Configuration config = getConfiguration();

    if (property.equals(status)) {
      // The configuration receives both the new and the previous status, and its result becomes
      // the previous status for the next change.
      lastStatus = config.handleStatusChanged(getStatus(), lastStatus);

    }else if(property.equals(deviceAddress)){
      // A new device address makes the configuration run its check against the device.
      config.doCheck();
    }
    else if(property.equals(enabled)) {
      // Enabling restarts the configuration's max-send ticket, and disabling cancels it, so no
      // ticket keeps running while the device is disabled.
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

  // Builds the register set in a new "Points" folder. Most settings come as a pair with the same
  // address string: a preset used to write the value and a numeric point register that polls it
  // back. For example, "timeoutSecPreset" and "TimeoutSecs" both use "4".
  private final void createRegister() {
    BModbusClientPointDeviceExt pointExt = this.getPoints();

    BModbusClientPointFolder pointFolder = new BModbusClientPointFolder();
    // The folder is added to the point extension first, and its children are then added to it.
    pointExt.add("Points",pointFolder);

    //module information & configuration
    pointFolder.add("autobaudingPreset", TcpRegisterFactory.makeSingleIntegerPresets("3", false));
    // Module information and settings are polled slow, for example Autobauding at address "3".
    pointFolder.add("Autobauding",TcpRegisterFactory.makeNumericPointRegister("3",BPollFrequency.slow));
    pointFolder.add("baudratePreset", TcpRegisterFactory.makeSingleIntegerPresets("2", false));
    pointFolder.add("Baudrate", TcpRegisterFactory.makeNumericPointRegister("22", BPollFrequency.slow));
    pointFolder.add("ModuleType", TcpRegisterFactory.makeNumericPointRegister("10", BPollFrequency.slow));
    pointFolder.add("FirmwareVersion", TcpRegisterFactory.makeNumericPointRegister("12", BPollFrequency.slow));
    pointFolder.add("timeoutSecPreset", TcpRegisterFactory.makeSingleIntegerPresets("4", false));
    pointFolder.add("TimeoutSecs", TcpRegisterFactory.makeNumericPointRegister("4", BPollFrequency.slow));
    // The LED pair uses addresses "1341" and "1342", each with its own preset and slow-polled
    // point.
    pointFolder.add("ledRedValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("1341", false));
    pointFolder.add("ledRedValue",TcpRegisterFactory.makeNumericPointRegister("1341",BPollFrequency.slow));
    pointFolder.add("ledGreenValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("1342", false));
    pointFolder.add("ledGreenValue", TcpRegisterFactory.makeNumericPointRegister("1342",BPollFrequency.slow));

    //input
    pointFolder.add("Inputs", TcpRegisterFactory.makeNumericPointRegister("101", BPollFrequency.fast));
    pointFolder.add("switchLogicValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("1100", false));
    pointFolder.add("switchLogicValue",TcpRegisterFactory.makeNumericPointRegister("1100",BPollFrequency.slow));

    //bounce protection configuration
    pointFolder.add("bounceProtectionValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("1101", false));
    pointFolder.add("bounceProtectionValue", TcpRegisterFactory.makeNumericPointRegister("1101", BPollFrequency.slow));
    pointFolder.add("bounceProtectionTimeValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("1111", false));
    pointFolder.add("bounceProtectionTimeValue", TcpRegisterFactory.makeNumericPointRegister("1111", BPollFrequency.slow));

    //feedback
    pointFolder.add("feedback01", TcpRegisterFactory.makeNumericPointRegister("1840", BPollFrequency.normal));
    pointFolder.add("feedback02", TcpRegisterFactory.makeNumericPointRegister("1841", BPollFrequency.normal));

    //manual cmd auto cmd
    pointFolder.add("automaticCmd01Preset", TcpRegisterFactory.makeMultiIntegerPresets("1800", true, new String[] {"autoCmd"}));
    pointFolder.add("automaticCmd02Preset", TcpRegisterFactory.makeSingleIntegerPresets("1801", true, "autoCmd"));
    pointFolder.add("onSideSwitchValue", TcpRegisterFactory.makeNumericPointRegister("153", BPollFrequency.normal));
    // This preset receives an extra value argument of 0xFF as a float, and its point at "135" is
    // polled slow.
    pointFolder.add("onSideSwitchStatusPreset", TcpRegisterFactory.makeSingleIntegerPresets("135", false, (float)0xFF));
    pointFolder.add("onSideSwitchStatus", TcpRegisterFactory.makeNumericPointRegister("135", BPollFrequency.slow));

    //channels
    //upTime
    pointFolder.add("upTime01Preset", TcpRegisterFactory.makeSingleIntegerPresets("1920", false));
    pointFolder.add("upTime01", TcpRegisterFactory.makeNumericPointRegister("1920", BPollFrequency.normal));
    pointFolder.add("upTime02Preset", TcpRegisterFactory.makeSingleIntegerPresets("1921", false));
    pointFolder.add("upTime02", TcpRegisterFactory.makeNumericPointRegister("1921", BPollFrequency.normal));

    //downTime
    pointFolder.add("downTime01Preset", TcpRegisterFactory.makeSingleIntegerPresets("1930", false));
    pointFolder.add("downTime01", TcpRegisterFactory.makeNumericPointRegister("1930", BPollFrequency.normal));
    pointFolder.add("downTime02Preset", TcpRegisterFactory.makeSingleIntegerPresets("1931", false));
    pointFolder.add("downTime02", TcpRegisterFactory.makeNumericPointRegister("1931", BPollFrequency.normal));

    //onOffDelay
    pointFolder.add("onOffDelay01Preset", TcpRegisterFactory.makeSingleIntegerPresets("1970", false));
    pointFolder.add("onOffDelay01", TcpRegisterFactory.makeNumericPointRegister("1970", BPollFrequency.normal));
    pointFolder.add("onOffDelay02Preset", TcpRegisterFactory.makeSingleIntegerPresets("1971", false));
    pointFolder.add("onOffDelay02", TcpRegisterFactory.makeNumericPointRegister("1971", BPollFrequency.normal));

    //changeOverDelay
    pointFolder.add("changeOverDelay01Preset", TcpRegisterFactory.makeSingleIntegerPresets("1980", false));
    pointFolder.add("changeOverDelay01", TcpRegisterFactory.makeNumericPointRegister("1980", BPollFrequency.normal));
    pointFolder.add("changeOverDelay02Preset", TcpRegisterFactory.makeSingleIntegerPresets("1981", false));
    pointFolder.add("changeOverDelay02", TcpRegisterFactory.makeNumericPointRegister("1981", BPollFrequency.normal));

    //enable channels
    pointFolder.add("enableChannelsPreset", TcpRegisterFactory.makeSingleIntegerPresets("1900", false));
    // enableChannels is built as a numeric writable register with 0xFF passed as a double, rather
    // than as a plain numeric point register.
    pointFolder.add("enableChannels", TcpRegisterFactory.makeNumericWritableRegister("1900", BPollFrequency.normal, (double)0xFF));

    //upTime with overrun
    pointFolder.add("overrunUpTime01Preset", TcpRegisterFactory.makeSingleIntegerPresets("1940", false));
    pointFolder.add("overrunUpTime01", TcpRegisterFactory.makeNumericPointRegister("1940", BPollFrequency.normal));
    pointFolder.add("overrunUpTime02Preset", TcpRegisterFactory.makeSingleIntegerPresets("1941", false));
    pointFolder.add("overrunUpTime02", TcpRegisterFactory.makeNumericPointRegister("1941", BPollFrequency.normal));

    //downTime with overrun
    pointFolder.add("overrunDownTime01Preset", TcpRegisterFactory.makeSingleIntegerPresets("1950", false));
    pointFolder.add("overrunDownTime01", TcpRegisterFactory.makeNumericPointRegister("1950", BPollFrequency.normal));
    pointFolder.add("overrunDownTime02Preset", TcpRegisterFactory.makeSingleIntegerPresets("1951", false));
    pointFolder.add("overrunDownTime02", TcpRegisterFactory.makeNumericPointRegister("1951", BPollFrequency.normal));

    // Here the point is added before its preset. Each output status pair still shares one address,
    // "1820" or "1821".
    pointFolder.add("outputStatus01", TcpRegisterFactory.makeNumericPointRegister("1820", BPollFrequency.normal));
    pointFolder.add("outputStatus01Preset", TcpRegisterFactory.makeSingleIntegerPresets("1820", false));
    pointFolder.add("outputStatus02", TcpRegisterFactory.makeNumericPointRegister("1821", BPollFrequency.normal));
    pointFolder.add("outputStatus02Preset", TcpRegisterFactory.makeSingleIntegerPresets("1821", false));

    // The status LED has no polled register. A numeric writable is linked through its "out" slot
    // to the preset at "210", and the link is made after both are in the folder.
    BModbusClientPresetRegisters statusLedPreset = TcpRegisterFactory.makeSingleIntegerPresets("210", false);
    pointFolder.add("statusLedPreset", statusLedPreset);
    BNumericWritable statusLed = TcpRegisterFactory.makeNumericWritableInterface();
    pointFolder.add("statusLed", statusLed);
    TcpLinkUtils.linkToPresets(statusLedPreset, statusLed, "out");

    // The module command follows the same writable-to-preset link pattern at address "6", with the
    // writable added first.
    BNumericWritable moduleCmd = TcpRegisterFactory.makeNumericWritableInterface();
    pointFolder.add("moduleCmd", moduleCmd);
    BModbusClientPresetRegisters moduleCmdPreset = TcpRegisterFactory.makeSingleIntegerPresets("6", false);
    pointFolder.add("moduleCmdPreset", moduleCmdPreset);
    TcpLinkUtils.linkToPresets(moduleCmdPreset, moduleCmd, "out");
  }
}
