/*
 * Connects a Niagara component holding the analog-output configuration of a Modbus TCP device to
 * the registers and preset registers under its parent device, and keeps eight ao points (ao01 to
 * ao08) in step with them. createLinksToRegister wires register outputs into this component's
 * active slots and into the points' feedback and save-position inputs, and joins the points'
 * output slots with preset registers. When an active on-side-switch or save-position word changes,
 * changed() spreads it bit by bit onto the eight points. The reverse path packs the points'
 * setpoint bits into one mask, which checkConfiguration compares with the active word before
 * writing any difference back through the presets. Writes run only while the station is running,
 * and getDevice() returns null under any parent other than a BModbusTcpDevice, which some paths
 * check before use.
 */
package com.branonor.modbusutilities.tcp.configuration;

import com.branonor.modbusutilities.configuration.BAbstractAoConfiguration;
import com.branonor.modbusutilities.configuration.BConfigurationStatus;
import com.branonor.modbusutilities.configuration.point.BAoPoint;
import com.branonor.modbusutilities.enums.BOasAutobauding;
import com.branonor.modbusutilities.enums.BOasBaudrate;
import com.branonor.modbusutilities.enums.BOasModuleCmd;
import com.branonor.modbusutilities.tcp.utils.TcpLinkUtils;
import com.branonor.modbusutilities.utils.LinkUtils;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegister;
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
 * TcpAoConfiguration class.
 * Includes Modbus registers for writing SetPoint to the device as
 * well as onSideSwitchStatus, onSideSwitchValue, savePositionStatus, savePositionPreset.
 */

