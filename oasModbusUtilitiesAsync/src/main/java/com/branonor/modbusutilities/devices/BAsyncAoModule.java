/*
 * Models a Modbus async device whose points are built from a fixed register template and whose
 * module settings are held by an attached BAsyncAoConfiguration. When the component starts in a
 * running station with createFromTemplate set, createRegister fills a "Points" folder with
 * preset/read register pairs, feedback and saved-position registers, and writable points linked to
 * presets. descendantsStarted then clears the flag and links the configuration to those registers
 * if it is not linked yet. After that, each ping writes a valid, modified configuration, and
 * changes to status, deviceAddress and enabled are passed on to the configuration's timers, check
 * and send ticket.
 */
package com.branonor.modbusutilities.devices;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.configuration.BAsyncAoConfiguration;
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
        // Defaults to true so a newly added device builds its point template on its first start;
        // descendantsStarted sets it to false afterwards so later starts do not build it again.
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
                type = "BAsyncAoConfiguration",
                defaultValue = "new BAsyncAoConfiguration()"
        )
})
public class BAsyncAoModule extends BModbusAsyncDevice {

    public boolean getCreateFromTemplate() {
        return getBoolean(createFromTemplate);
    }

    public void setCreateFromTemplate(boolean v) {
        setBoolean(createFromTemplate, v, null);
    }

    public static final Property createFromTemplate = newProperty(
            5,
            true, null);

    public BFlexAddress getPingAddress() {
        return (BFlexAddress) get(pingAddress);
    }

    public void setPingAddress(BFlexAddress v) {
        set(pingAddress, v, null);
    }

    // The default ping address is decimal 10, the same address that createRegister polls as
    // ModuleType.
    public static final Property pingAddress = newProperty(
            0,
            new BFlexAddress(BAddressFormatEnum.decimal, "10"),
            null);

    public BAsyncAoConfiguration getConfiguration() {
        return (BAsyncAoConfiguration) get(configuration);
    }

    public void setConfiguration(BAsyncAoConfiguration v) {
        set(configuration, v, null);
    }

