/*
 * Defines a Modbus async device that can build its own points and keeps a configuration object in
 * step with device state. When the device starts inside an already running station with
 * createFromTemplate set, it adds a "Points" folder of preset and register points.
 * descendantsStarted then clears that flag so later starts do not rebuild the folder, and links
 * the configuration to the registers if it is not linked yet. After that, each ping writes a valid
 * modified configuration or marks an invalid one. Changes to status, deviceAddress and enabled are
 * passed on to the configuration's timers, check and send ticket.
 */
package com.branonor.modbusutilities.devices;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.configuration.BAsyncDoConfiguration;
import com.branonor.modbusutilities.configuration.BConfigurationStatus;
import com.branonor.modbusutilities.network.BOasModbusAsyncNetwork;
import com.branonor.modbusutilities.register.AsyncRegisterFactory;
import com.branonor.modbusutilities.utils.AsyncLinkUtils;
import com.tridium.modbusAsync.BModbusAsyncDevice;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegisters;
import com.tridium.modbusCore.client.point.BModbusClientPointDeviceExt;
import com.tridium.modbusCore.client.point.BModbusClientPointFolder;
import com.tridium.modbusCore.datatypes.BFlexAddress;
import com.tridium.modbusCore.enums.BAddressFormatEnum;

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
  @NiagaraProperty(
    name = "pingAddress",
    type = "BFlexAddress",
    defaultValue = "new BFlexAddress(BAddressFormatEnum.decimal, \"10\")"
  ),
  @NiagaraProperty(
    name = "configuration",
    type = "BAsyncDoConfiguration",
    defaultValue = "new BAsyncDoConfiguration()"
  )
})
public class BAsyncDoModule extends BModbusAsyncDevice {

  //region Properties

  public static final Property createFromTemplate =
    newProperty(5, true, null);

  public boolean getCreateFromTemplate() {
    return getBoolean(createFromTemplate);
  }

  public void setCreateFromTemplate(boolean v) {
    setBoolean(createFromTemplate, v, null);
  }

  public static final Property pingAddress =
    newProperty(0, new BFlexAddress(BAddressFormatEnum.decimal, "10"), null);

  public BFlexAddress getPingAddress() {
    return (BFlexAddress) get(pingAddress);
  }

  public void setPingAddress(BFlexAddress v) {
    set(pingAddress, v, null);
  }

