/*
 * Defines a Modbus TCP device that, when created in a running station with createFromTemplate set,
 * builds its own folder of polled registers, preset registers and writable interfaces, then clears
 * the flag so this happens only once. After its children have started, it asks its configuration
 * object to link itself to those registers if it is not already linked. The configuration object
 * carries most of the behaviour. Each ping writes the configuration to the device when it is valid
 * and modified, or marks it invalid. Changes to status, deviceAddress and enabled are forwarded to
 * it. The device may only be placed under the module's TCP network or a Modbus TCP device folder.
 */
package com.branonor.modbusutilities.tcp.devices;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.modules.OasModbusModule;
import com.branonor.modbusutilities.tcp.Register.TcpRegisterFactory;
import com.branonor.modbusutilities.tcp.configuration.BTcpMixedDigitalConfiguration;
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
@NiagaraProperties(
        {
                // Overrides the inherited ping address so that, by default, the ping reads decimal
                // address 10.
                @NiagaraProperty(
                        name = "pingAddress",
                        type = "BFlexAddress",
                        defaultValue = "new BFlexAddress(BAddressFormatEnum.decimal, \"10\")",
                        override = true
                ),
                @NiagaraProperty(
                        name = "createFromTemplate",
                        type = "boolean",
                        defaultValue = "true",
                        flags = 5
                ),
                @NiagaraProperty(
                        name = "configuration",
                        type = "BTcpMixedDigitalConfiguration",
                        defaultValue = "new BTcpMixedDigitalConfiguration()"
                )
        }
)
public class BTcpMixedDigitalModule extends BModbusTcpDevice implements OasModbusModule {
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.branonor.modbusutilities.tcp.devices.BTcpMixedDigitalModule(3333123258)1.0$ @*/

    //region Property "pingAddress"

    /**
     * Slot for the {@code pingAddress} property.
     */
    public static final Property pingAddress = newProperty(0, new BFlexAddress(BAddressFormatEnum.decimal, "10"), null);

    //endregion Property "pingAddress"

    //region Property "createFromTemplate"

    /**
     * Slot for the {@code createFromTemplate} property.
     *
     * @see com.branonor.modbusutilities.tcp.devices.BTcpMixedDigitalModule#getCreateFromTemplate
     * @see com.branonor.modbusutilities.tcp.devices.BTcpMixedDigitalModule#setCreateFromTemplate
     */
    public static final Property createFromTemplate = newProperty(5, true, null);

    /** Get the {@code createFromTemplate} property. */
    public boolean getCreateFromTemplate() {
        return getBoolean(createFromTemplate);
    }

    /** Set the {@code createFromTemplate} property. */
    public void setCreateFromTemplate(boolean v) {
        setBoolean(createFromTemplate, v, null);
    }

    //endregion Property "createFromTemplate"

    //region Property "configuration"

    /**
     * Slot for the {@code configuration} property.
     *
     * @see com.branonor.modbusutilities.tcp.devices.BTcpMixedDigitalModule#getConfiguration
     * @see com.branonor.modbusutilities.tcp.devices.BTcpMixedDigitalModule#setConfiguration
     */
    public static final Property configuration = newProperty(0, new BTcpMixedDigitalConfiguration(), null);

    /** Get the {@code configuration} property. */
    public BTcpMixedDigitalConfiguration getConfiguration() {
        return (BTcpMixedDigitalConfiguration) get(configuration);
    }

    /** Set the {@code configuration} property. */
    public void setConfiguration(BTcpMixedDigitalConfiguration v) {
        set(configuration, v, null);
    }

