/*
 * Keeps a Niagara component in step with the analog-output settings of an asynchronous Modbus
 * device and with eight child points, AO01 to AO08. createLinksToRegister links device register
 * outputs into this component's active properties and into each point's inputs. It also links
 * preset registers with set-point slots. When a packed register word changes, changed() splits it
 * into one boolean per point by bit position, and calcSavePositionStatus packs the points'
 * set-point flags back into one word. checkConfiguration compares active values with set-points
 * and writes only the presets that differ, while doWriteConfiguration writes all of them.
 * Device-dependent steps need the parent to be a BModbusAsyncDevice, and automatic-command writes
 * are serialized through a lock taken on autoCmdMutex.
 */
package com.branonor.modbusutilities.configuration;

import com.branonor.modbusutilities.configuration.point.BAoPoint;
import com.branonor.modbusutilities.enums.BOasAutobauding;
import com.branonor.modbusutilities.enums.BOasBaudrate;
import com.branonor.modbusutilities.enums.BOasModuleCmd;
import com.branonor.modbusutilities.utils.AsyncLinkUtils;
import com.branonor.modbusutilities.utils.LinkUtils;
import com.tridium.modbusAsync.BModbusAsyncDevice;
import com.tridium.modbusAsync.BModbusAsyncDeviceFolder;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegister;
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
 * Manages the analog output configuration of an async Modbus module.
 * It provides methods for updating and checking the save position and on side switch settings
 * of the outputs, as well as for creating links to registers.
 */
@NiagaraType
public class BAsyncAoConfiguration extends BAbstractAoConfiguration implements AsyncConfiguration {
    //region Type
    public Type getType() { return TYPE; }
    /**
     * Loaded once for the class by Sys.loadType and returned from getType, so the framework
     * handles instances as this concrete type and not as BAbstractAoConfiguration.
     */
    public static final Type TYPE = Sys.loadType(BAsyncAoConfiguration.class);
    //endregion Type

    //region Fields
    private final static Logger LOG = Logger.getLogger("oasModbusUtilities");
    /**
     * Every log message below passes this simple class name as its {0} argument. Logger.getLogger
     * returns the same logger to every caller that uses the same name, so these messages appear
     * alongside any other code logging under it.
     */
    private final static String LOG_PREFIX = BAsyncAoConfiguration.class.getSimpleName();
    //endregion Fields

    //region Life Cycle
    public boolean isParentLegal(BComponent parent) {
        // A device folder is accepted as a parent too. However, getDevice returns the parent only
        // when it is the device itself, so under a folder every device-based step in this class
        // receives null.
        return parent instanceof BModbusAsyncDeviceFolder || parent instanceof BModbusAsyncDevice;
    }

    /**
     * After the superclass reaches steady state, passes the device address less one to
     * initializeAutomaticCommand; for example, address 5 gives 4. Nothing is initialized when the
     * parent is a folder, because getDevice then returns null.
     */
    @Override
    public void atSteadyState() throws Exception {
        super.atSteadyState();
        BModbusAsyncDevice device = getDevice();
        if (device != null) {
            initializeAutomaticCommand(device.getDeviceAddress() - 1);
        }
    }

    /**
     * Runs once the child components, including the AO points, have started, so their set-point
     * save-position flags can be read. Those flags are packed into setPointSavePositionStatus
     * before the max-send ticket is restarted.
     */
    @Override
    public void descendantsStarted() throws Exception {
        super.descendantsStarted();
        updateSetPointSavePositionStatus();

        restartMaxSendTicket();
    }
    //endregion Life Cycle

    //region Configuration

    @Override
    public void doWriteConfiguration() {
        // The superclass write runs first in every case. The register writes below are skipped
        // when the station is not running, and also when isModuleTypeValid returns false.
        super.doWriteConfiguration();

        if(!isRunning()) {
            return;
        }

        // Writes in this order: the on-side switch status word, the on-side switch value word, the
        // save-position status word, then the eight save-position value presets from AO01 to AO08.
        if(isModuleTypeValid()) {
            writeOnSideSwitchStatus();
            writeOnSideSwitchValue();
            writeSavePositionStatus();
            writeSavePositionValue();
        }
    }

