/*
 * Keeps the configuration of a Modbus async device in step with what the device reports, for a
 * module modelled as four Di points and two Ao3 points. createLinksToRegister wires each
 * register's out slot to an active property, on this component or on an Ao3 point, and links each
 * preset container to the matching setpoint property. changed then reacts to those linked values:
 * it decodes bit words into per-point booleans or calls check. checkConfiguration compares every
 * active value with its setpoint, folds each mismatch into the returned status and writes the
 * preset again. The device is found only as the direct parent, and most work is skipped unless the
 * station is running.
 */
package com.branonor.modbusutilities.configuration;

import com.branonor.modbusutilities.configuration.point.BAo3Point;
import com.branonor.modbusutilities.enums.BOasAutobauding;
import com.branonor.modbusutilities.enums.BOasBaudrate;
import com.branonor.modbusutilities.enums.BOasLedColor;
import com.branonor.modbusutilities.enums.BOasModuleCmd;
import com.branonor.modbusutilities.enums.BOasShutterStatus;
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
 * Niagara component placed under a Modbus async device or device folder; getDevice yields a device
 * only for a direct device parent, so under a folder every device-backed lookup here is handed
 * null.
 */
@NiagaraType
public class BAsyncAo3Configuration extends BAbstractAo3Configuration implements AsyncConfiguration {
    

