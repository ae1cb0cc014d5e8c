/*
 * Mirrors the configuration registers of a Modbus TCP module that has four Do children, and pushes
 * setpoints back to it. createLinksToRegister links each register's out slot to an active property
 * here and ties each preset to a setpoint slot. changed() then splits incoming bitmasks (feedback,
 * on-side switch value and status) into booleans on getDo01 to getDo04, while the calc methods
 * pack per-Do settings back into bitmasks for the setpoints. checkConfiguration compares active
 * values with setpoints and writes every mismatching preset, and the automatic command is written
 * under a lock held outside this class. Device lookups, status and generic writes go through
 * static helpers in TcpBasicConfiguration, and most reactions are skipped until the component is
 * running.
 */
package com.branonor.modbusutilities.tcp.configuration;

import com.branonor.modbusutilities.configuration.BAbstract4DoConfiguration;
import com.branonor.modbusutilities.configuration.BConfigurationStatus;
import com.branonor.modbusutilities.enums.BOasAutobauding;
import com.branonor.modbusutilities.enums.BOasBaudrate;
import com.branonor.modbusutilities.enums.BOasLedColor;
import com.branonor.modbusutilities.enums.BOasModuleCmd;
import com.branonor.modbusutilities.tcp.utils.TcpLinkUtils;
import com.branonor.modbusutilities.utils.LinkUtils;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegisters;
import com.tridium.modbusTcp.BModbusTcpDevice;
import com.tridium.modbusTcp.BModbusTcpDeviceFolder;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BLink;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Component that can sit under either a Modbus TCP device or a device folder, but only resolves a
 * device, and so only reaches registers, when its parent is the device itself.
 */
@NiagaraType
public class BTcp4DoConfiguration extends BAbstract4DoConfiguration implements TcpConfiguration {

    public Type getType() {
        return TYPE;
    }

    /**
     * Registers the class with the Niagara type system; getType returns this same instance so
     * every instance reports one shared Type.
     */
    public static final Type TYPE = Sys.loadType(BTcp4DoConfiguration.class);

    //**************************************
    // Logging Definition
    //**************************************
    private static final Logger LOG = Logger.getLogger("oasModbusUtilities");
    /**
     * Every log message starts with this simple class name, because the logger name is shared
     * across the whole module and would not otherwise show which configuration class wrote the
     * entry.
     */
    private static final String LOG_PREFIX = BTcp4DoConfiguration.class.getSimpleName();

    /*
    Link api
    */
    private static final String PROP_OUT = "out";

    //**************************************
    // BComplex Overrides
    //**************************************

    public boolean isParentLegal(BComponent parent) {
        // Both parents are accepted, yet getDevice only casts a BModbusTcpDevice parent, so under
        // a folder every device-dependent helper receives a null device.
        return parent instanceof BModbusTcpDeviceFolder || parent instanceof BModbusTcpDevice;
    }

    //**************************************
    // BComponent Overrides
    //**************************************

    /**
     * Initializes the automatic command using the device address.
     */
    @Override
    public void atSteadyState() throws Exception {
        super.atSteadyState();

        // Reading the address first requires a device parent; the early return keeps the null
        // device from being dereferenced.
        BModbusTcpDevice device = getDevice();
        if (device == null) {
            return;
        }
        int deviceAddress = device.getDeviceAddress();
        // Example: device address 1 gives delay 0 and address 5 gives delay 4. Under a device
        // folder getDevice() returns null and no automatic command is initialized.
        int delay = (deviceAddress - 1) * 1;

        // Devices with different addresses pass different delays, one unit apart per address step,
        // to the inherited initializer.
        initializeAutomaticCommand(delay);
    }

    @Override
    public void changed(Property property, Context context) {
        // The base class handles the change first, so the code below sees its updates; the running
        // check then ignores property sets that happen before the component has started.
        super.changed(property, context);
        if(!isRunning()){
            return;
        }

        //**************************************
        // Links
        //**************************************
        if (property.equals(activeOnSideSwitchValue)) {
            // The per-Do values are refreshed first, then the combined on-side switch state is
            // decided from both integers, because a change to either the value or the status can
            // flip the result.
            updateActiveOnSideSwitchValue();
            // The cast truncates the double, so a register value of 5.9 is treated as 5.
            int value = (int) getActiveOnSideSwitchValue().getValue();
            int status = (int) getActiveOnSideSwitchStatus().getValue();

            if (isOnSideSwitchConfigured(value, status)) {
                setOnSideSwitchStatusOn();
            } else {
                setOnSideSwitchStatusOff();
            }
        } else if (property.equals(activeOnSideSwitchStatus)) {
            // Same evaluation as the value branch, repeated so that a status change alone also
            // re-checks whether the on-side switch is configured.
            updateActiveOnSideSwitchStatus();
            int value = (int) getActiveOnSideSwitchValue().getValue();
            int status = (int) getActiveOnSideSwitchStatus().getValue();

            if (isOnSideSwitchConfigured(value, status)) {
                setOnSideSwitchStatusOn();
            } else {
                setOnSideSwitchStatusOff();
            }
        } else if (property.equals(feedbackValue)) {
            // Only the per-Do feedback booleans change here; no write to the device follows from a
            // feedback update.
            updateFeedbackValue();
        } else if (property.equals(maxWriteTime)) {
            // The max-send ticket is restarted only when there is a device parent and it is
            // enabled, so under a folder or a disabled device a new max write time takes effect
            // later.
            BModbusTcpDevice device = getDevice();
            if(device != null && device.getEnabled()){
                restartMaxSendTicket();
            }
        } else if (property.equals(minWriteTime)) {
            // Unlike the max write time, a new min write time restarts its ticket without any
            // device check.
            restartMinWriteTicked();
        }
    }