  //endregion Properties

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BAsyncDoModule.class);
  // Status seen at the previous status change, starting at DEFAULT; changed() compares against it
  // to tell recovery from down apart from recovery from disabled.
  private BStatus lastStatus = BStatus.DEFAULT;
  private static final BIcon icon =
    BIcon.make("module://oasModbusUtilitiesCore/res/icon/module_round.png");

  public BIcon getIcon() {
    return icon;
  }

  //endregion Type

  //region Configuration

  /**
   * module configuration
   */
  ///////////////////////////////////////////////////////////////////////////
  // configuration property
  ///////////////////////////////////////////////////////////////////////////

  public static final Property configuration =
    newProperty(0, new BAsyncDoConfiguration(), null);

  public BAsyncDoConfiguration getConfiguration() {
    return (BAsyncDoConfiguration) get(configuration);
  }

  public void setConfiguration(BAsyncDoConfiguration v) {
    set(configuration, v, null);
  }

  //endregion Configuration

  //region Lifecycle

  /**
   * called when the component is started
   */
  @Override
  public void started()
    throws Exception {
    super.started();
    // Sys.isStationStarted() is false while the station itself is booting, so devices loaded from
    // a saved station are not rebuilt; only a device started in a running station, such as one
    // just added, gets its points here.
    if (Sys.isStationStarted() && getCreateFromTemplate()) {
      createRegister();
    }
  }

  public void descendantsStarted()
    throws Exception {
    super.descendantsStarted();
    if (Sys.isStationStarted() && getCreateFromTemplate()) {
      // Clearing the flag after the first build means a later restart of this device does not add
      // a second "Points" folder.
      setCreateFromTemplate(false);
    }
    BAbstractConfiguration config = getConfiguration();
    // The isLinked guard stops descendantsStarted, which runs on every start, from creating
    // duplicate links between configuration and registers.
    if (!config.isLinked()) {
      config.createLinksToRegister();
    }
  }

  //endregion Lifecycle

  //region Ping

  /**
   * everytime a ping is performed we check the configuration
   */
  @Override
  public void doPing() {
    super.doPing();
    //get config
    BAbstractConfiguration config = getConfiguration();
    if (null != config) {
      // Three outcomes: valid and modified writes the configuration; valid and unmodified does
      // nothing; invalid only sets the invalid status, whether or not it was modified.
      if (config.isConfigurationValid() && config.isConfigurationModified()) {
        config.writeConfiguration();
      } else if (!config.isConfigurationValid()) {
        config.setConfigInvalidStatus();
      }
    }
  }

  //endregion Ping

  //region Status

  @Override
  public void changed(Property property, Context context) {
    super.changed(property, context);
    // Status transitions, for example: down to ok starts only the config check timer; disabled to
    // ok also starts the status LED timer; ok to disabled sets the configuration offline.
    // lastStatus is updated after every status change, including ones that match no branch.
    if (property.equals(status)) {
      if (getStatus().isOk()) {
        if (lastStatus.isDown()) {
          BAbstractConfiguration config = getConfiguration();
          if (null != config) {
            config.startCheckConfigTimer();
          }
        } else if (lastStatus.isDisabled()) {
          BAbstractConfiguration config = getConfiguration();
          if (null != config) {
            config.startCheckConfigTimer();
            config.startStatusLedTimer();
          }
        }
      } else if (getStatus().isDisabled()) {
        getConfiguration().setStatus(BConfigurationStatus.offline);
      }
      lastStatus = getStatus();
    } else if (property.equals(deviceAddress)) {
      BAbstractConfiguration config = getConfiguration();
      config.doCheck();
    } else if (property.equals(enabled)) {
      // Turning the device off cancels the configuration's pending send ticket, and turning it on
      // restarts it, so no sends are scheduled for a disabled device.
      if (getEnabled()) {
        getConfiguration().restartMaxSendTicket();
      } else {
        getConfiguration().cancelMaxSendTicket();
      }
    }
  }

  //endregion Status

  //region Parent

  @Override
  public boolean isParentLegal(BComponent parent) {
    // Restricting the parent to BOasModbusAsyncNetwork puts every such device under that network's
    // license and device-limit checks.
    return parent instanceof BOasModbusAsyncNetwork;
  }

  //endregion Parent

  //region Create Register

  /**
   * create the register from template
   */
  private final void createRegister() {
    // Most readable values come in pairs: a preset built from an address string and a register
    // point on that same or a related string. All points share one new folder named "Points" under
    // the point extension.
    BModbusClientPointDeviceExt pointExt = getPoints();
    BModbusClientPointFolder pointFolder = new BModbusClientPointFolder();
    pointExt.add("Points", pointFolder);
    pointFolder.add(
      "autobaudingPreset",
      AsyncRegisterFactory.makeSingleIntegerPresets("3", false));
    pointFolder.add(
      "Autobauding",
      AsyncRegisterFactory.makeNumericPointRegister("3", BPollFrequency.slow));
    pointFolder.add(
      "baudratePreset",
      AsyncRegisterFactory.makeSingleIntegerPresets("2", false));
    pointFolder.add(
      "Baudrate",
      AsyncRegisterFactory.makeNumericPointRegister("22", BPollFrequency.slow));
    pointFolder.add(
      "ModuleType",
      AsyncRegisterFactory.makeNumericPointRegister("10", BPollFrequency.slow));
    pointFolder.add(
      "FirmwareVersion",
      AsyncRegisterFactory.makeNumericPointRegister("12", BPollFrequency.slow));
    pointFolder.add(
      "timeoutSecPreset",
      AsyncRegisterFactory.makeSingleIntegerPresets("4", false));
    pointFolder.add(
      "TimeoutSecs",
      AsyncRegisterFactory.makeNumericPointRegister("4", BPollFrequency.slow));

    // Writable registers for values that change at runtime use normal polling; identification and
    // setup registers use slow polling.
    pointFolder.add(
      "onSideSwitchValue",
      AsyncRegisterFactory.makeNumericWritableRegister(
        "153",
        BPollFrequency.normal));
    pointFolder.add(
      "onSideSwitchStatus",
      AsyncRegisterFactory.makeNumericPointRegister(
        "135",
        BPollFrequency.slow));
    // Unlike the other presets, this one gets an extra float argument in the factory call.
    pointFolder.add(
      "onSideSwitchStatusPreset",
      AsyncRegisterFactory.makeSingleIntegerPresets("135", false, 255f));
    pointFolder.add(
      "savePositionStatus",
      AsyncRegisterFactory.makeNumericWritableRegister(
        "2135",
        BPollFrequency.slow));
    pointFolder.add(
      "savePositionStatusPreset",
      AsyncRegisterFactory.makeSingleIntegerPresets("2135", false));
    pointFolder.add(
      "savePositionValue",
      AsyncRegisterFactory.makeNumericWritableRegister(
        "2121",
        BPollFrequency.slow));
    pointFolder.add(
      "savePositionValuePreset",
      AsyncRegisterFactory.makeSingleIntegerPresets("2121", false));
    pointFolder.add(
      "ledRedValue",
      AsyncRegisterFactory.makeNumericWritableRegister(
        "1341",
        BPollFrequency.slow));
    pointFolder.add(
      "ledRedValuePreset",
      AsyncRegisterFactory.makeSingleIntegerPresets("1341", false));
    pointFolder.add(
      "ledGreenValue",
      AsyncRegisterFactory.makeNumericWritableRegister(
        "1342",
        BPollFrequency.slow));
    pointFolder.add(
      "ledGreenValuePreset",
      AsyncRegisterFactory.makeSingleIntegerPresets("1342", false));
    pointFolder.add(
      "feedback",
      AsyncRegisterFactory.makeNumericWritableRegister(
        "111",
        BPollFrequency.normal));
    pointFolder.add(
      "automaticCmdPreset",
      AsyncRegisterFactory.makeSingleIntegerPresets("121", false));
    // statusLed and moduleCmd are local writable interfaces rather than registers. Each is added
    // to the folder alongside its preset and then passed to linkToPresets with the slot name
    // "out", which ties the writable to that preset.
    BModbusClientPresetRegisters statusLedPreset =
      AsyncRegisterFactory.makeSingleIntegerPresets("210", false);
    pointFolder.add("statusLedPreset", statusLedPreset);
    BNumericWritable statusLed =
      AsyncRegisterFactory.makeNumericWritableInterface();
    pointFolder.add("statusLed", statusLed);
    AsyncLinkUtils.linkToPresets(statusLedPreset, statusLed, "out");
    BNumericWritable moduleCmd =
      AsyncRegisterFactory.makeNumericWritableInterface();
    pointFolder.add("moduleCmd", moduleCmd);
    BModbusClientPresetRegisters moduleCmdPreset =
      AsyncRegisterFactory.makeSingleIntegerPresets("6", false);
    pointFolder.add("moduleCmdPreset", moduleCmdPreset);
    AsyncLinkUtils.linkToPresets(moduleCmdPreset, moduleCmd, "out");
  }

  //endregion Create Register
}