    /**
     * Framework type hook: TYPE is loaded once from this class and getType must return that same
     * constant so instances map to this type's slot metadata.
     */
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BAsyncAo3Configuration.class);

    /**
     * Logger looked up by a shared name, so level settings made for that name also govern this
     * class's messages.
     */
    private final static Logger LOG = Logger.getLogger("oasModbusUtilities");
    /**
     * Simple class name used as the first argument of every log message, which tells this class's
     * lines apart inside the shared logger.
     */
    private final static String LOG_PREFIX = BAsyncAo3Configuration.class.getSimpleName();

    /**
     * Accepts only the two async device container types; any other parent is refused when the
     * component is added or moved.
     */
    @Override
    public boolean isParentLegal(BComponent container) {
        return container instanceof BModbusAsyncDeviceFolder ||
            container instanceof BModbusAsyncDevice;
    }

    /**
     * Main dispatch for register read-backs: the active properties tested here are fed by the
     * links made in createLinksToRegister, so a new Modbus poll arrives as a property change.
     * super.changed runs first so base handling is never skipped, and nothing below runs while the
     * station is not running, which also ignores link updates during startup.
     */
    @Override
    public void changed(Property p, Context cx)
    {
        super.changed(p, cx);
        if ( !isRunning() ) { return; }
    
        if ( p.equals(activeOnSideSwitchValue) || p.equals(activeOnSideSwitchStatus) ) {
            // The per-point values of the register that changed are refreshed before the whole word
            // is tested below.
            if (p.equals(activeOnSideSwitchValue)) { updateActiveOnSideSwitchValue(); } else { updateActiveOnSideSwitchStatus(); }
            // Both words are truncated to int and tested as bit masks after the per-point refresh
            // above. For example, value 1 and status 5 give ~1 & 5 = 4, bit 2 is set, so the
            // on-side switch status is set on.
            final int onSideSwitchValueBits = (int) getActiveOnSideSwitchValue().getValue();
            final int onSideSwitchStatusBits= (int) getActiveOnSideSwitchStatus().getValue();
            // The result covers both channels at once: one configured channel is enough to turn
            // the status on, and it is turned off only when neither bit 0 nor bit 2 survives the
            // mask.
            if (isOnSideSwitchConfigured(onSideSwitchValueBits, onSideSwitchStatusBits)) {
                setOnSideSwitchStatusOn();
            } else {
                setOnSideSwitchStatusOff();
            }
        // {LedRed: activeValue writeBack on modification}
        } else if ( p.equals(activeLedGreenValue) || p.equals(activeLedRedValue) ) {
            // A read-back LED word changed, so check compares it with the setpoint computed from
            // the Di colours and may write the preset again.
            check();
        } else if ( p.equals(Input) ) {
            // The packed input word is split into the four Di points' input booleans, carrying
            // over the word's status.
            updateInputValues();
        } else if ( p.equals(activeBounceProtectionValue) ) {
            // Bounce protection, switch logic and enabled-channel read-backs all go through check,
            // so a device that drifts from its setpoint is corrected the same way as the LED
            // words.
            check();
        } else if ( p.equals(activeSwitchLogicValue) ) {
            check();
        } else if ( p.equals(maxWriteTime) ) {
            // getDevice is null when the parent is a folder, so the max-send ticket is restarted
            // only for an enabled device parent; a disabled device keeps its current ticket.
            final BModbusAsyncDevice device = getDevice();
            if (device != null && device.getEnabled()) {
                restartMaxSendTicket();
            }
        } else if ( p.equals(activeEnableChannels) ) {
            check();
        }
    }
    
    @Override
    public void descendantsStarted() throws Exception {
        // Runs once the children have started, so the Di points exist when their LED colours,
        // bounce flags and switch logic are folded into setpoint words; super runs first so the
        // base class finishes its own startup work.
        super.descendantsStarted();
        this.updateSetPointLedColors();
        this.updateBounceProtection();
        this.updateSwitchLogic();
    }
    
    @Override
    public void doWriteConfiguration() {
        // The base class writes its part first; this class then pushes its four module-level
        // words, but only while running and only when the module type checks out, since writing to
        // a different module type would land in the wrong registers.
        super.doWriteConfiguration();
        if ( !isRunning() ) { return; }

        if (this.isModuleTypeValid()) {
            // Each write sends the setpoint currently held in its preset container; the per-point
            // runtime and delay presets are not sent here but only by checkConfiguration on
            // mismatch.
            writeRedLedValue();
            writeGreenLedValue();
    
            writeSwitchLogicValue();
            writeBounceProtectionValue();
        }
    }

    /**
     * Sends a module command through the shared helper. The preset's write status is checked
     * before the write, and the command is logged at info level first so it can be traced even if
     * the write fails.
     */
    public void doWriteModuleCmd(BOasModuleCmd command) {
        LOG.info(MessageFormat.format("{0}.doWriteModuleCmd(): upate to {1}", LOG_PREFIX, command));
        // The preset is cast to the plural container type for the status check, so this expects
        // the moduleCmdPreset register to be a preset container.
        AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters)getModuleCmdPreset(), this);
        AsyncBasicConfiguration.doWriteModuleCmd(getModuleCmdRegister(), getModuleCmdPreset(), command);
    }

    /**
     * Writes the autobauding mode the same way as the module command: log, check the preset's
     * write status, then delegate the write to the shared helper with the value.
     */
    protected void writeAutobauding(BOasAutobauding value) {
        LOG.info(MessageFormat.format("{0}.writeAutobinding(): upate to {1}", LOG_PREFIX, value));
        AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters)getAutobaudingPreset(), this);
        AsyncBasicConfiguration.writeAutobinding(getAutobaudingPreset(), value);
    }
    
    /**
     * Writes the baud rate through the shared helper after the same preset status check; the log
     * names the helper method.
     */
    protected void writeBaudrate(BOasBaudrate value) {
        LOG.info(MessageFormat.format("{0}.writeBaudreate(): upate to {1}", LOG_PREFIX, value));
        AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters)getBaudratePreset(), this);
        AsyncBasicConfiguration.writeBaudreate(getBaudratePreset(), value);
    }

    protected void writeTimeout(BDouble timeout) {
        // The timeout argument appears only in the log line; the helper receives just the preset,
        // so the value written is whatever that preset already holds.
        LOG.info(MessageFormat.format("{0}.writeTimeout(): upate to {1}", LOG_PREFIX, timeout.getDouble()));
        AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters)getTimeoutPreset(), this);
        AsyncBasicConfiguration.writeTimeout(getTimeoutPreset());
    }

    /**
     * Sends both status LED values held by this component together through one preset, after its
     * write status is checked; the register is passed too so the helper can work with the current
     * read-back.
     */
    protected void writeLedStatus() {
        AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters)getStatusLedPreset(), this);
        AsyncBasicConfiguration.writeLedStatus(getStatusLedRegister(), getStatusLedPreset(), statusLedOneValue, statusLedTwoValue);
    }

    @Override
    public BConfigurationStatus checkConfiguration() {
        // The base status comes first and is then refined. A disabled or down device, or a station
        // that is not running, gives offline straight away, and no comparison or write is
        // attempted in those cases.
        BConfigurationStatus newStatus = super.checkConfiguration();
        if ( getDeviceStatus().isDisabled() || getDeviceStatus().isDown() ) { return BConfigurationStatus.offline; } 
        if (!isRunning()) {
            LOG.finest(MessageFormat.format("{0}.checkConfiguration({1}) station is not running", LOG_PREFIX, this.getDeviceName()));
            return BConfigurationStatus.offline;
        }
    
        // Only when module type and baud rate match are field values compared, because a register
        // read from a wrong module or at a wrong baud rate would make any comparison meaningless.
        if (isConfigurationValid()) {
            // ModuleType && baudrate are valid
            if (isRedLedValueModified()) {
                LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: RedLed is {2} instead of {3}",
                    LOG_PREFIX, this.getDeviceName(), getActiveLedRedValue(), getSetPointLedRedValue()));
                setConfigModifiedStatus();
                // makeModified with true folds the mismatch into the status from super; the same
                // call is repeated for every mismatch, so several mismatches still give one
                // modified status.
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeRedLedValue();
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) RedLed is up to date", LOG_PREFIX, this.getDeviceName()));
            }
            if (isGreenLedValueModified()) {
                LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: GreenLed is {2} instead of {3}",
                    LOG_PREFIX, this.getDeviceName(), getActiveLedGreenValue(), getSetPointLedGreenValue()));
                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeGreenLedValue();
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) GreenLed is up to date", LOG_PREFIX, this.getDeviceName()));
            }
            if (isSwitchLogicValueModified()) {
                LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: Switch Logic is {2} instead of {3}",
                    LOG_PREFIX, this.getDeviceName(), getActiveSwitchLogicValue(), getSetPointSwitchLogicValue()));
                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeSwitchLogicValue();
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) SwitchLogic is up to date", LOG_PREFIX, this.getDeviceName()));
            }
            if (isBounceProtValueModified()) {
                LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: Bounce Prot is {2} instead of {3}",
                    LOG_PREFIX, this.getDeviceName(), getActiveBounceProtectionValue(), getSetPointBounceProtectionValue()));
                setConfigModifiedStatus();
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeBounceProtectionValue();
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) BounceProt is up to date", LOG_PREFIX, this.getDeviceName()));
            }
            // Per-point checks below run for Ao3p01 and then Ao3p02 for every setting. They add
            // the mismatch to the returned status and write the point's preset, but unlike the
            // four checks above they do not call setConfigModifiedStatus.
            if (isRuntimeUpModifiedOf(getAo3p01())) {
                LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: runtimeUp01 is {2} instead of {3}",
                    LOG_PREFIX, this.getDeviceName(), getAo3p01().getActiveRuntimeUp(), getAo3p01().getSetPointRuntimeUp()));
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                // The preset chosen must match the point tested: the 01 preset for getAo3p01 and
                // the 02 preset for getAo3p02.
                writeRuntimeUp(getUpTime01Presets());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) runtimeUp01 is up to date", LOG_PREFIX, this.getDeviceName()));
            }
            if (isRuntimeUpModifiedOf(getAo3p02())) {
                LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: runtimeUp02 is {2} instead of {3}",
                    LOG_PREFIX, this.getDeviceName(), getAo3p02().getActiveRuntimeUp(), getAo3p02().getSetPointRuntimeUp()));
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeRuntimeUp(getUpTime02Presets());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) runtimeUp02 is up to date", LOG_PREFIX, this.getDeviceName()));
            }
            if (isRuntimeDownModifiedOf(getAo3p01())) {
                LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: runtimeDown01 is {2} instead of {3}",
                    LOG_PREFIX, this.getDeviceName(), getAo3p01().getActiveRuntimeDown(), getAo3p01().getSetPointRuntimeDown()));
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeRuntimeDown(getDownTime01Presets());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) runtimeDown01 is up to date", LOG_PREFIX, this.getDeviceName()));
            }
            if (isRuntimeDownModifiedOf(getAo3p02())) {
                LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: runtimeDown02 is {2} instead of {3}",
                    LOG_PREFIX, this.getDeviceName(), getAo3p02().getActiveRuntimeDown(), getAo3p02().getSetPointRuntimeDown()));
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeRuntimeDown(getDownTime02Presets());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) runtimeDown02 is up to date", LOG_PREFIX, this.getDeviceName()));
            }
            if (isOnOffDelayModifiedOf(getAo3p01())) {
                LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: onOffDelay01 is {2} instead of {3}",
                    LOG_PREFIX, this.getDeviceName(), getAo3p01().getActiveOnOffDelay(), getAo3p01().getSetPointOnOffDelay()));
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeOnOffDelay(getOnOffDelay01Presets());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) onOffDelay01 is up to date", LOG_PREFIX, this.getDeviceName()));
            }
            if (isOnOffDelayModifiedOf(getAo3p02())) {
                LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: onOffDelay02 is {2} instead of {3}",
                    LOG_PREFIX, this.getDeviceName(), getAo3p02().getActiveOnOffDelay(), getAo3p02().getSetPointOnOffDelay()));
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeOnOffDelay(getOnOffDelay02Presets());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) onOffDelay02 is up to date", LOG_PREFIX, this.getDeviceName()));
            }
            if (isChangeOverDelayModifiedOf(getAo3p01())) {
                LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: changeOverDelay01 is {2} instead of {3}",
                    LOG_PREFIX, this.getDeviceName(), getAo3p01().getActiveChangeOverDelay(), getAo3p01().getSetPointChangeOverDelay()));
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeChangeOverDelay(getChangeOverDelay01Presets());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) changeOverDelay01 is up to date", LOG_PREFIX, this.getDeviceName()));
            }
            if (isChangeOverDelayModifiedOf(getAo3p02())) {
                LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: changeOverDelay02 is {2} instead of {3}",
                    LOG_PREFIX, this.getDeviceName(), getAo3p02().getActiveChangeOverDelay(), getAo3p02().getSetPointChangeOverDelay()));
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeChangeOverDelay(getChangeOverDelay02Presets());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) changeOverDelay02 is up to date", LOG_PREFIX, this.getDeviceName()));
            }
            if (isOverrunUpTimeModifiedOf(getAo3p01())) {
                LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: overrunUp01 is {2} instead of {3}",
                    LOG_PREFIX, this.getDeviceName(), getAo3p01().getActiveOverrunUpTime(), getAo3p01().getSetPointOverrunUpTime()));
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeOverrunUpTime(getOverrunUpTime01Presets());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) overrunUp01 is up to date", LOG_PREFIX, this.getDeviceName()));
            }

            if (isOverrunUpTimeModifiedOf(getAo3p02())) {
                LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: overrunUp02 is {2} instead of {3}",
                    LOG_PREFIX, this.getDeviceName(), getAo3p02().getActiveOverrunUpTime(), getAo3p02().getSetPointOverrunUpTime()));
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeOverrunUpTime(getOverrunUpTime02Presets());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) overrunUp02 is up to date", LOG_PREFIX, this.getDeviceName()));
            }
            if (isOverrunDownTimeModifiedOf(getAo3p01())) {
                LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: overrunDown01 is {2} instead of {3}",
                    LOG_PREFIX, this.getDeviceName(), getAo3p01().getActiveOverrunDownTime(), getAo3p01().getSetPointOverrunDownTime()));
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeOverrunDownTime(getOverrunDownTime01Presets());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) overrunDown01 is up to date", LOG_PREFIX, this.getDeviceName()));
            }

            if (isOverrunDownTimeModifiedOf(getAo3p02())) {
                LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: overrunDown02 is {2} instead of {3}",
                    LOG_PREFIX, this.getDeviceName(), getAo3p02().getActiveOverrunDownTime(), getAo3p02().getSetPointOverrunDownTime()));
                newStatus = BConfigurationStatus.makeModified(newStatus, true);
                writeOverrunDownTime(getOverrunDownTime02Presets());
            } else {
                LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) overrunDown02 is up to date", LOG_PREFIX, this.getDeviceName()));
            }
        } else {
            // no valid configuration yet. either Invalid ModuleType or invalid Baudrate
            LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) either ModuleType[{2} != {3}] or Baudrate[{4} != {5}] is modified",
                LOG_PREFIX, this.getDeviceName(), getActiveModuleType(), getSetPointModuleType(), getActiveBaudrate(), getSetPointBaudrate()));
        }
        // On invalid module type or baud rate, the status from super is returned unchanged except
        // for the offline cases above.
        return newStatus;
    }

    @Override
    public void createLinksToRegister() {
        // create links to Comm Elements
        AsyncBasicConfiguration.createLinksToRegister(getDevice(), this);

        LOG.info(MessageFormat.format("{0}.createLinksToRegister({1}) {2}.{3}:create Links to Config Component", 
            LOG_PREFIX, this.getDeviceDisplayName(null), this.getDeviceName(), this.getName()));
            
        // creates Link to ledRed register
        BComponent ledRed = this.getRedLedValueRegister();
        if (null != ledRed) {
            // Every read register is expected to expose a slot named out; that slot's value
            // becomes the active value compared in checkConfiguration.
            Property srcProp = ledRed.getProperty("out");
            BLink activeLedRedValueLink = LinkUtils.createLink(ledRed, srcProp, this, activeLedRedValue);
            // The link is stored on the target component under a fixed name, since Niagara links
            // live on the component they feed.
            this.add("activeLedRedValueLink", activeLedRedValueLink);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedRedRegister", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        //check setpointLedRed 
        BComponent ledRedPreset = this.getLedRedValuePreset();
        // The instanceof test also covers a missing register, because null fails it, so a null
        // preset goes to the warning branch.
        if (ledRedPreset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)ledRedPreset;
            // here is the magic to read the preset 
            AsyncLinkUtils.linkToPresets(preset, this, "setPointLedRedValue");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get LedRedValuePreset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to LedGreen register
        BComponent ledGreen = this.getGreenLedValueRegister();
        if (null != ledGreen) {
            Property srcProp = ledGreen.getProperty("out");
            BLink activeLedGreenValueLink = LinkUtils.createLink(ledGreen, srcProp, this, activeLedGreenValue);
            this.add("activeLedGreenValueLink", activeLedGreenValueLink);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedGreenValueRegister", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // check setpointLedGreen
        BComponent ledGreenPreset = this.getLedGreenValuePreset();
        if (ledGreenPreset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)ledGreenPreset;
            // here is the magic to read the preset 
            AsyncLinkUtils.linkToPresets(preset, this, "setPointLedGreenValue");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get LedGreenValuePreset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to SwitchLogic register
        BComponent switchLogic = this.getSwitchLogicValueRegister();
        if (null != switchLogic) {
            Property srcProp = switchLogic.getProperty("out");
            BLink activeSwitchLogicValueLink = LinkUtils.createLink(switchLogic, srcProp, this, activeSwitchLogicValue);
            this.add("activeSwitchLogicValueLink", activeSwitchLogicValueLink);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveSwitchLogicValueRegister", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        //check setpointSwitchLogic 
        BComponent switchLogicPreset = this.getSwitchLogicValuePreset();
        if (switchLogicPreset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)switchLogicPreset;
            // here is the magic to read the preset 
            AsyncLinkUtils.linkToPresets(preset, this, "setPointSwitchLogicValue");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SwitchLogicValuePreset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to BounceProt register
        BComponent bouncProt = this.getBounceProtectionValueRegister();
        if (null != bouncProt) {
            Property srcProp = bouncProt.getProperty("out");
            BLink activeBounceProtectionValueLink = LinkUtils.createLink(bouncProt, srcProp, this, activeBounceProtectionValue);
            this.add("activeBounceProtectionValueLink", activeBounceProtectionValueLink);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveBounceProtectionValueRegister", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        //check setpointBounceProt 
        BComponent bouncProtPreset = this.getBounceProtectionValuePreset();
        if (bouncProtPreset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)bouncProtPreset;
            // here is the magic to read the preset 
            AsyncLinkUtils.linkToPresets(preset, this, "setPointBounceProtectionValue");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get BounceProtectionValuePreset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to Input register internal register
        BComponent input = this.getInputRegister();
        if (null != input) {
            Property srcProp = input.getProperty("out");
            BLink inputLink = LinkUtils.createLink(input, srcProp, this, Input);
            this.add("inputLink", inputLink);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get InputRegister", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to OnSideSwitchStatus register
        BComponent onSideSwitchStatus = this.getOnSideSwitchStatusRegister();
        if (null != onSideSwitchStatus) {
            Property srcProp = onSideSwitchStatus.getProperty("out");
            BLink onSideSwitchLink = LinkUtils.createLink(onSideSwitchStatus, srcProp, this, activeOnSideSwitchStatus);
            this.add("activeonSideSwitchLink", onSideSwitchLink);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get onSideSwitchStatusRegister", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to OnSideSwitch register
        BComponent onSideSwitchValue = this.getOnSideSwitchValueRegister();
        if (null != onSideSwitchValue) {
            Property srcProp = onSideSwitchValue.getProperty("out");
            BLink onSideSwitchCfgLink = LinkUtils.createLink(onSideSwitchValue, srcProp, this, activeOnSideSwitchValue);
            this.add("onSideSwitchCfgLink", onSideSwitchCfgLink);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get onSideSwitchValueRegister", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to feedback01
        BComponent feedback01 = this.getFeedback01Register();
        if (null != feedback01) {
            final Property srcProp = feedback01.getProperty("out");
            // Feedback targets the point's feedbackValue property looked up by name, so the link
            // needs that slot to exist on the Ao3 point.
            final Property destProp = getAo3p01().getProperty("feedbackValue");
            final BLink feedback01Link = LinkUtils.createLink(feedback01, srcProp, getAo3p01(), destProp);
            getAo3p01().add("feedback01Link", feedback01Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Feedback01Register", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to feedback02
        BComponent feedback02 = this.getFeedback02Register();
        if (null != feedback02) {
            Property srcProp = feedback02.getProperty("out");
            final Property destProp = getAo3p02().getProperty("feedbackValue");
            final BLink feedback02Link = LinkUtils.createLink(feedback02, srcProp, getAo3p02(), destProp);
            getAo3p02().add("feedback02Link", feedback02Link); 
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get Feedback02Register", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to AutomaticCmd01
        final BComponent automaticCmd01 = this.getAutomaticCmd01Preset();
        // Automatic command uses the single autoCmd register inside its container and the singular
        // linkToPreset, unlike the other presets, which link whole containers with linkToPresets.
        if (automaticCmd01 instanceof  BModbusClientPresetRegister) {
            final BModbusClientPresetRegister preset = (BModbusClientPresetRegister)automaticCmd01;
            // here is the magic to read the preset 
            AsyncLinkUtils.linkToPreset(preset, getAo3p01(), "automaticCmd");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get automaticCmd01Preset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to AutomaticCmd02
        final BComponent automaticCmd02 = this.getAutomaticCmd02Preset();
        if (automaticCmd02 instanceof  BModbusClientPresetRegister) {
            final BModbusClientPresetRegister preset = (BModbusClientPresetRegister)automaticCmd02;
            // here is the magic to read the preset 
            AsyncLinkUtils.linkToPreset(preset, getAo3p02(), "automaticCmd");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get automaticCmd02Preset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to upTime01
        final BComponent upTime01Preset = this.getUpTime01Presets();
        if (upTime01Preset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)upTime01Preset;
            // here is the magic to read the preset 
            AsyncLinkUtils.linkToPresets(preset, getAo3p01(), "setPointRuntimeUp");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get UpTime01Preset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }
        // The read register for each per-point setting is fetched separately from its preset, so
        // either one can be missing without blocking the other.
        final BComponent upTime01 = this.getUpTime01Register();
        if (null != upTime01) {
            final Property srcProp = upTime01.getProperty("out");
            final Property destProp = getAo3p01().getProperty("activeRuntimeUp");
            final BLink  activeUpTime01Link = LinkUtils.createLink(upTime01, srcProp, getAo3p01() , destProp);
            getAo3p01().add("activeUpTime01Link", activeUpTime01Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get UpTime01Register", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to upTime02
        final BComponent upTime02Preset = this.getUpTime02Presets();
        if (upTime02Preset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)upTime02Preset;
            // here is the magic to read the preset 
            AsyncLinkUtils.linkToPresets(preset, getAo3p02(), "setPointRuntimeUp");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get UpTime02Preset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }
        final BComponent upTime02 = this.getUpTime02Register();
        if (null != upTime02) {
            final Property srcProp = upTime02.getProperty("out");
            final Property destProp = getAo3p02().getProperty("activeRuntimeUp");
            final BLink  activeUpTime02Link = LinkUtils.createLink(upTime02, srcProp, getAo3p02() , destProp);
            getAo3p02().add("activeUpTime02Link", activeUpTime02Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get UpTime02Register", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to downTime01
        final BComponent downTime01Preset = this.getDownTime01Presets();
        if (downTime01Preset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)downTime01Preset;
            // here is the magic to read the preset 
            AsyncLinkUtils.linkToPresets(preset, getAo3p01(), "setPointRuntimeDown");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get DownTime01Preset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }
        final BComponent downTime01 = this.getDownTime01Register();
        if (null != downTime01) {
            final Property srcProp = downTime01.getProperty("out");
            final Property destProp = getAo3p01().getProperty("activeRuntimeDown");
            final BLink  activeDownTime01Link = LinkUtils.createLink(downTime01, srcProp, getAo3p01() , destProp);
            getAo3p01().add("activeDownTime01Link", activeDownTime01Link); 
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get DownTime01Register", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }
       
        // creates Link to downTime02
        final BComponent downTime02Preset = this.getDownTime02Presets();
        if (downTime02Preset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)downTime02Preset;
            // here is the magic to read the preset 
            AsyncLinkUtils.linkToPresets(preset, getAo3p02(), "setPointRuntimeDown");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get DownTime02Preset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }
        final BComponent downTime02 = this.getDownTime02Register();
        if (null != downTime02) {
            final Property srcProp = downTime02.getProperty("out");
            final Property destProp = getAo3p02().getProperty("activeRuntimeDown");
            final BLink  activeDownTime02Link = LinkUtils.createLink(downTime02, srcProp, getAo3p02() , destProp);
            getAo3p02().add("activeDownTime02Link", activeDownTime02Link); 
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get DownTime02Register", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to onOffDelay01
        final BComponent onOffDelay01Preset = this.getOnOffDelay01Presets();
        if (onOffDelay01Preset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)onOffDelay01Preset;
            // here is the magic to read the preset 
            AsyncLinkUtils.linkToPresets(preset, getAo3p01(), "setPointOnOffDelay");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get onOffDelay01Preset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }
        final BComponent onOffDelay01 = this.getOnOffDelay01Register();
        if (null != onOffDelay01) {
            Property srcProp = onOffDelay01.getProperty("out");
            Property destProp = getAo3p01().getProperty("activeOnOffDelay");
            BLink activeOnOffDelay01Link = LinkUtils.createLink(onOffDelay01, srcProp, getAo3p01(), destProp);
            getAo3p01().add("activeonOffDelay01Link", activeOnOffDelay01Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get downUp01Register", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to onOffDelay02
        final BComponent onOffDelay02Preset = this.getOnOffDelay02Presets();
        if (onOffDelay02Preset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)onOffDelay02Preset;
            // here is the magic to read the preset 
            AsyncLinkUtils.linkToPresets(preset, getAo3p02(), "setPointOnOffDelay");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get onOffDelay02Preset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }
        final BComponent onOffDelay02 = this.getOnOffDelay02Register();
        if (null != onOffDelay02) {
            Property srcProp = onOffDelay02.getProperty("out");
            Property destProp = getAo3p02().getProperty("activeOnOffDelay");
            BLink activeOnOffDelay02Link = LinkUtils.createLink(onOffDelay02, srcProp, getAo3p02(), destProp);
            getAo3p02().add("activeDownUp02Link", activeOnOffDelay02Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get downUp02Register", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to changeOverDelay01
        final BComponent changeOverDelay01Preset = this.getChangeOverDelay01Presets();
        if (changeOverDelay01Preset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)changeOverDelay01Preset;
            // here is the magic to read the preset 
            AsyncLinkUtils.linkToPresets(preset, getAo3p01(), "setPointChangeOverDelay");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get changeOverDelay01Preset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }
        final BComponent changeOverDelay01 = this.getChangeOverDelay01Register();
        if (null != changeOverDelay01) {
            Property srcProp = changeOverDelay01.getProperty("out");
            Property destProp = getAo3p01().getProperty("activeChangeOverDelay");
            BLink activeChangeOverDelayn01Link = LinkUtils.createLink(changeOverDelay01, srcProp, getAo3p01(), destProp);
            getAo3p01().add("activeChangeOverDelay01Link", activeChangeOverDelayn01Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get changeOverDelay01Register", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to changeOverDelay02
        final BComponent changeOverDelay02Preset = this.getChangeOverDelay02Presets();
        if (changeOverDelay02Preset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)changeOverDelay02Preset;
            // here is the magic to read the preset 
            AsyncLinkUtils.linkToPresets(preset, getAo3p02(), "setPointChangeOverDelay");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get changeOverDelay02Preset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }
        final BComponent changeOverDelay02 = this.getChangeOverDelay02Register();
        if (null != changeOverDelay02) {
            Property srcProp = changeOverDelay02.getProperty("out");
            Property destProp = getAo3p02().getProperty("activeChangeOverDelay");
            BLink activeChangeOverDelay02Link = LinkUtils.createLink(changeOverDelay02, srcProp, getAo3p02(), destProp);
            getAo3p02().add("activeUpDown02Link", activeChangeOverDelay02Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get changeOverDelay02Register", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to overrunUpTime01
        final BComponent overrunUpTime01Preset = this.getOverrunUpTime01Presets();
        if (overrunUpTime01Preset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)overrunUpTime01Preset;
            // here is the magic to read the preset 
            AsyncLinkUtils.linkToPresets(preset, this.getAo3p01(), "setPointOverrunUpTime");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get overrunUpTime01Preset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }
        final BComponent overrunUpTime01 = this.getoverrunUpTime01Register();
        if (null != overrunUpTime01) {
            Property srcProp = overrunUpTime01.getProperty("out");
            Property destProp = getAo3p01().getProperty("activeOverrunUpTime");
            BLink overrunUpTime01Link = LinkUtils.createLink(overrunUpTime01, srcProp, getAo3p01(), destProp);
            getAo3p01().add("overrunUpTime01Link", overrunUpTime01Link); 
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get overrunUpTime01", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to overrunUpTime02
        final BComponent overrunUpTime02Preset = this.getOverrunUpTime02Presets();
        if (overrunUpTime02Preset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)overrunUpTime02Preset;
            // here is the magic to read the preset 
            AsyncLinkUtils.linkToPresets(preset, this.getAo3p02(), "setPointOverrunUpTime");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get overrunUpTime02Preset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }
        final BComponent overrunUpTime02 = this.getoverrunUpTime02Register();
        if (null != overrunUpTime02) {
            Property srcProp = overrunUpTime02.getProperty("out");
            Property destProp = getAo3p02().getProperty("activeOverrunUpTime");
            BLink overrunUpTime02Link = LinkUtils.createLink(overrunUpTime02, srcProp, getAo3p02(), destProp);
            getAo3p02().add("overrunUpTime02Link", overrunUpTime02Link); 
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get overrunUpTime02Link", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to overrunDownTime01
        final BComponent overrunDownTime01Preset = this.getOverrunDownTime01Presets();
        if (overrunDownTime01Preset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)overrunDownTime01Preset;
            // here is the magic to read the preset 
            AsyncLinkUtils.linkToPresets(preset, this.getAo3p01(), "setPointOverrunDownTime");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get overrunDownTime01Preset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }
        final BComponent overrunDownTime01 = this.getOverrunDownTime01Register();
        if (null != overrunDownTime01) {
            Property srcProp = overrunDownTime01.getProperty("out");
            Property destProp = getAo3p01().getProperty("activeOverrunDownTime");
            BLink overrunDownTime01Link = LinkUtils.createLink(overrunDownTime01, srcProp, getAo3p01(), destProp);
            getAo3p01().add("overrunDownTime01Link", overrunDownTime01Link); 
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get overrunDownTime01", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to overrunDownTime02
        final BComponent overrunDownTime02Preset = this.getOverrunDownTime02Presets();
        if (overrunDownTime02Preset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)overrunDownTime02Preset;
            // here is the magic to read the preset 
            AsyncLinkUtils.linkToPresets(preset, getAo3p02(), "setPointOverrunDownTime");
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get overrunDownTime02Preset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }
        final BComponent overrunDownTime02 = this.getOverrunDownTime02Register();
        if (null != overrunDownTime02) {
            Property srcProp = overrunDownTime02.getProperty("out");
            Property destProp = getAo3p02().getProperty("activeOverrunDownTime");
            BLink overrunDownTime02Link = LinkUtils.createLink(overrunDownTime02, srcProp, getAo3p02(), destProp);
            getAo3p02().add("overrunDownTime02Link", overrunDownTime02Link); 
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get overrunDownTime02Link", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to OutputStatus for channel01
        final BComponent outputStatus01 = this.getOutputStatus01Register();
        if (null != outputStatus01) {
            Property srcProp = outputStatus01.getProperty("out");
            final Property destProp = getAo3p01().getProperty("outputStatus");
            final BLink outputStatus01Link = LinkUtils.createLink(outputStatus01, srcProp, getAo3p01(), destProp);
            getAo3p01().add("outputStatus01Link", outputStatus01Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get outputStatus01", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // creates Link to OutputStatus for channel02
        final BComponent outputStatus02 = this.getOutputStatus02Register();
        if (null != outputStatus02) {
            Property srcProp = outputStatus02.getProperty("out");
            Property destProp = getAo3p02().getProperty("outputStatus");
            BLink outputStatus02Link = LinkUtils.createLink(outputStatus02, srcProp, getAo3p02(), destProp);
            getAo3p02().add("outputStatus02Link", outputStatus02Link);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get outputStatus02", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }

        // The enable-channels read-back feeds activeEnableChannels on this component, whose change
        // triggers check.
        final BComponent enableChannels = this.getEnableChannelsRegister();
        if (null != enableChannels) {
            final BLink enableChannelsLink = LinkUtils.createLink(enableChannels, enableChannels.getProperty("out"), this, activeEnableChannels);
            add("enableChannelsLink", enableChannelsLink);
        } else {
            LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get enableChannels", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }
    }

    public void writeRedLedValue() {
        // Writes whatever setpoint the red LED preset holds, which updateSetPointLedColors
        // computes and the preset link carries. The write status is checked right before doWrite,
        // and a missing preset only logs a warning.
        final BComponent ledRedPreset = getLedRedValuePreset();
        if (ledRedPreset instanceof BModbusClientPresetRegisters) {
            LOG.config(MessageFormat.format("{0}.updateLedRedColor({1}) update with {2}", LOG_PREFIX, this.getDeviceDisplayName(null), getSetPointLedRedValue().getNumeric() ));
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)ledRedPreset;
            AsyncBasicConfiguration.checkPresetWriteStatus(preset, this);
            preset.doWrite();
          } else {
            LOG.warning(MessageFormat.format("{0}.updateLedRedColor({1}) could not find Red Led Preset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }
    }

    /**
     * Same flow as the red LED write, for the green word: type test, logged setpoint, write status
     * check, then doWrite.
     */
    public void writeGreenLedValue() {
        final BComponent ledGreenPreset = getLedGreenValuePreset();
        if (ledGreenPreset instanceof BModbusClientPresetRegisters) {
            LOG.config(MessageFormat.format("{0}.updateLedGreenColor({1}) update with {2}", LOG_PREFIX, this.getDeviceDisplayName(null), getSetPointLedGreenValue().getNumeric()));
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)ledGreenPreset;
            AsyncBasicConfiguration.checkPresetWriteStatus(preset, this);
            preset.doWrite();
        } else {
            LOG.warning(MessageFormat.format("{0}.updateLedGreenColor({1}) could not find Green Led Preset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }
    } 

    /**
     * Pushes the switch-logic setpoint word through its preset; called from doWriteConfiguration
     * and on mismatch in checkConfiguration.
     */
    private void writeSwitchLogicValue() {
        final BComponent switchLogicPreset = getSwitchLogicValuePreset();
        if (switchLogicPreset instanceof BModbusClientPresetRegisters) {
            LOG.config(MessageFormat.format("{0}.updateSwitchLogic({1}) update with {2}", LOG_PREFIX, this.getDeviceDisplayName(null), getSetPointSwitchLogicValue().getNumeric() ));
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)switchLogicPreset;
            AsyncBasicConfiguration.checkPresetWriteStatus(preset, this);
            preset.doWrite();
          } else {
            LOG.warning(MessageFormat.format("{0}.updateSwitchLogic({1}) could not find SwitchLogic Preset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }
    }

    /**
     * Pushes the bounce-protection setpoint word; a missing preset only logs, so the device keeps
     * its old value until the next check.
     */
    private void writeBounceProtectionValue() {
        final BComponent bounceProtectionPreset = getBounceProtectionValuePreset();
        if (bounceProtectionPreset instanceof BModbusClientPresetRegisters) {
            LOG.config(MessageFormat.format("{0}.updateBounceProtection({1}) update with {2}", LOG_PREFIX, this.getDeviceDisplayName(null), getSetPointBounceProtectionValue().getNumeric() ));
            final BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters)bounceProtectionPreset;
            AsyncBasicConfiguration.checkPresetWriteStatus(preset, this);
            preset.doWrite();
          } else {
            LOG.warning(MessageFormat.format("{0}.updateBounceProtection({1}) could not find BounceProtection Preset", LOG_PREFIX, this.getDeviceDisplayName(null)));
        }
    }

    /**
     * Writes one point's runtime-up preset passed in by checkConfiguration. Unlike the
     * module-level writes, no write-status check runs first, and a preset of another type is
     * skipped without a warning.
     */
    private void writeRuntimeUp(BComponent preset) {
        LOG.config(MessageFormat.format("{0}.writeRuntimeUp({1}) upate {2}", LOG_PREFIX, this.getDeviceDisplayName(null), preset.getName() ));
        if (preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters runtimeUp = (BModbusClientPresetRegisters)preset;
            runtimeUp.doWrite();
        }
    }

    /**
     * Same as writeRuntimeUp for the runtime-down preset of one point.
     */
    private void writeRuntimeDown(BComponent preset) {
        LOG.config(MessageFormat.format("{0}.writeRuntimeDown({1}) upate {2}", LOG_PREFIX, this.getDeviceDisplayName(null), preset.getName() ));
        if (preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters runtimeDown = (BModbusClientPresetRegisters)preset;
            runtimeDown.doWrite();
        }
    }
    
    /**
     * Writes one point's on/off delay preset when it is a preset container; otherwise nothing is
     * written.
     */
    private void writeOnOffDelay(BComponent preset) {
        LOG.config(MessageFormat.format("{0}.writeOnOffDelay({1}) upate {2}", LOG_PREFIX, this.getDeviceDisplayName(null), preset.getName() ));
        if (preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters onOffDelay = (BModbusClientPresetRegisters)preset;
            onOffDelay.doWrite();
        }
    }

    /**
     * Writes one point's change-over delay preset when it is a preset container.
     */
    private void writeChangeOverDelay(BComponent preset) {
        LOG.config(MessageFormat.format("{0}.writeChangeOverDelay({1}) upate {2}", LOG_PREFIX, this.getDeviceDisplayName(null), preset.getName() ));
        if (preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters changeOverDelay = (BModbusClientPresetRegisters)preset;
            changeOverDelay.doWrite();
        }
    }

    /**
     * Writes one point's overrun-up-time preset when it is a preset container.
     */
    private void writeOverrunUpTime(BComponent preset) {
        LOG.config(MessageFormat.format("{0}.writeOverrunUpTime({1}) upate {2}", LOG_PREFIX, this.getDeviceDisplayName(null), preset.getName() ));
        if (preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters overrunUp = (BModbusClientPresetRegisters)preset;
            overrunUp.doWrite();
        }
    }
    
    /**
     * Writes one point's overrun-down-time preset when it is a preset container.
     */
    private void writeOverrunDownTime(BComponent preset) {
        LOG.config(MessageFormat.format("{0}.writeOverrunDownTime({1}) upate {2}", LOG_PREFIX, this.getDeviceDisplayName(null), preset.getName() ));
        if (preset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters overrunDown = (BModbusClientPresetRegisters)preset;
            overrunDown.doWrite();
        }
    }


    /**
     * Compares only the numeric values, not their status, so an active value with a fault status
     * that still equals the setpoint counts as up to date. For example, active 48.0 and setpoint
     * 48.0 give false.
     */
    public boolean isRedLedValueModified() {
        final BStatusNumeric active = getActiveLedRedValue();
        final BStatusNumeric setPoint = getSetPointLedRedValue();

        return active.getValue() != setPoint.getValue();
    }

    /**
     * Same exact double comparison for the green word; any difference at all, even in a fraction,
     * counts as modified.
     */
    public boolean isGreenLedValueModified() {
        final BStatusNumeric active = getActiveLedGreenValue();
        final BStatusNumeric setPoint = getSetPointLedGreenValue();

        return active.getValue() != setPoint.getValue();
    }

    /**
     * Exact comparison of the switch-logic read-back with the setpoint word built by
     * calcSwitchLogic.
     */
    private boolean isSwitchLogicValueModified() {
        final BStatusNumeric active = getActiveSwitchLogicValue();
        final BStatusNumeric setPoint = getSetPointSwitchLogicValue();

        return active.getValue() != setPoint.getValue();
    }

    /**
     * Exact comparison of the bounce-protection read-back with the word built by
     * calcBounceProtection.
     */
    private boolean isBounceProtValueModified() {
        final BStatusNumeric active = getActiveBounceProtectionValue();
        final BStatusNumeric setPoint = getSetPointBounceProtectionValue();

        return active.getValue() != setPoint.getValue();
    }

    /**
     * Per-point comparison of the runtime-up value read from the register against the setpoint
     * from the preset; status is ignored.
     */
    private boolean isRuntimeUpModifiedOf(final BAo3Point point) {
        final BStatusNumeric active = point.getActiveRuntimeUp();
        final BStatusNumeric setpoint = point.getSetPointRuntimeUp();

        return active.getValue() != setpoint.getValue();
    }

    /**
     * Per-point comparison of runtime-down active and setpoint values.
     */
    private boolean isRuntimeDownModifiedOf(final BAo3Point point) {
        final BStatusNumeric active = point.getActiveRuntimeDown();
        final BStatusNumeric setpoint = point.getSetPointRuntimeDown();

        return active.getValue() != setpoint.getValue();
    }

    /**
     * Per-point comparison of on/off delay active and setpoint values.
     */
    private boolean isOnOffDelayModifiedOf(final BAo3Point point) {
        final BStatusNumeric active = point.getActiveOnOffDelay();
        final BStatusNumeric setpoint = point.getSetPointOnOffDelay();

        return active.getValue() != setpoint.getValue();
    }

    /**
     * Per-point comparison of change-over delay active and setpoint values.
     */
    private boolean isChangeOverDelayModifiedOf(final BAo3Point point) {
        final BStatusNumeric active = point.getActiveChangeOverDelay();
        final BStatusNumeric setpoint = point.getSetPointChangeOverDelay();

        return active.getValue() != setpoint.getValue();
    }

    /**
     * Per-point comparison of overrun-up-time active and setpoint values.
     */
    private boolean isOverrunUpTimeModifiedOf(final BAo3Point point) {
        final BStatusNumeric active = point.getActiveOverrunUpTime();
        final BStatusNumeric setpoint = point.getSetPointOverrunUpTime();

        return active.getValue() != setpoint.getValue();
    }

    /**
     * Per-point comparison of overrun-down-time active and setpoint values.
     */
    private boolean isOverrunDownTimeModifiedOf(final BAo3Point point) {
        final BStatusNumeric active = point.getActiveOverrunDownTime();
        final BStatusNumeric setpoint = point.getSetPointOverrunDownTime();

        return active.getValue() != setpoint.getValue();
    }

    // Registers
    public BComponent getRedLedValueRegister() {
        // Register lookups go by exact register name on the device, so renaming a register there
        // breaks its lookup; callers treat a null result as a missing register.
        return getRegisterByName("ledRedValue");
    }

    public BComponent getGreenLedValueRegister() {
        return getRegisterByName("ledGreenValue");
    }

    private BComponent getSwitchLogicValueRegister() {
        return getRegisterByName("switchLogicValue");
    }

    private BComponent getBounceProtectionValueRegister() {
        return getRegisterByName("bounceProtectionValue");
    }

    public BComponent getAutobaudingPreset() {
        // Module-level presets (autobauding, baud rate, timeout, status LED, module command) are
        // public so the shared configuration code can reach them.
        return getRegisterByName("autobaudingPreset");
    }

    public BComponent getBaudratePreset() {
        return getRegisterByName("baudratePreset");
    }

    public BComponent getTimeoutPreset() {
        return getRegisterByName("timeoutSecPreset");
    }

    public BComponent getStatusLedPreset() {
        return getRegisterByName("statusLedPreset");
    }

    public BComponent getModuleCmdPreset() {
        return getRegisterByName("moduleCmdPreset");
    }

    private BComponent getLedRedValuePreset() {
        return getRegisterByName("ledRedValuePreset");
    }

    private BComponent getLedGreenValuePreset() {
        return getRegisterByName("ledGreenValuePreset");
    }

    private BComponent getSwitchLogicValuePreset() {
        return getRegisterByName("switchLogicValuePreset");
    }

    private BComponent getBounceProtectionValuePreset() {
        return getRegisterByName("bounceProtectionValuePreset");
    }

    private BComponent getInputRegister() {
        // The inputs register name starts with a capital letter, unlike the other names, and the
        // lookup needs it exactly that way.
        return getRegisterByName("Inputs");
    }

    private BComponent getFeedback01Register() {
        return getRegisterByName("feedback01");
    }
    
    private BComponent getFeedback02Register() {
        return getRegisterByName("feedback02");
    }

    public BComponent getOnSideSwitchValueRegister() {
        return getRegisterByName("onSideSwitchValue");
    }

    public BComponent getOnSideSwitchStatusRegister() {
        return getRegisterByName("onSideSwitchStatus");
    }

    /**
     * Returns the whole automatic-command container, which doWriteAutoCmd writes;
     * getAutomaticCmd01Preset below returns its autoCmd child for linking.
     */
    private BComponent getAutomaticCmd01Presets() {
        return getRegisterByName("automaticCmd01Preset");
    }

    private BComponent getAutomaticCmd02Presets() {
        return getRegisterByName("automaticCmd02Preset");
    }

    private BComponent getAutomaticCmd01Preset() {
        // The autoCmd child is cast to BComponent; the caller then checks that it is a single
        // preset register.
        final BComponent container = getRegisterByName("automaticCmd01Preset");
        // A missing automaticCmd01Preset register gives null, as a missing autoCmd child does,
        // which createLinksToRegister then logs.
        return container == null ? null : (BComponent)container.get("autoCmd");
    }

    private BComponent getAutomaticCmd02Preset() {
        final BComponent container = getRegisterByName("automaticCmd02Preset");
        return container == null ? null : (BComponent)container.get("autoCmd");
    }

    private BComponent getUpTime01Presets () {
        return getRegisterByName("upTime01Preset");
    }

    private BComponent getUpTime01Register () {
        return getRegisterByName("upTime01");
    }

    private BComponent getUpTime02Presets () {
        return getRegisterByName("upTime02Preset");
    }

    private BComponent getUpTime02Register () {
        return getRegisterByName("upTime02");
    }

    private BComponent getDownTime01Presets () {
        return getRegisterByName("downTime01Preset");
    }
    
    private BComponent getDownTime01Register () {
        return getRegisterByName("downTime01");
    }

    private BComponent getDownTime02Presets () {
        return getRegisterByName("downTime02Preset");
    }
    
    private BComponent getDownTime02Register () {
        return getRegisterByName("downTime02");
    }

    private BComponent getOnOffDelay01Presets () {
        return getRegisterByName("onOffDelay01Preset");
    }

    private BComponent getOnOffDelay01Register () {
        return getRegisterByName("onOffDelay01");
    }

    private BComponent getOnOffDelay02Presets () {
        return getRegisterByName("onOffDelay02Preset");
    }
    
    private BComponent getOnOffDelay02Register () {
        return getRegisterByName("onOffDelay02");
    }

    private BComponent getChangeOverDelay01Presets () {
        return getRegisterByName("changeOverDelay01Preset");
    }

    private BComponent getChangeOverDelay01Register () {
        return getRegisterByName("changeOverDelay01");
    }

    private BComponent getChangeOverDelay02Presets () {
        return getRegisterByName("changeOverDelay02Preset");
    }
    
    private BComponent getChangeOverDelay02Register () {
        return getRegisterByName("changeOverDelay02");
    }

    private BComponent getEnableChannelsRegister () {
        return getRegisterByName("enableChannels");
    }

    private BComponent getOverrunUpTime01Presets () {
        return getRegisterByName("overrunUpTime01Preset");
    }

    private BComponent getoverrunUpTime01Register () {
        return getRegisterByName("overrunUpTime01");
    }

    private BComponent getOverrunUpTime02Presets () {
        return getRegisterByName("overrunUpTime02Preset");
    }
    
    private BComponent getoverrunUpTime02Register () {
        return getRegisterByName("overrunUpTime02");
    }

    private BComponent getOverrunDownTime01Presets () {
        return getRegisterByName("overrunDownTime01Preset");
    }

    private BComponent getOverrunDownTime01Register () {
        return getRegisterByName("overrunDownTime01");
    }

    private BComponent getOverrunDownTime02Presets () {
        return getRegisterByName("overrunDownTime02Preset");
    }
    
    private BComponent getOverrunDownTime02Register () {
        return getRegisterByName("overrunDownTime02");
    }

    private BComponent getOutputStatus01Register() {
        return getRegisterByName("outputStatus01");
    }

    private BComponent getOutputStatus01Preset() {
        // The output status preset containers are used only by the initial-run actions, which set
        // their inner register and write them.
        return getRegisterByName("outputStatus01Preset");
    }

    private BComponent getOutputStatus02Register() {
        return getRegisterByName("outputStatus02");
    }

    private BComponent getOutputStatus02Preset() {
        return getRegisterByName("outputStatus02Preset");
    }

    // calculation

    public void updateSetPointLedColors() {
        // Recomputes both LED setpoint words from the four Di colours and stores them; the preset
        // links carry them on to the presets that the write methods send.
        final int green = calcGreenLedValue();
        final int red = calcRedLedValue();
        setSetPointLedGreenValue(new BStatusNumeric(green));
        setSetPointLedRedValue(new BStatusNumeric(red));
    }


    public void updateActiveOnSideSwitchValue() {
        // Decodes the on-side switch value word into each point's active flag, keeping the word's
        // status. Ao3p01 takes bit 0 and Ao3p02 bit 2, and each flag is the negation of
        // getOnSideSwitchAutoValue for that bit.
        final Double onSideSwitchValuePosition = getActiveOnSideSwitchValue().getValue();
        final BStatus status = getActiveOnSideSwitchValue().getStatus();
            
        final int bits = onSideSwitchValuePosition.intValue();
        LOG.finer(MessageFormat.format("{0}.updateActiveOnSideSwitchValue({1}) current Value from {2} | {3}", 
        LOG_PREFIX, this.getDeviceName(), Integer.toString(bits, 2), bits)); 
        
        getAo3p01().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(bits, 0), status));
        getAo3p02().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(bits, 2), status));

    }

    public void updateActiveOnSideSwitchStatus() {
        final Double onSideSwitchStatusPosition = getActiveOnSideSwitchStatus().getValue();
        final BStatus status = getActiveOnSideSwitchStatus().getStatus();

        // Decodes the on-side switch status word; here Ao3p01 reads bit 0 and Ao3p02 bit 1, and
        // the flags are not negated.
        final int bits = onSideSwitchStatusPosition.intValue();
        LOG.finer(MessageFormat.format("{0}.updateActiveOnSideSwitchStatus({1}) current Value from {2} | {3}",
        LOG_PREFIX, this.getDeviceName(), Integer.toString(bits, 2), bits));

        getAo3p01().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(bits, 0), status));
        getAo3p02().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(bits, 1), status));

    }

    public void updateBounceProtection() {
        // Stores the word from calcBounceProtection as the setpoint that isBounceProtValueModified
        // compares against.
        setSetPointBounceProtectionValue(new BStatusNumeric(calcBounceProtection()));
    }

    public void updateSwitchLogic() {
        // Stores the word from calcSwitchLogic as the switch-logic setpoint.
        setSetPointSwitchLogicValue(new BStatusNumeric(calcSwitchLogic()));
    }

    private void updateInputValues() {
        final Double inputValuePosition = getInput().getValue();
        final BStatus status = getInput().getStatus();
            
        // The Di inputs sit in bits 4 to 7 of the word. For example, 48 (binary 110000) sets Di01
        // and Di02 and clears Di03 and Di04; every point gets the word's status.
        final int bits = inputValuePosition.intValue();
        LOG.finer(MessageFormat.format("{0}.updateInputValues({1}) current Value from {2} | {3}", 
        LOG_PREFIX, this.getDeviceName(), Integer.toString(bits, 2), bits));
        
        getDi01().setInput(new BStatusBoolean(getBitFromInt(bits, 4), status));
        getDi02().setInput(new BStatusBoolean(getBitFromInt(bits, 5), status));
        getDi03().setInput(new BStatusBoolean(getBitFromInt(bits, 6), status));
        getDi04().setInput(new BStatusBoolean(getBitFromInt(bits, 7), status));
    }

    /**
     * Shifts the wanted bit down and masks it. For example, 48 at position 5 gives (48 >> 5) & 1 =
     * 1, so true; at position 6 it gives 0, so false.
     */
    private boolean getBitFromInt(int inInt, int bitPosition) {
        final int bit = (inInt >> bitPosition) & 0x01;
        return bit == 1 ? true : false;
    }

    // the channel turns green, if Ledcolor is either green(01) or "both green and red"(03)
    public int calcGreenLedValue() {
        int result = 0x0000;
        // The leading four entries are placeholders, so array index i becomes bit i: Di01 drives
        // bit 4 through Di04 bit 7, matching the input word layout.
        final int [] bits = {0, 0, 0, 0, getDi01().getLedColor().getOrdinal(), 
            getDi02().getLedColor().getOrdinal(), getDi03().getLedColor().getOrdinal(), getDi04().getLedColor().getOrdinal()};
        //index 0..3 is always 0
        for (int index = 0; index < bits.length; index++) {
            // An entry whose ordinal equals GREEN or YELLOW sets its bit. For example, with only
            // Di01 matching, the result is 1 << 4 = 16.
            result = result | ((bits[index] == BOasLedColor.GREEN || bits[index] == BOasLedColor.YELLOW ? 1 : 0) << index);
        }
        return result;
    }

    // the channel turns red, if Ledcolor is either red(00) or "both green and red"(03)
    public int calcRedLedValue() {
        // The four leading placeholders are off (-1), so bits 0 to 3 stay clear and the inputs
        // decide bits 4 to 7. If all four ordinals are 1 the result is 0. If Di01 is 0 and the
        // rest are 1 it is 0x10 = 16.
        int result = 0x0000;
        final int [] bits = {-1, -1, -1, -1, getDi01().getLedColor().getOrdinal(), 
            getDi02().getLedColor().getOrdinal(), getDi03().getLedColor().getOrdinal(), getDi04().getLedColor().getOrdinal()};
        //index 0..3 is always off
        for (int index = 0; index < bits.length; index++) {
            // Same bit mapping as the green word, testing RED or YELLOW instead, so a YELLOW
            // channel sets its bit in both words.
            result = result | ((bits[index] == BOasLedColor.RED || bits[index] == BOasLedColor.YELLOW ? 1 : 0) << index);
        }
        return result;
    }

    private int calcSwitchLogic() {
        // Packs the four Di switch-logic flags into the low four bits, Di01 as bit 0 through Di04
        // as bit 3. For example, Di01 and Di03 true gives 1 | 4 = 5.
        int result = 0x0000;
        final boolean [] bits = {getDi01().getSwitchLogic().getValue(), getDi02().getSwitchLogic().getValue(), 
            getDi03().getSwitchLogic().getValue(), getDi04().getSwitchLogic().getValue()};
        for (int index = 0; index < bits.length; index++) {
            result = result | ((bits[index] ? 1 << index : 0));
        }
        return result;

    }

    private int calcBounceProtection() {
        // Packs the four bounce-protection flags the same way into bits 0 to 3. For example, all
        // four true gives 15 and all false gives 0.
        int result = 0x0000;
        final boolean [] bits = {getDi01().getBounceProtection().getValue(), getDi02().getBounceProtection().getValue(), 
            getDi03().getBounceProtection().getValue(), getDi04().getBounceProtection().getValue()};
        for (int index = 0; index < bits.length; index++) {
            result = result | ((bits[index] ? 1 << index : 0));
        }
        return result;

    }

    /*
     * getter needed for device
     */
    public BModbusAsyncDevice getDevice() {
        // Only a direct device parent counts; under a device folder this returns null, and callers
        // such as the maxWriteTime branch of changed test for that.
        final BComplex parent = this.getParent();
        if (parent instanceof  BModbusAsyncDevice) {
            return (BModbusAsyncDevice)parent;
        }
        return null;
    }

    /**
     * Device status, enabled flag, name and display name all come from the shared helper given the
     * device from getDevice, which may be null.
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
    public String getDeviceDisplayName(final Context ctx) {
        return  AsyncBasicConfiguration.getDeviceDisplayName(getDevice(), ctx);
    }

    /**
     * The device's register components, as returned by the shared helper for the parent device.
     */
    protected BComponent[] getRegister() {
        return AsyncBasicConfiguration.getRegister(getDevice());
    }

    // Action
    public void doChannel1InitialRun100() {
        // Action that writes the channel 01 initial-run-to-100 status code. It sets the value on
        // the inner register named ModbusClientPresetRegister and then writes the whole container.
        final BComponent outputStatus01Preset = this.getOutputStatus01Preset();
        if (outputStatus01Preset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters presets = (BModbusClientPresetRegisters)outputStatus01Preset;
            // The inner register is found by that exact child name and cast straight to a single
            // preset register.
            final BModbusClientPresetRegister preset = (BModbusClientPresetRegister)presets.get("ModbusClientPresetRegister");
            preset.setValue(BOasShutterStatus.INITIAL_RUN_HUNDRED);
            presets.write();
        } else {
            LOG.warning(MessageFormat.format("{0}.doChannel1InitialRun100() could not execute initial run 100 on channel 01 because preset could not be found", LOG_PREFIX));
        }
    }

    public void doChannel1InitialRun0() {
        // Action for channel 01 with the zero initial-run code; same flow as the 100 case.
        final BComponent outputStatus01Preset = this.getOutputStatus01Preset();
        if (outputStatus01Preset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters presets = (BModbusClientPresetRegisters)outputStatus01Preset;
            final BModbusClientPresetRegister preset = (BModbusClientPresetRegister)presets.get("ModbusClientPresetRegister");
            preset.setValue(BOasShutterStatus.INITIAL_RUN_ZERO); 
            presets.write();
        } else {
            LOG.warning(MessageFormat.format("{0}.doChannel1InitialRun0() could not execute initial run 0 on channel 01 because preset could not be found", LOG_PREFIX));
        }
    }

    /**
     * Action for channel 02 with the 100 initial-run code, using the outputStatus02 preset.
     */
    public void doChannel2InitialRun100() {
        final BComponent outputStatus02Preset = this.getOutputStatus02Preset();
        if (outputStatus02Preset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters presets = (BModbusClientPresetRegisters)outputStatus02Preset;
            final BModbusClientPresetRegister preset = (BModbusClientPresetRegister)presets.get("ModbusClientPresetRegister");
            preset.setValue(BOasShutterStatus.INITIAL_RUN_HUNDRED);
            presets.write();
        } else {
            LOG.warning(MessageFormat.format("{0}.doChannel2InitialRun100() could not execute initial run 100 on channel 02 because preset could not be found", LOG_PREFIX));
        }
    }

    /**
     * Action for channel 02 with the zero initial-run code.
     */
    public void doChannel2InitialRun0() {
        final BComponent outputStatus02Preset = this.getOutputStatus02Preset();
        if (outputStatus02Preset instanceof BModbusClientPresetRegisters) {
            final BModbusClientPresetRegisters presets = (BModbusClientPresetRegisters)outputStatus02Preset;
            final BModbusClientPresetRegister preset = (BModbusClientPresetRegister)presets.get("ModbusClientPresetRegister");
            preset.setValue(BOasShutterStatus.INITIAL_RUN_ZERO);
            presets.write();
        } else {
            LOG.warning(MessageFormat.format("{0}.doChannel2InitialRun0() could not execute initial run 0 on channel 02 because preset could not be found", LOG_PREFIX));
        }
    }

    public void doWriteAutoCmd() {
        // Writes both automatic-command containers, but only when module type and baud rate are
        // valid. Each container is handled on its own, so a missing first one does not stop the
        // second; after each successful write the max-send ticket is restarted.
        if (isConfigurationValid()) {
            final BComponent autoCmd01 = getAutomaticCmd01Presets();
            if (autoCmd01 instanceof  BModbusClientPresetRegisters) {
                final BModbusClientPresetRegisters autoCmdPresets = (BModbusClientPresetRegisters)autoCmd01;
                AsyncBasicConfiguration.checkPresetWriteStatus(autoCmdPresets, this);

                LOG.info(MessageFormat.format("{0}.doWriteAutoCmd({1}) write AutoCmd01 Presets", LOG_PREFIX, this.getDeviceName()));
                autoCmdPresets.write();

                // Restarting here, right after the write, times the next send window from this
                // write.
                restartMaxSendTicket();
            } else {
                LOG.warning(MessageFormat.format("{0}.doWriteAutoCmd(): Object was not of type BModbusClientPresetRegisters", LOG_PREFIX));
            }

            final BComponent autoCmd02 = getAutomaticCmd02Presets();
            if (autoCmd02 instanceof  BModbusClientPresetRegisters) {
                final BModbusClientPresetRegisters autoCmdPresets = (BModbusClientPresetRegisters)autoCmd02;
                AsyncBasicConfiguration.checkPresetWriteStatus(autoCmdPresets, this);

                LOG.info(MessageFormat.format("{0}.doWriteAutoCmd({1}) write AutoCmd02 Presets", LOG_PREFIX, this.getDeviceName()));
                autoCmdPresets.write();

                restartMaxSendTicket();
            } else {
                LOG.warning(MessageFormat.format("{0}.doWriteAutoCmd(): Object was not of type BModbusClientPresetRegisters", LOG_PREFIX));
            }
        } else {
            LOG.warning(MessageFormat.format("{0}.doWriteAutoCmd(): Config was not valid. No write was executed", LOG_PREFIX));
        }
    }

    public void autoCmdChanged() {
        // The mutex makes the lock test and lock set one step, so two quick changes cannot both
        // start a write. This method does not unlock; later changes are only logged until the lock
        // is released elsewhere.
        synchronized(autoCmdMutex) {
            if (!isAutoCmdWriteLocked()) {
                LOG.info(MessageFormat.format("{0}.autoCmdChanged({1}) write is unlocked", LOG_PREFIX, getDeviceName()));
                lockAutoCmdWrite();
                doWriteAutoCmd();
            } else {
                LOG.info(MessageFormat.format("{0}.autoCmdChanged({1}) write is locked!!", LOG_PREFIX, getDeviceName()));
            }
        }
    }

    public void enableChannelsChanged() {
        // Ao3p01 is bit 0 and Ao3p02 bit 1 of the mask; it goes at once to register 1900.
        final int value = (getAo3p01().getChannelEnabled() ? 1 : 0) | (getAo3p02().getChannelEnabled() ? 2 : 0);
        setSetPointEnableChannels(new BStatusNumeric(value));
        // With both channels enabled the value is 3, with only Ao3p02 enabled it is 2. The
        // setpoint is stored first, then written through the inner preset register when the
        // container exists.
        final BComponent preset = getRegisterByName("enableChannelsPreset");
        if (preset instanceof BModbusClientPresetRegisters) {
            ((BModbusClientPresetRegister) preset.get("ModbusClientPresetRegister")).setValue(value);
            ((BModbusClientPresetRegisters) preset).doWrite();
        }
    }

    public boolean isOnSideSwitchConfigured(final int value, final int status) {
        // A channel counts as configured when its value bit is 0 and its status bit is 1. For
        // example, value 1 and status 5: ~1 & 5 = 4, bit 2 is set, so channel02 gives true; value
        // 5 and status 5 give 0, so false.
        final int config = (~value) & status;
        final int channel01 = (config >> 0) & 0x01;
        final int channel02 = (config >> 2) & 0x01;
        return channel01 == 1 || channel02 == 1;
    }
}