    @Override
    public void descendantsStarted() throws Exception {
        // Runs after the children are started, so getDo01 to getDo04 are available when the
        // setpoints are packed from them.
        super.descendantsStarted();

        // Order: both LED setpoints, the two save-position setpoints, then the feedback split and
        // the automatic command value, and only then the max-send ticket, so the first timed send
        // sees current values.
        updateSetPointLedColors();
        updateSetPointSavePositionStatus();
        updateSetPointSavePositionValue();
        updateFeedbackValue();
        updateAutomaticCmd();
        restartMaxSendTicket();
    }

    //****************************
    //***** Override Methods *****
    //****************************

    /**
     * Write the configuration into the device.
     */
    @Override
    public void doWriteConfiguration() {
        // The base write runs even when this component is not running; only the four
        // module-specific presets below depend on the running check.
        super.doWriteConfiguration();

        if(!isRunning()){
            return;
        }

        // With an invalid module type none of the four presets is written; the writes run in the
        // order red, green, save status, save value.
        if (isModuleTypeValid()) {
            writeRedLedValue();
            writeGreenLedValue();
            writeSavePositionStatus();
            writeSavePositionValue();
        }
    }


    public void doWriteModuleCmd(BOasModuleCmd cmd) {
        LOG.fine(() -> MessageFormat.format("{0}.doWriteModuleCmd(): update to {1}", LOG_PREFIX, cmd));
        // Each generic write in this class first passes the same preset to checkPresetWriteStatus
        // and then hands the actual write to a TcpBasicConfiguration helper.
        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getModuleCmdPreset(), this);
        TcpBasicConfiguration.doWriteModuleCmd(getModuleCmdRegister(), getModuleCmdPreset(), cmd);
    }

    /**
     * Write the Autobauding into the autobauding preset.
     *
     * @param value The new Value of the Autobauding
     */
    protected void writeAutobauding(BOasAutobauding value) {
        // The enum value is passed on unchanged to the helper that writes the autobauding preset.
        LOG.fine(() -> MessageFormat.format("{0}.writeAutobauding(): update to {1}", LOG_PREFIX, value));
        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getAutobaudingPreset(), this);
        TcpBasicConfiguration.writeAutobauding(getAutobaudingPreset(), value);
    }

    /**
     * Write the baudrate into the baudrate preset.
     *
     * @param value The new Value of the Baudrate
     */
    protected void writeBaudrate(BOasBaudrate value) {
        LOG.fine(() -> MessageFormat.format("{0}.writeBaudreate(): update to {1}", LOG_PREFIX, value));
        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getBaudratePreset(), this);
        // Same check-then-write sequence as the autobauding write, using the baudrate preset.
        TcpBasicConfiguration.writeBaudrate(getBaudratePreset(), value);
    }

    /**
     * Write the timeout into the timeout preset.
     *
     * @param value The new Value of the Timeout
     */
    protected void writeTimeout(BDouble value) {
        LOG.fine(() -> MessageFormat.format("{0}.writeTimeout(): update to {1}", LOG_PREFIX, value.getDouble()));
        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getTimeoutPreset(), this);
        TcpBasicConfiguration.writeTimeout(getTimeoutPreset());
    }

    protected void writeLedStatus() {
        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getStatusLedPreset(), this);
        // Passes the status LED register and preset together with the two LED value properties, so
        // the helper can build the write from both slots.
        TcpBasicConfiguration.writeLedStatus(getStatusLedRegister(), getStatusLedPreset(), statusLedOneValue, statusLedTwoValue);
    }

    /*
     Preperation Methods
    */
    @Override
    public void createLinksToRegister() {
        // Shared links are created first by the helper; the links below are specific to this
        // four-Do layout and each one gets a fixed slot name on this component.
        TcpBasicConfiguration.createLinksToRegister(getDevice(), this);

        // A null context is passed, so the display name is resolved without any user or locale
        // context.
        LOG.finer(() -> MessageFormat.format("{0}.createLinksToRegister({1}) {2}.{3}:create Links to Config Component", LOG_PREFIX, getDeviceDisplayName(null), getDeviceName(), this.getName()));

        /*
        Create link "activeLedRedValueLink"
        Source: ledRedValue
        Target: activeLedRedValue (Status Numeric)
         */
        BComponent ledRed = getRedLedValueRegister();
        // A missing register is not an error: it only logs a warning, and the matching active
        // property then receives no link and keeps its last value.
        if (null != ledRed) {
            // Links always start from the register's out slot, so every register used here must
            // expose that property.
            Property srcProp = ledRed.getProperty(PROP_OUT);
            BLink activeLedRedValueLink = LinkUtils.createLink(ledRed, srcProp, this, activeLedRedValue);
            this.add("activeLedRedValueLink", activeLedRedValueLink);
        } else {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedRedValueRegister", LOG_PREFIX, getDeviceDisplayName(null)));
        }

        /*
        Link preset to "setPointLedRedValue"
        Target: setPointLedRedValue (StatusNumeric)
        Source: ledRedValuePreset
         */
        BComponent ledRedPreset = getLedRedValuePreset();
        if (ledRedPreset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) ledRedPreset;
            // Presets must be BModbusClientPresetRegisters for linkToPresets; the setpoint slot is
            // named by a string, so renaming the property here would silently break the link.
            TcpLinkUtils.linkToPresets(preset, this, "setPointLedRedValue");
        } else {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedRedValuePreset", LOG_PREFIX, getDeviceDisplayName(null)));
        }

        /*
        Create link "activeLedGreenValueLink"
        Source: ledGreenValue
        Target: activeLedGreenValue (Status Numeric)
        */
        BComponent ledGreen = getGreenLedValueRegister();
        if (null != ledGreen) {
            Property srcProp = ledGreen.getProperty(PROP_OUT);
            // Same register-to-active pattern as the red LED, targeting activeLedGreenValue.
            BLink activeLedGreenValueLink = LinkUtils.createLink(ledGreen, srcProp, this, activeLedGreenValue);
            this.add("activeLedGreenValueLink", activeLedGreenValueLink);
        } else {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get LedGreenValueRegister", LOG_PREFIX, getDeviceDisplayName(null)));
        }

        /*
        Link preset to "setPointLedGreenValue"
        Target: setPointLedGreenValue (StatusNumeric)
        Source: ledGreenValuePreset
         */
        BComponent ledGreenPreset = getLedGreenValuePreset();
        if (ledGreenPreset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) ledGreenPreset;
            // Links the green LED preset to setPointLedGreenValue, the slot that
            // updateSetPointLedColors fills.
            TcpLinkUtils.linkToPresets(preset, this, "setPointLedGreenValue");
        } else {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedGreenValuePreset", LOG_PREFIX, getDeviceDisplayName(null)));
        }

        /*
        Create link "activeonSideSwitchLink"
        Source: onSideSwitchStatusRegister
        Target: activeOnSideSwitchStatus (Status Numeric)
         */
        BComponent onSideSwitchStatus = getOnSideSwitchStatusRegister();
        if (null != onSideSwitchStatus) {
            Property srcProp = onSideSwitchStatus.getProperty(PROP_OUT);
            // This link feeds activeOnSideSwitchStatus, whose changes changed() splits into per-Do
            // status booleans.
            BLink onSideSwitchLink = LinkUtils.createLink(onSideSwitchStatus, srcProp, this, activeOnSideSwitchStatus);
            this.add("activeonSideSwitchLink", onSideSwitchLink);
        } else {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get onSideSwitchStatusRegister", LOG_PREFIX, getDeviceDisplayName(null)));
        }

        /*
        Create link "onSideSwitchCfgLink"
        Source: onSideSwitchValueRegister
        Target: activeOnSideSwitchValue (Status Numeric)
         */
        BComponent onSideSwitchValue = getOnSideSwitchValueRegister();
        if (null != onSideSwitchValue) {
            Property srcProp = onSideSwitchValue.getProperty(PROP_OUT);
            // This link feeds activeOnSideSwitchValue, the other input of the on-side switch
            // evaluation in changed().
            BLink onSideSwitchCfgLink = LinkUtils.createLink(onSideSwitchValue, srcProp, this, activeOnSideSwitchValue);
            this.add("onSideSwitchCfgLink", onSideSwitchCfgLink);
        } else {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get onSideSwitchValueRegister", LOG_PREFIX, getDeviceDisplayName(null)));
        }

        /*
        Create link "savePositionStatusLink"
        Target: activeSavePositionStatus (StatusNumeric)
        Source: savePositionStatusRegister
         */
        BComponent savePositionCfgStatus = getSavePositionStatusRegister();
        if (null != savePositionCfgStatus) {
            Property srcProp = savePositionCfgStatus.getProperty(PROP_OUT);
            // The linked status is what isSavePositionStatusModified compares against the packed
            // setpoint.
            BLink savePositionStatusLink = LinkUtils.createLink(savePositionCfgStatus, srcProp, this, activeSavePositionStatus);
            this.add("savePositionStatusLink", savePositionStatusLink);
        } else {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionCfgStatusRegister", LOG_PREFIX, getDeviceDisplayName(null)));
        }

        /*
        Link preset to "setPointSavePositionStatus"
        Target: setPointSavePositionStatus (StatusNumeric)
        Source: savePositionCfgStatusPreset
         */
        BComponent savePositionCfgStatusPreset = getActiveSavePositionCfgStatusPreset();
        if (savePositionCfgStatusPreset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionCfgStatusPreset;
            // The save-position status preset is tied to the setpoint slot that
            // updateSetPointSavePositionStatus fills from the four Do children.
            TcpLinkUtils.linkToPresets(preset, this, "setPointSavePositionStatus");
        } else {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get savePositionCfgStatusPreset", LOG_PREFIX, getDeviceDisplayName(null)));
        }

        /*
        Create link "savePositionValueLink"
        Target: activeSavePositionValue (StatusNumeric)
        Source: savePositionValueRegister
         */
        BComponent savePositionCfgValue = getSavePositionValueRegister();
        if (null != savePositionCfgValue) {
            Property srcProp = savePositionCfgValue.getProperty(PROP_OUT);
            BLink savePositionValueLink = LinkUtils.createLink(savePositionCfgValue, srcProp, this, activeSavePositionValue);
            // The linked value is what isSavePositionValueModified compares against the packed
            // setpoint.
            this.add("savePositionValueLink", savePositionValueLink);
        } else {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionCfgValueRegister", LOG_PREFIX, getDeviceDisplayName(null)));
        }

        /*
        Link preset to "setPointSavePositionValue"
        Target: setPointSavePositionValue (StatusNumeric)
        Source: savePositionCfgValuePreset
         */
        BComponent savePositionCfgValuePreset = getSavePositionCfgValuePreset();
        if (savePositionCfgValuePreset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionCfgValuePreset;
            // Ties the save-position value preset to the setpoint slot filled by
            // updateSetPointSavePositionValue.
            TcpLinkUtils.linkToPresets(preset, this, "setPointSavePositionValue");
        } else {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get savePositionCfgValuePreset", LOG_PREFIX, getDeviceDisplayName(null)));
        }

        /*
        Create link "feedbackLink"
        Target: feedbackValue (StatusNumeric)
        Source: FeedbackRegister
         */
        BComponent feedback = getFeedbackRegister();
        if (null != feedback) {
            Property srcProp = feedback.getProperty(PROP_OUT);
            // feedbackValue is a bitmask; changed() splits each update of it into four per-Do
            // feedback booleans.
            BLink feedbackLink = LinkUtils.createLink(feedback, srcProp, this, feedbackValue);
            this.add("feedbackLink", feedbackLink);
        } else {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get FeedbackRegister", LOG_PREFIX, getDeviceDisplayName(null)));
        }

        /*
        Link preset to "automaticCmd"
        Target: automaticCmd (StatusNumeric)
        Source: automaticCmdPreset
         */
        BComponent automaticCmdPreset = getAutomaticCmdPresets();
        if (automaticCmdPreset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) automaticCmdPreset;
            // automaticCmd holds the packed per-Do automatic commands computed by
            // updateAutomaticCmd; doWriteAutoCmd writes the preset this slot is tied to.
            TcpLinkUtils.linkToPresets(preset, this, "automaticCmd");
        } else {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get automaticCmdPreset", LOG_PREFIX, getDeviceDisplayName(null)));
        }
    }

    /*
    Configuration Management methods
    */

    /**
     * Compares the active values with the setpoints and writes every mismatching value.
     *
     * @return The resulting BConfigurationStatus
     */
    @Override
    public BConfigurationStatus checkConfiguration() {
        // The base status is the starting point; the checks below run in a fixed order and the
        // first matching case decides the result.
        BConfigurationStatus newStatus = super.checkConfiguration();

        /*
        Case Device offline
         */
        if (getDeviceStatus().isDisabled() || getDeviceStatus().isDown()) {
            // A disabled or down device reports offline before the running check, so no write is
            // attempted on an unreachable device.
            return BConfigurationStatus.offline;

            /*
             * Case Station not running
             */
        } else if (!isRunning()) {
            LOG.finest(() -> MessageFormat.format("{0}.checkConfiguration({1}) station is not running", LOG_PREFIX, getDeviceName()));

            // A device that is up but a component that is not running also reports offline, and
            // nothing is compared.
            return BConfigurationStatus.offline;

            /*
             * Case Config not valid
             */
        } else if (!isConfigurationValid()) {
            LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) either ModuleType[{2} != {3}] or Baudrate[{4} != {5}] is modified",
                    LOG_PREFIX,
                    getDevice().getName(),
                    getActiveModuleType(),
                    getSetPointModuleType(),
                    getActiveBaudrate(),
                    getSetPointBaudrate()));

            // With a module type or baudrate mismatch the base status is returned unchanged and
            // none of the four values below is compared or written.
            return newStatus;

            /*
            Case Config valid and online
             */
        } else {
            /*
            Red Led
             */
            if (isRedLedValueModified()) {
                LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: Red Led is {2} instead of {3}",
                        LOG_PREFIX,
                        getDeviceDisplayName(null),
                        getActiveLedRedValue(),
                        getSetPointLedRedValue()));

                // Each mismatch does three things: marks the configuration modified, folds the
                // mismatch into newStatus, and writes the preset so the device can catch up.
                setConfigModifiedStatus();
                // newStatus is carried through all four checks, so one mismatch is enough for the
                // returned status to be modified.
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeRedLedValue();
            } else {
                LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) Red Led is up to date", LOG_PREFIX, getDeviceDisplayName(null)));
            }

            /*
            Green Led
             */
            if (isGreenLedValueModified()) {
                LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch:  Green Led is {2} instead of {3}",
                        LOG_PREFIX,
                        getDeviceDisplayName(null),
                        getActiveLedGreenValue(),
                        getSetPointLedGreenValue()));

                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                // Written independently of the red LED result; both LEDs can be rewritten in one
                // pass.
                writeGreenLedValue();
            } else {
                LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) Green Led is up to date", LOG_PREFIX, getDeviceDisplayName(null)));
            }

            /*
            Save Position Status
             */
            if (isSavePositionStatusModified()) {
                LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: savePositionStatus is {2} instead of {3}",
                        LOG_PREFIX,
                        getDeviceDisplayName(null),
                        getActiveSavePositionStatus(),
                        getSetPointSavePositionStatus()));

                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                // The save-position status preset is written only when its active value differs
                // from the packed setpoint.
                writeSavePositionStatus();
            } else {
                LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) Save Position Status is up to date", LOG_PREFIX, getDeviceDisplayName(null)));
            }

            /*
            Save Position Value
             */
            if (isSavePositionValueModified()) {
                LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: savePositionValue() is {2} instead of {3}",
                        LOG_PREFIX,
                        getDeviceDisplayName(null),
                        getActiveSavePositionValue(),
                        getSetPointSavePositionValue()));

                // Same three steps as the other branches, with the write issued first.
                writeSavePositionValue();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                setConfigModifiedStatus();

            } else {
                LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) Save Position Value is up to date", LOG_PREFIX, getDeviceDisplayName(null)));
            }

            // Returns the base status when all four values match, or the status marked modified
            // when any of them differed.
            return newStatus;
        }
    }

    /*
    Writes
     */
    public void writeRedLedValue() {
        // Silently does nothing when the preset is missing or not a preset-registers component; no
        // warning is logged here, unlike in createLinksToRegister.
        BComponent reg = getLedRedValuePreset();
        if (reg instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters activeLedRed = (BModbusClientPresetRegisters) reg;
            TcpBasicConfiguration.checkPresetWriteStatus(activeLedRed, this);
            // Writes directly through doWrite, while doWriteAutoCmd uses write on its preset.
            activeLedRed.doWrite();
        }

    }

    public void writeGreenLedValue() {
        BComponent reg = getLedGreenValuePreset();
        if (reg instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters activeLedGreen = (BModbusClientPresetRegisters) reg;
            TcpBasicConfiguration.checkPresetWriteStatus(activeLedGreen, this);
            // Same check-then-doWrite sequence as the red LED, on the green LED preset.
            activeLedGreen.doWrite();
        }
    }

    /**
     * Writes the save position status preset.
     */
    private void writeSavePositionStatus() {
        BComponent reg = getActiveSavePositionCfgStatusPreset();
        if (reg instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters savePositionStatus = (BModbusClientPresetRegisters) reg;
            TcpBasicConfiguration.checkPresetWriteStatus(savePositionStatus, this);
            // Called from both doWriteConfiguration and checkConfiguration; a missing preset skips
            // the write without notice.
            savePositionStatus.doWrite();
        }
    }

    private void writeSavePositionValue() {
        BComponent reg = getSavePositionCfgValuePreset();
        if (reg instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters savePositionValue = (BModbusClientPresetRegisters) reg;
            TcpBasicConfiguration.checkPresetWriteStatus(savePositionValue, this);
            // Same pattern for the save-position value preset.
            savePositionValue.doWrite();
        }
    }

    /**
     * Checks if the active red LED value differs from its setpoint
     *
     * @return true if the values differ
     */
    public boolean isRedLedValueModified() {
        BStatusNumeric active = getActiveLedRedValue();
        BStatusNumeric setPoint = getSetPointLedRedValue();

        // Only the numeric values are compared, not their status flags; the comparison is exact,
        // so 5.0 and 5 are equal, while a NaN on either side always counts as modified.
        return active.getValue() != setPoint.getValue();
    }

    public boolean isGreenLedValueModified() {
        BStatusNumeric active = getActiveLedGreenValue();
        BStatusNumeric setPoint = getSetPointLedGreenValue();

        // Exact comparison of the green LED bitmask values; a status-only difference does not
        // count.
        return active.getValue() != setPoint.getValue();
    }

    public boolean isSavePositionStatusModified() {
        BStatusNumeric active = getActiveSavePositionStatus();
        BStatusNumeric setPoint = getSetPointSavePositionStatus();

        // Compares the active save-position status with the bitmask packed from the Do children.
        return active.getValue() != setPoint.getValue();
    }

    public boolean isSavePositionValueModified() {
        BStatusNumeric active = getActiveSavePositionValue();
        BStatusNumeric setPoint = getSetPointSavePositionValue();

        // Compares the active save-position value with the bitmask packed from the Do children.
        return active.getValue() != setPoint.getValue();
    }

    /*
    Get Registers
     */
    public BComponent getRedLedValueRegister() {
        // Registers are looked up by fixed name, so these strings must match the register names on
        // the device; callers treat a null result as not found.
        return getRegisterByName("ledRedValue");
    }

    public BComponent getGreenLedValueRegister() {
        return getRegisterByName("ledGreenValue");
    }

    public BComponent getSavePositionStatusRegister() {
        return getRegisterByName("savePositionStatus");
    }

    public BComponent getSavePositionValueRegister() {
        return getRegisterByName("savePositionValue");
    }

    public BComponent getOnSideSwitchValueRegister() {
        return getRegisterByName("onSideSwitchValue");
    }

    public BComponent getOnSideSwitchStatusRegister() {
        return getRegisterByName("onSideSwitchStatus");
    }

    /*
    Get Presets
     */
    @Override
    public BComponent getAutobaudingPreset() {
        // The preset overrides return the lookup untyped; the write methods above cast the result
        // to BModbusClientPresetRegisters.
        return getRegisterByName("autobaudingPreset");
    }

    @Override
    public BComponent getBaudratePreset() {
        return getRegisterByName("baudratePreset");
    }

    @Override
    public BComponent getTimeoutPreset() {
        // The register is named timeoutSecPreset, although the method is named after the timeout
        // in general.
        return getRegisterByName("timeoutSecPreset");
    }

    @Override
    public BComponent getStatusLedPreset() {
        return getRegisterByName("statusLedPreset");
    }

    @Override
    public BComponent getModuleCmdPreset() {
        return getRegisterByName("moduleCmdPreset");
    }

    /**
     * Presets used only inside this class are private; their callers check the type with
     * instanceof before writing.
     */
    private BComponent getLedRedValuePreset() {
        return getRegisterByName("ledRedValuePreset");
    }

    private BComponent getLedGreenValuePreset() {
        return getRegisterByName("ledGreenValuePreset");
    }

    private BComponent getActiveSavePositionCfgStatusPreset() {
        return getRegisterByName("savePositionStatusPreset");
    }

    private BComponent getSavePositionCfgValuePreset() {
        return getRegisterByName("savePositionValuePreset");
    }

    private BComponent getFeedbackRegister() {
        // Feedback is a plain register, not a preset; it is only read through the feedbackLink.
        return getRegisterByName("feedback");
    }

    private BComponent getAutomaticCmdPresets() {
        // The lookup name is singular even though the method name is plural.
        return getRegisterByName("automaticCmdPreset");
    }

    /*
    Update Setpoint States
     */


    public void updateSetPointLedColors() {
        // Both masks are computed before either setpoint is set, and each new BStatusNumeric is
        // built without a status argument.
        int green = calcGreenLedValue();
        int red = calcRedLedValue();

        setSetPointLedGreenValue(new BStatusNumeric(green));
        setSetPointLedRedValue(new BStatusNumeric(red));
    }

    /*
    Update the Value out Links
     */
    public void updateActiveOnSideSwitchValue() {
        // Splits the on-side switch value into four booleans, one per Do child, carrying the
        // source status onto each.
        double onSideSwitchValuePosition = getActiveOnSideSwitchValue().getValue();
        BStatus status = getActiveOnSideSwitchValue().getStatus();
        // The double is truncated to int before the bit positions 0 to 3 are read.
        int bits = (int) onSideSwitchValuePosition;

        LOG.finer(() -> MessageFormat.format("{0}.updateActiveOnSideSwitchValue({1}) current Value from {2} | {3}",
                LOG_PREFIX,
                getDeviceName(),
                Integer.toString(bits, 2),
                bits));

        // Bit 0 goes to Do01 up to bit 3 for Do04, and each result of getOnSideSwitchAutoValue is
        // negated before it is stored.
        getDo01().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(bits, 0), status));
        getDo02().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(bits, 1), status));
        getDo03().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(bits, 2), status));
        getDo04().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(bits, 3), status));
    }

    public void updateActiveOnSideSwitchStatus() {
        double onSideSwitchStatusPosition = getActiveOnSideSwitchStatus().getValue();
        // The status of the active value is copied to all four booleans, so a faulty register
        // shows as faulty on every Do.
        BStatus status = getActiveOnSideSwitchStatus().getStatus();
        int bits = (int) onSideSwitchStatusPosition;

        LOG.finer(() -> MessageFormat.format("{0}.updateActiveOnSideSwitchStatus({1}) current Value from {2} | {3}",
                LOG_PREFIX,
                getDeviceName(),
                Integer.toString(bits, 2),
                bits));

        // Unlike the value split, the status helper's result is stored without negation.
        getDo01().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(bits, 0), status));
        getDo02().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(bits, 1), status));
        getDo03().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(bits, 2), status));
        getDo04().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(bits, 3), status));
    }

    public void updateFeedbackValue() {
        // Example: a feedback value of 6.0 gives bits 0b0110, so Do01 false, Do02 true, Do03 true,
        // Do04 false; bits above 3 are ignored, so 22 gives the same result.
        double feedbackValuePosition = getFeedbackValue().getValue();
        BStatus status = getFeedbackValue().getStatus();
        // Truncation means 6.9 is read as 6.
        int bits = (int) feedbackValuePosition;

        LOG.finer(() -> MessageFormat.format("{0}.updateFeedbackValue({1}) current Value from {2} | {3}",
                LOG_PREFIX,
                getDeviceName(),
                Integer.toString(bits, 2),
                bits));

        // getBitFromInt is applied to bit positions 0 to 3 in turn, one for each Do child.
        getDo01().setFeedbackValue(new BStatusBoolean(getBitFromInt(bits, 0), status));
        getDo02().setFeedbackValue(new BStatusBoolean(getBitFromInt(bits, 1), status));
        getDo03().setFeedbackValue(new BStatusBoolean(getBitFromInt(bits, 2), status));
        getDo04().setFeedbackValue(new BStatusBoolean(getBitFromInt(bits, 3), status));
    }

    private boolean getBitFromInt(int inInt, int bitPosition) {
        // Shifts the wanted bit to position 0 and masks it; for 6 and position 2, 6 >> 2 is 1 and
        // 1 & 1 is 1, so the result is true.
        int bit = (inInt >> bitPosition) & 0x1;
        return bit == 1;
    }



    /*
    Update SetPoint of the 4 DOs
     */
    public void updateSetPointSavePositionStatus() {
        // Packs the four Do save-position statuses into one bitmask setpoint.
        setSetPointSavePositionStatus(new BStatusNumeric(calcSavePositionStatus()));
    }

    public void updateSetPointSavePositionValue() {
        // Packs the four Do save-position values into one bitmask setpoint.
        setSetPointSavePositionValue(new BStatusNumeric(calcSavePositionValue()));
    }

    /**
     * Calculates the green LED bit mask from the LED colors of the four DOs.
     *
     * @return the green LED bit mask
     */
    public int calcGreenLedValue() {
        int result = 0;
        // Eight entries: the even indexes hold the constant 1 and the odd indexes hold the LED
        // color ordinals of Do01 to Do04, so the even bits are the same on every call and only
        // bits 1, 3, 5 and 7 follow the children.
        int[] bits = {1, getDo01().getLedColor().getOrdinal(), 1, getDo02().getLedColor().getOrdinal(),
                1, getDo03().getLedColor().getOrdinal(), 1, getDo04().getLedColor().getOrdinal()
        };

        for (int i = 0; i < bits.length; ++i) {
            // YELLOW sets the bit in both the green and the red mask; with Do01 GREEN, Do02 RED
            // and Do03 YELLOW, the odd bits here are 2 and 32, while calcRedLedValue gets 8 and
            // 32.
            result |= (bits[i] == BOasLedColor.GREEN || bits[i] == BOasLedColor.YELLOW) ? 1 << i : 0;
        }

        return result;
    }

    public int calcRedLedValue() {
        int result = 0;
        // Same eight-entry layout as the green mask, so the two masks stay bit-aligned per Do
        // child.
        int[] bits = {1, getDo01().getLedColor().getOrdinal(), 1, getDo02().getLedColor().getOrdinal(),
                1, getDo03().getLedColor().getOrdinal(), 1, getDo04().getLedColor().getOrdinal()
        };

        for (int i = 0; i < bits.length; ++i) {
            // A color whose ordinal matches none of RED, YELLOW or GREEN sets no bit in either
            // mask.
            result |= (bits[i] == BOasLedColor.RED || bits[i] == BOasLedColor.YELLOW) ? 1 << i : 0;
        }

        return result;
    }

    public int calcSavePositionStatus() {
        int result = 0;
        // Bit i comes from Do child i+1; for example, Do01 and Do03 true with the others false
        // gives 1 + 4 = 5.
        boolean[] bits = {getDo01().getSavePositionStatus().getValue(), getDo02().getSavePositionStatus().getValue(),
                getDo03().getSavePositionStatus().getValue(), getDo04().getSavePositionStatus().getValue()
        };

        for (int i = 0; i < bits.length; ++i) {
            // Only bits 0 to 3 can be set, so the result ranges from 0 to 15.
            result |= bits[i] ? 1 << i : 0;
        }

        return result;
    }

    public int calcSavePositionValue() {
        int result = 0;
        // Same packing as the save-position status, applied to the save-position values.
        boolean[] bits = {getDo01().getSavePositionValue().getValue(), getDo02().getSavePositionValue().getValue(),
                getDo03().getSavePositionValue().getValue(), getDo04().getSavePositionValue().getValue()
        };

        for (int i = 0; i < bits.length; ++i) {
            result |= bits[i] ? 1 << i : 0;
        }

        return result;
    }

    private int calcAutomaticCmd() {
        int result = 0;
        // Same four-bit packing for the automatic commands; the result goes into automaticCmd
        // through updateAutomaticCmd.
        boolean[] bits = {getDo01().getAutomaticCmd().getValue(), getDo02().getAutomaticCmd().getValue(),
                getDo03().getAutomaticCmd().getValue(), getDo04().getAutomaticCmd().getValue()
        };

        for (int i = 0; i < bits.length; ++i) {
            result |= bits[i] ? 1 << i : 0;
        }

        return result;
    }

    //**************************************
    // Utilities
    //**************************************
    public BModbusTcpDevice getDevice() {
        // Returns null under a device folder; every device helper below passes that null on to
        // TcpBasicConfiguration.
        BComplex parent = getParent();
        if (parent instanceof BModbusTcpDevice) {
            return (BModbusTcpDevice) parent;
        } else {
            return null;
        }
    }

    /**
     * Get the status of the device.
     */
    protected BStatus getDeviceStatus() {
        // checkConfiguration and doWriteAutoCmd call isDisabled on the result directly.
        return TcpBasicConfiguration.getDeviceStatus(getDevice());
    }

    /**
     * Is the Device Enabled?
     */
    protected boolean isDeviceEnabled() {
        // Delegates to the helper with the possibly null device.
        return TcpBasicConfiguration.isDeviceEnabled(getDevice());
    }

    /**
     * Is the Device Ok?
     */
    protected boolean isDeviceOk() {
        // Delegates to the helper with the possibly null device.
        return TcpBasicConfiguration.isDeviceOk(getDevice());
    }

    @Override
    public String getDeviceName() {
        // Used in most log messages to identify the device.
        return TcpBasicConfiguration.getDeviceName(getDevice());
    }

    @Override
    public String getDeviceDisplayName(Context ctx) {
        // The context is passed through unchanged; this class itself always calls it with null.
        return TcpBasicConfiguration.getDeviceDisplayName(getDevice(), ctx);
    }

    /**
     * Return the configuration registers of the device.
     */
    protected BComponent[] getRegister() {
        // Delegates to the helper with the possibly null device.
        return TcpBasicConfiguration.getRegister(getDevice());
    }


    /**
     * Writes the automatic command preset. Only if the station is started, the device is not disabled and the configuration is valid.
     */
    public void doWriteAutoCmd() {
        // The guards run in order: device disabled or station not started returns without logging,
        // and an invalid configuration returns with a warning.
        if (getDeviceStatus().isDisabled() || !Sys.isStationStarted()) {
            return;
        }

        if (!isConfigurationValid()) {
            LOG.warning(() -> MessageFormat.format("{0}.doWriteAutoCmd(): Config was not valid. No write was executed", LOG_PREFIX));
            return;
        }

        BComponent autoCmd = getAutomaticCmdPresets();

        // The preset must be a preset-registers component; otherwise a warning is logged and the
        // max-send ticket is not restarted.
        if(autoCmd instanceof BModbusClientPresetRegisters){
            BModbusClientPresetRegisters autoCmdPresets = (BModbusClientPresetRegisters)autoCmd;
            TcpBasicConfiguration.checkPresetWriteStatus(autoCmdPresets, this);
            LOG.finer(() -> MessageFormat.format("{0}.doWriteAutoCmd({1}) write AutoCmd Presets", LOG_PREFIX, getDeviceName()));
            // Uses write rather than the doWrite call used by the LED and save-position writers.
            autoCmdPresets.write();

            // Each automatic-command write restarts the max-send ticket, which changed() also
            // restarts for a new maxWriteTime and descendantsStarted restarts at startup.
            restartMaxSendTicket();
        }else {
            LOG.warning(() -> MessageFormat.format("{0}.doWriteAutoCmd(): Object was not of type BModbusClientPresetRegisters", LOG_PREFIX));
        }
    }

    public void updateAutomaticCmd() {
        setAutomaticCmd(new BStatusNumeric(calcAutomaticCmd()));
    }

    public void autoCmdChanged() {
        // Testing and setting the lock happen inside one synchronized block on autoCmdMutex, so
        // two concurrent calls cannot both find the lock clear.
        synchronized (autoCmdMutex) {
            if (!isAutoCmdWriteLocked()) {
                LOG.finer(() -> MessageFormat.format("{0}.autoCmdChanged({1}) write is unlocked", LOG_PREFIX, getDeviceName()));
                // The lock is set before the write, and this method never clears it.
                lockAutoCmdWrite();
                doWriteAutoCmd();
            } else {
                // A change arriving while the lock is set is only logged; this method does not
                // queue it for later.
                LOG.finer(() -> MessageFormat.format("{0}.autoCmdChanged({1}) write is locked!!", LOG_PREFIX, getDeviceName()));
            }
        }
    }
}
