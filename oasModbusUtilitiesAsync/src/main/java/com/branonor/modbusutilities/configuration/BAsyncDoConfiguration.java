/*
 * Keeps the configuration of an eight-output digital module on an asynchronous Modbus device in
 * step with its settings. Device registers feed "active" properties through links made in
 * createLinksToRegister, and changed() unpacks the bitmask registers into per-output booleans on
 * the eight Do children. In the other direction, the children's LED colours, save-position flags
 * and automatic commands are packed into bitmask set points, and preset register blocks write them
 * to the device. checkConfiguration compares each active value with its set point and rewrites any
 * preset that differs. The links should exist and the children should have started before these
 * comparisons mean anything, and device-specific calls go through AsyncBasicConfiguration with the
 * parent device.
 */
package com.branonor.modbusutilities.configuration;

import com.branonor.modbusutilities.enums.BOasAutobauding;
import com.branonor.modbusutilities.enums.BOasBaudrate;
import com.branonor.modbusutilities.enums.BOasLedColor;
import com.branonor.modbusutilities.enums.BOasModuleCmd;
import com.branonor.modbusutilities.utils.AsyncLinkUtils;
import com.branonor.modbusutilities.utils.LinkUtils;
import com.tridium.modbusAsync.BModbusAsyncDevice;
import com.tridium.modbusAsync.BModbusAsyncDeviceFolder;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegisters;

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
 * Configuration component for the digital-output module. isParentLegal limits where it can be
 * placed. Most device access is delegated to AsyncBasicConfiguration static helpers, which receive
 * the device returned by getDevice.
 */
@NiagaraType
public class BAsyncDoConfiguration extends BAbstractDoConfiguration implements AsyncConfiguration {

    /**
     * Returns the registered TYPE, so type queries on an instance resolve to this class rather
     * than to the base configuration type.
     */
    public Type getType() {
        return TYPE;
    }

    /**
     * Loaded once when the class is initialised, and paired with the type annotation on the class.
     */
    public static final Type TYPE = Sys.loadType(BAsyncDoConfiguration.class);

    /**
     * Logger.getLogger returns the same instance for the same name, so this class shares its
     * logger and level settings with every other class that asks for this name.
     */
    private static final Logger LOG = Logger.getLogger("oasModbusUtilities");

    /**
     * Passed as argument {0} in every log message below, so each line starts with this class's
     * simple name.
     */
    private static final String LOG_PREFIX = BAsyncDoConfiguration.class.getSimpleName();

    /**
     * Decides which parents may hold this component; every other kind of parent is refused.
     */
    @Override
    public boolean isParentLegal(BComponent parent) {
        // A device folder is accepted here, but getDevice then returns null, and every helper call
        // below receives that null.
        return parent instanceof BModbusAsyncDeviceFolder || parent instanceof BModbusAsyncDevice;
    }

    /**
     * Runs the base handling first, then reacts only while the station is running, so nothing here
     * fires while the component is still loading.
     */
    public void changed(Property property, Context context) {
        // The base class sees each property change first, before the Do-specific branches below.
        super.changed(property, context);
        if (!isRunning()) {
            return;

        }

        // Either on-side switch register can change alone, but both branches rebuild the overall
        // on/off status from both raw registers, so a change to one is judged against the latest
        // value of the other.
        if (property.equals(activeOnSideSwitchValue)) {
            // The bits of the value register are pushed to the eight children before the overall
            // on/off decision, so the children are up to date even if the status setters below
            // fire further events.
            this.updateActiveOnSideSwitchValue();

            // The double is cut to an int toward zero before its bits are read, so 3.9 becomes 3.
            int onSideSwitchValue = (int) getActiveOnSideSwitchValue().getValue();
            // The status register is read the same way as the value register: the double is cut
            // toward zero before it is used as an int.
            int onSideSwitchStatus = (int) getActiveOnSideSwitchStatus().getValue();
            // isOnSideSwitchConfigured receives the value register first and the status register
            // second, and the same order is used in the branch below.
            if (isOnSideSwitchConfigured(onSideSwitchValue, onSideSwitchStatus)) {
                this.setOnSideSwitchStatusOn();
            }
            else {
                this.setOnSideSwitchStatusOff();
            }
        }
        else if (property.equals(activeOnSideSwitchStatus)) {
            // Here the children receive their on-side switch status flags instead of their values,
            // and then the same overall decision is made as in the branch above.
            this.updateActiveOnSideSwitchStatus();

            int onSideSwitchValue = (int) getActiveOnSideSwitchValue().getValue();
            int onSideSwitchStatus = (int) getActiveOnSideSwitchStatus().getValue();
            if (isOnSideSwitchConfigured(onSideSwitchValue, onSideSwitchStatus)) {
                this.setOnSideSwitchStatusOn();
            }
            else {
                this.setOnSideSwitchStatusOff();
            }
        }
        else if (property.equals(feedbackValue)) {
            // A feedback change only refreshes the eight children's feedback values and does not
            // affect the overall on-side switch status.
            this.updateFeedbackValue();
        }
        else if (property.equals(maxWriteTime)) {
            // getDevice returns null when the parent is a folder, so the null check keeps this
            // branch from failing there.
            BModbusAsyncDevice device = this.getDevice();
            if (device != null && device.getEnabled()) {
                // When the device is disabled, a new maxWriteTime leaves the running ticket
                // unchanged until some other call restarts it.
                this.restartMaxSendTicket();
            }
        }
    }