    /**
     * Logs the command, checks the preset's write status, and then hands the register, the preset
     * and cmd to AsyncBasicConfiguration for the write.
     */
    public void doWriteModuleCmd(BOasModuleCmd cmd) {
        LOG.info(MessageFormat.format("{0}.doWriteModuleCmd(): upate to {1}", LOG_PREFIX, cmd));
        // The cast lets a null preset through but throws ClassCastException for a preset of any
        // other type. The same holds for the casts in writeAutobauding, writeBaudrate,
        // writeTimeout and writeLedStatus.
        AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getModuleCmdPreset(), this);
        AsyncBasicConfiguration.doWriteModuleCmd(getModuleCmdRegister(), getModuleCmdPreset(), cmd);
    }

    /**
     * Follows the same order as doWriteModuleCmd: the write-status check on the autobauding preset
     * comes before the value is passed on for writing.
     */
    protected void writeAutobauding(BOasAutobauding value) {
        LOG.info(MessageFormat.format("{0}.writeAutobinding(): upate to {1}", LOG_PREFIX,value));
        AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getAutobaudingPreset(), this);
        AsyncBasicConfiguration.writeAutobinding(getAutobaudingPreset(), value);
    }

    /**
     * Same pattern for the baud rate preset and the chosen baud rate value.
     */
    protected void writeBaudrate(BOasBaudrate value) {
        LOG.info(MessageFormat.format("{0}.writeBaudreate(): upate to {1}", LOG_PREFIX,value));
        AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getBaudratePreset(), this);
        AsyncBasicConfiguration.writeBaudreate(getBaudratePreset(), value);
    }

    /**
     * value is used only in the log message. The timeout preset is handed to the helper without
     * it, so the written timeout does not come from this argument.
     */
    protected void writeTimeout(BDouble value) {
        LOG.info(MessageFormat.format("{0}.writeTimeout(): upate to {1}", LOG_PREFIX, value.getDouble()));
        AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getTimeoutPreset(), this);
        AsyncBasicConfiguration.writeTimeout(getTimeoutPreset());
    }

    /**
     * statusLedOneValue and statusLedTwoValue are fields inherited from the superclass. Both are
     * passed to the helper together with the status LED register and its preset.
     */
    protected void writeLedStatus() {
        AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getStatusLedPreset(), this);
        AsyncBasicConfiguration.writeLedStatus(getStatusLedRegister(), getStatusLedPreset(), statusLedOneValue, statusLedTwoValue);
    }

    @Override
    public BConfigurationStatus checkConfiguration() {
        // Keeps the superclass result as the base status. The two early returns below replace it
        // with offline rather than combining the two.
        BConfigurationStatus newStatus = super.checkConfiguration();

        // A disabled or down device is reported offline before any register comparison, so no
        // preset write is triggered for it.
        if(getDeviceStatus().isDisabled() || getDeviceStatus().isDown()) {
            return BConfigurationStatus.offline;
        }

        // The same applies to a station that is not running. This case is logged only at the
        // finest level.
        if(!isRunning()) {
            LOG.finest(MessageFormat.format("{0}.checkConfiguration({1}) station is not running", LOG_PREFIX, getDeviceName()));
            return BConfigurationStatus.offline;
        }
        // All comparisons and writes depend on isConfigurationValid. When it is false, only a
        // warning is logged and newStatus stays as the superclass computed it.
        if(isConfigurationValid()) {

            // If any point's active save-position flag differs from its set-point flag, the packed
            // set-point word is rebuilt from all eight points. This must happen before the word
            // comparison below, or that comparison would use an outdated set-point. Rebuilding it
            // several times in one call gives the same value, because calcSavePositionStatus reads
            // every point each time.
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

            // Compares the whole packed words. For example, active 5 and set-point 7 differ in
            // AO02's bit, so the status is marked modified and the entire save-position status
            // preset is written, not a single bit.
            if(isSavePositionStatusModified()) {
                LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: savePositionStatus is {2} instead of {3} ",
                        LOG_PREFIX, getDeviceName(), getActiveSavePositionStatus(), getSetPointSavePositionStatus()));

                // Each mismatch both calls setConfigModifiedStatus and folds the modified flag
                // into newStatus. The returned status therefore reflects every mismatch found in
                // this call.
                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSavePositionStatus();
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) SavePositionStatus  is up to date", LOG_PREFIX, getDeviceName()));
            }

            // Compares each point's save-position value as an exact number. A mismatch writes only
            // that point's preset, so one call can trigger anywhere from zero to eight writes.
            if(isSavePositionValueModifiedOf(getAo01())) {
                LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: SavePositionValue 01 is {2} instead of {3} ",
                        LOG_PREFIX, getDeviceName(), getAo01().getActiveSavePositionValue(), getAo01().getSetPointSavePositionValue()));
                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSavePositionValueOf(getSavePositionValue01Preset());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) SavePositionValue 01  is up to date", LOG_PREFIX, getDeviceName()));
            }

            if(isSavePositionValueModifiedOf(getAo02())) {
                LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: SavePositionValue 02 is {2} instead of {3} ",
                        LOG_PREFIX, getDeviceName(), getAo02().getActiveSavePositionValue(), getAo02().getSetPointSavePositionValue()));
                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSavePositionValueOf(getSavePositionValue02Preset());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) SavePositionValue 02  is up to date", LOG_PREFIX, getDeviceName()));
            }

            if(isSavePositionValueModifiedOf(getAo03())) {
                LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: SavePositionValue 03 is {2} instead of {3} ",
                        LOG_PREFIX, getDeviceName(), getAo03().getActiveSavePositionValue(), getAo03().getSetPointSavePositionValue()));
                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSavePositionValueOf(getSavePositionValue03Preset());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) SavePositionValue 03  is up to date", LOG_PREFIX, getDeviceName()));
            }

            if(isSavePositionValueModifiedOf(getAo04())) {
                LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: SavePositionValue 04 is {2} instead of {3} ",
                        LOG_PREFIX, getDeviceName(), getAo04().getActiveSavePositionValue(), getAo04().getSetPointSavePositionValue()));
                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSavePositionValueOf(getSavePositionValue04Preset());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) SavePositionValue 04  is up to date", LOG_PREFIX, getDeviceName()));
            }

            if(isSavePositionValueModifiedOf(getAo05())) {
                LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: SavePositionValue 05 is {2} instead of {3} ",
                        LOG_PREFIX, getDeviceName(), getAo05().getActiveSavePositionValue(), getAo05().getSetPointSavePositionValue()));
                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSavePositionValueOf(getSavePositionValue05Preset());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) SavePositionValue 05  is up to date", LOG_PREFIX, getDeviceName()));
            }

            if(isSavePositionValueModifiedOf(getAo06())) {
                LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: SavePositionValue 06 is {2} instead of {3} ",
                        LOG_PREFIX, getDeviceName(), getAo06().getActiveSavePositionValue(), getAo06().getSetPointSavePositionValue()));
                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSavePositionValueOf(getSavePositionValue06Preset());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) SavePositionValue 06  is up to date", LOG_PREFIX, getDeviceName()));
            }

            if(isSavePositionValueModifiedOf(getAo07())) {
                LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: SavePositionValue 07 is {2} instead of {3} ",
                        LOG_PREFIX, getDeviceName(), getAo07().getActiveSavePositionValue(), getAo07().getSetPointSavePositionValue()));
                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSavePositionValueOf(getSavePositionValue07Preset());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) SavePositionValue 07  is up to date", LOG_PREFIX, getDeviceName()));
            }

            if(isSavePositionValueModifiedOf(getAo08())) {
                LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) configuration missmatch: SavePositionValue 08 is {2} instead of {3} ",
                        LOG_PREFIX, getDeviceName(), getAo08().getActiveSavePositionValue(), getAo08().getSetPointSavePositionValue()));
                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSavePositionValueOf(getSavePositionValue08Preset());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) SavePositionValue 08  is up to date", LOG_PREFIX, getDeviceName()));
            }
        } else {
            // Reached when isConfigurationValid is false. The message shows the module type and
            // the baud rate, each as active against set-point.
            LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) either ModuleType[{2} != {3}] or Baudrate[{4} != {5}] is modified",
                    LOG_PREFIX, getDevice().getName(),
                    getActiveModuleType(), getSetPointModuleType(),
                    getActiveBaudrate(), getSetPointBaudrate()));
        }

        // Returns the superclass status, marked modified if any mismatch was found above.
        return newStatus;
    }
    //endregion Configuration

    //region Link handling
    /**
     * This method is responsible for creating links to the registers of the analog outputs.
     * It creates links for the onSideSwitchStatus, onSideSwitchValue, savePositionStatus, feedback signals,
     * automatic command presets, and save position values. If any of these registers cannot be retrieved,
     * a warning message is logged.
     */
    @Override
    public void createLinksToRegister() {
        // AsyncBasicConfiguration first creates the links common to the async configurations; the
        // rest of this method adds links specific to the analog outputs. A missing register or
        // preset only logs a warning, so it does not stop the links that follow it.
        AsyncBasicConfiguration.createLinksToRegister(getDevice(), this);
        LOG.fine(MessageFormat.format("{0}.createLinksToRegister({1}) {2}.{3}:create Links to Config Component",
                LOG_PREFIX, getDeviceDisplayName(null), getDeviceName(), getName()));

        // Links the register's out slot into activeOnSideSwitchStatus on this component, under a
        // fixed link name. changed() then spreads that word to the points.
        BComponent onSideSwitchStatus = getOnSideSwitchStatusRegister();
        if (null != onSideSwitchStatus) {
            loadSlots(); // ensure the slots are loaded before linking
            Property srcProp = onSideSwitchStatus.getProperty("out");
            BLink onSideSwitchStatusLink = LinkUtils.createLink(onSideSwitchStatus, srcProp, this, activeOnSideSwitchStatus);
            add("onSideSwitchStatusLink", onSideSwitchStatusLink);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get onSideSwitchActiveRegister",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent onSideSwitchValue = getOnSideSwitchValueRegister();
        if (null != onSideSwitchValue) {
            loadSlots(); // ensure the slots are loaded before linking
            Property srcProp = onSideSwitchValue.getProperty("out");
            BLink onSideSwitchValueLink = LinkUtils.createLink(onSideSwitchValue, srcProp, this, activeOnSideSwitchValue);
            add("onSideSwitchValueLink", onSideSwitchValueLink);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get OnSideSwitchValueRegister",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        // Links the save-position status register into activeSavePositionStatus, which changed()
        // decodes into per-point flags. Unlike the two links above, loadSlots is not called first
        // here.
        BComponent savePositionStatus = getSavePositionStatusRegister();
        if (null != savePositionStatus) {
            Property srcProp = savePositionStatus.getProperty("out");
            BLink savePositionStatusLink = LinkUtils.createLink(savePositionStatus, srcProp, this, activeSavePositionStatus);
            add("savePositionStatusLink", savePositionStatusLink);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionStatusRegister",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        // AsyncLinkUtils.linkToPresets connects this preset with setPointSavePositionStatus. A
        // preset that exists but is not a BModbusClientPresetRegisters is skipped without a
        // warning; only a null preset is logged.
        BComponent savePositionStatusPreset = getSavePositionStatusPreset();
        if (null != savePositionStatusPreset) {
            if (savePositionStatusPreset instanceof BModbusClientPresetRegisters) {
                BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionStatusPreset;
                AsyncLinkUtils.linkToPresets(preset, this, "setPointSavePositionStatus");
            }
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionStatusPreset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        // Each feedback register links its out slot into the matching point's inFeedback. The link
        // is stored on that point, not on this component; for example, feedback03Link is added to
        // AO03.
        BComponent feedback01 = getFeedback01Register();
        if (null != feedback01) {
            Property srcProp = feedback01.getProperty("out");
            Property destProp = getAo01().getProperty("inFeedback");
            BLink feedback01Link = LinkUtils.createLink(feedback01, srcProp, getAo01(), destProp);
            getAo01().add("feedback01Link", feedback01Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get feedback01Register",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent feedback02 = getFeedback02Register();
        if (null != feedback02) {
            Property srcProp = feedback02.getProperty("out");
            Property destProp = getAo02().getProperty("inFeedback");
            BLink feedback02Link = LinkUtils.createLink(feedback02, srcProp, getAo02(), destProp);
            getAo02().add("feedback02Link", feedback02Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get feedback02Register",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent feedback03 = getFeedback03Register();
        if (null != feedback03) {
            Property srcProp = feedback03.getProperty("out");
            Property destProp = getAo03().getProperty("inFeedback");
            BLink feedback03Link = LinkUtils.createLink(feedback03, srcProp, getAo03(), destProp);
            getAo03().add("feedback03Link", feedback03Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get feedback03Register",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent feedback04 = getFeedback04Register();
        if (null != feedback04) {
            Property srcProp = feedback04.getProperty("out");
            Property destProp = getAo04().getProperty("inFeedback");
            BLink feedback04Link = LinkUtils.createLink(feedback04, srcProp, getAo04(), destProp);
            getAo04().add("feedback04Link", feedback04Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get feedback04Register",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent feedback05 = getFeedback05Register();
        if (null != feedback05) {
            Property srcProp = feedback05.getProperty("out");
            Property destProp = getAo05().getProperty("inFeedback");
            BLink feedback05Link = LinkUtils.createLink(feedback05, srcProp, getAo05(), destProp);
            getAo05().add("feedback05Link", feedback05Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get feedback05Register",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent feedback06 = getFeedback06Register();
        if (null != feedback06) {
            Property srcProp = feedback06.getProperty("out");
            Property destProp = getAo06().getProperty("inFeedback");
            BLink feedback06Link = LinkUtils.createLink(feedback06, srcProp, getAo06(), destProp);
            getAo06().add("feedback06Link", feedback06Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get feedback06Register",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent feedback07 = getFeedback07Register();
        if (null != feedback07) {
            Property srcProp = feedback07.getProperty("out");
            Property destProp = getAo07().getProperty("inFeedback");
            BLink feedback07Link = LinkUtils.createLink(feedback07, srcProp, getAo07(), destProp);
            getAo07().add("feedback07Link", feedback07Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get feedback07Register",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent feedback08 = getFeedback08Register();
        if (null != feedback08) {
            Property srcProp = feedback08.getProperty("out");
            Property destProp = getAo08().getProperty("inFeedback");
            BLink feedback08Link = LinkUtils.createLink(feedback08, srcProp, getAo08(), destProp);
            getAo08().add("feedback08Link", feedback08Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get feedback08Register",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        // Automatic-command presets are the children autoCmd01 to autoCmd08 of the
        // automaticCmdPreset container, and each must be a single BModbusClientPresetRegister. A
        // missing container, a missing child and a child of another type all lead to the same
        // warning, because instanceof is false for null.
        BComponent automaticCmd01Preset = getAutomaticCmd01Preset();
        if (automaticCmd01Preset instanceof BModbusClientPresetRegister) {
            BModbusClientPresetRegister preset = (BModbusClientPresetRegister) automaticCmd01Preset;
            // Connects this preset with the point's outAutomaticCmd slot.
            AsyncLinkUtils.linkToPreset(preset, getAo01(), "outAutomaticCmd");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get automaticCmd01Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent automaticCmd02Preset = getAutomaticCmd02Preset();
        if (automaticCmd02Preset instanceof BModbusClientPresetRegister) {
            BModbusClientPresetRegister preset = (BModbusClientPresetRegister) automaticCmd02Preset;
            AsyncLinkUtils.linkToPreset(preset, getAo02(), "outAutomaticCmd");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get automaticCmd02Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent automaticCmd03Preset = getAutomaticCmd03Preset();
        if (automaticCmd03Preset instanceof BModbusClientPresetRegister) {
            BModbusClientPresetRegister preset = (BModbusClientPresetRegister) automaticCmd03Preset;
            AsyncLinkUtils.linkToPreset(preset, getAo03(), "outAutomaticCmd");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get automaticCmd03Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent automaticCmd04Preset = getAutomaticCmd04Preset();
        if (automaticCmd04Preset instanceof BModbusClientPresetRegister) {
            BModbusClientPresetRegister preset = (BModbusClientPresetRegister) automaticCmd04Preset;
            AsyncLinkUtils.linkToPreset(preset, getAo04(), "outAutomaticCmd");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get automaticCmd04Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent automaticCmd05Preset = getAutomaticCmd05Preset();
        if (automaticCmd05Preset instanceof BModbusClientPresetRegister) {
            BModbusClientPresetRegister preset = (BModbusClientPresetRegister) automaticCmd05Preset;
            AsyncLinkUtils.linkToPreset(preset, getAo05(), "outAutomaticCmd");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get automaticCmd05Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent automaticCmd06Preset = getAutomaticCmd06Preset();
        if (automaticCmd06Preset instanceof BModbusClientPresetRegister) {
            BModbusClientPresetRegister preset = (BModbusClientPresetRegister) automaticCmd06Preset;
            AsyncLinkUtils.linkToPreset(preset, getAo06(), "outAutomaticCmd");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get automaticCmd06Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent automaticCmd07Preset = getAutomaticCmd07Preset();
        if (automaticCmd07Preset instanceof BModbusClientPresetRegister) {
            BModbusClientPresetRegister preset = (BModbusClientPresetRegister) automaticCmd07Preset;
            AsyncLinkUtils.linkToPreset(preset, getAo07(), "outAutomaticCmd");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get automaticCmd07Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent automaticCmd08Preset = getAutomaticCmd08Preset();
        if (automaticCmd08Preset instanceof BModbusClientPresetRegister) {
            BModbusClientPresetRegister preset = (BModbusClientPresetRegister) automaticCmd08Preset;
            AsyncLinkUtils.linkToPreset(preset, getAo08(), "outAutomaticCmd");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get automaticCmd08Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        // For each point, the save-position value register feeds inSavePosition, and the matching
        // preset is linked with outSavePosition. The register and the preset are checked
        // independently, so either can be linked without the other.
        BComponent savePositionValue01 = getSavePositionValue01Register();
        if (null != savePositionValue01) {
            Property srcProp = savePositionValue01.getProperty("out");
            Property destProp = getAo01().getProperty("inSavePosition");
            BLink savePositionValue01Link = LinkUtils.createLink(savePositionValue01, srcProp, getAo01(), destProp);
            getAo01().add("savePositionValue01Link", savePositionValue01Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionValue01Register",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        // As with the save-position status preset, a preset that exists but has another type is
        // skipped without a warning.
        BComponent savePositionValue01Preset = getSavePositionValue01Preset();
        if (null != savePositionValue01Preset) {
            if (savePositionValue01Preset instanceof BModbusClientPresetRegisters) {
                BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionValue01Preset;
                AsyncLinkUtils.linkToPresets(preset, getAo01(), "outSavePosition");
            }
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionValue01Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent savePositionValue02 = getSavePositionValue02Register();
        if (null != savePositionValue02) {
            Property srcProp = savePositionValue02.getProperty("out");
            Property destProp = getAo02().getProperty("inSavePosition");
            BLink savePositionValue02Link = LinkUtils.createLink(savePositionValue02, srcProp, getAo02(), destProp);
            getAo02().add("savePositionValue02Link", savePositionValue02Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionValue02Register",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent savePositionValue02Preset = getSavePositionValue02Preset();
        if (null != savePositionValue02Preset) {
            if (savePositionValue02Preset instanceof BModbusClientPresetRegisters) {
                BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionValue02Preset;
                AsyncLinkUtils.linkToPresets(preset, getAo02(), "outSavePosition");
            }
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionValue02Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent savePositionValue03 = getSavePositionValue03Register();
        if (null != savePositionValue03) {
            Property srcProp = savePositionValue03.getProperty("out");
            Property destProp = getAo03().getProperty("inSavePosition");
            BLink savePositionValue03Link = LinkUtils.createLink(savePositionValue03, srcProp, getAo03(), destProp);
            getAo03().add("savePositionValue03Link", savePositionValue03Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionValue03Register",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent savePositionValue03Preset = getSavePositionValue03Preset();
        if (null != savePositionValue03Preset) {
            if (savePositionValue03Preset instanceof BModbusClientPresetRegisters) {
                BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionValue03Preset;
                AsyncLinkUtils.linkToPresets(preset, getAo03(), "outSavePosition");
            }
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionValue03Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent savePositionValue04 = getSavePositionValue04Register();
        if (null != savePositionValue04) {
            Property srcProp = savePositionValue04.getProperty("out");
            Property destProp = getAo04().getProperty("inSavePosition");
            BLink savePositionValue04Link = LinkUtils.createLink(savePositionValue04, srcProp, getAo04(), destProp);
            getAo04().add("savePositionValue04Link", savePositionValue04Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionValue04Register",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent savePositionValue04Preset = getSavePositionValue04Preset();
        if (null != savePositionValue04Preset) {
            if (savePositionValue04Preset instanceof BModbusClientPresetRegisters) {
                BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionValue04Preset;
                AsyncLinkUtils.linkToPresets(preset, getAo04(), "outSavePosition");
            }
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionValue04Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent savePositionValue05 = getSavePositionValue05Register();
        if (null != savePositionValue05) {
            Property srcProp = savePositionValue05.getProperty("out");
            Property destProp = getAo05().getProperty("inSavePosition");
            BLink savePositionValue05Link = LinkUtils.createLink(savePositionValue05, srcProp, getAo05(), destProp);
            getAo05().add("savePositionValue05Link", savePositionValue05Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionValue05Register",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent savePositionValue05Preset = getSavePositionValue05Preset();
        if (null != savePositionValue05Preset) {
            if (savePositionValue05Preset instanceof BModbusClientPresetRegisters) {
                BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionValue05Preset;
                AsyncLinkUtils.linkToPresets(preset, getAo05(), "outSavePosition");
            }
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionValue05Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent savePositionValue06 = getSavePositionValue06Register();
        if (null != savePositionValue06) {
            Property srcProp = savePositionValue06.getProperty("out");
            Property destProp = getAo06().getProperty("inSavePosition");
            BLink savePositionValue06Link = LinkUtils.createLink(savePositionValue06, srcProp, getAo06(), destProp);
            getAo06().add("savePositionValue06Link", savePositionValue06Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionValue06Register",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent savePositionValue06Preset = getSavePositionValue06Preset();
        if (null != savePositionValue06Preset) {
            if (savePositionValue06Preset instanceof BModbusClientPresetRegisters) {
                BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionValue06Preset;
                AsyncLinkUtils.linkToPresets(preset, getAo06(), "outSavePosition");
            }
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionValue06Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent savePositionValue07 = getSavePositionValue07Register();
        if (null != savePositionValue07) {
            Property srcProp = savePositionValue07.getProperty("out");
            Property destProp = getAo07().getProperty("inSavePosition");
            BLink savePositionValue07Link = LinkUtils.createLink(savePositionValue07, srcProp, getAo07(), destProp);
            getAo07().add("savePositionValue07Link", savePositionValue07Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionValue07Register",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent savePositionValue07Preset = getSavePositionValue07Preset();
        if (null != savePositionValue07Preset) {
            if (savePositionValue07Preset instanceof BModbusClientPresetRegisters) {
                BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionValue07Preset;
                AsyncLinkUtils.linkToPresets(preset, getAo07(), "outSavePosition");
            }
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionValue07Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent savePositionValue08 = getSavePositionValue08Register();
        if (null != savePositionValue08) {
            Property srcProp = savePositionValue08.getProperty("out");
            Property destProp = getAo08().getProperty("inSavePosition");
            BLink savePositionValue08Link = LinkUtils.createLink(savePositionValue08, srcProp, getAo08(), destProp);
            getAo08().add("savePositionValue08Link", savePositionValue08Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionValue08Register",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent savePositionValue08Preset = getSavePositionValue08Preset();
        if (null != savePositionValue08Preset) {
            if (savePositionValue08Preset instanceof BModbusClientPresetRegisters) {
                BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionValue08Preset;
                AsyncLinkUtils.linkToPresets(preset, getAo08(), "outSavePosition");
            }
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionValue08Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }
    }
    //endregion Link handling

    //region Property Change
    @Override
    public void changed(Property property, Context context) {
        // The superclass handles every change first. The decoding and ticket restarts below happen
        // only while the component is running.
        super.changed(property, context);
        if(!isRunning()) {
            return;
        }

        // When either packed on-side switch word changes, that word is decoded into the points,
        // and then the overall on-side switch flag is decided from both words together.
        if (property.equals(activeOnSideSwitchValue)) {
            updateActiveOnSideSwitchValue();
            // Both words are truncated to int, so 3.9 becomes 3. isOnSideSwitchConfigured(value,
            // status) then chooses between setOnSideSwitchStatusOn and setOnSideSwitchStatusOff.
            int value = (new Double(getActiveOnSideSwitchValue().getValue())).intValue();
            int status = (new Double(getActiveOnSideSwitchStatus().getValue())).intValue();
            if(isOnSideSwitchConfigured(value, status)) {
                setOnSideSwitchStatusOn();
            } else {
                setOnSideSwitchStatusOff();
            }
        } else if (property.equals(activeOnSideSwitchStatus)) {
            // Here the status word is decoded instead of the value word. The on/off decision uses
            // the same two inputs, so its outcome does not depend on which word changed.
            updateActiveOnSideSwitchStatus();
            int value = (new Double(getActiveOnSideSwitchValue().getValue())).intValue();
            int status = (new Double(getActiveOnSideSwitchStatus().getValue())).intValue();
            if(isOnSideSwitchConfigured(value, status)) {
                setOnSideSwitchStatusOn();
            } else {
                setOnSideSwitchStatusOff();
            }
        } else if (property.equals(activeSavePositionStatus)) {
            // A change of the save-position status word only updates the points' active flags. The
            // set-point side is compared later, in checkConfiguration.
            updateActiveSavePositionStatus();
        } else if (property.equals(maxWriteTime)) {
            // A new maxWriteTime restarts the max-send ticket only when the device exists and is
            // enabled, so no restart happens when the component sits under a folder.
            BModbusAsyncDevice device = getDevice();
            if(device != null && device.getEnabled()) {
                restartMaxSendTicket();
            }
        } else if (property.equals(minWriteTime)) {
            // A new minWriteTime restarts its ticket without any device check.
            restartMinWriteTicked();
        }
    }
    //endregion Property Change

    //region getter and setter

    public void updateActiveOnSideSwitchValue() {
        // Splits the packed on-side switch value word into one boolean per point, with bit index 0
        // for AO01 up to index 7 for AO08. Every point also receives the status of the source
        // word.
        Double onSideSwitchValuePosition = getActiveOnSideSwitchValue().getValue();
        BStatus status = getActiveOnSideSwitchValue().getStatus();

        // Truncates the double to int before any bit test. Only indexes 0 to 7 are passed below.
        int config = onSideSwitchValuePosition.intValue();

        // Logs the word in both binary and decimal; for example, 5 is shown as 101 | 5.
        LOG.finer(MessageFormat.format("{0}.updateActiveOnSideSwitchValue({1}) current Value from {2} | {3}",
                LOG_PREFIX, getDeviceName(), Integer.toString(config, 2), config));

        // The result is inverted, so a point's flag is true when getOnSideSwitchAutoValue returns
        // false for its bit.
        getAo01().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(config, 0), status));
        getAo02().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(config, 1), status));
        getAo03().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(config, 2), status));
        getAo04().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(config, 3), status));
        getAo05().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(config, 4), status));
        getAo06().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(config, 5), status));
        getAo07().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(config, 6), status));
        getAo08().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(config, 7), status));
    }

    public void updateActiveOnSideSwitchStatus() {
        // Applies the same split to the on-side switch status word. Each point receives
        // getOnSideSwitchStatusValue for its bit as it is, without the inversion used for the
        // value word, and every point receives the word's status.
        Double onSideSwitchStatusPosition = getActiveOnSideSwitchStatus().getValue();
        BStatus status = getActiveOnSideSwitchStatus().getStatus();

        int config = onSideSwitchStatusPosition.intValue();

        LOG.finer(MessageFormat.format("{0}.updateActiveOnSideSwitchStatus({1}) current Value from {2} | {3}",
                LOG_PREFIX, getDeviceName(), Integer.toString(config, 2), config));

        getAo01().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(config, 0), status));
        getAo02().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(config, 1), status));
        getAo03().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(config, 2), status));
        getAo04().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(config, 3), status));
        getAo05().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(config, 4), status));
        getAo06().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(config, 5), status));
        getAo07().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(config, 6), status));
        getAo08().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(config, 7), status));
    }

    /**
     * Decodes activeOnSideSwitchStatus and sets each point's active on-side switch status using
     * inline masks, with bit n going to point n+1. For example, 10 (binary 1010) sets AO02 and
     * AO04 to true and the other six to false.
     */
    @Deprecated
    public void updateSetPointOnSideSwitchStatus() {
        Double onSideSwitchPoistion = getActiveOnSideSwitchStatus().getValue();
        BStatus status = getActiveOnSideSwitchStatus().getStatus();

        int positionConfig = onSideSwitchPoistion.intValue();

        int newValue = positionConfig & 0x01;
        LOG.finer(MessageFormat.format("{0}.updateSetPointOnSideSwitchStatus({1}) onSideSwitchStatus of AO01 is {2}",
                LOG_PREFIX, getDeviceDisplayName(null), newValue));
        // After the mask, newValue is 0 or 1, so comparing it with 1 gives the boolean flag.
        getAo01().setActiveOnSideSwitchStatus(new BStatusBoolean(newValue == 1, status));

        newValue = (positionConfig >> 1) & 0x01;
        LOG.finer(MessageFormat.format("{0}.updateSetPointOnSideSwitchStatus({1}) onSideSwitchStatus of AO02 is {2}",
                LOG_PREFIX, getDeviceDisplayName(null), newValue));
        getAo02().setActiveOnSideSwitchStatus(new BStatusBoolean(newValue == 1, status));

        newValue = (positionConfig >> 2) & 0x01;
        LOG.finer(MessageFormat.format("{0}.updateSetPointOnSideSwitchStatus({1}) onSideSwitchStatus of AO03 is {2}",
                LOG_PREFIX, getDeviceDisplayName(null), newValue));
        getAo03().setActiveOnSideSwitchStatus(new BStatusBoolean(newValue == 1, status));

        newValue = (positionConfig >> 3) & 0x01;
        LOG.finer(MessageFormat.format("{0}.updateSetPointOnSideSwitchStatus({1}) onSideSwitchStatus of AO04 is {2}",
                LOG_PREFIX, getDeviceDisplayName(null), newValue));
        getAo04().setActiveOnSideSwitchStatus(new BStatusBoolean(newValue == 1, status));

        newValue = (positionConfig >> 4) & 0x01;
        LOG.finer(MessageFormat.format("{0}.updateSetPointOnSideSwitchStatus({1}) onSideSwitchStatus of AO05 is {2}",
                LOG_PREFIX, getDeviceDisplayName(null), newValue));
        getAo05().setActiveOnSideSwitchStatus(new BStatusBoolean(newValue == 1, status));

        newValue = (positionConfig >> 5) & 0x01;
        LOG.finer(MessageFormat.format("{0}.updateSetPointOnSideSwitchStatus({1}) onSideSwitchStatus of AO06 is {2}",
                LOG_PREFIX, getDeviceDisplayName(null), newValue));
        getAo06().setActiveOnSideSwitchStatus(new BStatusBoolean(newValue == 1, status));

        newValue = (positionConfig >> 6) & 0x01;
        LOG.finer(MessageFormat.format("{0}.updateSetPointOnSideSwitchStatus({1}) onSideSwitchStatus of AO07 is {2}",
                LOG_PREFIX, getDeviceDisplayName(null), newValue));
        getAo07().setActiveOnSideSwitchStatus(new BStatusBoolean(newValue == 1, status));

        // As for AO08 in updateActiveSavePositionStatus, the shifted value is masked before it
        // is compared to 1.
        newValue = (positionConfig >> 7) & 0x01;
        LOG.finer(MessageFormat.format("{0}.updateSetPointOnSideSwitchStatus({1}) onSideSwitchStatus of AO08 is {2}",
                LOG_PREFIX, getDeviceDisplayName(null), newValue));
        getAo08().setActiveOnSideSwitchStatus(new BStatusBoolean(newValue == 1, status));
    }

    /**
     * Decodes the active save-position status word into each point's active save-position flag,
     * one bit per point, by shifting by the index and masking with 0x01. For example, 6 (binary
     * 110) makes AO02 and AO03 true and the other six false. The word's status is copied to every
     * point.
     */
    public void updateActiveSavePositionStatus() {
        Double savePositionStatus = getActiveSavePositionStatus().getValue();
        BStatus status = getActiveSavePositionStatus().getStatus();

        // intValue truncates toward zero, so 6.8 is decoded as 6.
        int positionConfig = savePositionStatus.intValue();

        int newValue = positionConfig & 0x01;
        LOG.finer(MessageFormat.format("{0}.updateActiveSavePositionStatus({1}) onSideSwitchStatus of AO01 is {2}",
                LOG_PREFIX, getDeviceDisplayName(null), newValue));
        getAo01().setActiveSavePositionStatus(new BStatusBoolean(newValue == 1, status));

        newValue = (positionConfig >> 1) & 0x01;
        LOG.finer(MessageFormat.format("{0}.updateActiveSavePositionStatus({1}) onSideSwitchStatus of AO02 is {2}",
                LOG_PREFIX, getDeviceDisplayName(null), newValue));
        getAo02().setActiveSavePositionStatus(new BStatusBoolean(newValue == 1, status));

        newValue = (positionConfig >> 2) & 0x01;
        LOG.finer(MessageFormat.format("{0}.updateActiveSavePositionStatus({1}) onSideSwitchStatus of AO03 is {2}",
                LOG_PREFIX, getDeviceDisplayName(null), newValue));
        getAo03().setActiveSavePositionStatus(new BStatusBoolean(newValue == 1, status));

        newValue = (positionConfig >> 3) & 0x01;
        LOG.finer(MessageFormat.format("{0}.updateActiveSavePositionStatus({1}) onSideSwitchStatus of AO04 is {2}",
                LOG_PREFIX, getDeviceDisplayName(null), newValue));
        getAo04().setActiveSavePositionStatus(new BStatusBoolean(newValue == 1, status));

        newValue = (positionConfig >> 4) & 0x01;
        LOG.finer(MessageFormat.format("{0}.updateActiveSavePositionStatus({1}) onSideSwitchStatus of AO05 is {2}",
                LOG_PREFIX, getDeviceDisplayName(null), newValue));
        getAo05().setActiveSavePositionStatus(new BStatusBoolean(newValue == 1, status));

        newValue = (positionConfig >> 5) & 0x01;
        LOG.finer(MessageFormat.format("{0}.updateActiveSavePositionStatus({1}) onSideSwitchStatus of AO06 is {2}",
                LOG_PREFIX, getDeviceDisplayName(null), newValue));
        getAo06().setActiveSavePositionStatus(new BStatusBoolean(newValue == 1, status));

        newValue = (positionConfig >> 6) & 0x01;
        LOG.finer(MessageFormat.format("{0}.updateActiveSavePositionStatus({1}) onSideSwitchStatus of AO07 is {2}",
                LOG_PREFIX, getDeviceDisplayName(null), newValue));
        getAo07().setActiveSavePositionStatus(new BStatusBoolean(newValue == 1, status));

        // AO08 takes bit 7, masked like the others, as for 133 (binary 10000101) or 384.
        newValue = (positionConfig >> 7) & 0x01;
        LOG.finer(MessageFormat.format("{0}.updateActiveSavePositionStatus({1}) onSideSwitchStatus of AO08 is {2}",
                LOG_PREFIX, getDeviceDisplayName(null), newValue));
        getAo08().setActiveSavePositionStatus(new BStatusBoolean(newValue == 1, status));
    }

    /**
     * Compares the packed active and set-point words as exact numbers. checkConfiguration first
     * rebuilds the set-point word from the points whenever any point's flags differ, so the
     * comparison sees a current value.
     */
    public boolean isSavePositionStatusModified() {
        BStatusNumeric active = getActiveSavePositionStatus();
        BStatusNumeric setPoint = getSetPointSavePositionStatus();

        return active.getValue() != setPoint.getValue();
    }

    /**
     * Returns true when the point's active and set-point save-position booleans differ. It is used
     * only to decide whether the packed set-point word must be rebuilt.
     */
    private boolean isSavePositionStatusModifiedOf(BAoPoint point) {
        BStatusBoolean active = point.getActiveSavePositionStatus();
        BStatusBoolean setpoint = point.getSetPointSavePositionStatus();

        return active.getValue() != setpoint.getValue();
    }

    /**
     * Any numeric difference, however small, counts as modified; for example, 20.0 against 20.01.
     */
    private boolean isSavePositionValueModifiedOf(BAoPoint point) {
        BStatusNumeric active = point.getActiveSavePositionValue();
        BStatusNumeric setpoint = point.getSetPointSavePositionValue();

        return active.getValue() != setpoint.getValue();
    }

    /**
     * Writes the whole on-side switch status preset after its write-status check. If the preset is
     * missing or is not a BModbusClientPresetRegisters, nothing is written and only the config log
     * line appears.
     */
    private void writeOnSideSwitchStatus() {
        LOG.config(MessageFormat.format("{0}.writeonSideSwitchStatus({1}) upate onSideSwitchStatus",
                LOG_PREFIX,getDeviceDisplayName(null)));
        BComponent preset = getOnSideSwitchStatusPreset();
        if (preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters onSideSwitchStatus = (BModbusClientPresetRegisters) preset;
            AsyncBasicConfiguration.checkPresetWriteStatus(onSideSwitchStatus, this);
            onSideSwitchStatus.doWrite();
        }
    }

    /**
     * Same pattern for the on-side switch value preset.
     */
    private void writeOnSideSwitchValue() {
        LOG.config(MessageFormat.format("{0}.writeonSideSwitchValue{1}) upate onSideSwitchValue",
                LOG_PREFIX,getDeviceDisplayName(null)));
        BComponent preset = getOnSideSwitchValuePreset();
        if (preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters onSideSwitchValue = (BModbusClientPresetRegisters) preset;
            AsyncBasicConfiguration.checkPresetWriteStatus(onSideSwitchValue, this);
            onSideSwitchValue.doWrite();
        }
    }

    /**
     * Same pattern for the save-position status preset. checkConfiguration calls it on a word
     * mismatch, and doWriteConfiguration calls it whenever the module type is valid.
     */
    private void writeSavePositionStatus() {
        LOG.config(MessageFormat.format("{0}.writeSavePositionStatus({1}) upate SavePositionStatus",
                LOG_PREFIX,getDeviceDisplayName(null)));
        BComponent preset = getSavePositionStatusPreset();
        if (preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters savePositionStatus = (BModbusClientPresetRegisters) preset;
            AsyncBasicConfiguration.checkPresetWriteStatus(savePositionStatus, this);
            savePositionStatus.doWrite();
        }
    }

    /**
     * Writes the eight save-position value presets in point order. Each call skips a missing or
     * differently typed preset on its own, so the others are still written.
     */
    private void writeSavePositionValue() {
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
     * Serves both the full write in doWriteConfiguration and single mismatches in
     * checkConfiguration. The preset's name is read for the log before the type check when a preset
     * is present. Only a BModbusClientPresetRegisters is written.
     */
    private void writeSavePositionValueOf(BComponent preset) {
        LOG.config(MessageFormat.format("{0}.writeSavePositionValueOf({1}) upate {2}",
                LOG_PREFIX, getDeviceDisplayName(null), preset != null ? preset.getName() : null));
        if(preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters savePositionValue = (BModbusClientPresetRegisters) preset;
            savePositionValue.doWrite();
        }
    }

    /**
     * These getters look up a component by a fixed name through getRegisterByName. Callers in this
     * class treat a null result as missing, and either log a warning or skip the step.
     */
    public BComponent getOnSideSwitchStatusRegister() {
        return getRegisterByName("onSideSwitchStatus");
    }

    public BComponent getOnSideSwitchValueRegister() {
        return getRegisterByName("onSideSwitchValue");
    }

    public BComponent getSavePositionStatusRegister() {
        return getRegisterByName("savePositionStatus");
    }

    /**
     * The five overrides below supply the presets used by the autobauding, baud rate, timeout,
     * status LED and module command writers above.
     */
    @Override
    public BComponent getAutobaudingPreset() {
        return getRegisterByName("autobaudingPreset");
    }

    @Override
    public BComponent getBaudratePreset() {
        return getRegisterByName("baudratePreset");
    }

    @Override
    public BComponent getTimeoutPreset() {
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

    private BComponent getOnSideSwitchStatusPreset() {
        return getRegisterByName("onSideSwitchStatusPreset");
    }

    private BComponent getOnSideSwitchValuePreset() {
        return getRegisterByName("onSideSwitchValuePreset");
    }

    private BComponent getSavePositionStatusPreset() {
        return getRegisterByName("savePositionStatusPreset");
    }

    /**
     * Feedback01 to Feedback08 supply the inFeedback links of the points. The lookup depends on
     * the exact name, including its capital F.
     */
    private BComponent getFeedback01Register() {
        return getRegisterByName("Feedback01");
    }

    private BComponent getFeedback02Register() {
        return getRegisterByName("Feedback02");
    }

    private BComponent getFeedback03Register() {
        return getRegisterByName("Feedback03");
    }

    private BComponent getFeedback04Register() {
        return getRegisterByName("Feedback04");
    }

    private BComponent getFeedback05Register() {
        return getRegisterByName("Feedback05");
    }

    private BComponent getFeedback06Register() {
        return getRegisterByName("Feedback06");
    }

    private BComponent getFeedback07Register() {
        return getRegisterByName("Feedback07");
    }

    private BComponent getFeedback08Register() {
        return getRegisterByName("Feedback08");
    }

    /**
     * The per-point save-position value registers, linked into each point's inSavePosition.
     */
    private BComponent getSavePositionValue01Register() {
        return getRegisterByName("savePositionValue01");
    }

    private BComponent getSavePositionValue02Register() {
        return getRegisterByName("savePositionValue02");
    }

    private BComponent getSavePositionValue03Register() {
        return getRegisterByName("savePositionValue03");
    }

    private BComponent getSavePositionValue04Register() {
        return getRegisterByName("savePositionValue04");
    }

    private BComponent getSavePositionValue05Register() {
        return getRegisterByName("savePositionValue05");
    }

    private BComponent getSavePositionValue06Register() {
        return getRegisterByName("savePositionValue06");
    }

    private BComponent getSavePositionValue07Register() {
        return getRegisterByName("savePositionValue07");
    }

    private BComponent getSavePositionValue08Register() {
        return getRegisterByName("savePositionValue08");
    }

    /**
     * The per-point save-position value presets. checkConfiguration writes them one at a time on a
     * mismatch, and doWriteConfiguration writes all of them.
     */
    private BComponent getSavePositionValue01Preset() {
        return getRegisterByName("savePositionValue01Preset");
    }

    private BComponent getSavePositionValue02Preset() {
        return getRegisterByName("savePositionValue02Preset");
    }

    private BComponent getSavePositionValue03Preset() {
        return getRegisterByName("savePositionValue03Preset");
    }

    private BComponent getSavePositionValue04Preset() {
        return getRegisterByName("savePositionValue04Preset");
    }

    private BComponent getSavePositionValue05Preset() {
        return getRegisterByName("savePositionValue05Preset");
    }

    private BComponent getSavePositionValue06Preset() {
        return getRegisterByName("savePositionValue06Preset");
    }

    private BComponent getSavePositionValue07Preset() {
        return getRegisterByName("savePositionValue07Preset");
    }

    private BComponent getSavePositionValue08Preset() {
        return getRegisterByName("savePositionValue08Preset");
    }

    /**
     * The automaticCmdPreset container is looked up again on every call. doWriteAutoCmd writes it
     * as a whole, while the per-point getters below read its children.
     */
    private BComponent getAutomaticCmdPresets() {
        return getRegisterByName("automaticCmdPreset");
    }

    /**
     * Returns null when the container is missing or has no autoCmd01 slot. A slot holding a value
     * that is not a component would make the cast throw ClassCastException.
     */
    private BComponent getAutomaticCmd01Preset() {
        BComponent container = getAutomaticCmdPresets();
        return container == null ? null : (BComponent) container.get("autoCmd01");
    }

    private BComponent getAutomaticCmd02Preset() {
        BComponent container = getAutomaticCmdPresets();
        return container == null ? null : (BComponent) container.get("autoCmd02");
    }

    private BComponent getAutomaticCmd03Preset() {
        BComponent container = getAutomaticCmdPresets();
        return container == null ? null : (BComponent) container.get("autoCmd03");
    }

    private BComponent getAutomaticCmd04Preset() {
        BComponent container = getAutomaticCmdPresets();
        return container == null ? null : (BComponent) container.get("autoCmd04");
    }

    private BComponent getAutomaticCmd05Preset() {
        BComponent container = getAutomaticCmdPresets();
        return container == null ? null : (BComponent) container.get("autoCmd05");
    }

    private BComponent getAutomaticCmd06Preset() {
        BComponent container = getAutomaticCmdPresets();
        return container == null ? null : (BComponent) container.get("autoCmd06");
    }

    private BComponent getAutomaticCmd07Preset() {
        BComponent container = getAutomaticCmdPresets();
        return container == null ? null : (BComponent) container.get("autoCmd07");
    }

    private BComponent getAutomaticCmd08Preset() {
        BComponent container = getAutomaticCmdPresets();
        return container == null ? null : (BComponent) container.get("autoCmd08");
    }

    /**
     * Stores the word from calcSavePositionStatus as a new BStatusNumeric, with the int widened to
     * double.
     */
    public void updateSetPointSavePositionStatus() {
       setSetPointSavePositionStatus(new BStatusNumeric(calcSavePositionStatus()));
    }

    /**
     * Packs each point's set-point save-position flag into one int, with AO01 in bit 0 up to AO08
     * in bit 7, mirroring the layout decoded in updateActiveSavePositionStatus. For example, AO01
     * and AO03 true gives 1 | 4 = 5, all eight true gives 255, and none gives 0.
     */
    public int calcSavePositionStatus() {
        int result = 0;

        boolean[] bits = {
            getAo01().getSetPointSavePositionStatus().getValue(),
            getAo02().getSetPointSavePositionStatus().getValue(),
            getAo03().getSetPointSavePositionStatus().getValue(),
            getAo04().getSetPointSavePositionStatus().getValue(),
            getAo05().getSetPointSavePositionStatus().getValue(),
            getAo06().getSetPointSavePositionStatus().getValue(),
            getAo07().getSetPointSavePositionStatus().getValue(),
            getAo08().getSetPointSavePositionStatus().getValue()
        };

        for(int index=0; index<bits.length; index++) {
            // 1 << index sets the bit for the point at that index, and the OR keeps the bits
            // already set.
            result |= bits[index] ? (1 << index) : 0;
        }

        return result;
    }

    //endregion getter and setter

    //region Private Area
    public BModbusAsyncDevice getDevice() {
        // Only a direct BModbusAsyncDevice parent counts. For a folder parent or no parent the
        // result is null, which atSteadyState and changed() check for.
        BComplex parent = getParent();
        if(parent instanceof BModbusAsyncDevice) {
            return (BModbusAsyncDevice) parent;
        }
        return null;
    }

    /**
     * This helper and the ones below all pass getDevice() to AsyncBasicConfiguration, so that
     * class receives null when the parent is a folder.
     */
    protected BStatus getDeviceStatus() {
        return AsyncBasicConfiguration.getDeviceStatus(getDevice());
    }

    protected boolean isDeviceEnabled() {
        return AsyncBasicConfiguration.isDeviceEnabeld(getDevice());
    }

    protected boolean isDeviceOk() {
        return AsyncBasicConfiguration.isDeviceOk(getDevice());
    }

    @Override
    public String getDeviceName() {
        return AsyncBasicConfiguration.getDeviceName(getDevice());
    }

    @Override
    public String getDeviceDisplayName(Context ctx) {
        return AsyncBasicConfiguration.getDeviceDisplayName(getDevice(), ctx);
    }

    protected BComponent[] getRegister() {
        return AsyncBasicConfiguration.getRegister(getDevice());
    }

    /**
     * Writes the automatic-command container only when isConfigurationValid is true and the
     * container is a BModbusClientPresetRegisters. The write-status check runs before the write,
     * and a completed write restarts the max-send ticket. If either condition fails, only a
     * warning is logged.
     */
    public void doWriteAutoCmd() {
        if(isConfigurationValid()) {
            BComponent autoCmd = getAutomaticCmdPresets();

            if(autoCmd instanceof BModbusClientPresetRegisters) {
                BModbusClientPresetRegisters autoCmdPresets = (BModbusClientPresetRegisters) autoCmd;
                AsyncBasicConfiguration.checkPresetWriteStatus(autoCmdPresets, this);
                LOG.finer(MessageFormat.format("{0}.doWriteAutoCmd({1}) write AutoCmd Presets", LOG_PREFIX, getDeviceName() ));
                // This call uses write() on the container, whereas the other writers in this class
                // call doWrite().
                autoCmdPresets.write();
                restartMaxSendTicket();
            } else {
                LOG.warning(MessageFormat.format("{0}.doWriteAutoCmd(): Object was not of type BModbusClientPresetRegisters", LOG_PREFIX));
            }
        } else {
            LOG.warning(MessageFormat.format("{0}.doWriteAutoCmd(): Config was not valid. No write was executed", LOG_PREFIX));
        }
    }

    // Ist keine lock gesetzt, wird AutoCmd geschrieben
    public void autoCmdChanged() {
        // The lock is checked and set inside one synchronized block on autoCmdMutex. Of two
        // threads calling at once, only the first writes; the second finds the lock set and only
        // logs. The lock is set before doWriteAutoCmd runs, and this method does not release it,
        // even when that write only logs a warning.
        synchronized (autoCmdMutex) {
            if(!isAutoCmdWriteLocked()) {
                LOG.finer(MessageFormat.format("{0}.autoCmdChanged({1}) write is unlocked", LOG_PREFIX, getDeviceName() ));
                lockAutoCmdWrite();
                doWriteAutoCmd();
            } else {
                LOG.finer(MessageFormat.format("{0}.autoCmdChanged({1}) write is locked!!", LOG_PREFIX, getDeviceName() ));
            }
        }
    }

    //endregion Private Area
}