    // The configuration object that doPing and changed delegate to; its concrete type decides
    // which registers createLinksToRegister links to.
    public static final Property configuration = newProperty(
            0,
            new BAsyncAoConfiguration(),
            null);

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BAsyncAoModule.class);

    /* ***************************************
     *  Baja Method Overrides
     * ****************************************/
    private BStatus lastStatus = BStatus.DEFAULT;

    // A single static icon is shared by every instance and is loaded from the core module's
    // resources.
    private final static BIcon icon = BIcon.make("module://oasModbusUtilitiesCore/res/icon/module_round.png");

    @Override
    public BIcon getIcon() {
        return icon;
    }

    /* ***************************************
     *  Baja Lifecycle Methods
     * ****************************************/
    @Override
    public void started() throws Exception {
        // The superclass starts first. The template is built only when the station is already
        // running, which is the case when the device is added live; during station boot the flag
        // is left as it is.
        super.started();
        if (Sys.isStationStarted()) {
            if (this.getCreateFromTemplate()) {
                this.createRegister();
            }
        }
    }

    @Override
    public void descendantsStarted() throws Exception {
        // Because started has already built the points by this stage, clearing the flag here stops
        // a restart or station reboot from adding a second "Points" folder.
        super.descendantsStarted();
        if (Sys.isStationStarted()) {
            if (this.getCreateFromTemplate()) {
                this.setCreateFromTemplate(false);
            }
        }
        // This runs on every descendantsStarted, including at boot, so a configuration that lost
        // or never had its links is linked again to the registers.
        BAbstractConfiguration config = this.getConfiguration();
        if (!config.isLinked()) {
            config.createLinksToRegister();
        }
    }

    @Override
    public void doPing() {
        // The superclass ping runs first; the configuration is then written only when it is both
        // valid and modified, so an unchanged valid configuration causes no write.
        super.doPing();
        BAbstractConfiguration config = this.getConfiguration();
        if (null != config) {
            if (config.isConfigurationValid() && config.isConfigurationModified()) {
                config.writeConfiguration();
            } else if (!config.isConfigurationValid()) {
                config.setConfigInvalidStatus();
            }
        }
    }

    @Override
    public void changed(Property property, Context context) {
        // lastStatus holds the status seen at the previous status change, so the branches below
        // act on a transition rather than on the current value alone.
        super.changed(property, context);

        // unacked alarm -> fault
        // clear alarm -> {ok, unacked}
        // run out of retry -> down (configStatus start polling)
        // disable -> disabled
        if (property.equals(status)) {
            // Only a return to ok restarts work. Coming back from down (retries exhausted)
            // restarts the config check timer. Coming back from disabled also restarts the status
            // LED timer. Other transitions to ok, such as after an alarm is cleared, start
            // nothing.
            if (this.getStatus().isOk()) {
                // start polling
                if (lastStatus.isDown()) {
                    BAbstractConfiguration config = this.getConfiguration();
                    if (null != config) {
                        config.startCheckConfigTimer();
                    }
                } else if (lastStatus.isDisabled()) {
                    BAbstractConfiguration config = this.getConfiguration();
                    if (null != config) {
                        config.startCheckConfigTimer();
                        config.startStatusLedTimer();
                    }
                }
            } else if (this.getStatus().isDisabled()) {
                // Disabling the device marks the configuration offline right away and does not
                // wait for a poll to fail.
                this.getConfiguration().setStatus(BConfigurationStatus.offline);
            }
            // This is updated on every status change, including fault and down, so the next
            // transition is judged against the latest value.
            lastStatus = this.getStatus();
        } else if (property.equals(deviceAddress)) {
            // check config
            BAbstractConfiguration config = this.getConfiguration();
            // A new device address can point to a different module, so the configuration is
            // checked again.
            config.doCheck();
        } else if (property.equals(enabled)) {
            // restart max ticket job if enabled
            if (this.getEnabled()) {
                // The max send ticket follows the enabled flag. It is restarted when the device is
                // enabled and cancelled when it is disabled, so nothing is sent while disabled.
                this.getConfiguration().restartMaxSendTicket();
            } else {
                this.getConfiguration().cancelMaxSendTicket();
            }
        }
    }

    @Override
    public boolean isParentLegal(BComponent parent) {
        // This device can only be placed under the custom async network, not under a plain Modbus
        // network.
        return parent instanceof BOasModbusAsyncNetwork;
    }

    // Builds the whole point template under a new child folder named "Points" of the device's
    // point extension. It runs only from started while createFromTemplate is true. Writable
    // settings are a preset register that writes the value and a separate register point that
    // reads it back, usually at the same address.
    private final void createRegister() {
        BModbusClientPointDeviceExt pointExt = this.getPoints();
        BModbusClientPointFolder pointFolder = new BModbusClientPointFolder();
        pointExt.add("Points", pointFolder);

        // Autobauding is written and read at address 3.
        pointFolder.add("autobaudingPreset",
                AsyncRegisterFactory.makeSingleIntegerPresets("3", false));
        pointFolder.add("Autobauding",
                AsyncRegisterFactory.makeNumericPointRegister("3", BPollFrequency.slow));
        pointFolder.add("baudratePreset",
                AsyncRegisterFactory.makeSingleIntegerPresets("2", false));
        // The baud rate preset writes address 2, but its readback point polls address 22.
        pointFolder.add("Baudrate",
                AsyncRegisterFactory.makeNumericPointRegister("22", BPollFrequency.slow));

        // Identity registers (module type at 10, firmware at 12) change rarely, so they are polled
        // slowly.
        pointFolder.add("ModuleType",
                AsyncRegisterFactory.makeNumericPointRegister("10", BPollFrequency.slow));
        pointFolder.add("FirmwareVersion",
                AsyncRegisterFactory.makeNumericPointRegister("12", BPollFrequency.slow));

        // The timeout preset and its readback share address 4.
        pointFolder.add("timeoutSecPreset",
                AsyncRegisterFactory.makeSingleIntegerPresets("4", false));
        pointFolder.add("TimeoutSecs",
                AsyncRegisterFactory.makeNumericPointRegister("4", BPollFrequency.slow));

        // io area
        pointFolder.add("onSideSwitchValue",
                AsyncRegisterFactory.makeNumericPointRegister("152", BPollFrequency.normal));
        // This preset is the only one in the template built with the extra 255F argument; it
        // writes address 535, which is also read back slowly just below.
        pointFolder.add("onSideSwitchStatusPreset",
                AsyncRegisterFactory.makeSingleIntegerPresets("535", false, 255F));
        pointFolder.add("onSideSwitchStatus",
                AsyncRegisterFactory.makeNumericPointRegister("535", BPollFrequency.slow));
        pointFolder.add("savePositionStatusPreset",
                AsyncRegisterFactory.makeSingleIntegerPresets("2535", false));
        pointFolder.add("savePositionStatus",
                AsyncRegisterFactory.makeNumericPointRegister("2535", BPollFrequency.slow));
        // Eight feedback registers at consecutive addresses 511 to 518 are polled at normal
        // frequency, faster than the configuration readbacks, because they carry live values.
        pointFolder.add("Feedback01",
                AsyncRegisterFactory.makeNumericPointRegister("511", BPollFrequency.normal));
        pointFolder.add("Feedback02",
                AsyncRegisterFactory.makeNumericPointRegister("512", BPollFrequency.normal));
        pointFolder.add("Feedback03",
                AsyncRegisterFactory.makeNumericPointRegister("513", BPollFrequency.normal));
        pointFolder.add("Feedback04",
                AsyncRegisterFactory.makeNumericPointRegister("514", BPollFrequency.normal));
        pointFolder.add("Feedback05",
                AsyncRegisterFactory.makeNumericPointRegister("515", BPollFrequency.normal));
        pointFolder.add("Feedback06",
                AsyncRegisterFactory.makeNumericPointRegister("516", BPollFrequency.normal));
        pointFolder.add("Feedback07",
                AsyncRegisterFactory.makeNumericPointRegister("517", BPollFrequency.normal));
        pointFolder.add("Feedback08",
                AsyncRegisterFactory.makeNumericPointRegister("518", BPollFrequency.normal));

        // Eight saved-position slots, each a preset/readback pair at addresses 2521 through 2528,
        // for example slot 03 at 2523.
        pointFolder.add("savePositionValue01Preset",
                AsyncRegisterFactory.makeSingleIntegerPresets("2521", false));
        pointFolder.add("savePositionValue01",
                AsyncRegisterFactory.makeNumericPointRegister("2521", BPollFrequency.slow));
        pointFolder.add("savePositionValue02Preset",
                AsyncRegisterFactory.makeSingleIntegerPresets("2522", false));
        pointFolder.add("savePositionValue02",
                AsyncRegisterFactory.makeNumericPointRegister("2522", BPollFrequency.slow));
        pointFolder.add("savePositionValue03Preset",
                AsyncRegisterFactory.makeSingleIntegerPresets("2523", false));
        pointFolder.add("savePositionValue03",
                AsyncRegisterFactory.makeNumericPointRegister("2523", BPollFrequency.slow));
        pointFolder.add("savePositionValue04Preset",
                AsyncRegisterFactory.makeSingleIntegerPresets("2524", false));
        pointFolder.add("savePositionValue04",
                AsyncRegisterFactory.makeNumericPointRegister("2524", BPollFrequency.slow));
        pointFolder.add("savePositionValue05Preset",
                AsyncRegisterFactory.makeSingleIntegerPresets("2525", false));
        pointFolder.add("savePositionValue05",
                AsyncRegisterFactory.makeNumericPointRegister("2525", BPollFrequency.slow));
        pointFolder.add("savePositionValue06Preset",
                AsyncRegisterFactory.makeSingleIntegerPresets("2526", false));
        pointFolder.add("savePositionValue06",
                AsyncRegisterFactory.makeNumericPointRegister("2526", BPollFrequency.slow));
        pointFolder.add("savePositionValue07Preset",
                AsyncRegisterFactory.makeSingleIntegerPresets("2527", false));
        pointFolder.add("savePositionValue07",
                AsyncRegisterFactory.makeNumericPointRegister("2527", BPollFrequency.slow));
        pointFolder.add("savePositionValue08Preset",
                AsyncRegisterFactory.makeSingleIntegerPresets("2528", false));
        pointFolder.add("savePositionValue08",
                AsyncRegisterFactory.makeNumericPointRegister("2528", BPollFrequency.slow));

        // One multi-register preset starting at address 521 holds eight named entries, autoCmd01
        // to autoCmd08; it has no readback point in this template.
        BModbusClientPresetRegisters autoCmdPrest = AsyncRegisterFactory.makeMultiIntegerPresets("521", false, new String[]{
                "autoCmd01", "autoCmd02", "autoCmd03", "autoCmd04",
                "autoCmd05", "autoCmd06", "autoCmd07", "autoCmd08"});
        pointFolder.add("automaticCmdPreset", autoCmdPrest);

        // The status LED is driven through a numeric writable whose "out" slot is linked to a
        // preset at address 210, so writing the writable sends the value to that register.
        BNumericWritable statusLedInterface = AsyncRegisterFactory.makeNumericWritableInterface();
        pointFolder.add("statusLed", statusLedInterface);
        BModbusClientPresetRegisters statusLedPreset = AsyncRegisterFactory.makeSingleIntegerPresets("210", false);
        pointFolder.add("statusLedPreset", statusLedPreset);
        // The link can only be made after both components are added to the folder, which is why
        // the add calls come first.
        AsyncLinkUtils.linkToPresets(statusLedPreset, statusLedInterface, "out");

        // The module command follows the same writable-to-preset pattern, targeting address 6.
        BNumericWritable moduleCmdInterface = AsyncRegisterFactory.makeNumericWritableInterface();
        pointFolder.add("moduleCmd", moduleCmdInterface);
        BModbusClientPresetRegisters moduleCmdPreset = AsyncRegisterFactory.makeSingleIntegerPresets("6", false);
        pointFolder.add("moduleCmdPreset", moduleCmdPreset);
        AsyncLinkUtils.linkToPresets(moduleCmdPreset, moduleCmdInterface, "out");
    }
}
