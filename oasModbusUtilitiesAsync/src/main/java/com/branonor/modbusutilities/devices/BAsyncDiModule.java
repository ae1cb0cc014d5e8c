/*
 * Models a Modbus async device whose points come from a fixed register template and whose module
 * settings are held by an attached BAsyncDiConfiguration. On a start in a running station with
 * createFromTemplate set, createRegister builds a "Points" folder of preset/readback pairs, a
 * fast-polled input register, and writable points linked to presets. descendantsStarted clears the
 * flag and links the configuration to the registers if it is unlinked. Pings then write a valid,
 * modified configuration. Status and device-address changes go to the configuration; enabled
 * changes are left to the superclass.
 */
package com.branonor.modbusutilities.devices;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.configuration.BAsyncDiConfiguration;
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
        // Defaults to true so a newly added device builds its point template once;
        // descendantsStarted resets it to false after the first live start.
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
                type = "BAsyncDiConfiguration",
                defaultValue = "new BAsyncDiConfiguration()"
        )
})
public class BAsyncDiModule extends BModbusAsyncDevice {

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

    // Default ping address decimal 10, which createRegister also polls as ModuleType.
    public static final Property pingAddress = newProperty(
            0,
            new BFlexAddress(BAddressFormatEnum.decimal, "10"),
            null);

    public BAsyncDiConfiguration getConfiguration() {
        return (BAsyncDiConfiguration) get(configuration);
    }

    public void setConfiguration(BAsyncDiConfiguration v) {
        set(configuration, v, null);
    }