@NiagaraType
public class BTcpAoConfiguration
        extends BAbstractAoConfiguration
        implements TcpConfiguration {

    /**
     * Niagara type lookup: returns the single TYPE registered below, so the framework identifies
     * every instance of this class by it.
     */
    public Type getType() {
        return TYPE;
    }

    /**
     * Registered once when the class loads through Sys.loadType; getType() above hands out this
     * same instance.
     */
    public static final Type TYPE = Sys.loadType(BTcpAoConfiguration.class);


    /**
     * Shared logger. Every call in this class passes a Supplier, so MessageFormat builds the
     * message only when the level in question is enabled.
     */
    private static final Logger LOG = Logger.getLogger("oasModbusUtilities");
    /**
     * Simple class name, put in front of each message this class logs so the source is visible in
     * a shared log.
     */
    private static final String LOG_PREFIX = BTcpAoConfiguration.class.getSimpleName();

    /* Property names */
    private static final String PROP_OUT = "out";
    /**
     * Slot names looked up on the ao points: the feedback and save-position value registers feed
     * these two input slots, one link per point.
     */
    private static final String PROP_IN_FEEDBACK = "inFeedback";
    private static final String PROP_IN_SAVE_POSITION = "inSavePosition";
    /**
     * Output slots on the ao points that are joined with preset registers: automatic-command
     * presets with the first, save-position value presets with the second.
     */
    private static final String PROP_OUT_AUTOMATIC_CMD = "outAutomaticCmd";
    private static final String PROP_OUT_SAVE_POSITION = "outSavePosition";


    //region BComplex functionality

    /**
     * Returns true if the given component is a legal parent.
     */
    public boolean isParentLegal(BComponent parent) {
        // Only a Modbus TCP device or device folder may hold this component. getDevice() finds a
        // device only in the first case, so under a folder the device-based methods get null.
        return parent instanceof BModbusTcpDeviceFolder || parent instanceof BModbusTcpDevice;
    }

    /*
     * ---------------------------------------------------------------
     * BComplex lifecycle
     * ---------------------------------------------------------------
     */

    /**
     * Initializes the automatic command offset of this device once the station is at steady state.
     */
    @Override
    public void atSteadyState() throws Exception {
        // The base class's steady-state work runs before the device lookup and the
        // automatic-command offset below.
        super.atSteadyState();

        final BModbusTcpDevice device = getDevice();
        if (device == null) return;
        final int deviceAddress = device.getDeviceAddress();
        // The offset is the device address minus one, so address 1 gives 0 and address 5 gives 4;
        // the factor of 1 leaves the value unchanged. Under a device folder there is no device and
        // no automatic command is initialized.
        initializeAutomaticCommand ((deviceAddress-1) * 1 );
    }
    /**
     * Once the child slots have started, rebuilds the setpoint save-position mask from the eight
     * points and then restarts the max-send ticket, so the mask is set before the ticket runs
     * again.
     */
    @Override
    public void descendantsStarted() throws Exception {
        super.descendantsStarted();

        // Reads each child point's setpoint save-position flag, which this callback runs after,
        // and seeds setPointSavePositionStatus for the first comparison in checkConfiguration.
        updateSetPointSavePositionStatus();
        restartMaxSendTicket();
    }


    //endregion


    /*
     * ---------------------------------------------------------------
     * write configuration to device
     * ---------------------------------------------------------------
     */

    /**
     * Write all static configuration data from setPoint to device.
     */
    @Override
    public void doWriteConfiguration() {
        // The base-class write runs before the running and module-type checks below, so those
        // checks do not stop it.
        super.doWriteConfiguration();

        if (!isRunning())
            return;

        // With an invalid module type none of the TCP-specific writes happen. The order is
        // on-side-switch status, on-side-switch value, save-position status, then all eight
        // save-position values; each helper skips a missing preset or one of another type without
        // a warning.
        if(isModuleTypeValid()) {
            writeOnSideSwitchStatus();
            writeOnSideSwitchValue();

            writeSavePositionStatus();
            writeSavePositionValue();
        }
    }
    /**
     * Send Command to device.
     *
     * @param cmd moduleCmd to send
     */
    public void doWriteModuleCmd(final BOasModuleCmd cmd) {
        // Logs at FINE, has the shared helper check the preset's write status for this
        // configuration, then hands cmd to the helper with the module-command register and preset.
        LOG.fine(() -> MessageFormat.format(LOG_PREFIX + ".doWriteModuleCmd(): update to {0}", cmd));

        // The cast throws ClassCastException if the moduleCmdPreset slot holds some other
        // component type; a null result passes the cast unchanged and goes on to the helper.
        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getModuleCmdPreset(), this);
        TcpBasicConfiguration.doWriteModuleCmd(getModuleCmdRegister(), getModuleCmdPreset(), cmd);
    }
    //region Set Communication Parameters
    /**
     * Send Autobauding command to device.
     *
     * @param newSetpt the value for setting
     */
    protected void writeAutobauding(final BOasAutobauding newSetpt) {
        // Same pattern as doWriteModuleCmd for the autobauding preset: write-status check first,
        // then the helper sends newSetpt.
        LOG.fine(() -> MessageFormat.format(LOG_PREFIX + ".writeAutobauding(): update to {0}", newSetpt));

        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getAutobaudingPreset(), this);
        TcpBasicConfiguration.writeAutobauding(getAutobaudingPreset(), newSetpt);
    }

    /**
     * Send Baud Rate configuration command to device via modbus.
     */
    protected void writeBaudrate(BOasBaudrate newSetpt) {
        // Same check-then-write sequence for the baud rate preset; the cast carries the same
        // ClassCastException risk when the slot holds another type.
        LOG.fine(() -> MessageFormat.format(LOG_PREFIX + ".writeBaudrate(): update to {0}", newSetpt));

        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getBaudratePreset(), this);

        TcpBasicConfiguration.writeBaudrate(getBaudratePreset(), newSetpt);
    }

    /**
     * Send timeout configuration command (in seconds) to device via modbus.
     */
    protected void writeTimeout(BDouble newSetpt) {
        // getDouble() runs inside the supplier, so it is called only when FINE logging is enabled.
        LOG.fine(() -> MessageFormat.format(LOG_PREFIX + ".writeTimeout(): update to {0}", newSetpt.getDouble()));

        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getTimeoutPreset(), this);
        // The helper receives the timeout preset alone; newSetpt reaches only the log line above.
        TcpBasicConfiguration.writeTimeout(getTimeoutPreset());
    }

    /**
     * Send StatusLED configuration command to device via modbus.
     * Use value from BTcpAoConfiguration property.
     */
    protected void writeLedStatus() {
        // Write-status check on the status LED preset, then the helper gets the register, the
        // preset and the two inherited statusLed fields together.
        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getStatusLedPreset(), this);

        TcpBasicConfiguration.writeLedStatus(getStatusLedRegister(), getStatusLedPreset(), statusLedOneValue, statusLedTwoValue);
    }
    //endregion

    //region from Abstract for Configuration

    /**
     * Compares the active save position configuration of the ao points with their setpoints
     * and writes mismatching values to the device.
     *
     * @return the resulting configuration status
     */
    @Override
    public BConfigurationStatus checkConfiguration() {
        // Starts from the base class's status and only ever adds the modified flag to it; the two
        // offline returns below discard that base result.
        BConfigurationStatus newStatus = super.checkConfiguration();

        // A disabled or down device reports offline before any comparison, so none of the writes
        // further down run against it.
        if (getDeviceStatus().isDisabled() || getDeviceStatus().isDown()) {
            return BConfigurationStatus.offline;
        }
        else if (!isRunning()) {
            // The same offline result while the station is not running; logged at FINEST only,
            // since this can occur on every check during shutdown.
            LOG.finest(() -> MessageFormat.format(LOG_PREFIX + ".checkConfiguration({0}) station is not running", getDeviceName()));
            return BConfigurationStatus.offline;
        }  // do not process if station get stopped

        // isConfigurationValid gates every save-position comparison; when it fails, the base
        // status goes back unchanged after a FINE log of the active and setpoint module type and
        // baud rate.
        if (isConfigurationValid()) {

            // A mismatch between any point's active and setpoint flag rebuilds the whole mask from
            // all eight points, so the mask is current before the device-level comparison after
            // the eight checks.
            if(isSavePositionStatusModifiedOf(getAo01())) {
                updateSetPointSavePositionStatus();

            }
            if(isSavePositionStatusModifiedOf(getAo02())) {
                updateSetPointSavePositionStatus();

            }
            if(isSavePositionStatusModifiedOf(getAo03())) {
                updateSetPointSavePositionStatus();

            }
            if(isSavePositionStatusModifiedOf(getAo04())) {
                updateSetPointSavePositionStatus();

            }
            if(isSavePositionStatusModifiedOf(getAo05())) {
                updateSetPointSavePositionStatus();

            }
            if(isSavePositionStatusModifiedOf(getAo06())) {
                updateSetPointSavePositionStatus();

            }
            if(isSavePositionStatusModifiedOf(getAo07())) {
                updateSetPointSavePositionStatus();

            }
            if(isSavePositionStatusModifiedOf(getAo08())) {
                updateSetPointSavePositionStatus();

            }

            // Device-level check: the active word from the device against the rebuilt setpoint
            // mask. Example: ao01 and ao03 set give a setpoint of 5; an active word of 1 differs,
            // so the status is marked modified and the mask is written through the save-position
            // status preset.
            if (isSavePositionStatusModified()) {

                LOG.fine(() -> MessageFormat.format(LOG_PREFIX +
                                ".checkConfiguration({0}) configuration mismatch: savePositionStatus is {1} instead of {2} ",
                        getDeviceName(), getActiveSavePositionStatus(), getSetPointSavePositionStatus()));

                // Both this component's own modified flag and the returned status are set, and the
                // write goes out in the same pass instead of on a later check.
                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSavePositionStatus();
            }
            else {
                LOG.fine(() -> MessageFormat.format(LOG_PREFIX + ".checkConfiguration({0}) SavePositionStatus  is up to date",
                        getDeviceName()));
            }

            // Each point's save-position value is compared on its own by exact inequality, with no
            // tolerance, so any difference writes that point's preset alone. Eight such blocks
            // follow, ao01 to ao08, each independent of the others.
            if(isSavePositionValueModifiedOf( getAo01())) {

                LOG.fine(() -> MessageFormat.format(LOG_PREFIX +
                                ".checkConfiguration({0}) configuration mismatch: SavePositionValue 01 is {1} instead of {2} ",
                        getDeviceName(), getAo01().getActiveSavePositionValue(), getAo01().getSetPointSavePositionValue()));

                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                // Writes only preset 01; the other seven presets are handled by their own blocks
                // below.
                writeSavePositionValueOf(getSavePositionValue01Preset());

            }else{
                LOG.fine(() -> MessageFormat.format(LOG_PREFIX + ".checkConfiguration({0}) SavePositionValue 01  is up to date",
                        getDeviceName()));
            }

            if(isSavePositionValueModifiedOf( getAo02())) {

                LOG.fine(() -> MessageFormat.format(LOG_PREFIX +
                                ".checkConfiguration({0}) configuration mismatch: SavePositionValue 02 is {1} instead of {2} ",
                        getDeviceName(), getAo02().getActiveSavePositionValue(), getAo02().getSetPointSavePositionValue()));

                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSavePositionValueOf(getSavePositionValue02Preset());

            }else{
                LOG.fine(() -> MessageFormat.format(LOG_PREFIX + ".checkConfiguration({0}) SavePositionValue 02  is up to date",
                        getDeviceName()));
            }

            // Same per-point comparison for ao03; a mismatch here also marks the status modified
            // even if ao01 and ao02 matched.
            if(isSavePositionValueModifiedOf( getAo03())) {

                LOG.fine(() -> MessageFormat.format(LOG_PREFIX +
                                ".checkConfiguration({0}) configuration mismatch: SavePositionValue 03 is {1} instead of {2} ",
                        getDeviceName(), getAo03().getActiveSavePositionValue(), getAo03().getSetPointSavePositionValue()));

                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSavePositionValueOf(getSavePositionValue03Preset());

            }else{
                LOG.fine(() -> MessageFormat.format(LOG_PREFIX + ".checkConfiguration({0}) SavePositionValue 03  is up to date",
                        getDeviceName()));
            }
            if(isSavePositionValueModifiedOf( getAo04())) {

                LOG.fine(() -> MessageFormat.format(LOG_PREFIX +
                                ".checkConfiguration({0}) configuration mismatch: SavePositionValue 04 is {1} instead of {2} ",
                        getDeviceName(), getAo04().getActiveSavePositionValue(), getAo04().getSetPointSavePositionValue()));

                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSavePositionValueOf(getSavePositionValue04Preset());

            }else{
                LOG.fine(() -> MessageFormat.format(LOG_PREFIX + ".checkConfiguration({0}) SavePositionValue 04  is up to date",
                        getDeviceName()));
            }
            if(isSavePositionValueModifiedOf( getAo05())) {

                LOG.fine(() -> MessageFormat.format(LOG_PREFIX +
                                ".checkConfiguration({0}) configuration mismatch: SavePositionValue 05 is {1} instead of {2} ",
                        getDeviceName(), getAo05().getActiveSavePositionValue(), getAo05().getSetPointSavePositionValue()));

                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSavePositionValueOf(getSavePositionValue05Preset());

            }else{
                LOG.fine(() -> MessageFormat.format(LOG_PREFIX + ".checkConfiguration({0}) SavePositionValue 05  is up to date",
                        getDeviceName()));
            }

            if(isSavePositionValueModifiedOf( getAo06())) {

                LOG.fine(() -> MessageFormat.format(LOG_PREFIX +
                                ".checkConfiguration({0}) configuration mismatch: SavePositionValue 06 is {1} instead of {2} ",
                        getDeviceName(), getAo06().getActiveSavePositionValue(), getAo06().getSetPointSavePositionValue()));

                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSavePositionValueOf(getSavePositionValue06Preset());

            }else{
                LOG.fine(() -> MessageFormat.format(LOG_PREFIX + ".checkConfiguration({0}) SavePositionValue 06  is up to date",
                        getDeviceName()));
            }

            if(isSavePositionValueModifiedOf( getAo07())) {

                LOG.fine(() -> MessageFormat.format(LOG_PREFIX +
                                ".checkConfiguration({0}) configuration mismatch: SavePositionValue 07 is {1} instead of {2} ",
                        getDeviceName(), getAo07().getActiveSavePositionValue(), getAo07().getSetPointSavePositionValue()));

                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSavePositionValueOf(getSavePositionValue07Preset());

            }else{
                LOG.fine(() -> MessageFormat.format(LOG_PREFIX + ".checkConfiguration({0}) SavePositionValue 07  is up to date",
                        getDeviceName()));
                }
            // Last of the eight value checks; after it newStatus carries the modified flag if any
            // of the nine comparisons, the status word plus the eight values, differed.
            if(isSavePositionValueModifiedOf( getAo08())) {

                LOG.fine(() -> MessageFormat.format(LOG_PREFIX +
                                ".checkConfiguration({0}) configuration mismatch: SavePositionValue 08 is {1} instead of {2} ",
                        getDeviceName(), getAo08().getActiveSavePositionValue(), getAo08().getSetPointSavePositionValue()));

                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSavePositionValueOf(getSavePositionValue08Preset());

            }else{
                LOG.fine(() -> MessageFormat.format(LOG_PREFIX + ".checkConfiguration({0}) SavePositionValue 08  is up to date",
                        getDeviceName()));
            }

        }
        else { // Config is invalid
            // Logs with the device's own name from getDevice(), not through getDeviceName() as the
            // other messages do.
            LOG.fine(() -> MessageFormat.format(LOG_PREFIX +
                            ".checkConfiguration({0}) either ModuleType[{1} != {2}] or Baudrate[{3} != {4}] is modified",
                    getDevice().getName(), getActiveModuleType(), getSetPointModuleType(),
                    getActiveBaudrate(), getSetPointBaudrate()));
            return newStatus;
        }

        // Reached only on the valid path; the result is either the base status unchanged or the
        // base status marked modified.
        return newStatus;
    }
    /**
     * Runs the shared link setup first, then this component's own links. For each register slot
     * found, a link goes from its out property to a slot here or on an ao point; each preset is
     * joined with a setpoint or output slot through TcpLinkUtils. A missing or wrongly typed
     * register or preset only logs a warning, and the later blocks still run.
     */
    @Override
    public void createLinksToRegister() {
        // The helper sets up the links common to TCP configurations before the ao-specific ones
        // below.
        TcpBasicConfiguration.createLinksToRegister(getDevice(), this);

        LOG.fine(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) {1}.{2}:create Links to Config Component",
                getDeviceDisplayName(null),  getDeviceName(), getName()));
        BComponent onSideSwitchStatus = getOnSideSwitchStatusRegister();

        if (null != onSideSwitchStatus) {
            // Loads this component's slots before a link slot is added to it.
            loadSlots();
            Property srcProp = onSideSwitchStatus.getProperty(PROP_OUT);
            // Targets activeOnSideSwitchStatus; when the register's out changes, changed() sees
            // that property and recomputes the points' status bits.
            BLink onSideSwitchStatusLink = LinkUtils.createLink(onSideSwitchStatus, srcProp, this, activeOnSideSwitchStatus);
            add("onSideSwitchStatusLink", onSideSwitchStatusLink);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get onSideSwitchActiveRegister",
                    getDeviceDisplayName(null)));
        }

        BComponent onSideSwitchValue = getOnSideSwitchValueRegister();

        if (null != onSideSwitchValue) {
            loadSlots();
            Property srcProp = onSideSwitchValue.getProperty(PROP_OUT);
            // Targets activeOnSideSwitchValue, the second property changed() watches for the
            // on-side-switch decision.
            BLink onSideSwitchValueLink = LinkUtils.createLink(onSideSwitchValue, srcProp, this, activeOnSideSwitchValue);
            add("onSideSwitchValueLink", onSideSwitchValueLink);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get OnSideSwitchValueRegister",
                    getDeviceDisplayName(null)));
        }

        BComponent savePositionStatus = getSavePositionStatusRegister();

        if (null != savePositionStatus) {
            Property srcProp = savePositionStatus.getProperty(PROP_OUT);
            // Feeds activeSavePositionStatus, whose change handler splits the word into the eight
            // points' active save-position flags.
            BLink savePositionStatusLink = LinkUtils.createLink(savePositionStatus, srcProp, this, activeSavePositionStatus);
            add("savePositionStatusLink", savePositionStatusLink);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get SavePositionStatusRegister",
                    getDeviceDisplayName(null)));
        }

        BComponent savePositionStatusPreset = getSavePositionStatusPreset();

        // Checked with instanceof rather than null because the preset must be a multi-register
        // preset; linkToPresets joins it with the setPointSavePositionStatus slot that
        // updateSetPointSavePositionStatus fills.
        if (savePositionStatusPreset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionStatusPreset;
            TcpLinkUtils.linkToPresets(preset, this, "setPointSavePositionStatus");
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get SavePositionStatusPreset",
                    getDeviceDisplayName(null)));
        }

        // Feedback registers 01 to 08 link to the matching point's inFeedback slot. Each link is
        // added on the point, the link's target, as Niagara stores links on the component they
        // point into.
        BComponent feedback1 = getFeedback01Register();

        if (null != feedback1) {
            Property srcProp = feedback1.getProperty(PROP_OUT);
            Property destProp = getAo01().getProperty(PROP_IN_FEEDBACK);
            BLink feedback1Link = LinkUtils.createLink(feedback1, srcProp, getAo01(), destProp);
            getAo01().add("feedback01Link", feedback1Link);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get feedback01Register",
                    getDeviceDisplayName(null)));
        }

        BComponent feedback2 = getFeedback02Register();

        if (null != feedback2) {
            Property srcProp = feedback2.getProperty(PROP_OUT);
            Property destProp = getAo02().getProperty(PROP_IN_FEEDBACK);
            BLink feedback2Link = LinkUtils.createLink(feedback2, srcProp, getAo02(), destProp);
            getAo02().add("feedback02Link", feedback2Link);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get feedback02Register",
                    getDeviceDisplayName(null)));
        }

        BComponent feedback3 = getFeedback03Register();

        if (null != feedback3) {
            Property srcProp = feedback3.getProperty(PROP_OUT);
            Property destProp = getAo03().getProperty(PROP_IN_FEEDBACK);
            BLink feedback3Link = LinkUtils.createLink(feedback3, srcProp, getAo03(), destProp);
            getAo03().add("feedback03Link", feedback3Link);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get feedback03Register",
                    getDeviceDisplayName(null)));
        }

        BComponent feedback4 = getFeedback04Register();

        if (null != feedback4) {
            Property srcProp = feedback4.getProperty(PROP_OUT);
            Property destProp = getAo04().getProperty(PROP_IN_FEEDBACK);
            BLink feedback4Link = LinkUtils.createLink(feedback4, srcProp, getAo04(), destProp);
            getAo04().add("feedback04Link", feedback4Link);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get feedback04Register",
                    getDeviceDisplayName(null)));
        }

        BComponent feedback5 = getFeedback05Register();

        if (null != feedback5) {
            Property srcProp = feedback5.getProperty(PROP_OUT);
            Property destProp = getAo05().getProperty(PROP_IN_FEEDBACK);
            BLink feedback5Link = LinkUtils.createLink(feedback5, srcProp, getAo05(), destProp);
            getAo05().add("feedback05Link", feedback5Link);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get feedback05Register",
                    getDeviceDisplayName(null)));
        }

        BComponent feedback6 = getFeedback06Register();

        if (null != feedback6) {
            Property srcProp = feedback6.getProperty(PROP_OUT);
            Property destProp = getAo06().getProperty(PROP_IN_FEEDBACK);
            BLink feedback6Link = LinkUtils.createLink(feedback6, srcProp, getAo06(), destProp);
            getAo06().add("feedback06Link", feedback6Link);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get feedback06Register",
                    getDeviceDisplayName(null)));
        }

        BComponent feedback7 = getFeedback07Register();

        if (null != feedback7) {
            Property srcProp = feedback7.getProperty(PROP_OUT);
            Property destProp = getAo07().getProperty(PROP_IN_FEEDBACK);
            BLink feedback7Link = LinkUtils.createLink(feedback7, srcProp, getAo07(), destProp);
            getAo07().add("feedback07Link", feedback7Link);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get feedback07Register",
                    getDeviceDisplayName(null)));
        }

        BComponent feedback8 = getFeedback08Register();

        if (null != feedback8) {
            Property srcProp = feedback8.getProperty(PROP_OUT);
            Property destProp = getAo08().getProperty(PROP_IN_FEEDBACK);
            BLink feedback8Link = LinkUtils.createLink(feedback8, srcProp, getAo08(), destProp);
            getAo08().add("feedback08Link", feedback8Link);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get feedback08Register",
                    getDeviceDisplayName(null)));
        }


        // Automatic-command presets are single registers (BModbusClientPresetRegister, without the
        // s) held inside the automaticCmdPreset container. A missing container or child yields
        // null, which fails instanceof and only logs a warning.
        BComponent autoCmd1 = getAutomaticCmd01Preset();

        if (autoCmd1 instanceof  BModbusClientPresetRegister) {
            BModbusClientPresetRegister preset = (BModbusClientPresetRegister) autoCmd1;
            // Joins the single preset with ao01's outAutomaticCmd slot; the other seven blocks do
            // the same for their own point.
            TcpLinkUtils.linkToPreset(preset, getAo01(), PROP_OUT_AUTOMATIC_CMD);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get automaticCmd01Preset",
                    getDeviceDisplayName(null)));
        }

        BComponent autoCmd2 = getAutomaticCmd02Preset();

        if (autoCmd2 instanceof  BModbusClientPresetRegister) {
            BModbusClientPresetRegister preset = (BModbusClientPresetRegister) autoCmd2;
            TcpLinkUtils.linkToPreset(preset, getAo02(), PROP_OUT_AUTOMATIC_CMD);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get automaticCmd02Preset",
                    getDeviceDisplayName(null)));
        }

        BComponent autoCmd3 = getAutomaticCmd03Preset();

        if (autoCmd3 instanceof  BModbusClientPresetRegister) {
            BModbusClientPresetRegister preset = (BModbusClientPresetRegister) autoCmd3;
            TcpLinkUtils.linkToPreset(preset, getAo03(), PROP_OUT_AUTOMATIC_CMD);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get automaticCmd03Preset",
                    getDeviceDisplayName(null)));
        }

        BComponent autoCmd4 = getAutomaticCmd04Preset();

        if (autoCmd4 instanceof  BModbusClientPresetRegister) {
            BModbusClientPresetRegister preset = (BModbusClientPresetRegister) autoCmd4;
            TcpLinkUtils.linkToPreset(preset, getAo04(), PROP_OUT_AUTOMATIC_CMD);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get automaticCmd04Preset",
                    getDeviceDisplayName(null)));
        }

        BComponent autoCmd5 = getAutomaticCmd05Preset();

        if (autoCmd5 instanceof  BModbusClientPresetRegister) {
            BModbusClientPresetRegister preset = (BModbusClientPresetRegister) autoCmd5;
            TcpLinkUtils.linkToPreset(preset, getAo05(), PROP_OUT_AUTOMATIC_CMD);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get automaticCmd05Preset",
                    getDeviceDisplayName(null)));
        }

        BComponent autoCmd6 = getAutomaticCmd06Preset();

        if (autoCmd6 instanceof  BModbusClientPresetRegister) {
            BModbusClientPresetRegister preset = (BModbusClientPresetRegister) autoCmd6;
            TcpLinkUtils.linkToPreset(preset, getAo06(), PROP_OUT_AUTOMATIC_CMD);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get automaticCmd06Preset",
                    getDeviceDisplayName(null)));
        }

        BComponent autoCmd7 = getAutomaticCmd07Preset();

        if (autoCmd7 instanceof  BModbusClientPresetRegister) {
            BModbusClientPresetRegister preset = (BModbusClientPresetRegister) autoCmd7;
            TcpLinkUtils.linkToPreset(preset, getAo07(), PROP_OUT_AUTOMATIC_CMD);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get automaticCmd07Preset",
                    getDeviceDisplayName(null)));
        }

        BComponent autoCmd8 = getAutomaticCmd08Preset();

        if (autoCmd8 instanceof  BModbusClientPresetRegister) {
            BModbusClientPresetRegister preset = (BModbusClientPresetRegister) autoCmd8;
            TcpLinkUtils.linkToPreset(preset, getAo08(), PROP_OUT_AUTOMATIC_CMD);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".createLinksToRegister({0}) could not get automaticCmd08Preset",
                    getDeviceDisplayName(null)));
        }

        // Each save-position value register feeds its point's inSavePosition, and the matching
        // multi-register preset is joined with that point's outSavePosition; register and preset
        // are handled together, point by point.
        BComponent savePositionValue1 = getSavePositionValue01Register();

        if (null != savePositionValue1) {
            Property srcProp = savePositionValue1.getProperty(PROP_OUT);
            Property destProp = getAo01().getProperty(PROP_IN_SAVE_POSITION);
            BLink savePositionValue1Link = LinkUtils.createLink(savePositionValue1, srcProp, getAo01(), destProp);
            getAo01().add("savePositionValue01Link", savePositionValue1Link);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX
                            + ".createLinksToRegister({0}) could not get SavePositionValue01Register",
                    getDeviceDisplayName(null)));
        }

        BComponent savePositionValue1Preset = getSavePositionValue01Preset();

        if (savePositionValue1Preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionValue1Preset;

            // The point, not this component, is the endpoint for the preset link, so each point's
            // outSavePosition drives its own preset.
            TcpLinkUtils.linkToPresets(preset, getAo01(), PROP_OUT_SAVE_POSITION);
        }
        else{
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX +
                            ".createLinksToRegister({0}) could not get SavePositionValue01Preset",
                    getDeviceDisplayName(null)));
        }

        BComponent savePositionValue2 = getSavePositionValue02Register();

        if (null != savePositionValue2) {
            Property srcProp = savePositionValue2.getProperty(PROP_OUT);
            Property destProp = getAo02().getProperty(PROP_IN_SAVE_POSITION);
            BLink savePositionValue2Link = LinkUtils.createLink(savePositionValue2, srcProp, getAo02(), destProp);
            getAo02().add("savePositionValue02Link", savePositionValue2Link);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX +
                            ".createLinksToRegister({0}) could not get SavePositionValue02Register",
                    getDeviceDisplayName(null)));
        }

        BComponent savePositionValue2Preset =  getSavePositionValue02Preset();

        if (savePositionValue2Preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionValue2Preset;

            TcpLinkUtils.linkToPresets(preset, getAo02(), PROP_OUT_SAVE_POSITION);
        }
        else{
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX +
                            ".createLinksToRegister({0}) could not get SavePositionValue02Preset",
                    getDeviceDisplayName(null)));
        }

        BComponent savePositionValue3 = getSavePositionValue03Register();

        if (null != savePositionValue3) {
            Property srcProp = savePositionValue3.getProperty(PROP_OUT);
            Property destProp = getAo03().getProperty(PROP_IN_SAVE_POSITION);
            BLink savePositionValue3Link = LinkUtils.createLink(savePositionValue3, srcProp, getAo03(), destProp);
            getAo03().add("savePositionValue03Link", savePositionValue3Link);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX
                            + ".createLinksToRegister({0}) could not get SavePositionValue03Register",
                    getDeviceDisplayName(null)));
        }

        BComponent savePositionValue3Preset = getSavePositionValue03Preset();

        if (savePositionValue3Preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionValue3Preset;

            TcpLinkUtils.linkToPresets(preset, getAo03(), PROP_OUT_SAVE_POSITION);
        }
        else{
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX
                            + ".createLinksToRegister({0}) could not get SavePositionValue03Preset",
                    getDeviceDisplayName(null)));
        }

        BComponent savePositionValue4 = getSavePositionValue04Register();

        if (null != savePositionValue4) {
            Property srcProp = savePositionValue4.getProperty(PROP_OUT);
            Property destProp = getAo04().getProperty(PROP_IN_SAVE_POSITION);
            BLink savePositionValue4Link = LinkUtils.createLink(savePositionValue4, srcProp, getAo04(), destProp);
            getAo04().add("savePositionValue04Link", savePositionValue4Link);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX
                            + ".createLinksToRegister({0}) could not get SavePositionValue04Register",
                    getDeviceDisplayName(null)));
        }

        BComponent savePositionValue4Preset = getSavePositionValue04Preset();

        if (savePositionValue4Preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionValue4Preset;

            TcpLinkUtils.linkToPresets(preset, getAo04(), PROP_OUT_SAVE_POSITION);
        }
        else{
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX
                            + ".createLinksToRegister({0}) could not get SavePositionValue04Preset",
                    getDeviceDisplayName(null)));
        }

        BComponent savePositionValue5 = getSavePositionValue05Register();

        if (null != savePositionValue5) {
            Property srcProp = savePositionValue5.getProperty(PROP_OUT);
            Property destProp = getAo05().getProperty(PROP_IN_SAVE_POSITION);
            BLink savePositionValue5Link = LinkUtils.createLink(savePositionValue5, srcProp, getAo05(), destProp);
            getAo05().add("savePositionValue05Link", savePositionValue5Link);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX
                            + ".createLinksToRegister({0}) could not get SavePositionValue05Register",
                    getDeviceDisplayName(null)));
        }

        BComponent savePositionValue5Preset = getSavePositionValue05Preset();

        if (savePositionValue5Preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionValue5Preset;

            TcpLinkUtils.linkToPresets(preset, getAo05(), PROP_OUT_SAVE_POSITION);
        }
        else{
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX
                            + ".createLinksToRegister({0}) could not get SavePositionValue05Preset",
                    getDeviceDisplayName(null)));
        }

        BComponent savePositionValue6 = getSavePositionValue06Register();

        if (null != savePositionValue6) {
            Property srcProp = savePositionValue6.getProperty(PROP_OUT);
            Property destProp = getAo06().getProperty(PROP_IN_SAVE_POSITION);
            BLink savePositionValue6Link = LinkUtils.createLink(savePositionValue6, srcProp, getAo06(), destProp);
            getAo06().add("savePositionValue06Link", savePositionValue6Link);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX
                            + ".createLinksToRegister({0}) could not get SavePositionValue06Register",
                    getDeviceDisplayName(null)));
        }

        BComponent savePositionValue6Preset = getSavePositionValue06Preset();

        if (savePositionValue6Preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionValue6Preset;

            TcpLinkUtils.linkToPresets(preset, getAo06(), PROP_OUT_SAVE_POSITION);
        }
        else{
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX
                            + ".createLinksToRegister({0}) could not get SavePositionValue06Preset",
                    getDeviceDisplayName(null)));
        }

        BComponent savePositionValue7 = getSavePositionValue07Register();

        if (null != savePositionValue7) {
            Property srcProp = savePositionValue7.getProperty(PROP_OUT);
            Property destProp = getAo07().getProperty(PROP_IN_SAVE_POSITION);
            BLink savePositionValue7Link = LinkUtils.createLink(savePositionValue7, srcProp, getAo07(), destProp);
            getAo07().add("savePositionValue07Link", savePositionValue7Link);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX
                            + ".createLinksToRegister({0}) could not get SavePositionValue07Register",
                    getDeviceDisplayName(null)));
        }

        BComponent savePositionValue7Preset = getSavePositionValue07Preset();

        if (savePositionValue7Preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionValue7Preset;

            TcpLinkUtils.linkToPresets(preset, getAo07(), PROP_OUT_SAVE_POSITION);
        }
        else{
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX
                            + ".createLinksToRegister({0}) could not get SavePositionValue07Preset",
                    getDeviceDisplayName(null)));
        }

        BComponent savePositionValue8 = getSavePositionValue08Register();

        if (null != savePositionValue8) {
            Property srcProp = savePositionValue8.getProperty(PROP_OUT);
            Property destProp = getAo08().getProperty(PROP_IN_SAVE_POSITION);
            BLink savePositionValue8Link = LinkUtils.createLink(savePositionValue8, srcProp, getAo08(), destProp);
            getAo08().add("savePositionValue08Link", savePositionValue8Link);
        }
        else {
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX
                            + ".createLinksToRegister({0}) could not get SavePositionValue08Register",
                    getDeviceDisplayName(null)));
        }

        BComponent savePositionValue8Preset = getSavePositionValue08Preset();

        if (savePositionValue8Preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionValue8Preset;

            // Final link. A point whose register or preset is missing stays only partly wired,
            // with one warning for each missing piece.
            TcpLinkUtils.linkToPresets(preset, getAo08(), PROP_OUT_SAVE_POSITION);
        }
        else{
            LOG.warning(() -> MessageFormat.format(LOG_PREFIX
                            + ".createLinksToRegister({0}) could not get SavePositionValue08Preset",
                    getDeviceDisplayName(null)));
        }
    }

    //endregion

    /*
     * ---------------------------------------------------------------
     * observe component changes
     * ---------------------------------------------------------------
     */

    /**
     * Invoked when a property of this component changes.
     */
    @Override
    public void changed(Property property, Context context) {
        // Base handling runs before the running check, so the base class also sees changes made
        // while the station is not running.
        super.changed(property, context);

        if (!isRunning())
            return;

        // When the value word changes, the per-point value flags are recomputed first; both words
        // are then cut to int and passed to isOnSideSwitchConfigured, which picks whether the
        // on-side-switch status is set on or off. The status branch below does the same after
        // recomputing the status flags.
        if (property.equals(activeOnSideSwitchValue)) {
            updateActiveOnSideSwitchValue();
            // The (int) cast truncates the double, so 5.0 becomes 5, bit pattern 101.
            int nSideSwitchValue = (int) getActiveOnSideSwitchValue().getValue();
            int nSideSwitchStatus = (int) getActiveOnSideSwitchStatus().getValue();

            if (isOnSideSwitchConfigured(nSideSwitchValue, nSideSwitchStatus)) {
                setOnSideSwitchStatusOn();
            }
            else {
                setOnSideSwitchStatusOff();
            }

        }
        else if (property.equals(activeOnSideSwitchStatus)) {
            updateActiveOnSideSwitchStatus();
            int nSideSwitchValue = (int) getActiveOnSideSwitchValue().getValue();
            int nSideSwitchStatus = (int) getActiveOnSideSwitchStatus().getValue();

            if (isOnSideSwitchConfigured(nSideSwitchValue, nSideSwitchStatus)) {
                setOnSideSwitchStatusOn();
            }
            else {

                setOnSideSwitchStatusOff();

            }

        }
        else if (property.equals(activeSavePositionStatus)) {
            // Splits the new active save-position word into the points' active flags, which
            // checkConfiguration later compares with their setpoint flags.
            updateActiveSavePositionStatus();

        }
        else if (property.equals(maxWriteTime)) {
            // A new maxWriteTime restarts the max-send ticket only while the parent is an enabled
            // TCP device; under a folder or a disabled device nothing is restarted.
            BModbusTcpDevice device = getDevice();

            if (device != null && device.getEnabled())
            {
                restartMaxSendTicket();
            }

        }
        else if (property.equals(minWriteTime)) {
            // A new minWriteTime restarts the min-write ticket with no device check at all.
            restartMinWriteTicked();
        }
    }

    /**
     * calculates the activeOnSideSwitchValue of each ao channel and updates the status of the points.
     */
    public void updateActiveOnSideSwitchValue() {

        // Reads the active value word and its status once, so all eight points carry the same
        // status flags. Point ao01 gets index 0 through ao08 with index 7, and each helper result
        // is inverted before it is stored.
        Double onSideSwitchValuePosition = getActiveOnSideSwitchValue().getValue();
        BStatus status = getActiveOnSideSwitchValue().getStatus();
        // intValue() truncates toward zero; only indices 0 to 7 are passed below, one for each
        // point.
        int nOnSideSwitchValuePosition = onSideSwitchValuePosition.intValue();

        // Logs the word in binary and decimal, so 6 appears as "110 | 6".
        LOG.finer(() -> MessageFormat.format(LOG_PREFIX + ".updateActiveOnSideSwitchValue({0}) "
                        + "current Value from {1} | {2}",
                getDeviceName(), Integer.toString(nOnSideSwitchValuePosition, 2), nOnSideSwitchValuePosition));

        // Unlike the status method below, the helper's result is negated, so a point is set true
        // when the helper returns false for its index.
        getAo01().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(nOnSideSwitchValuePosition, 0), status));
        getAo02().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(nOnSideSwitchValuePosition, 1), status));
        getAo03().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(nOnSideSwitchValuePosition, 2), status));
        getAo04().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(nOnSideSwitchValuePosition, 3), status));
        getAo05().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(nOnSideSwitchValuePosition, 4), status));
        getAo06().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(nOnSideSwitchValuePosition, 5), status));
        getAo07().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(nOnSideSwitchValuePosition, 6), status));
        getAo08().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(nOnSideSwitchValuePosition, 7), status));
    }



    public void updateActiveOnSideSwitchStatus() {

        // Same pattern as the value method without the negation: the status word's index i goes
        // through getOnSideSwitchStatusValue to point i+1, and each point takes the word's status.
        Double onSideSwitchStatusPosition = getActiveOnSideSwitchStatus().getValue();
        BStatus status = getActiveOnSideSwitchStatus().getStatus();
        int nOnSideSwitchStatusPosition = onSideSwitchStatusPosition.intValue();
        LOG.finer(() -> MessageFormat.format(LOG_PREFIX + ".updateActiveOnSideSwitchStatus({0}) "
                        + "current Value from {1} | {2}",
                getDeviceName(), Integer.toString(nOnSideSwitchStatusPosition, 2), nOnSideSwitchStatusPosition));

        getAo01().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(nOnSideSwitchStatusPosition, 0), status));
        getAo02().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(nOnSideSwitchStatusPosition, 1), status));
        getAo03().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(nOnSideSwitchStatusPosition, 2), status));
        getAo04().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(nOnSideSwitchStatusPosition, 3), status));
        getAo05().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(nOnSideSwitchStatusPosition, 4), status));
        getAo06().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(nOnSideSwitchStatusPosition, 5), status));
        getAo07().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(nOnSideSwitchStatusPosition, 6), status));
        getAo08().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(nOnSideSwitchStatusPosition, 7), status));
    }


    /**
     * Calculate the onSideSwitchStatus for every ao channel and set it to their active status.
     */
    @Deprecated
    public void updateSetPointOnSideSwitchStatus() {
        // Spreads the active on-side-switch status word with explicit shifts and masks: bit n sets
        // point n+1. Example: a word of 5 (binary 101) sets ao01 and ao03 true and the other six
        // false.
        Double onSideSwitchPosition = getActiveOnSideSwitchStatus().getValue();
        BStatus status = getActiveOnSideSwitchStatus().getStatus();

        int positionConfig  = onSideSwitchPosition.intValue();
        // & 0x01 keeps bit 0 alone; the later steps shift right first so the bit wanted lands at
        // position 0.
        int newValue        = positionConfig & 0x01;

        getAo01().setActiveOnSideSwitchStatus(new BStatusBoolean(newValue == 1, status));

        newValue = (positionConfig >> 1) & 0x01;
        getAo02().setActiveOnSideSwitchStatus(new BStatusBoolean(newValue== 1, status));

        newValue = (positionConfig >> 2) & 0x01;
        getAo03().setActiveOnSideSwitchStatus(new BStatusBoolean(newValue== 1, status));

        newValue = (positionConfig >> 3) & 0x01;
        getAo04().setActiveOnSideSwitchStatus(new BStatusBoolean(newValue== 1, status));

        newValue = (positionConfig >> 4) & 0x01;
        getAo05().setActiveOnSideSwitchStatus(new BStatusBoolean(newValue== 1, status));

        newValue = (positionConfig >> 5) & 0x01;
        getAo06().setActiveOnSideSwitchStatus(new BStatusBoolean(newValue== 1, status));

        newValue = (positionConfig >> 6) & 0x01;
        getAo07().setActiveOnSideSwitchStatus(new BStatusBoolean(newValue== 1, status));

        // As for the other channels, bit 7 feeds ao08, masked like them.
        newValue = (positionConfig >> 7) & 0x01;
        getAo08().setActiveOnSideSwitchStatus(new BStatusBoolean(newValue== 1, status));

    }

    /**
     * calculates the SavePositionStatus of each ao channel and updates the status of the points.
     */
    public void updateActiveSavePositionStatus(){
        // Splits the active save-position word into eight flags, bit 0 to ao01 up to bit 7 to
        // ao08, each with the word's status. Example: 130 (binary 10000010) sets ao02 and ao08. It
        // is the inverse of calcSavePositionStatus, which packs the setpoint flags in the same bit
        // order.
        Double savePositionStatus = getActiveSavePositionStatus().getValue();
        BStatus status = getActiveSavePositionStatus().getStatus();

        // intValue() truncates a fractional reading; bits above 7 are never read, so they do not
        // reach any point.
        int positionConfig  = savePositionStatus.intValue();
        int newValue        = positionConfig & 0x01;

        getAo01().setActiveSavePositionStatus(new BStatusBoolean( newValue == 1, status));

        newValue = (positionConfig >> 1) & 0x01;
        getAo02().setActiveSavePositionStatus(new BStatusBoolean(newValue == 1, status));

        newValue = (positionConfig >> 2) & 0x01;
        getAo03().setActiveSavePositionStatus(new BStatusBoolean(newValue == 1, status));

        newValue = (positionConfig >> 3) & 0x01;
        getAo04().setActiveSavePositionStatus(new BStatusBoolean(newValue == 1, status));

        newValue = (positionConfig >> 4) & 0x01;
        getAo05().setActiveSavePositionStatus(new BStatusBoolean(newValue == 1, status));

        newValue = (positionConfig >> 5) & 0x01;
        getAo06().setActiveSavePositionStatus(new BStatusBoolean(newValue == 1, status));

        newValue = (positionConfig >> 6) & 0x01;
        getAo07().setActiveSavePositionStatus(new BStatusBoolean(newValue == 1, status));

        // The last shift is masked like the others, so ao08 follows bit 7 alone.
        newValue = (positionConfig >> 7) & 0x01;
        getAo08().setActiveSavePositionStatus(new BStatusBoolean(newValue == 1, status));
    }

    /**
     * returns whether the active SavePositionStatus of the device differs from the setpoint
     * @return true if Setpoint has been changed, otherwise false
     */
    public boolean isSavePositionStatusModified() {
        // Compares the whole values, not bit by bit, so an active 5 against a setpoint 4 counts as
        // modified even though only bit 0 differs.
        BStatusNumeric active = getActiveSavePositionStatus();
        BStatusNumeric setPoint = getSetPointSavePositionStatus();

        return active.getValue() != setPoint.getValue();
    }

    /**
     * Per-point flag comparison; checkConfiguration uses it to decide whether the setpoint mask
     * must be rebuilt.
     */
    private boolean isSavePositionStatusModifiedOf(BAoPoint point){

        BStatusBoolean active = point.getActiveSavePositionStatus();
        BStatusBoolean setpoint = point.getSetPointSavePositionStatus();

        return active.getValue() != setpoint.getValue();
    }

    /**
     * Per-point comparison of active and setpoint save-position values by exact inequality, with
     * no tolerance for small differences.
     */
    private boolean isSavePositionValueModifiedOf(BAoPoint point){

        BStatusNumeric active = point.getActiveSavePositionValue();
        BStatusNumeric setpoint = point.getSetPointSavePositionValue();

        return active.getValue() != setpoint.getValue();

    }

    /**
     * Wrapper function for doWrite of preset register
     */
    private void writeOnSideSwitchStatus(){

        // Logged before the preset lookup, so the message appears even when the preset is missing
        // and nothing is written.
        LOG.fine(() -> MessageFormat.format(LOG_PREFIX +
                ".writeonSideSwitchStatus({0}) update onSideSwitchStatus", getDeviceDisplayName(null)));

        BComponent preset = getOnSideSwitchStatusPreset();
        // Only a multi-register preset is written; null or another component type is skipped
        // without a warning. The write-status check runs before doWrite.
        if (preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters onSideSwitchStatus = (BModbusClientPresetRegisters) preset;
            TcpBasicConfiguration.checkPresetWriteStatus(onSideSwitchStatus, this);

            onSideSwitchStatus.doWrite();
        }
    }
    /**
     * Wrapper function for doWrite of preset register
     */
    private void writeOnSideSwitchValue(){

        LOG.fine(() -> MessageFormat.format(LOG_PREFIX +
                ".writeOnSideSwitchValue{0}) update onSideSwitchValue", getDeviceDisplayName(null)));

        BComponent preset = getOnSideSwitchValuePreset();
        // Same guard as the status wrapper: a missing or wrongly typed value preset is skipped
        // silently.
        if (preset instanceof BModbusClientPresetRegisters)  {
            BModbusClientPresetRegisters onSideSwitchValue = (BModbusClientPresetRegisters) preset;
            TcpBasicConfiguration.checkPresetWriteStatus(onSideSwitchValue, this);

            onSideSwitchValue.doWrite();
        }
    }
    /**
     * Wrapper function for doWrite of preset register
     */
    private void writeSavePositionStatus(){

        LOG.fine(() -> MessageFormat.format(LOG_PREFIX +
                ".writeSavePositionStatus({0}) update SavePositionStatus",getDeviceDisplayName(null)));

        // Also used by checkConfiguration when the mask differs, so this write can run both from a
        // full configuration write and from a check.
        BComponent preset = getSavePositionStatusPreset();
        if (preset  instanceof BModbusClientPresetRegisters)  {
            BModbusClientPresetRegisters savePositionStatus = (BModbusClientPresetRegisters) preset;
            TcpBasicConfiguration.checkPresetWriteStatus(savePositionStatus, this);
            savePositionStatus.doWrite();
        }
    }
    /*
     * write SavePositionValue to the device
     */
    private void writeSavePositionValue(){

        // Writes all eight save-position value presets in point order, each one skipped if missing
        // or of another type.
        writeSavePositionValueOf(getSavePositionValue01Preset());
        writeSavePositionValueOf(getSavePositionValue02Preset());
        writeSavePositionValueOf(getSavePositionValue03Preset());
        writeSavePositionValueOf(getSavePositionValue04Preset());
        writeSavePositionValueOf(getSavePositionValue05Preset());
        writeSavePositionValueOf(getSavePositionValue06Preset());
        writeSavePositionValueOf(getSavePositionValue07Preset());
        writeSavePositionValueOf(getSavePositionValue08Preset());
    }

    /**
     * Takes any component so callers can pass a getter's result directly; null is handled by the
     * ternary in the log and by instanceof, which is false for null.
     */
    private void writeSavePositionValueOf (BComponent preset){

        LOG.fine(() -> MessageFormat.format(LOG_PREFIX +
                ".writeSavePositionValueOf({0}) update {1}",getDeviceDisplayName(null), preset != null ? preset.getName() : null));

        if(preset instanceof BModbusClientPresetRegisters){

            BModbusClientPresetRegisters savePositionValue = (BModbusClientPresetRegisters) preset;
            savePositionValue.doWrite();
        }
    }
    /**
     * get registers as BComponent at slot position of onSideSwitchStatus
     * @return BComponent of register , otherwise null
     */
    public BComponent getOnSideSwitchStatusRegister(){
        // The register and preset getters in this class are name lookups through the inherited
        // getRegisterByName, so renaming a slot on the device means changing the string here.
        return getRegisterByName("onSideSwitchStatus");
    }
    /**
     * get registers as BComponent at slot position of onSideSwitchValue
     * @return BComponent of register , otherwise null
     */
    public BComponent getOnSideSwitchValueRegister(){
        return getRegisterByName("onSideSwitchValue");
    }
    /**
     * get registers as BComponent at slot position of savePositionStatus
     * @return BComponent of register , otherwise null
     */
    public BComponent getSavePositionStatusRegister(){
        return getRegisterByName("savePositionStatus");

    }
    /**
     * get registers as BComponent at slot position of Feedback 1
     * @return BComponent of register , otherwise null
     */
    private BComponent getFeedback01Register(){
        // Feedback slot names begin with an upper-case F, unlike the other register names used
        // here.
        return getRegisterByName("Feedback01");
    }
    /**
     * get registers as BComponent at slot position of Feedback 2
     * @return BComponent of register , otherwise null
     */
    private BComponent getFeedback02Register(){
        return getRegisterByName("Feedback02");
    }
    /**
     * get registers as BComponent at slot position of Feedback 3
     * @return BComponent of register , otherwise null
     */
    private BComponent getFeedback03Register(){
        return getRegisterByName("Feedback03");
    }
    /**
     * get registers as BComponent at slot position of Feedback 4
     * @return BComponent of register , otherwise null
     */
    private BComponent getFeedback04Register(){
        return getRegisterByName("Feedback04");
    }
    /**
     * get registers as BComponent at slot position of Feedback 5
     * @return BComponent of register , otherwise null
     */
    private BComponent getFeedback05Register(){
        return getRegisterByName("Feedback05");
    }
    /**
     * get registers as BComponent at slot position of Feedback 6
     * @return BComponent of register , otherwise null
     */
    private BComponent getFeedback06Register(){
        return getRegisterByName("Feedback06");
    }
    /**
     * get registers as BComponent at slot position of Feedback 7
     * @return BComponent of register , otherwise null
     */
    private BComponent getFeedback07Register(){
        return getRegisterByName("Feedback07");
    }
    /**
     * get registers as BComponent at slot position of Feedback 8
     * @return BComponent of register , otherwise null
     */
    private BComponent getFeedback08Register(){
        return getRegisterByName("Feedback08");
    }

    /**
     * get registers as BComponent at slot position of savePositionValue Register 1
     * @return BComponent of register , otherwise null
     */
    private BComponent getSavePositionValue01Register(){
        // Feeds ao01's inSavePosition in createLinksToRegister; the seven getters after it follow
        // the same numbering.
        return getRegisterByName("savePositionValue01");
    }
    /**
     * get registers as BComponent at slot position of savePositionValue Register 2
     * @return BComponent of register , otherwise null
     */
    private BComponent getSavePositionValue02Register(){
        return getRegisterByName("savePositionValue02");
    }
    /**
     * get registers as BComponent at slot position of savePositionValue Register 3
     * @return BComponent of register , otherwise null
     */
    private BComponent getSavePositionValue03Register(){
        return getRegisterByName("savePositionValue03");
    }
    /**
     * get registers as BComponent at slot position of savePositionValue Register 4
     * @return BComponent of register , otherwise null
     */
    private BComponent getSavePositionValue04Register(){
        return getRegisterByName("savePositionValue04");
    }
    /**
     * get registers as BComponent at slot position of savePositionValue Register 5
     * @return BComponent of register , otherwise null
     */
    private BComponent getSavePositionValue05Register(){
        return getRegisterByName("savePositionValue05");
    }
    /**
     * get registers as BComponent at slot position of savePositionValue Register 6
     * @return BComponent of register , otherwise null
     */
    private BComponent getSavePositionValue06Register(){
        return getRegisterByName("savePositionValue06");
    }
    /**
     * get registers as BComponent at slot position of savePositionValue Register 7
     * @return BComponent of register , otherwise null
     */
    private BComponent getSavePositionValue07Register(){
        return getRegisterByName("savePositionValue07");
    }
    /**
     * get registers as BComponent at slot position of savePositionValue Register 8
     * @return BComponent of register , otherwise null
     */
    private BComponent getSavePositionValue08Register(){
        return getRegisterByName("savePositionValue08");
    }

    /**
     * get registers as BComponent at slot position of AutobaudingPreset
     * @return BComponent of register, otherwise null
     */
    @Override
    public BComponent getAutobaudingPreset() {

        // Interface override; the slot for this TCP configuration is named autobaudingPreset.
        return getRegisterByName("autobaudingPreset");
    }

    /**
     * get registers as BComponent at slot position of baudratePreset
     * @return BComponent of register , otherwise null
     */
    @Override
    public BComponent getBaudratePreset(){

        return getRegisterByName("baudratePreset");
    }

    /**
     * get registers as BComponent at slot position of timeoutPreset
     * @return BComponent of register, otherwise null
     */
    @Override
    public BComponent getTimeoutPreset() {

        // The slot name is timeoutSecPreset, not timeoutPreset; writeTimeout casts and writes
        // whatever this returns.
        return getRegisterByName("timeoutSecPreset");
    }

    /**
     * get registers as BComponent at slot position of statusLedPreset
     * @return BComponent of register , otherwise null
     */
    @Override
    public BComponent getStatusLedPreset(){

        return getRegisterByName("statusLedPreset");
    }

    /**
     * get registers as BComponent at slot position of moduleCmdPreset
     * @return BComponent of register , otherwise null
     */
    @Override
    public BComponent getModuleCmdPreset(){

        // Read by doWriteModuleCmd, which casts the result to a multi-register preset.
        return getRegisterByName("moduleCmdPreset");
    }

    /**
     * get registers as BComponent at slot position of onSideSwitchStatusPreset
     * @return BComponent of register , otherwise null
     */
    private BComponent getOnSideSwitchStatusPreset(){
        // Used by writeOnSideSwitchStatus; a component of another type found here is skipped at
        // write time.
        return getRegisterByName("onSideSwitchStatusPreset");

    }

    /**
     * get registers as BComponent at slot position of onSideSwitchValuePreset
     * @return BComponent of register , otherwise null
     */
    private BComponent getOnSideSwitchValuePreset(){
        return getRegisterByName("onSideSwitchValuePreset");

    }

    /**
     * get registers as BComponent at slot position of savePositionStatusPreset
     * @return BComponent of register , otherwise null
     */
    private BComponent getSavePositionStatusPreset(){
        // Used both for the link to setPointSavePositionStatus and for writing the mask; both uses
        // require a multi-register preset.
        return getRegisterByName("savePositionStatusPreset");

    }

    /**
     * get registers as BComponent at slot position of savePositionValue01Preset
     * @return BComponent of register , otherwise null
     */
    private BComponent getSavePositionValue01Preset(){

        return getRegisterByName("savePositionValue01Preset");
    }

    /**
     * get registers as BComponent at slot position of savePositionValue02Preset
     * @return BComponent of register , otherwise null
     */
    private BComponent getSavePositionValue02Preset(){
        return getRegisterByName("savePositionValue02Preset");
    }

    /**
     * get registers as BComponent at slot position of savePositionValue03Preset
     * @return BComponent of register , otherwise null
     */
    private BComponent getSavePositionValue03Preset(){
        return getRegisterByName("savePositionValue03Preset");
    }

    /**
     * get registers as BComponent at slot position of savePositionValue04Preset
     * @return BComponent of register , otherwise null
     */
    private BComponent getSavePositionValue04Preset(){
        return getRegisterByName("savePositionValue04Preset");
    }

    /**
     * get registers as BComponent at slot position of savePositionValue05Preset
     * @return BComponent of register , otherwise null
     */
    private BComponent getSavePositionValue05Preset(){
        return getRegisterByName("savePositionValue05Preset");
    }

    /**
     * get registers as BComponent at slot position of savePositionValue06Preset
     * @return BComponent of register , otherwise null
     */
    private BComponent getSavePositionValue06Preset(){
        return getRegisterByName("savePositionValue06Preset");
    }

    /**
     * get registers as BComponent at slot position of savePositionValue07Preset
     * @return BComponent of register , otherwise null
     */
    private BComponent getSavePositionValue07Preset(){
        return getRegisterByName("savePositionValue07Preset");
    }

    /**
     * get registers as BComponent at slot position of savePositionValue08Preset
     * @return BComponent of register , otherwise null
     */
    private BComponent getSavePositionValue08Preset(){
        return getRegisterByName("savePositionValue08Preset");
    }

    /**
     * get registers as BComponent at slot position of AutomaticCmdPreset
     * @return BComponent of register , otherwise null
     */
    private BComponent getAutomaticCmdPresets() {

        // Container of the eight per-point automatic-command registers. doWriteAutoCmd writes it
        // as one multi-register preset, while createLinksToRegister links its autoCmd01 to
        // autoCmd08 children one by one.
        return getRegisterByName("automaticCmdPreset");
    }

    /**
     * get registers as BComponent at slot position of AutomaticCmd01Preset
     * @return BComponent of register , otherwise null
     */
    private BComponent getAutomaticCmd01Preset() {

        BComponent container = getAutomaticCmdPresets();

        // A missing automaticCmdPreset container gives null, as a missing child does. The child
        // named autoCmd01 must be a BComponent or the cast throws.
        return container == null ? null : (BComponent) container.get("autoCmd01");
    }

    /**
     * get registers as BComponent at slot position of AutomaticCmd02Preset
     * @return BComponent of register , otherwise null
     */
    private BComponent getAutomaticCmd02Preset() {

        BComponent container = getAutomaticCmdPresets();

        return container == null ? null : (BComponent) container.get("autoCmd02");
    }

    /**
     * get registers as BComponent at slot position of AutomaticCmd03Preset
     * @return BComponent of register , otherwise null
     */
    private BComponent getAutomaticCmd03Preset() {

        BComponent container = getAutomaticCmdPresets();

        return container == null ? null : (BComponent) container.get("autoCmd03");
    }

    /**
     * get registers as BComponent at slot position of AutomaticCmd04Preset
     * @return BComponent of register , otherwise null
     */
    private BComponent getAutomaticCmd04Preset() {

        BComponent container = getAutomaticCmdPresets();

        return container == null ? null : (BComponent) container.get("autoCmd04");
    }

    /**
     * get registers as BComponent at slot position of AutomaticCmd05Preset
     * @return BComponent of register , otherwise null
     */
    private BComponent getAutomaticCmd05Preset() {

        BComponent container = getAutomaticCmdPresets();

        return container == null ? null : (BComponent) container.get("autoCmd05");
    }

    /**
     * get registers as BComponent at slot position of AutomaticCmd06Preset
     * @return BComponent of register , otherwise null
     */
    private BComponent getAutomaticCmd06Preset() {

        BComponent container = getAutomaticCmdPresets();

        return container == null ? null : (BComponent) container.get("autoCmd06");
    }

    /**
     * get registers as BComponent at slot position of AutomaticCmd07Preset
     * @return BComponent of register , otherwise null
     */
    private BComponent getAutomaticCmd07Preset() {

        BComponent container = getAutomaticCmdPresets();

        return container == null ? null : (BComponent) container.get("autoCmd07");
    }
    /**
     * get registers as BComponent at slot position of AutomaticCmd08Preset
     * @return BComponent of register , otherwise null
     */
    private BComponent getAutomaticCmd08Preset() {

        BComponent container = getAutomaticCmdPresets();

        return container == null ? null : (BComponent) container.get("autoCmd08");
    }

    /**
     * Updates the savePositionStatus by appending status value of solenoid ao points
     */
    public void updateSetPointSavePositionStatus(){

        // Wraps the mask in a new BStatusNumeric with the constructor's default status; the int
        // widens to double, so mask 5 is stored as 5.0.
        setSetPointSavePositionStatus(new BStatusNumeric(calcSavePositionStatus()));
    }

    /**
     * calculates the SavePositionStatus by appending status value of solenoid ao points
     * @return bit mask with one bit per ao point, bit 0 for ao01
     */
    public int calcSavePositionStatus(){

        // Starts empty; bit i is set when point i+1's setpoint save-position flag is true.
        int result = 0b00000000;

        // Array order fixes bit order, ao01 as bit 0 up to ao08 as bit 7. Example: ao01, ao02 and
        // ao08 true give 1 + 2 + 128 = 131.
        boolean[] bits = {getAo01().getSetPointSavePositionStatus().getValue(),
                getAo02().getSetPointSavePositionStatus().getValue(),
                getAo03().getSetPointSavePositionStatus().getValue(),
                getAo04().getSetPointSavePositionStatus().getValue(),
                getAo05().getSetPointSavePositionStatus().getValue(),
                getAo06().getSetPointSavePositionStatus().getValue(),
                getAo07().getSetPointSavePositionStatus().getValue(),
                getAo08().getSetPointSavePositionStatus().getValue()};

        for (int index = 0; index < bits.length; index++) {
            // set the bit of each point whose save position is active
            result |= bits[index] ? 1 << index : 0;
        }

        // With eight points the result lies between 0 and 255 and is never negative.
        return result;
    }

    public BModbusTcpDevice getDevice() {
        BComplex parent = getParent();
        // Returns null when the parent is not a Modbus TCP device, for example while detached.
        // Callers that use the result directly need a parent device.
        if (parent instanceof BModbusTcpDevice)
            return (BModbusTcpDevice) parent;
        else
            return null;
    }
    /**
     * Passes getDevice() to the helper, which is null under a folder; checkConfiguration and
     * doWriteAutoCmd call isDisabled() on this result directly.
     */
    protected BStatus getDeviceStatus()
    {
        return TcpBasicConfiguration.getDeviceStatus(getDevice());
    }
    protected boolean isDeviceEnabled()
    {
        return TcpBasicConfiguration.isDeviceEnabled(getDevice());
    }
    /**
     * Same delegation for the device's health, again with a possibly null device.
     */
    protected boolean isDeviceOk() {return TcpBasicConfiguration.isDeviceOk(getDevice());}

    /**
     * Name used in most log messages here, taken from the helper with the possibly null device.
     */
    @Override
    public String getDeviceName() {return TcpBasicConfiguration.getDeviceName(getDevice());}
    @Override
    public String getDeviceDisplayName(Context ctx) {return TcpBasicConfiguration.getDeviceDisplayName(getDevice(), ctx);}

    /**
     * Registers of the parent device, looked up through the helper.
     */
    protected BComponent[] getRegister(){
        return TcpBasicConfiguration.getRegister(getDevice());
    }

    /**
     * Writes every automatic command in one multi-register write, then restarts the max-send
     * ticket. Returns silently when the device is disabled or the station has not started, and
     * with a warning when the configuration is invalid or the container is of another type.
     */
    public void doWriteAutoCmd(){

        if (!getDeviceStatus().isDisabled() && Sys.isStationStarted())
        {
            // only write with a valid configuration
            if (!isConfigurationValid()) {
                LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".doWriteAutoCmd(): Config was not valid. No write was executed", new Object[0]));
                return;
            }

            BComponent autoCmd = getAutomaticCmdPresets();
            if(autoCmd instanceof BModbusClientPresetRegisters) {
                BModbusClientPresetRegisters autoCmdPresets = (BModbusClientPresetRegisters) autoCmd;
                // The write-status check runs on the container before the write, as in the other
                // write helpers.
                TcpBasicConfiguration.checkPresetWriteStatus(autoCmdPresets,this);

                LOG.finer(() -> MessageFormat.format(LOG_PREFIX + ".doWriteAutoCmd({0}) write AutoCmd Presets", getDeviceName()));
                // Calls write() on this preset, where the other write helpers call doWrite().
                autoCmdPresets.write();
                // Restarted only after this write path; a skipped write leaves the ticket as it
                // was.
                restartMaxSendTicket();
            }else {
                LOG.warning(() -> MessageFormat.format(LOG_PREFIX + ".doWriteAutoCmd(): Object was not of type BModbusClientPresetRegisters", new Object[0]));
            }
        }
    }
    /**
     * Holds autoCmdMutex across the lock check and the lock, so two threads cannot both find the
     * write unlocked. The first caller locks and writes; later callers only log while the lock is
     * held.
     */
    public void autoCmdChanged(){

        synchronized (autoCmdMutex) {
            if(!isAutoCmdWriteLocked()){
                LOG.finer(() -> MessageFormat.format(LOG_PREFIX + ".autoCmdChanged({0}) write is unlocked", getDeviceName()));
                // Locks before writing, so a change arriving during the write is dropped rather
                // than queued; the lock is not released in this method.
                lockAutoCmdWrite();
                doWriteAutoCmd();
            }else {
                LOG.finer(() -> MessageFormat.format(LOG_PREFIX + ".autoCmdChanged({0}) write is locked!!", getDeviceName()));
            }
        }
    }

}
