/*
 * Configures a Modbus TCP digital-input module with sixteen channels, Di01 to Di16, and keeps the
 * module's registers in step with the settings made on those channels. createLinksToRegister wires
 * each settings register's out slot to an active property on this component. It passes each
 * settings preset to TcpLinkUtils with the name of its set point property, and links the packed
 * Inputs register to Input. While the station runs, changed() splits Input into one boolean per
 * channel, and descendantsStarted rebuilds the set points as 16-bit masks, one bit per channel,
 * from each channel's LED colour, switch logic and bounce protection. checkConfiguration compares
 * each active value with its set point and writes the preset of any that differ, while
 * doWriteConfiguration writes all four presets at once.
 */
package com.branonor.modbusutilities.tcp.configuration;

import com.branonor.modbusutilities.configuration.BAbstractDiConfiguration;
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
 * The Class BTcpDiConfiguration.
 */

@NiagaraType
public class BTcpDiConfiguration extends BAbstractDiConfiguration implements TcpConfiguration {

    /**
     * Hands the Niagara type system the TYPE loaded from this class, so instances are identified
     * as BTcpDiConfiguration rather than as the abstract parent.
     */
    @Override
    public Type getType() {
        return TYPE;
    }

    /**
     * Loaded once when the class initialises; getType returns this same instance every time.
     */
    public static final Type TYPE = Sys.loadType(BTcpDiConfiguration.class);

    /**
     * Logger shared by name with the rest of the module; LOG_PREFIX puts the simple class name at
     * the start of every message.
     */
    private static final Logger LOG = Logger.getLogger("oasModbusUtilities");
    private static final String LOG_PREFIX = BTcpDiConfiguration.class.getSimpleName();

    /**
     * Slot name of the value each source register exposes; createLinksToRegister links from this
     * slot for all five registers it reads.
     */
    private static final String PROP_OUT = "out";

    /**
     * Accepts a TCP device folder as well as a TCP device as parent, but getDevice returns
     * non-null only under a device, so under a folder the device helpers below all receive null.
     */
    public boolean isParentLegal(BComponent parent) {
        return parent instanceof BModbusTcpDeviceFolder || parent instanceof BModbusTcpDevice;
    }

    /**
     * Runs the inherited handling first, then reacts only while the station is running, so
     * property values set before the station runs do not trigger splitting or checks.
     */
    @Override
    public void changed(Property property, Context context) {
        super.changed(property, context);

        if (!isRunning()) {
            return;
        }

        // Input is linked from the Inputs register in createLinksToRegister, so each new reading
        // of that register arrives here and is split into the channel inputs.
        if (property.equals(Input)) {
            updateInputValues();
        } else if (property.equals(activeLedGreenValue) || property.equals(activeLedRedValue)) {
            // A change in any of the four active values, which are linked from the device
            // registers, runs check(); changes to the set points themselves are not acted on in
            // this method.
            check();
        } else if (property.equals(activeBounceProtectionValue)) {
            check();
        }

        else if (property.equals(activeSwitchLogicValue)) {
            check();
        }
    }

    /**
     * Set points are derived only after descendants start, because every calc method reads the
     * Di01 to Di16 children; green and red LEDs are set first, then bounce protection, then switch
     * logic.
     */
    @Override
    public void descendantsStarted() throws Exception {
        super.descendantsStarted();
        updateSetPointLedColors();
        updateBounceProtection();
        updateSwitchLogic();
    }

    /**
     * The inherited write happens first and runs even when the station is stopped; the four
     * settings presets are written only when running and when isModuleTypeValid accepts the
     * module, in the order red LED, green LED, switch logic, bounce protection.
     */
    @Override
    public void doWriteConfiguration() {
        super.doWriteConfiguration();

        if (!isRunning()) {
            return;
        }

        if (isModuleTypeValid()) {
            writeRedLedValue();
            writeGreenLedValue();
            writeSwitchLogicValue();
            writeBounceProtectionValue();
        }

    }