    // The configuration component that ping and property-change handling delegate to.
    public static final Property configuration = newProperty(0,
            new BAsyncDiConfiguration(), null);

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BAsyncDiModule.class);

    /* ***************************************
     *  Baja Method Overrides
     * ****************************************/
    private BStatus lastStatus = BStatus.DEFAULT;

    // A single static icon is shared by every instance.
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
        // Points are created only if the station is already running when this device starts, so
        // adding the device live builds the template.
        super.started();
        if (Sys.isStationStarted()) {
            if (this.getCreateFromTemplate()) {
                this.createRegister();
            }
        }
    }

    @Override
    public void descendantsStarted() throws Exception {
        // Clearing the flag after the first live start stops later restarts from adding a
        // duplicate "Points" folder.
        super.descendantsStarted();
        if (Sys.isStationStarted()) {
            if (this.getCreateFromTemplate()) {
                this.setCreateFromTemplate(false);
            }
        }
        // This runs on every start, including station boot, so the configuration's links to the
        // registers are recreated whenever they are missing.
        BAbstractConfiguration config = this.getConfiguration();
        if (!config.isLinked()) {
            config.createLinksToRegister();
        }
    }

    @Override
    public void doPing() {
        // After the base ping, a configuration is written only when it is valid and modified; an
        // invalid one just gets the invalid status.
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
        super.changed(property, context);

        // unacked alarm -> fault
        // clear alarm -> {ok, unacked}
        // run out of retry -> down (configStatus start polling)
        // disable -> disabled
        if (property.equals(status)) {
            // Compared with lastStatus, a change to ok from down restarts only the config check
            // timer, while a change to ok from disabled also restarts the status LED timer.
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
                // A disabled device marks its configuration offline at once.
                this.getConfiguration().setStatus(BConfigurationStatus.offline);
            }
            // This is recorded on every status change so the next change is compared with it.
            lastStatus = this.getStatus();
        } else if (property.equals(deviceAddress)) {
            // check config
            BAbstractConfiguration config = this.getConfiguration();
            // A changed device address may point at another module, so the configuration is
            // checked again.
            config.doCheck();
        }
    }

    @Override
    public boolean isParentLegal(BComponent parent) {
        // Only the custom async network is accepted as parent.
        return parent instanceof BOasModbusAsyncNetwork;
    }

    // Builds the template under a new "Points" folder. Each setting is a preset that writes a
    // register, paired with a slowly polled point that reads the same address back. The exception
    // is the baud rate, which is written at 2 and read at 22.
    private final void createRegister() {
        BModbusClientPointDeviceExt pointExt = this.getPoints();
        BModbusClientPointFolder pointFolder = new BModbusClientPointFolder();
        pointExt.add("Points", pointFolder);

        pointFolder.add("autobaudingPreset",
                AsyncRegisterFactory.makeSingleIntegerPresets("3", false));
        pointFolder.add("Autobauding",
                AsyncRegisterFactory.makeNumericPointRegister("3", BPollFrequency.slow));
        pointFolder.add("baudratePreset",
                AsyncRegisterFactory.makeSingleIntegerPresets("2", false));
        pointFolder.add("Baudrate",
                AsyncRegisterFactory.makeNumericPointRegister("22", BPollFrequency.slow));

        pointFolder.add("ModuleType",
                AsyncRegisterFactory.makeNumericPointRegister("10", BPollFrequency.slow));
        pointFolder.add("FirmwareVersion",
                AsyncRegisterFactory.makeNumericPointRegister("12", BPollFrequency.slow));

        pointFolder.add("timeoutSecPreset",
                AsyncRegisterFactory.makeSingleIntegerPresets("4", false));
        pointFolder.add("TimeoutSecs",
                AsyncRegisterFactory.makeNumericPointRegister("4", BPollFrequency.slow));

        // io area
        pointFolder.add("ledRedValuePreset",
                AsyncRegisterFactory.makeSingleIntegerPresets("1241", false));
        // The red and green LED values are preset/readback pairs at 1241 and 1242.
        pointFolder.add("ledRedValue",
                AsyncRegisterFactory.makeNumericPointRegister("1241", BPollFrequency.slow));

        pointFolder.add("ledGreenValuePreset",
                AsyncRegisterFactory.makeSingleIntegerPresets("1242", false));
        pointFolder.add("ledGreenValue",
                AsyncRegisterFactory.makeNumericPointRegister("1242", BPollFrequency.slow));

        // The input register at 101 is the only fast-polled point, so input changes show up sooner
        // than setting readbacks.
        pointFolder.add("Inputs",
                AsyncRegisterFactory.makeNumericPointRegister("101", BPollFrequency.fast));

        // Switch logic (1100), bounce protection (1101) and bounce protection time (1111) each get
        // a preset plus a readback at the same address.
        pointFolder.add("switchLogicValuePreset",
                AsyncRegisterFactory.makeSingleIntegerPresets("1100", false));

        pointFolder.add("switchLogicValue",
                AsyncRegisterFactory.makeNumericPointRegister("1100", BPollFrequency.slow));

        pointFolder.add("bounceProtectionValuePreset",
                AsyncRegisterFactory.makeSingleIntegerPresets("1101", false));

        pointFolder.add("bounceProtectionValue",
                AsyncRegisterFactory.makeNumericPointRegister("1101", BPollFrequency.slow));

        pointFolder.add("bounceProtectionTimeValuePreset",
                AsyncRegisterFactory.makeSingleIntegerPresets("1111", false));

        pointFolder.add("bounceProtectionTimeValue",
                AsyncRegisterFactory.makeNumericPointRegister("1111", BPollFrequency.slow));

        // status led
        BModbusClientPresetRegisters statusLedPreset = AsyncRegisterFactory.makeSingleIntegerPresets("210", false);
        // Both the preset and the writable must be in the folder before linkToPresets connects the
        // writable's "out" slot to the preset at address 210.
        pointFolder.add("statusLedPreset", statusLedPreset);

        BNumericWritable statusLed = AsyncRegisterFactory.makeNumericWritableInterface();
        pointFolder.add("statusLed", statusLed);
        AsyncLinkUtils.linkToPresets(statusLedPreset, statusLed, "out");

        // The module command uses the same writable-to-preset link, targeting address 6.
        BNumericWritable moduleCmdInterface = AsyncRegisterFactory.makeNumericWritableInterface();
        pointFolder.add("moduleCmd", moduleCmdInterface);
        BModbusClientPresetRegisters moduleCmdPreset = AsyncRegisterFactory.makeSingleIntegerPresets("6", false);
        pointFolder.add("moduleCmdPreset", moduleCmdPreset);
        AsyncLinkUtils.linkToPresets(moduleCmdPreset, moduleCmdInterface, "out");
    }
}