    /**
     * The set point values are rebuilt from the eight Do children once they have started, so
     * checkConfiguration compares against current child settings rather than stale stored values.
     * The ticket restart comes last, after the automatic command value is set.
     */
    public void descendantsStarted() throws Exception {
        // The base start-up runs before any Do child is read by the update methods below.
        super.descendantsStarted();
        // Red and green masks are both rebuilt from the eight children's current LED colours.
        this.updateSetPointLedColors();

        // Both save-position set points are packed from the children's flags, one bit per output.
        this.updateSetPointSavePositionStatus();
        this.updateSetPointSavePositionValue();

        // changed() ignores events while the station is not running, so the stored feedback value
        // is pushed to the children here directly. The on-side switch values are not pushed here.
        this.updateFeedbackValue();
        // The automaticCmd property is packed from the children's automatic commands. It is only
        // written to the device later, by doWriteAutoCmd.
        this.updateAutomaticCmd();

        // Unlike the maxWriteTime branch in changed(), this restart does not check whether the
        // device is enabled.
        this.restartMaxSendTicket();
    }


    /**
     * The base write runs first; the LED and save position presets are written only while running
     * and only when the module type is valid.
     */
    public void doWriteConfiguration() {
        // The qualified super call has the same effect as a plain super call here.
        BAsyncDoConfiguration.super.doWriteConfiguration();
        // When the station is not running, only the base write above takes place.
        if (!isRunning()) {
            return;
        }

        // The order is red LED, green LED, save-position status, then save-position value. Each of
        // these methods does nothing when its preset is missing or of another type.
        if (isModuleTypeValid()) {
            this.writeRedLedValue();
            this.writeGreenLedValue();
            this.writeSavePositionStatus();
            this.writeSavePositionValue();
        }
    }