    /**
     * Checks the module command preset's write status, then hands the register, preset and command
     * to TcpBasicConfiguration. The lambdas given to LOG defer message formatting until the level
     * is enabled. The casts in this group assume each named register is a
     * BModbusClientPresetRegisters.
     */
    public void doWriteModuleCmd(BOasModuleCmd cmd) {
        LOG.fine(() -> MessageFormat.format("{0}.doWriteModuleCmd(): update to {1}", LOG_PREFIX, cmd));
        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getModuleCmdPreset(), this);
        TcpBasicConfiguration.doWriteModuleCmd(getModuleCmdRegister(), getModuleCmdPreset(), cmd);
    }

    /**
     * Same pattern as doWriteModuleCmd for the autobauding preset; the helper receives only the
     * preset and the value, no register.
     */
    protected void writeAutobauding(BOasAutobauding value) {
        LOG.fine(() -> MessageFormat.format("{0}.writeAutobauding(): update to {1}", LOG_PREFIX, value));
        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getAutobaudingPreset(),
                this);
        TcpBasicConfiguration.writeAutobauding(getAutobaudingPreset(), value);
    }

    /**
     * Same pattern for the baudrate preset: write status checked first, then the preset and value
     * go to the shared helper.
     */
    protected void writeBaudrate(BOasBaudrate value) {
        LOG.fine(() -> MessageFormat.format("{0}.writeBaudreate(): update to {1}", LOG_PREFIX, value));
        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getBaudratePreset(), this);
        TcpBasicConfiguration.writeBaudrate(getBaudratePreset(), value);
    }

    /**
     * The value appears only in the log line; TcpBasicConfiguration.writeTimeout receives just the
     * preset.
     */
    protected void writeTimeout(BDouble value) {
        LOG.fine(() -> MessageFormat.format("{0}.writeTimeout(): update to {1}", LOG_PREFIX, value.getDouble()));
        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getTimeoutPreset(), this);
        TcpBasicConfiguration.writeTimeout(getTimeoutPreset());
    }

    /**
     * Passes statusLedOneValue and statusLedTwoValue, together with the status LED register and
     * preset, to the shared helper after the write status check.
     */
    protected void writeLedStatus() {
        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getStatusLedPreset(), this);
        TcpBasicConfiguration.writeLedStatus(getStatusLedRegister(), getStatusLedPreset(), statusLedOneValue,
                statusLedTwoValue);
    }

    /**
     * Lets the shared helper create the common links first, then links the four settings and the
     * packed input. For each setting the register's out slot feeds the matching active property,
     * and the preset is handed to TcpLinkUtils.linkToPresets with the name of the matching set
     * point property. A missing register or a preset of the wrong type is logged as a warning and
     * skipped, and the remaining links are still made.
     */
    @Override
    public void createLinksToRegister() {
        TcpBasicConfiguration.createLinksToRegister(getDevice(), this);

        LOG.finer(() -> MessageFormat.format("{0}.createLinksToRegister({1}) {2}.{3}:create Links to Config Component", LOG_PREFIX,
                getDeviceDisplayName(null), getDeviceName(), getName()));

        BComponent ledRed = getRedLedValueRegister();
        if (null != ledRed) {
            Property srcProp = ledRed.getProperty(PROP_OUT);
            // createLink builds the link from the register's out slot to activeLedRedValue; it is
            // added as a slot on this component on the next line.
            BLink activeLedRedValueLink = LinkUtils.createLink(ledRed, srcProp, this, activeLedRedValue);
            // Each link is added under a fixed slot name, one per source register; the green LED,
            // switch logic, bounce protection and input links follow the same pattern.
            add("activeLedRedValueLink", activeLedRedValueLink);
        }

        else {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedRedRegister",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent ledRedPreset = getLedRedValuePreset();
        // instanceof also rejects null, so a missing preset takes the warning branch instead of
        // failing on the cast.
        if (ledRedPreset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) ledRedPreset;
            TcpLinkUtils.linkToPresets(preset, this, "setPointLedRedValue");
        }

        else {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get LedRedValuePreset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent ledGreen = getGreenLedValueRegister();
        if (null != ledGreen) {
            Property srcProp = ledGreen.getProperty(PROP_OUT);
            BLink activeLedGreenValueLink = LinkUtils.createLink(ledGreen, srcProp, this, activeLedGreenValue);
            add("activeLedGreenValueLink", activeLedGreenValueLink);
        }

        else {
            LOG.warning(() -> MessageFormat.format(
                    "{0}.createLinksToRegister({1}) could not get ActiveLedGreenValueRegister", LOG_PREFIX,
                    getDeviceDisplayName(null)));
        }

        BComponent ledGreenPreset = getLedGreenValuePreset();
        if (ledGreenPreset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) ledGreenPreset;
            TcpLinkUtils.linkToPresets(preset, this, "setPointLedGreenValue");
        }

        else {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get LedGreenValuePreset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent switchLogic = getSwitchLogicValueRegister();
        if (null != switchLogic) {
            Property srcProp = switchLogic.getProperty(PROP_OUT);
            BLink activeSwitchLogicValueLink = LinkUtils.createLink(switchLogic, srcProp, this, activeSwitchLogicValue);
            add("activeSwitchLogicValueLink", activeSwitchLogicValueLink);
        }

        else {
            LOG.warning(() -> MessageFormat
                    .format("{0}.createLinksToRegister({1}) could not get ActiveSwitchLogicValueRegister", LOG_PREFIX,
                            getDeviceDisplayName(null)));
        }

        BComponent switchLogicPreset = getSwitchLogicValuePreset();
        if (switchLogicPreset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) switchLogicPreset;
            TcpLinkUtils.linkToPresets(preset, this, "setPointSwitchLogicValue");
        }

        else {
            LOG.warning(() -> MessageFormat
                    .format("{0}.createLinksToRegister({1}) could not get SwitchLogicValuePreset", LOG_PREFIX,
                            getDeviceDisplayName(null)));
        }

        BComponent bounceProt = getBounceProtectionValueRegister();
        if (null != bounceProt) {
            Property srcProp = bounceProt.getProperty(PROP_OUT);
            BLink activeBounceProtectionValueLink =
                    LinkUtils.createLink(bounceProt, srcProp, this, activeBounceProtectionValue);
            add("activeBounceProtectionValueLink", activeBounceProtectionValueLink);
        }

        else {
            LOG.warning(() -> MessageFormat
                    .format("{0}.createLinksToRegister({1}) could not get ActiveBounceProtectionValueRegister",
                            LOG_PREFIX, getDeviceDisplayName(null)));
        }

        BComponent bounceProtPreset = getBounceProtectionValuePreset();
        if (bounceProtPreset instanceof BModbusClientPresetRegisters) {
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) bounceProtPreset;
            TcpLinkUtils.linkToPresets(preset, this, "setPointBounceProtectionValue");
        }

        else {
            LOG.warning(() -> MessageFormat
                    .format("{0}.createLinksToRegister({1}) could not get BounceProtectionValuePreset", LOG_PREFIX,
                            getDeviceDisplayName(null)));
        }

        // Inputs carries all sixteen channels as one packed value; linking it to Input is what
        // drives updateInputValues through changed().
        BComponent input = getInputRegister();
        if (null != input) {
            Property srcProp = input.getProperty(PROP_OUT);
            BLink inputLink = LinkUtils.createLink(input, srcProp, this, Input);
            add("inputLink", inputLink);
        }

        else {
            LOG.warning(() -> MessageFormat
                    .format("{0}.createLinksToRegister({1}) could not get InputRegister", LOG_PREFIX,
                            getDeviceDisplayName(null)));
        }
    }

    /**
     * Starts from the inherited status and returns offline, that status unchanged, or that status
     * with the modified flag set. Offline wins when the device is disabled or down or the station
     * is stopped. If isConfigurationValid fails, which the log ties to module type or baudrate
     * differing from their set points, the inherited status is returned and the four settings are
     * not compared.
     */
    @Override
    public BConfigurationStatus checkConfiguration() {
        BConfigurationStatus newStatus = super.checkConfiguration();

        /* if the device is disabled or down, bypass all further checks */
        if (getDeviceStatus().isDisabled() || getDeviceStatus().isDown()) {
            return BConfigurationStatus.offline;
        }

        if (!isRunning()) {
            LOG.finest(() -> MessageFormat.format("{0}.checkConfiguration({1}) station is not running", LOG_PREFIX,
                    getDeviceName()));
            return BConfigurationStatus.offline;

        }

        if (!isConfigurationValid()) {
            LOG.fine(() -> MessageFormat.format(
                    "{0}.checkConfiguration({1}) either ModuleType[{2} != {3}] or Baudrate[{4} != {5}] is modified", LOG_PREFIX, getDeviceName(),
                    getActiveModuleType(), getSetPointModuleType(), getActiveBaudrate(), getSetPointBaudrate()));
            return newStatus;
        }

        // Each of the four settings is checked on its own: a mismatch sets the config modified
        // status, folds the modified flag into the returned status and writes that preset at once,
        // so one call can issue up to four writes. The status is built before the writes are
        // issued, so it reports the mismatch seen now rather than the write result.
        if (isRedLedValueModified()) {
            LOG.fine(() -> MessageFormat.format(
                    "{0}.checkConfiguration({1}) configuration mismatch: RedLed is {2} instead of {3}", LOG_PREFIX,
                    getDeviceName(), getActiveLedRedValue(), getSetPointLedRedValue()));
            setConfigModifiedStatus();
            newStatus = BConfigurationStatus.makeModified(newStatus, true);
            writeRedLedValue();
        }

        else {
            LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) RedLed is up to date", LOG_PREFIX,
                    getDeviceName()));
        }

        if (isGreenLedValueModified()) {
            LOG.fine(() -> MessageFormat.format(
                    "{0}.checkConfiguration({1}) configuration mismatch: GreenLed is {2} instead of {3}", LOG_PREFIX,
                    getDeviceName(), getActiveLedGreenValue(), getSetPointLedGreenValue()));
            setConfigModifiedStatus();
            newStatus = BConfigurationStatus.makeModified(newStatus, true);
            writeGreenLedValue();

        }

        else {
            LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) GreenLed is up to date", LOG_PREFIX,
                    getDeviceName()));
        }

        if (isSwitchLogicValueModified()) {
            LOG.fine(() -> MessageFormat.format(
                    "{0}.checkConfiguration({1}) configuration mismatch: Switch Logic is {2} instead of {3}",
                    LOG_PREFIX, getDeviceName(), getActiveSwitchLogicValue(), getSetPointSwitchLogicValue()));
            setConfigModifiedStatus();
            newStatus = BConfigurationStatus.makeModified(newStatus, true);
            writeSwitchLogicValue();
        }

        else {
            LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) SwitchLogic is up to date", LOG_PREFIX,
                    getDeviceName()));
        }

        if (isBounceProtValueModified()) {
            LOG.fine(() -> MessageFormat.format(
                    "{0}.checkConfiguration({1}) configuration mismatch: Bounce Prot is {2} instead of {3}",
                    LOG_PREFIX, getDeviceName(), getActiveBounceProtectionValue(),
                    getSetPointBounceProtectionValue()));
            setConfigModifiedStatus();
            newStatus = BConfigurationStatus.makeModified(newStatus, true);
            writeBounceProtectionValue();

        }

        else {
            LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) BounceProt is up to date", LOG_PREFIX,
                    getDeviceName()));
        }

        return newStatus;
    }

    /**
     * Writes whatever the red LED preset currently holds; the log shows the set point it is
     * expected to carry. The preset's write status is checked before doWrite. A missing preset or
     * one of another type only logs a warning and nothing is written.
     */
    public void writeRedLedValue() {
        BComponent ledRedPreset = getLedRedValuePreset();

        if (ledRedPreset instanceof BModbusClientPresetRegisters) {
            LOG.fine(() -> MessageFormat.format("{0}.updateLedRedColor({1}) update with {2}", LOG_PREFIX,
                    getDeviceDisplayName(null), getSetPointLedRedValue().getNumeric()));
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) ledRedPreset;
            TcpBasicConfiguration.checkPresetWriteStatus(preset, this);
            preset.doWrite();
        }

        else {
            LOG.warning(() -> MessageFormat.format("{0}.updateLedRedColor({1}) could not find Red Led Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }
    }

    /**
     * Same as writeRedLedValue for the green LED preset, with the same write status check and
     * warning on a missing preset.
     */
    public void writeGreenLedValue() {
        BComponent ledGreenPreset = getLedGreenValuePreset();

        if (ledGreenPreset instanceof BModbusClientPresetRegisters) {
            LOG.fine(() -> MessageFormat.format("{0}.updateLedGreenColor({1}) update with {2}", LOG_PREFIX,
                    getDeviceDisplayName(null), getSetPointLedGreenValue().getNumeric()));
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) ledGreenPreset;
            TcpBasicConfiguration.checkPresetWriteStatus(preset, this);
            preset.doWrite();
        }

        else {
            LOG.warning(() -> MessageFormat.format("{0}.updateLedGreenColor({1}) could not find Green Led Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }
    }

    /**
     * Private counterpart for the switch logic preset; called from doWriteConfiguration and
     * checkConfiguration.
     */
    private void writeSwitchLogicValue() {
        BComponent switchLogicPreset = getSwitchLogicValuePreset();

        if (switchLogicPreset instanceof BModbusClientPresetRegisters) {
            LOG.fine(() -> MessageFormat.format("{0}.updateSwitchLogic({1}) update with {2}", LOG_PREFIX,
                    getDeviceDisplayName(null), getSetPointSwitchLogicValue().getNumeric()));
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) switchLogicPreset;
            TcpBasicConfiguration.checkPresetWriteStatus(preset, this);
            preset.doWrite();
        }

        else {
            LOG.warning(() -> MessageFormat.format("{0}.updateSwitchLogic({1}) could not find SwitchLogic Preset",
                    LOG_PREFIX, getDeviceDisplayName(null)));
        }
    }

    /**
     * Private counterpart for the bounce protection preset; called from doWriteConfiguration and
     * checkConfiguration.
     */
    private void writeBounceProtectionValue() {
        BComponent bounceProtectionPreset = getBounceProtectionValuePreset();

        if (bounceProtectionPreset instanceof BModbusClientPresetRegisters) {
            LOG.fine(() -> MessageFormat.format("{0}.updateBounceProtection({1}) update with {2}", LOG_PREFIX,
                    getDeviceDisplayName(null), getSetPointBounceProtectionValue().getNumeric()));
            BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) bounceProtectionPreset;
            TcpBasicConfiguration.checkPresetWriteStatus(preset, this);
            preset.doWrite();
        }

        else {
            LOG.warning(() -> MessageFormat.format(
                    "{0}.updateBounceProtection({1}) could not find BounceProtection Preset", LOG_PREFIX,
                    getDeviceDisplayName(null)));
        }
    }

    /**
     * Compares the raw doubles with != and ignores the status flags, so any difference counts:
     * active 3.0 against set point 3.0 is not modified, 3.0 against 7.0 is.
     */
    public boolean isRedLedValueModified() {
        BStatusNumeric active = getActiveLedRedValue();
        BStatusNumeric setPoint = getSetPointLedRedValue();
        return active.getValue() != setPoint.getValue();
    }

    /**
     * Same exact comparison for the green LED mask; the status of either value plays no part.
     */
    public boolean isGreenLedValueModified() {
        BStatusNumeric active = getActiveLedGreenValue();
        BStatusNumeric setPoint = getSetPointLedGreenValue();
        return active.getValue() != setPoint.getValue();
    }

    /**
     * Same exact comparison for the switch logic mask, used only by checkConfiguration.
     */
    private boolean isSwitchLogicValueModified() {
        BStatusNumeric active = getActiveSwitchLogicValue();
        BStatusNumeric setPoint = getSetPointSwitchLogicValue();
        return active.getValue() != setPoint.getValue();
    }

    private boolean isBounceProtValueModified() {
        BStatusNumeric active = getActiveBounceProtectionValue();
        BStatusNumeric setPoint = getSetPointBounceProtectionValue();
        return active.getValue() != setPoint.getValue();
    }

    /**
     * Register lookups by fixed child names, which must match the register names under the device;
     * createLinksToRegister treats a null result as a missing register.
     */
    public BComponent getRedLedValueRegister() {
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

    /**
     * Preset names used by the shared TcpConfiguration helpers; the timeout preset is looked up as
     * timeoutSecPreset.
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

    /**
     * Presets for the four settings, written by checkConfiguration and doWriteConfiguration and
     * linked in createLinksToRegister.
     */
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

    /**
     * Looked up as Inputs with a capital I, exactly as given.
     */
    private BComponent getInputRegister() {
        return getRegisterByName("Inputs");
    }

    /**
     * Computes both masks before setting either, then sets green before red. For example Di01
     * green, Di02 yellow and Di03 red give green 1 + 2 = 3 and red 2 + 4 = 6.
     */
    public void updateSetPointLedColors() {
        int green = calcGreenLedValue();
        int red = calcRedLedValue();

        LOG.finer(() -> MessageFormat.format("{0}.updateLedColor({1}) update green to {2} and red to {3}", LOG_PREFIX,
                getDeviceDisplayName(null), green, red));
        setSetPointLedGreenValue(new BStatusNumeric(green));
        setSetPointLedRedValue(new BStatusNumeric(red));
    }

    /**
     * Switch logic and bounce protection set points are rebuilt from the channels the same way,
     * one bit per channel.
     */
    public void updateSwitchLogic() {
        setSetPointSwitchLogicValue(new BStatusNumeric(calcSwitchLogic()));
    }

    public void updateBounceProtection() {
        setSetPointBounceProtectionValue(new BStatusNumeric(calcBounceProtection()));
    }

    /**
     * Truncates the numeric input to an int and gives each channel one bit, Di01 bit 0 up to Di16
     * bit 15; all sixteen channels share the register's status. For example 5.0 becomes 5, binary
     * 101, so Di01 and Di03 are true and the rest false. Bits above 15 are ignored, and NaN
     * converts to 0, which makes every channel false.
     */
    private void updateInputValues() {
        // getValue returns a primitive double that is boxed here; intValue then drops any
        // fraction, so 5.9 yields 5.
        Double inputValuePosition = getInput().getValue();
        BStatus status = getInput().getStatus();

        int bits = inputValuePosition.intValue();
        // Logs the value in binary and decimal; Integer.toString with radix 2 prints no leading
        // zeros, so 5 shows as 101.
        LOG.finer(() -> MessageFormat.format("{0}.updateInputValues({1}) current Value from {2} | {3}", LOG_PREFIX,
                getDeviceName(), Integer.toString(bits, 2), bits));

        getDi01().setInput(new BStatusBoolean(getBitFromInt(bits, 0), status));
        getDi02().setInput(new BStatusBoolean(getBitFromInt(bits, 1), status));
        getDi03().setInput(new BStatusBoolean(getBitFromInt(bits, 2), status));
        getDi04().setInput(new BStatusBoolean(getBitFromInt(bits, 3), status));
        getDi05().setInput(new BStatusBoolean(getBitFromInt(bits, 4), status));
        getDi06().setInput(new BStatusBoolean(getBitFromInt(bits, 5), status));
        getDi07().setInput(new BStatusBoolean(getBitFromInt(bits, 6), status));

        getDi08().setInput(new BStatusBoolean(getBitFromInt(bits, 7), status));

        getDi09().setInput(new BStatusBoolean(getBitFromInt(bits, 8), status));

        getDi10().setInput(new BStatusBoolean(getBitFromInt(bits, 9), status));

        getDi11().setInput(new BStatusBoolean(getBitFromInt(bits, 10), status));
        getDi12().setInput(new BStatusBoolean(getBitFromInt(bits, 11), status));
        getDi13().setInput(new BStatusBoolean(getBitFromInt(bits, 12), status));
        getDi14().setInput(new BStatusBoolean(getBitFromInt(bits, 13), status));
        getDi15().setInput(new BStatusBoolean(getBitFromInt(bits, 14), status));
        getDi16().setInput(new BStatusBoolean(getBitFromInt(bits, 15), status));
    }

    /**
     * Shifts the wanted bit down to position 0 and masks the rest; for 6, binary 110, at position
     * 1, 6 >> 1 is 3 and 3 & 1 is 1, so the result is true.
     */
    private boolean getBitFromInt(int inInt, int bitPosition) {
        int bit = (inInt >> bitPosition) & 1;
        return bit == 1;
    }

    /**
     * Builds the green LED mask from the sixteen channel LED colour ordinals, bit n standing for
     * channel n + 1.
     */
    public int calcGreenLedValue() {
        int result = 0;
        int[] bits = new int[16];

        bits[0] = getDi01().getLedColor().getOrdinal();
        bits[1] = getDi02().getLedColor().getOrdinal();
        bits[2] = getDi03().getLedColor().getOrdinal();
        bits[3] = getDi04().getLedColor().getOrdinal();
        bits[4] = getDi05().getLedColor().getOrdinal();
        bits[5] = getDi06().getLedColor().getOrdinal();
        bits[6] = getDi07().getLedColor().getOrdinal();
        bits[7] = getDi08().getLedColor().getOrdinal();
        bits[8] = getDi09().getLedColor().getOrdinal();
        bits[9] = getDi10().getLedColor().getOrdinal();
        bits[10] = getDi11().getLedColor().getOrdinal();
        bits[11] = getDi12().getLedColor().getOrdinal();
        bits[12] = getDi13().getLedColor().getOrdinal();
        bits[13] = getDi14().getLedColor().getOrdinal();
        bits[14] = getDi15().getLedColor().getOrdinal();
        bits[15] = getDi16().getLedColor().getOrdinal();

        // led color ordinals 1 and 3 switch the green led on
        for (int index = 0; index < bits.length; index++) {
            // Yellow sets a bit here and in the red mask, so a yellow channel has both LED bits
            // set; any other ordinal except green leaves the green bit clear. With Di01 green and
            // Di04 yellow the mask is 1 + 8 = 9.
            result |= bits[index] == BOasLedColor.GREEN || bits[index] == BOasLedColor.YELLOW
                    ? (1 << index)
                    : 0;
        }

        return result;
    }

    /**
     * Mirror of calcGreenLedValue that builds the red LED mask from the same sixteen ordinals.
     */
    public int calcRedLedValue() {
        int result = 0;
        int[] bits = new int[16];

        bits[0] = getDi01().getLedColor().getOrdinal();
        bits[1] = getDi02().getLedColor().getOrdinal();
        bits[2] = getDi03().getLedColor().getOrdinal();
        bits[3] = getDi04().getLedColor().getOrdinal();
        bits[4] = getDi05().getLedColor().getOrdinal();
        bits[5] = getDi06().getLedColor().getOrdinal();
        bits[6] = getDi07().getLedColor().getOrdinal();
        bits[7] = getDi08().getLedColor().getOrdinal();
        bits[8] = getDi09().getLedColor().getOrdinal();
        bits[9] = getDi10().getLedColor().getOrdinal();
        bits[10] = getDi11().getLedColor().getOrdinal();
        bits[11] = getDi12().getLedColor().getOrdinal();
        bits[12] = getDi13().getLedColor().getOrdinal();
        bits[13] = getDi14().getLedColor().getOrdinal();
        bits[14] = getDi15().getLedColor().getOrdinal();
        bits[15] = getDi16().getLedColor().getOrdinal();

        // led color ordinals 0 and 3 switch the red led on
        for (int index = 0; index < bits.length; index++) {
            // With Di02 red and Di04 yellow the mask is 2 + 8 = 10; a green channel contributes
            // nothing here.
            result |= bits[index] == BOasLedColor.RED || bits[index] == BOasLedColor.YELLOW
                    ? (1 << index)
                    : 0;
        }

        return result;
    }

    /**
     * Packs each channel's switch logic flag into bit n for channel n + 1, so the result ranges
     * from 0 to 65535; Di01 and Di16 set give 1 + 32768 = 32769.
     */
    private int calcSwitchLogic() {
        int result = 0;
        boolean[] bits = new boolean[16];

        bits[0] = getDi01().getSwitchLogic().getValue();
        bits[1] = getDi02().getSwitchLogic().getValue();
        bits[2] = getDi03().getSwitchLogic().getValue();
        bits[3] = getDi04().getSwitchLogic().getValue();
        bits[4] = getDi05().getSwitchLogic().getValue();
        bits[5] = getDi06().getSwitchLogic().getValue();
        bits[6] = getDi07().getSwitchLogic().getValue();
        bits[7] = getDi08().getSwitchLogic().getValue();
        bits[8] = getDi09().getSwitchLogic().getValue();
        bits[9] = getDi10().getSwitchLogic().getValue();
        bits[10] = getDi11().getSwitchLogic().getValue();
        bits[11] = getDi12().getSwitchLogic().getValue();
        bits[12] = getDi13().getSwitchLogic().getValue();
        bits[13] = getDi14().getSwitchLogic().getValue();
        bits[14] = getDi15().getSwitchLogic().getValue();
        bits[15] = getDi16().getSwitchLogic().getValue();

        for (int index = 0; index < bits.length; index++) {
            result |= bits[index] ? (1 << index) : 0;
        }

        return result;
    }

    /**
     * Same packing for bounce protection: all channels off gives 0, all on gives 65535, Di03 alone
     * gives 4.
     */
    private int calcBounceProtection() {
        int result = 0;
        boolean[] bits = new boolean[16];

        bits[0] = getDi01().getBounceProtection().getValue();
        bits[1] = getDi02().getBounceProtection().getValue();
        bits[2] = getDi03().getBounceProtection().getValue();
        bits[3] = getDi04().getBounceProtection().getValue();
        bits[4] = getDi05().getBounceProtection().getValue();
        bits[5] = getDi06().getBounceProtection().getValue();
        bits[6] = getDi07().getBounceProtection().getValue();
        bits[7] = getDi08().getBounceProtection().getValue();
        bits[8] = getDi09().getBounceProtection().getValue();
        bits[9] = getDi10().getBounceProtection().getValue();
        bits[10] = getDi11().getBounceProtection().getValue();
        bits[11] = getDi12().getBounceProtection().getValue();
        bits[12] = getDi13().getBounceProtection().getValue();
        bits[13] = getDi14().getBounceProtection().getValue();
        bits[14] = getDi15().getBounceProtection().getValue();
        bits[15] = getDi16().getBounceProtection().getValue();

        for (int index = 0; index < bits.length; index++) {
            result |= bits[index] ? (1 << index) : 0;
        }

        return result;
    }

    /**
     * Returns the parent only when it is a BModbusTcpDevice and null otherwise, including under a
     * BModbusTcpDeviceFolder; every device helper below passes this result on unchanged.
     */
    public BModbusTcpDevice getDevice() {
        BComplex parent = getParent();
        if (parent instanceof BModbusTcpDevice) {
            return (BModbusTcpDevice) parent;
        }
        return null;
    }

    /**
     * Status, enabled and ok checks are all delegated to TcpBasicConfiguration with the device
     * from getDevice.
     */
    protected BStatus getDeviceStatus() {
        return TcpBasicConfiguration.getDeviceStatus(getDevice());
    }

    protected boolean isDeviceEnabled() {
        return TcpBasicConfiguration.isDeviceEnabled(getDevice());
    }

    protected boolean isDeviceOk() {
        return TcpBasicConfiguration.isDeviceOk(getDevice());

    }

    /**
     * Device name and display name come from the same helper; createLinksToRegister and
     * checkConfiguration put them in their log messages.
     */
    @Override
    public String getDeviceName() {
        return TcpBasicConfiguration.getDeviceName(getDevice());
    }

    @Override
    public String getDeviceDisplayName(Context ctx) {
        return TcpBasicConfiguration.getDeviceDisplayName(getDevice(), ctx);
    }

    /**
     * Registers of the device, fetched through the shared helper with the device from getDevice.
     */
    protected BComponent[] getRegister() {
        return TcpBasicConfiguration.getRegister(getDevice());
    }

}