    //endregion Property "configuration"

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BTcpMixedDigitalModule.class);

    //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    private BStatus lastStatus = BStatus.DEFAULT;

    /*+------------------------------------------------------------+  */
    /*|                   BObjectHandler                           |  */
    /*+------------------------------------------------------------+  */
    private static final BIcon icon = BIcon.make("module://oasModbusUtilitiesCore/res/icon/module_round.png");

    @Override
    public BIcon getIcon() {
        return icon;
    }

    /*+------------------------------------------------------------+  */
    /*|                      Component Events                      |  */
    /*+------------------------------------------------------------+  */
    @Override
    public void started() throws Exception {
        // The base device is started first, so the point extension exists before createRegister
        // adds a folder to it.
        super.started();

        // While the station is still booting this returns early, so points are generated only for
        // a module created while the station is already running.
        if (!Sys.isStationStarted()) {
            return;
        }

        // create default points if select via CreateFromTemplate
        if (getCreateFromTemplate()) {
            this.createRegister();
        }
    }

    // Runs after started() and after the children created by createRegister have started.
    @Override
    public void descendantsStarted() throws Exception {
        super.descendantsStarted();

        // Clearing the flag once the generated children exist means a later start does not run
        // createRegister again. It also keeps the second add of the Points folder from failing on
        // its name.
        if (Sys.isStationStarted() && getCreateFromTemplate()) {
            this.setCreateFromTemplate(false);
        }
        // The configuration is linked here rather than in started() so that the registers it links
        // to are already present and started.
        final BAbstractConfiguration config = this.getConfiguration();
        if (!config.isLinked()) {
            config.createLinksToRegister();
        }
    }

    /*+------------------------------------------------------------+  */
    /*|                         ping                               |  */
    /*+------------------------------------------------------------+  */
    @Override
    public void doPing() {
        // The base ping runs first; the configuration step below is extra work done on each ping.
        super.doPing();

        BAbstractConfiguration config = this.getConfiguration();

        if (null != config) {
            // A valid but unmodified configuration falls through both branches and nothing is
            // written. This keeps a ping from rewriting the same settings to the device every
            // time.
            if (config.isConfigurationValid() && config.isConfigurationModified()) { // only write when conf is modified
                config.writeConfiguration();
            } else if (!config.isConfigurationValid()) {
                // An invalid configuration is never written; it only sets its own invalid status.
                config.setConfigInvalidStatus();
            }
        }
    }

    /*+------------------------------------------------------------+  */
    /*|                   handleEvents                             |  */
    /*+------------------------------------------------------------+  */
    @Override
    public void changed(Property property, Context context) {
        super.changed(property, context);
        // Changes made while the device is not running, such as those during load, are ignored, so
        // the configuration only reacts to live edits.
        if (!isRunning()) {
            return;
        }
        BTcpMixedDigitalConfiguration config = this.getConfiguration();
        if (property.equals(BTcpMixedDigitalModule.status)) {
            // handleStatusChanged receives the new and the previous status. Its return value is
            // stored as lastStatus and becomes the previous status for the next change.
            lastStatus = config.handleStatusChanged(getStatus(), lastStatus);
        } else if (property.equals(BTcpMixedDigitalModule.deviceAddress)) {
            // A new device address makes the configuration re-run its check.
            config.doCheck();
        } else if (property.equals(BTcpMixedDigitalModule.enabled)) {
            // Enabling restarts the configuration's max-send ticket and disabling cancels it, so a
            // disabled device keeps no pending send scheduled.
            if (this.getEnabled()) {
                config.restartMaxSendTicket();
            } else {
                config.cancelMaxSendTicket();
            }
        }
    }

    @Override
    public boolean isParentLegal(BComponent parent) {
        // Any other parent is rejected, so the device cannot be dropped into a plain Modbus TCP
        // network.
        return (parent instanceof BOasModbusTcpNetwork) || (parent instanceof BModbusTcpDeviceFolder);
    }

    /*+------------------------------------------------------------+  */
    /*|                   Create points                            |  */
    /*+------------------------------------------------------------+  */
    private final void createRegister() {
        // Builds a fresh Points folder under the point extension. Most entries come in pairs: a
        // preset register that writes an address and a register of the same base name that polls
        // it. Addresses are passed to the factory as decimal strings.
        BModbusClientPointDeviceExt pointExt = this.getPoints();
        BModbusClientPointFolder pointFolder = new BModbusClientPointFolder();
        // add fails if a slot named Points already exists, which is why createFromTemplate must be
        // cleared after the first run.
        pointExt.add("Points", pointFolder);

        // The preset and the polled register do not always share an address. Here both use 3,
        // while the baudrate pair below uses 2 for the preset and 22 for the point.
        pointFolder.add("autobaudingPreset", TcpRegisterFactory.makeSingleIntegerPresets("3", false));
        pointFolder.add("Autobauding", TcpRegisterFactory.makeNumericPointRegister("3", BPollFrequency.slow));

        pointFolder.add("baudratePreset", TcpRegisterFactory.makeSingleIntegerPresets("2", false));
        pointFolder.add("Baudrate", TcpRegisterFactory.makeNumericPointRegister("22", BPollFrequency.slow));

        // ModuleType and FirmwareVersion are read-only points with no preset.
        pointFolder.add("ModuleType", TcpRegisterFactory.makeNumericPointRegister("10", BPollFrequency.slow));
        pointFolder.add("FirmwareVersion", TcpRegisterFactory.makeNumericPointRegister("12", BPollFrequency.slow));

        pointFolder.add("timeoutSecPreset", TcpRegisterFactory.makeSingleIntegerPresets("4", false));
        pointFolder.add("TimeoutSecs", TcpRegisterFactory.makeNumericPointRegister("4", BPollFrequency.slow));

        // Writable registers polled at normal frequency; feedback below is the only other one.
        pointFolder.add("onSideSwitchValue", TcpRegisterFactory.makeNumericWritableRegister("153", BPollFrequency.normal));

        pointFolder.add("onSideSwitchStatus", TcpRegisterFactory.makeNumericPointRegister("135", BPollFrequency.slow));
        // This is the only preset built with the extra float argument, 255.
        pointFolder.add("onSideSwitchStatusPreset", TcpRegisterFactory.makeSingleIntegerPresets("135", false, 255f));

        // The savePosition and LED entries pair a writable register with a preset on the same
        // address.
        pointFolder.add("savePositionStatus", TcpRegisterFactory.makeNumericWritableRegister("2135", BPollFrequency.slow));
        pointFolder.add("savePositionStatusPreset", TcpRegisterFactory.makeSingleIntegerPresets("2135", false));

        pointFolder.add("savePositionValue", TcpRegisterFactory.makeNumericWritableRegister("2121", BPollFrequency.slow));
        pointFolder.add("savePositionValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("2121", false));

        pointFolder.add("ledRedValue", TcpRegisterFactory.makeNumericWritableRegister("1341", BPollFrequency.slow));
        pointFolder.add("ledRedValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("1341", false));

        pointFolder.add("ledGreenValue", TcpRegisterFactory.makeNumericWritableRegister("1342", BPollFrequency.slow));
        pointFolder.add("ledGreenValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("1342", false));

        pointFolder.add("feedback", TcpRegisterFactory.makeNumericWritableRegister("111", BPollFrequency.normal));

        // automaticCmdPreset has no matching point in this folder.
        pointFolder.add("automaticCmdPreset", TcpRegisterFactory.makeSingleIntegerPresets("121", false));

        // This preset is kept in a local variable so it can be linked to the statusLed interface
        // further down.
        BModbusClientPresetRegisters statusLedPreset = TcpRegisterFactory.makeSingleIntegerPresets("210", false);
        pointFolder.add("statusLedPreset", statusLedPreset);
        // Inputs is the only register polled at fast frequency.
        pointFolder.add("Inputs", TcpRegisterFactory.makeNumericPointRegister("101", BPollFrequency.fast));

        // These pairs share an address between a preset and a slow-polled point.
        pointFolder.add("switchLogicValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("1100", false));
        pointFolder.add("switchLogicValue", TcpRegisterFactory.makeNumericPointRegister("1100", BPollFrequency.slow));

        pointFolder.add("bounceProtectionValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("1101", false));
        pointFolder.add("bounceProtectionValue", TcpRegisterFactory.makeNumericPointRegister("1101", BPollFrequency.slow));

        pointFolder.add("bounceProtectionTimeValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("1111", false));
        pointFolder.add("bounceProtectionTimeValue", TcpRegisterFactory.makeNumericPointRegister("1111", BPollFrequency.slow));

        // statusLed is a plain writable interface, not a register. Its out slot is linked to the
        // preset, so values written to it reach the device through that preset.
        BNumericWritable statusLed = TcpRegisterFactory.makeNumericWritableInterface();
        pointFolder.add("statusLed", statusLed);
        TcpLinkUtils.linkToPresets(statusLedPreset, statusLed, "out");

        // moduleCmd follows the same pattern as statusLed. The link is made only after both the
        // interface and its preset are in the folder.
        BNumericWritable moduleCmd = TcpRegisterFactory.makeNumericWritableInterface();
        pointFolder.add("moduleCmd", moduleCmd);

        BModbusClientPresetRegisters moduleCmdPreset = TcpRegisterFactory.makeSingleIntegerPresets("6", false);
        pointFolder.add("moduleCmdPreset", moduleCmdPreset);

        TcpLinkUtils.linkToPresets(moduleCmdPreset, moduleCmd, "out");
    }
}