    /**
     * The preset write status check runs before every write on this and the following write
     * methods.
     */
    public void doWriteModuleCmd(BOasModuleCmd cmd) {
        // MessageFormat formats {1} from the command's own text form.
        LOG.info(MessageFormat.format("{0}.doWriteModuleCmd(): upate to {1}", LOG_PREFIX, cmd));
        // Unlike writeRedLedValue, this cast is not guarded by instanceof: a moduleCmdPreset of
        // another type throws ClassCastException before anything is written, while a null lookup
        // passes the cast as null.
        AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getModuleCmdPreset(), this);
        // Both the register and the preset are passed on, together with the command to write.
        AsyncBasicConfiguration.doWriteModuleCmd(getModuleCmdRegister(), getModuleCmdPreset(), cmd);
    }

    protected void writeAutobauding(BOasAutobauding value) {
        // The log text and the helper name are used as they stand.
        LOG.info(MessageFormat.format("{0}.writeAutobinding(): upate to {1}", LOG_PREFIX, value));
        AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getAutobaudingPreset(), this);
        // Only the preset and the requested value go to the helper; no register is passed.
        AsyncBasicConfiguration.writeAutobinding(getAutobaudingPreset(), value);
    }

    /**
     * Follows the same check-then-write sequence as writeAutobauding, using the baudrate preset.
     */
    protected void writeBaudrate(BOasBaudrate value) {
        LOG.info(MessageFormat.format("{0}.writeBaudreate(): upate to {1}", LOG_PREFIX, value));
        AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getBaudratePreset(), this);
        AsyncBasicConfiguration.writeBaudreate(getBaudratePreset(), value);
    }

    /**
     * The value is used only in this log line; the helper below receives the preset alone.
     */
    protected void writeTimeout(BDouble value) {
        LOG.info(MessageFormat.format("{0}.writeTimeout(): upate to {1}", LOG_PREFIX, value.getDouble()));
        AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getTimeoutPreset(), this);
        // Unlike the baudrate and autobauding writes, no value is passed with the preset.
        AsyncBasicConfiguration.writeTimeout(getTimeoutPreset());
    }

    /**
     * Like the other base-setting writes, the preset is checked before the helper call, with an
     * unchecked cast.
     */
    protected void writeLedStatus() {
        AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getStatusLedPreset(), this);
        // The two status LED values are fields of this component; qualifying them with the class
        // name reads the same fields as plain this would.
        AsyncBasicConfiguration.writeLedStatus(getStatusLedRegister(), getStatusLedPreset(), BAsyncDoConfiguration.this.statusLedOneValue, BAsyncDoConfiguration.this.statusLedTwoValue);
    }

    /**
     * Each register's "out" slot is linked into the matching active property under a fixed slot
     * name, so those names must not already exist on this component when this runs. A missing
     * register or preset is only logged; the remaining links are still made.
     */
    public void createLinksToRegister() {
        // The base links are made first through the helper, with the possibly null device. The
        // Do-specific links follow, each block either linking or logging a warning.
        AsyncBasicConfiguration.createLinksToRegister(this.getDevice(), this);

        // Logs the device display name, the device name and this component's name in that order.
        LOG.info(MessageFormat.format("{0}.createLinksToRegister({1}) {2}.{3}:create Links to Config Component",
                                      LOG_PREFIX, this.getDeviceDisplayName(null), this.getDeviceName(),
                                      this.getName()));

        // Each register block follows one pattern: the register's "out" property is linked into an
        // active property of this component, and the link is stored under a fixed slot name.
        BComponent ledRed = this.getRedLedValueRegister();
        if (null != ledRed) {
            // The source property is looked up by the name "out" on whatever component was found
            // under the register name.
            Property srcProp = ledRed.getProperty("out");
            BLink activeLedRedValueLink = LinkUtils.createLink(ledRed, srcProp, this, activeLedRedValue);
            // After this link exists, each change to the register's "out" value reaches
            // activeLedRedValue, which isRedLedValueModified compares with its set point.
            this.add("activeLedRedValueLink", activeLedRedValueLink);
        }
        else {
            LOG.warning(
                    MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedRedValueRegister", LOG_PREFIX,
                                         this.getDeviceDisplayName(null)));
        }

        // Presets go the other way from registers: linkToPresets ties the preset to one of this
        // component's own properties, here setPointLedRedValue, by slot name.
        BComponent ledRedPreset = this.getLedRedValuePreset();
        if (null != ledRedPreset) {
            // A preset of any other type is skipped without a warning; only a missing one is
            // logged.
            if (ledRedPreset instanceof BModbusClientPresetRegisters) {
                BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) ledRedPreset;
                AsyncLinkUtils.linkToPresets(preset, this, "setPointLedRedValue");
            }
        }
        else {
            LOG.warning(
                    MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedRedValuePreset", LOG_PREFIX,
                                         this.getDeviceDisplayName(null)));
        }

        // Green follows the same pattern as red: the register feeds activeLedGreenValue and the
        // preset is tied to setPointLedGreenValue.
        BComponent ledGreen = this.getGreenLedValueRegister();
        if (null != ledGreen) {
            Property srcProp = ledGreen.getProperty("out");
            BLink activeLedGreenValueLink = LinkUtils.createLink(ledGreen, srcProp, this, activeLedGreenValue);
            this.add("activeLedGreenValueLink", activeLedGreenValueLink);
        }
        else {
            LOG.warning(
                    MessageFormat.format("{0}.createLinksToRegister({1}) could not get LedGreenValueRegister", LOG_PREFIX,
                                         this.getDeviceDisplayName(null)));
        }

        // As with red, a green preset of another type is passed over without a warning.
        BComponent ledGreenPreset = this.getLedGreenValuePreset();
        if (null != ledGreenPreset) {
            if (ledGreenPreset instanceof BModbusClientPresetRegisters) {
                BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) ledGreenPreset;
                AsyncLinkUtils.linkToPresets(preset, this, "setPointLedGreenValue");
            }
        }
        else {
            LOG.warning(
                    MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedGreenValuePreset", LOG_PREFIX,
                                         this.getDeviceDisplayName(null)));
        }

        // Once linked, each update of this register changes activeOnSideSwitchStatus and reaches
        // the matching branch of changed().
        BComponent onSideSwitchStatus = this.getOnSideSwitchStatusRegister();
        if (null != onSideSwitchStatus) {
            Property srcProp = onSideSwitchStatus.getProperty("out");
            BLink onSideSwitchLink = LinkUtils.createLink(onSideSwitchStatus, srcProp, this, activeOnSideSwitchStatus);
            // The slot name is used exactly as written; any rename must also match whatever later
            // looks this link up.
            this.add("activeonSideSwitchLink", onSideSwitchLink);
        }
        else {
            LOG.warning(
                    MessageFormat.format("{0}.createLinksToRegister({1}) could not get onSideSwitchStatusRegister", LOG_PREFIX,
                                         this.getDeviceDisplayName(null)));
        }

        // The value register feeds activeOnSideSwitchValue, which drives the first branch of
        // changed().
        BComponent onSideSwitchValue = this.getOnSideSwitchValueRegister();
        if (null != onSideSwitchValue) {
            Property srcProp = onSideSwitchValue.getProperty("out");
            BLink onSideSwitchCfgLink = LinkUtils.createLink(onSideSwitchValue, srcProp, this, activeOnSideSwitchValue);
            this.add("onSideSwitchCfgLink", onSideSwitchCfgLink);
        }
        else {
            LOG.warning(
                    MessageFormat.format("{0}.createLinksToRegister({1}) could not get onSideSwitchValueRegister", LOG_PREFIX,
                                         this.getDeviceDisplayName(null)));
        }

        // The save-position status is linked into activeSavePositionStatus, which
        // isSavePositionStatusModified compares with its set point.
        BComponent savePositionCfgStatus = this.getSavePositionStatusRegister();
        if (null != savePositionCfgStatus) {
            Property srcProp = savePositionCfgStatus.getProperty("out");
            BLink savePositionStatusLink = LinkUtils.createLink(savePositionCfgStatus, srcProp, this, activeSavePositionStatus);
            this.add("savePositionStatusLink", savePositionStatusLink);
        }
        else {
            LOG.warning(
                    MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionCfgStatusRegister", LOG_PREFIX,
                                         this.getDeviceDisplayName(null)));
        }

        // The status preset is found by the name "savePositionStatusPreset", even though its
        // getter is named for the active side.
        BComponent savePositionCfgStatusPreset = this.getActiveSavePositionCfgStatusPreset();
        if (null != savePositionCfgStatusPreset) {
            if (savePositionCfgStatusPreset instanceof BModbusClientPresetRegisters) {
                BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionCfgStatusPreset;
                AsyncLinkUtils.linkToPresets(preset, this, "setPointSavePositionStatus");
            }
        }
        else {
            LOG.warning(
                    MessageFormat.format("{0}.createLinksToRegister({1}) could not get savePositionCfgStatusPreset", LOG_PREFIX,
                                         this.getDeviceDisplayName(null)));
        }

        // The save-position value register feeds activeSavePositionValue, the active side of
        // isSavePositionValueModified.
        BComponent savePositionCfgValue = this.getSavePositionValueRegister();
        if (null != savePositionCfgValue) {
            Property srcProp = savePositionCfgValue.getProperty("out");
            BLink savePositionValueLink = LinkUtils.createLink(savePositionCfgValue, srcProp, this, activeSavePositionValue);
            this.add("savePositionValueLink", savePositionValueLink);
        }
        else {
            LOG.warning(
                    MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionCfgValueRegister", LOG_PREFIX,
                                         this.getDeviceDisplayName(null)));
        }

        // This preset is tied to setPointSavePositionValue, which updateSetPointSavePositionValue
        // fills from the children.
        BComponent savePositionCfgValuePreset = this.getSavePositionCfgValuePreset();
        if (null != savePositionCfgValuePreset) {
            if (savePositionCfgValuePreset instanceof BModbusClientPresetRegisters) {
                BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionCfgValuePreset;
                AsyncLinkUtils.linkToPresets(preset, this, "setPointSavePositionValue");
            }
        }
        else {
            LOG.warning(
                    MessageFormat.format("{0}.createLinksToRegister({1}) could not get savePositionCfgValuePreset", LOG_PREFIX,
                                         this.getDeviceDisplayName(null)));
        }

        // Feedback is read only. It has no preset, so checkConfiguration never compares or
        // rewrites it.
        BComponent feedback = this.getFeedbackRegister();
        if (null != feedback) {
            Property srcProp = feedback.getProperty("out");
            BLink feedbackLink = LinkUtils.createLink(feedback, srcProp, this, feedbackValue);
            // The link drives the feedbackValue branch of changed(), which unpacks the bits to the
            // children.
            this.add("feedbackLink", feedbackLink);
        }
        else {
            LOG.warning(
                    MessageFormat.format("{0}.createLinksToRegister({1}) could not get FeedbackRegister", LOG_PREFIX,
                                         this.getDeviceDisplayName(null)));
        }

        // The automatic command has only a preset and no register link, so there is no active
        // value to compare, and checkConfiguration leaves it alone.
        BComponent automaticCmdPreset = this.getAutomaticCmdPresets();
        if (null != automaticCmdPreset) {
            if (automaticCmdPreset instanceof BModbusClientPresetRegisters) {
                BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) automaticCmdPreset;
                // The preset is tied to the automaticCmd property, which updateAutomaticCmd fills
                // from the children.
                AsyncLinkUtils.linkToPresets(preset, this, "automaticCmd");
            }
        }
        else {
            LOG.warning(
                    MessageFormat.format("{0}.createLinksToRegister({1}) could not get automaticCmdPreset", LOG_PREFIX,
                                         this.getDeviceDisplayName(null)));
        }
    }

    /**
     * The base status is computed first but is dropped in favour of offline when the device is
     * disabled or down, or when the station is not running.
     */
    public BConfigurationStatus checkConfiguration() {
        // The base check runs on every call, even when offline is returned below and its result is
        // discarded.
        BConfigurationStatus newStatus = BAsyncDoConfiguration.super.checkConfiguration();
        // A disabled or down device ends the check before anything is compared or written.
        if (this.getDeviceStatus().isDisabled() || this.getDeviceStatus().isDown()) {
            return BConfigurationStatus.offline;
        }

        // The running check comes after the device check, so a down device returns offline without
        // this log line.
        if (!isRunning()) {
            LOG.finest(MessageFormat.format("{0}.checkConfiguration({1}) station is not running", LOG_PREFIX,
                                            this.getDeviceName()));
            return BConfigurationStatus.offline;
        }

        // Each active value that differs from its set point marks the configuration modified and
        // writes the preset again, so one check both reports and corrects the mismatch.
        if (isConfigurationValid()) {
            // The four comparisons are independent. Example: if both the red LED and the
            // save-position value differ, one call writes both presets and the returned status is
            // marked modified.
            if (this.isRedLedValueModified()) {
                LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: Red Led is {2} instead of {3}",
                                                 LOG_PREFIX, this.getDeviceDisplayName(null), this.getActiveLedRedValue(),
                                                 this.getSetPointLedRedValue()));
                this.setConfigModifiedStatus();
                // makeModified builds on the status so far, so each later mismatch adds to the
                // same result instead of replacing it.
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeRedLedValue();
            }
            else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) Red Led is up to date", LOG_PREFIX,
                                              this.getDeviceDisplayName(null)));
            }

            // This mismatch is logged at fine, while the red, status and value mismatches are
            // logged at warning.
            if (this.isGreenLedValueModified()) {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: Cfg Green Led is {2} instead of {3}",
                                              LOG_PREFIX, this.getDeviceDisplayName(null), this.getActiveLedGreenValue(),
                                              this.getSetPointLedGreenValue()));
                this.setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeGreenLedValue();
            }
            else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) Green Led is up to date", LOG_PREFIX,
                                              this.getDeviceDisplayName(null)));
            }

            // The save-position status comparison uses the integer masks packed from the
            // children's flags.
            if (this.isSavePositionStatusModified()) {
                LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: savePositionStatus is {2} instead of {3}",
                                                 LOG_PREFIX, this.getDeviceDisplayName(null), this.getActiveSavePositionStatus(),
                                                 this.getSetPointSavePositionStatus()));

                this.setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSavePositionStatus();
            }
            else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) Save Position Status is up to date", LOG_PREFIX,
                                              this.getDeviceDisplayName(null)));
            }

            if (this.isSavePositionValueModified()) {
                LOG.warning(
                        MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: savePositionValue() is {2} instead of {3}",
                                             LOG_PREFIX, this.getDeviceDisplayName(null), this.getActiveSavePositionValue(),
                                             this.getSetPointSavePositionValue()));

                // In this branch the preset is written before the status is marked modified, the
                // reverse of the three checks above.
                writeSavePositionValue();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                this.setConfigModifiedStatus();
            }
            else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) Save Position Value is up to date", LOG_PREFIX,
                                              this.getDeviceDisplayName(null)));
            }
        }
        else {
            // With an invalid configuration nothing is compared or written, and the base status is
            // returned unchanged.
            LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) either ModuleType[{2} != {3}] or Baudrate[{4} != {5}] is modified",
                                             LOG_PREFIX, this.getDevice().getName(), this.getActiveModuleType(),
                                             this.getSetPointModuleType(), this.getActiveBaudrate(),
                                             this.getSetPointBaudrate()));
        }

        // This is either the base status, possibly marked modified by the checks above, or the
        // unchanged base status from the invalid branch.
        return newStatus;
    }

    /**
     * Does nothing when the preset is missing or is not a preset register block.
     */
    public void writeRedLedValue() {
        // The preset is looked up by name on every call, so a preset added after start-up is
        // picked up without relinking.
        BComponent reg = this.getLedRedValuePreset();
        if (reg instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters ledRedPreset = (BModbusClientPresetRegisters) reg;
            AsyncBasicConfiguration.checkPresetWriteStatus(ledRedPreset, this);
            // The preset write status check runs before each write.
            ledRedPreset.doWrite();
        }
    }

    /**
     * Same guard and order as writeRedLedValue: a missing preset, or one of another type, writes
     * nothing.
     */
    public void writeGreenLedValue() {
        BComponent reg = this.getLedGreenValuePreset();
        if (reg instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters ledGreenPreset = (BModbusClientPresetRegisters) reg;
            AsyncBasicConfiguration.checkPresetWriteStatus(ledGreenPreset, this);
            ledGreenPreset.doWrite();
        }
    }

    /**
     * Reached from doWriteConfiguration and from the save-position status mismatch in
     * checkConfiguration.
     */
    private void writeSavePositionStatus() {
        BComponent reg = this.getActiveSavePositionCfgStatusPreset();
        if (reg instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters savePositionStatus = (BModbusClientPresetRegisters) reg;
            AsyncBasicConfiguration.checkPresetWriteStatus(savePositionStatus, this);
            savePositionStatus.doWrite();
        }

    }

    /**
     * Reached from doWriteConfiguration and from the save-position value mismatch in
     * checkConfiguration.
     */
    private void writeSavePositionValue() {
        BComponent reg = this.getSavePositionCfgValuePreset();
        if (reg instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters savePositionValue = (BModbusClientPresetRegisters) reg;
            AsyncBasicConfiguration.checkPresetWriteStatus(savePositionValue, this);
            savePositionValue.doWrite();
        }

    }

    /**
     * Compares only the numeric values; the status of either side is ignored. A NaN on either side
     * always counts as modified, because NaN never equals itself in Java.
     */
    public boolean isRedLedValueModified() {
        // Both sides are status numerics; only their double values are used below.
        BStatusNumeric active = this.getActiveLedRedValue();
        BStatusNumeric setPoint = this.getSetPointLedRedValue();

        // The comparison is exact: 3.0 against 3.0 matches, but 3.0 against 3.0000001 counts as
        // modified and causes a rewrite.
        return active.getValue() != setPoint.getValue();
    }

    /**
     * Same exact comparison as the red check, applied to the green mask.
     */
    public boolean isGreenLedValueModified() {
        BStatusNumeric active = this.getActiveLedGreenValue();
        BStatusNumeric setPoint = this.getSetPointLedGreenValue();

        return active.getValue() != setPoint.getValue();
    }

    /**
     * The set point holds the packed mask from calcSavePositionStatus. The active value comes from
     * the linked register.
     */
    public boolean isSavePositionStatusModified() {
        BStatusNumeric active = this.getActiveSavePositionStatus();
        BStatusNumeric setPoint = this.getSetPointSavePositionStatus();

        return active.getValue() != setPoint.getValue();
    }

    /**
     * The set point holds the packed mask from calcSavePositionValue and is compared exactly with
     * the register value.
     */
    public boolean isSavePositionValueModified() {
        BStatusNumeric active = this.getActiveSavePositionValue();
        BStatusNumeric setPoint = this.getSetPointSavePositionValue();

        return active.getValue() != setPoint.getValue();
    }

    /**
     * All register and preset lookups go by a fixed name and may return null when the device has
     * no such register.
     */
    public BComponent getRedLedValueRegister() {
        return this.getRegisterByName("ledRedValue");
    }

    public BComponent getGreenLedValueRegister() {
        return this.getRegisterByName("ledGreenValue");
    }

    public BComponent getSavePositionStatusRegister() {
        return this.getRegisterByName("savePositionStatus");
    }

    public BComponent getSavePositionValueRegister() {
        return this.getRegisterByName("savePositionValue");
    }

    public BComponent getOnSideSwitchValueRegister() {
        return this.getRegisterByName("onSideSwitchValue");
    }

    public BComponent getOnSideSwitchStatusRegister() {
        return this.getRegisterByName("onSideSwitchStatus");
    }

    /**
     * These base-setting presets are used by the write methods above and are looked up the same
     * way.
     */
    public BComponent getAutobaudingPreset() {
        return this.getRegisterByName("autobaudingPreset");
    }

    public BComponent getBaudratePreset() {
        return this.getRegisterByName("baudratePreset");
    }

    public BComponent getTimeoutPreset() {
        return this.getRegisterByName("timeoutSecPreset");
    }

    public BComponent getStatusLedPreset() {
        return this.getRegisterByName("statusLedPreset");
    }

    public BComponent getModuleCmdPreset() {
        return this.getRegisterByName("moduleCmdPreset");
    }

    /**
     * The Do-specific preset lookups are private and are used only inside this class.
     */
    private BComponent getLedRedValuePreset() {
        return this.getRegisterByName("ledRedValuePreset");
    }

    private BComponent getLedGreenValuePreset() {
        return this.getRegisterByName("ledGreenValuePreset");
    }

    private BComponent getActiveSavePositionCfgStatusPreset() {
        return this.getRegisterByName("savePositionStatusPreset");
    }

    private BComponent getSavePositionCfgValuePreset() {
        return this.getRegisterByName("savePositionValuePreset");
    }

    /**
     * Used only by createLinksToRegister to link feedback into feedbackValue.
     */
    private BComponent getFeedbackRegister() {
        return this.getRegisterByName("feedback");
    }

    /**
     * Looked up by createLinksToRegister and by every doWriteAutoCmd call.
     */
    private BComponent getAutomaticCmdPresets() {
        return this.getRegisterByName("automaticCmdPreset");
    }

    /**
     * Both masks come from the same eight LED colour ordinals; see calcGreenLedValue for the bit
     * layout.
     */
    public void updateSetPointLedColors() {
        // The two masks do not depend on each other; green is simply computed and set first.
        int green = calcGreenLedValue();
        int red = calcRedLedValue();
        // The int mask is widened to the double held by the status numeric.
        this.setSetPointLedGreenValue(new BStatusNumeric(green));
        this.setSetPointLedRedValue(new BStatusNumeric(red));
    }

    /**
     * Bit n of the register drives Do(n+1): bit 0 goes to Do01, bit 7 to Do08, and any higher bits
     * are ignored. The per-output value is the negation of the auto value, and every output takes
     * the register's status unchanged.
     */
    public void updateActiveOnSideSwitchValue() {
        // The cast cuts the double toward zero. Only bit positions 0 to 7 are read below, so for a
        // value of 256 every output sees a clear bit.
        int onSideSwitchValuePosition = (int) this.getActiveOnSideSwitchValue().getValue();
        // One status is captured once and shared by all eight outputs.
        BStatus status = this.getActiveOnSideSwitchValue().getStatus();

        // Integer.toString(x, 2) logs the value in binary as well, for example 5 as "101".
        LOG.finer(MessageFormat.format("{0}.updateActiveOnSideSwitchValue({1}) current Value from {2} | {3}",
                                       LOG_PREFIX, this.getDeviceName(),
                                       Integer.toString(onSideSwitchValuePosition, 2), onSideSwitchValuePosition));
        // getOnSideSwitchAutoValue is asked about bit position 0, and its result is inverted
        // before it is stored.
        this.getDo01()
            .setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(onSideSwitchValuePosition, 0),
                                                           status));
        this.getDo02()
            .setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(onSideSwitchValuePosition, 1),
                                                           status));
        this.getDo03()
            .setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(onSideSwitchValuePosition, 2),
                                                           status));
        this.getDo04()
            .setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(onSideSwitchValuePosition, 3),
                                                           status));
        this.getDo05()
            .setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(onSideSwitchValuePosition, 4),
                                                           status));
        this.getDo06()
            .setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(onSideSwitchValuePosition, 5),
                                                           status));
        this.getDo07()
            .setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(onSideSwitchValuePosition, 6),
                                                           status));
        // Position 7 is the last bit read, which is why values above 255 have no further effect.
        this.getDo08()
            .setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(onSideSwitchValuePosition, 7),
                                                           status));
    }

    /**
     * Same bit mapping as updateActiveOnSideSwitchValue, but the bit value is passed on without
     * negation.
     */
    public void updateActiveOnSideSwitchStatus() {
        // The same truncation and low-eight-bit reading apply as in updateActiveOnSideSwitchValue.
        int onSideSwitchStatusPosition = (int) this.getActiveOnSideSwitchStatus().getValue();
        BStatus status = this.getActiveOnSideSwitchStatus().getStatus();

        LOG.finer(MessageFormat.format("{0}.updateActiveOnSideSwitchStatus({1}) current Value from {2} | {3}",
                                       LOG_PREFIX, this.getDeviceName(), Integer.toString(onSideSwitchStatusPosition, 2),
                                       onSideSwitchStatusPosition));

        // getOnSideSwitchStatusValue is asked about each bit position in turn, and its result is
        // stored as the child's status flag.
        this.getDo01()
            .setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(onSideSwitchStatusPosition, 0),
                                                            status));
        this.getDo02()
            .setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(onSideSwitchStatusPosition, 1),
                                                            status));
        this.getDo03()
            .setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(onSideSwitchStatusPosition, 2),
                                                            status));
        this.getDo04()
            .setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(onSideSwitchStatusPosition, 3),
                                                            status));
        this.getDo05()
            .setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(onSideSwitchStatusPosition, 4),
                                                            status));
        this.getDo06()
            .setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(onSideSwitchStatusPosition, 5),
                                                            status));
        this.getDo07()
            .setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(onSideSwitchStatusPosition, 6),
                                                            status));
        this.getDo08()
            .setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(onSideSwitchStatusPosition, 7),
                                                            status));
    }

    /**
     * Bit n of the feedback register becomes the feedback of Do(n+1), for example 5 sets Do01 and
     * Do03 and clears the rest. All eight outputs share the register's status.
     */
    public void updateFeedbackValue() {
        // Example: a register value of 2.7 is cut to 2 (binary 10), so only Do02 reads true.
        int feedbackBits = (int) this.getFeedbackValue().getValue();
        BStatus status = this.getFeedbackValue().getStatus();

        LOG.finer(MessageFormat.format("{0}.updateFeedbackValue({1}) current Value from {2} | {3}", LOG_PREFIX,
                                       this.getDeviceName(), Integer.toString(feedbackBits, 2),
                                       feedbackBits));

        // Each child's feedback value is replaced on every call, even when its bit is unchanged.
        this.getDo01().setFeedbackValue(new BStatusBoolean(getBitFromInt(feedbackBits, 0), status));
        this.getDo02().setFeedbackValue(new BStatusBoolean(getBitFromInt(feedbackBits, 1), status));
        this.getDo03().setFeedbackValue(new BStatusBoolean(getBitFromInt(feedbackBits, 2), status));
        this.getDo04().setFeedbackValue(new BStatusBoolean(getBitFromInt(feedbackBits, 3), status));

        this.getDo05().setFeedbackValue(new BStatusBoolean(getBitFromInt(feedbackBits, 4), status));
        this.getDo06().setFeedbackValue(new BStatusBoolean(getBitFromInt(feedbackBits, 5), status));
        this.getDo07().setFeedbackValue(new BStatusBoolean(getBitFromInt(feedbackBits, 6), status));
        this.getDo08().setFeedbackValue(new BStatusBoolean(getBitFromInt(feedbackBits, 7), status));
    }

    /**
     * Uses an arithmetic shift, so for a negative input such as -1 every bit position from 0 to 7
     * reads as set.
     */
    private boolean getBitFromInt(int inInt, int bitPosition) {
        // Example: for 5 (binary 101), position 2 gives 5 >> 2 = 1, and 1 & 1 = 1, so the result
        // is true; position 1 gives 2 & 1 = 0, so the result is false.
        int bit = (inInt >> bitPosition) & 1;
        // Only the lowest bit survives the mask, so the comparison with 1 is enough.
        return bit == 1;
    }

    /**
     * The set point is rebuilt whole from the children on every call; no earlier value is kept.
     */
    public void updateSetPointSavePositionStatus() {
        this.setSetPointSavePositionStatus(new BStatusNumeric(calcSavePositionStatus()));
    }

    /**
     * Same rebuild as updateSetPointSavePositionStatus, using the children's save-position values.
     */
    public void updateSetPointSavePositionValue() {
        this.setSetPointSavePositionValue(new BStatusNumeric(calcSavePositionValue()));
    }

    /**
     * Only the property is set here; the preset linked to it is written by doWriteAutoCmd.
     */
    public void updateAutomaticCmd() {
        this.setAutomaticCmd(new BStatusNumeric(calcAutomaticCmd()));

    }

    /**
     * Do01 maps to bit 0 and Do08 to bit 7, so the result stays between 0 and 255. A bit is set
     * for colour ordinal 1 or 3; ordinal 3 also sets the bit in the red mask, and ordinal 2 sets
     * neither. Example: Do01 ordinal 1, Do02 ordinal 3, the rest ordinal 2, gives green 3 (binary
     * 11) and red 2 (binary 10).
     */
    public int calcGreenLedValue() {
        // Starts at 0, so an output whose colour does not qualify contributes no bit.
        int result = 0;

        // Array index i holds the colour ordinal of Do(i+1), which fixes the bit order.
        int[] bits = {this.getDo01().getLedColor().getOrdinal(), this.getDo02().getLedColor().getOrdinal(),
                this.getDo03().getLedColor().getOrdinal(), this.getDo04().getLedColor().getOrdinal(),
                this.getDo05().getLedColor().getOrdinal(), this.getDo06().getLedColor().getOrdinal(),
                this.getDo07().getLedColor().getOrdinal(), this.getDo08().getLedColor().getOrdinal()};

        for (int index = 0; index < bits.length; index++) {
            // The condition yields 0 or 1, which is shifted to the output's position and ORed in,
            // so earlier bits are kept.
            result |= ((bits[index] == BOasLedColor.GREEN || bits[index] == BOasLedColor.YELLOW) ? 1 : 0) << index;
        }

        return result;
    }

    /**
     * Same layout as calcGreenLedValue, but the bit is set for colour ordinal 0 or 3.
     */
    public int calcRedLedValue() {
        // Starts at 0, as in calcGreenLedValue.
        int result = 0;
        int[] bits = {this.getDo01().getLedColor().getOrdinal(), this.getDo02().getLedColor().getOrdinal(),
                this.getDo03().getLedColor().getOrdinal(), this.getDo04().getLedColor().getOrdinal(),
                this.getDo05().getLedColor().getOrdinal(), this.getDo06().getLedColor().getOrdinal(),
                this.getDo07().getLedColor().getOrdinal(), this.getDo08().getLedColor().getOrdinal()};
        for (int index = 0; index < bits.length; index++) {
            // Example: if only Do05 qualifies as red, the 1 is shifted by 4 and the result is 16.
            result |= ((bits[index] == BOasLedColor.RED || bits[index] == BOasLedColor.YELLOW) ? 1 : 0) << index;
        }
        return result;

    }

    /**
     * Packs the eight boolean flags into one register value, Do01 as bit 0 through Do08 as bit 7.
     * Example: only Do01 and Do03 true gives 5.
     */
    public int calcSavePositionStatus() {
        // Starts at 0, so an all-false set of flags gives 0.
        int result = 0;
        boolean[] bits = {this.getDo01().getSavePositionStatus().getValue(),
                this.getDo02().getSavePositionStatus().getValue(), this.getDo03().getSavePositionStatus().getValue(),
                this.getDo04().getSavePositionStatus().getValue(), this.getDo05().getSavePositionStatus().getValue(),
                this.getDo06().getSavePositionStatus().getValue(), this.getDo07().getSavePositionStatus().getValue(),
                this.getDo08().getSavePositionStatus().getValue()};
        for (int index = 0; index < bits.length; index++) {
            // Example: only Do08 set gives 1 << 7 = 128, and all eight set give 255.
            result |= (bits[index] ? 1 << index : 0);
        }
        return result;
    }

    /**
     * Same packing as calcSavePositionStatus, using each child's savePositionValue flag.
     */
    public int calcSavePositionValue() {
        int result = 0;
        boolean[] bits = {this.getDo01().getSavePositionValue().getValue(),
                this.getDo02().getSavePositionValue().getValue(), this.getDo03().getSavePositionValue().getValue(),
                this.getDo04().getSavePositionValue().getValue(), this.getDo05().getSavePositionValue().getValue(),
                this.getDo06().getSavePositionValue().getValue(), this.getDo07().getSavePositionValue().getValue(),
                this.getDo08().getSavePositionValue().getValue()};
        for (int index = 0; index < bits.length; index++) {
            result |= (bits[index] ? 1 << index : 0);
        }
        return result;
    }

    /**
     * Same packing again, from each child's automatic command. It is private and is reached only
     * through updateAutomaticCmd.
     */
    private int calcAutomaticCmd() {
        int result = 0;
        boolean[] bits = {this.getDo01().getAutomaticCmd().getValue(), this.getDo02().getAutomaticCmd().getValue(),
                this.getDo03().getAutomaticCmd().getValue(), this.getDo04().getAutomaticCmd().getValue(),
                this.getDo05().getAutomaticCmd().getValue(), this.getDo06().getAutomaticCmd().getValue(),
                this.getDo07().getAutomaticCmd().getValue(), this.getDo08().getAutomaticCmd().getValue()};
        for (int index = 0; index < bits.length; index++) {
            result |= (bits[index] ? 1 << index : 0);
        }
        return result;
    }

    /**
     * Returns null when the parent is a device folder, which isParentLegal also accepts; the
     * helper methods below pass that null on.
     */
    public BModbusAsyncDevice getDevice() {
        // When there is no parent, instanceof is false as well, so an unparented component also
        // gets null.
        BComplex parent = this.getParent();
        if (parent instanceof BModbusAsyncDevice) {
            return (BModbusAsyncDevice) parent;
        }

        // Folder parents and missing parents both end here.
        return null;
    }

    /**
     * The status comes from the helper, which receives the device even when it is null.
     */
    protected BStatus getDeviceStatus() {
        return AsyncBasicConfiguration.getDeviceStatus(this.getDevice());
    }


    /**
     * Delegates the enabled check to the helper, with the same possibly null device.
     */
    protected boolean isDeviceEnabled() {
        return AsyncBasicConfiguration.isDeviceEnabeld(this.getDevice());
    }

    /**
     * Delegates the health check to the helper, again with the possibly null device.
     */
    protected boolean isDeviceOk() {
        return AsyncBasicConfiguration.isDeviceOk(this.getDevice());
    }


    /**
     * Used in most log messages here, so it is evaluated even when the device is null.
     */
    public String getDeviceName() {
        return AsyncBasicConfiguration.getDeviceName(this.getDevice());
    }

    /**
     * The context is passed through unchanged; the callers in this class pass null.
     */
    public String getDeviceDisplayName(Context ctx) {
        return AsyncBasicConfiguration.getDeviceDisplayName(this.getDevice(), ctx);
    }

    /**
     * The register list comes from the helper for the current parent device.
     */
    protected BComponent[] getRegister() {
        return AsyncBasicConfiguration.getRegister(this.getDevice());
    }

    /**
     * Writes only with a valid configuration and a preset register block. Each successful write
     * restarts the max send ticket; a skipped write leaves it running and is only logged.
     */
    public void doWriteAutoCmd() {
        // With an invalid configuration, nothing is written and the ticket is not restarted.
        if (this.isConfigurationValid()) {
            BComponent autoCmd = this.getAutomaticCmdPresets();
            // instanceof is also false for a null lookup, so a missing preset takes the warning
            // branch as well.
            if (autoCmd instanceof BModbusClientPresetRegisters) {
                BModbusClientPresetRegisters autoCmdPresets = (BModbusClientPresetRegisters) autoCmd;
                AsyncBasicConfiguration.checkPresetWriteStatus(autoCmdPresets, this);

                LOG.finer(MessageFormat.format("{0}.doWriteAutoCmd({1}) write AutoCmd Presets", LOG_PREFIX,
                                               this.getDeviceName()));
                // This calls write(), while the LED and save-position writes call doWrite().
                autoCmdPresets.write();
                // The restart comes only after the write call, so a skipped write never restarts
                // the ticket.
                this.restartMaxSendTicket();
            }
            else {
                LOG.warning(MessageFormat.format(
                        "{0}.doWriteAutoCmd(): Object was not of type BModbusClientPresetRegisters", LOG_PREFIX));
            }
        }
        else {
            LOG.warning(MessageFormat.format(
                    "{0}.doWriteAutoCmd(): Config was not valid. No write was executed", LOG_PREFIX));
        }
    }

    /**
     * The check and the lock happen together under autoCmdMutex, so concurrent changes start at
     * most one write until the lock is released. The lock is taken before the write and is not
     * released in this method.
     */
    public void autoCmdChanged() {
        // Every caller synchronises on the same autoCmdMutex, and doWriteAutoCmd runs while the
        // mutex is held, so a slow write delays other callers.
        synchronized (autoCmdMutex) {
            // When the lock is already set, the change is only logged and no write is started.
            if (!this.isAutoCmdWriteLocked()) {
                LOG.finer(MessageFormat.format("{0}.autoCmdChanged({1}) write is unlocked", LOG_PREFIX,
                                               this.getDeviceName()));
                // Locking comes before the write, so even when doWriteAutoCmd skips the write for
                // an invalid configuration, the lock stays set.
                this.lockAutoCmdWrite();
                // The write runs inside the synchronized block, after the lock is set.
                this.doWriteAutoCmd();
            }
            else {
                LOG.finer(
                        MessageFormat.format("{0}.autoCmdChanged({1}) write is locked!!", LOG_PREFIX, this.getDeviceName()));
            }
        }
    }


}
