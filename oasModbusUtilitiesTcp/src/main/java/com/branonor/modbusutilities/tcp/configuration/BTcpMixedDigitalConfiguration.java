/*
 * Mirrors the settings of a Modbus TCP digital module with four outputs and four inputs onto
 * Niagara components. Per-channel settings read from the Do01–Do04 and Di01–Di04 children are
 * packed into bit masks and stored as set point properties. createLinksToRegister links the device
 * registers' out slots into matching active properties. When a linked value changes, changed()
 * unpacks its bits back into the children. checkConfiguration compares each active and set point
 * pair and writes the matching preset on a mismatch, while automatic command writes go through
 * autoCmdChanged, guarded by autoCmdMutex and a write lock.
 */
package com.branonor.modbusutilities.tcp.configuration;

import com.branonor.modbusutilities.configuration.BAbstractMixedDigitalConfiguration;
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
 * This object holds the configuration for the Digital I/O Extention modules.
 * Consists of 4 DO and 4 DI.
 */

@NiagaraType
public class BTcpMixedDigitalConfiguration
    extends BAbstractMixedDigitalConfiguration
    implements TcpConfiguration
{

    public Type getType() { return TYPE; }
    /**
     * Loaded once for this class and returned by getType, so every instance reports the same
     * Niagara type.
     */
    public static final Type TYPE = Sys.loadType(BTcpMixedDigitalConfiguration.class);
    
    /** our logger */
    private static final Logger LOG = Logger.getLogger("oasModbusUtilities");

    /**
     * The simple class name, passed as argument {0} of every log message so entries from this
     * class can be told apart in the shared logger.
     */
    private static final String LOG_PREFIX = BTcpMixedDigitalConfiguration.class.getSimpleName();
    
    /*
     >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
     >>>>> DO PROPERTY FACET CONSTANT STRINGS
     >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
     */
    private static final String PROP_OUT = "out";

    /** @{inheritDoc} */
	public boolean isParentLegal(BComponent parent)
    {
        // Accepts both a device folder and a device as parent, but getDevice only returns a device
        // when the parent is a BModbusTcpDevice. Under a folder, every device-dependent step below
        // therefore sees null.
        return ((parent instanceof BModbusTcpDeviceFolder) || (parent instanceof BModbusTcpDevice));
    }

    /**
     * Runs the base class steady-state work first, then seeds the automatic command from the
     * owning device's Modbus address.
     */
    @Override
    public void atSteadyState()
            throws Exception
    {
        super.atSteadyState();

        /*
          The individual Positions within the AutomaticCmd Preset were modified to send out the correct values!
          Please Make Sure, that the bit Calculation is correct!!!
         */
        BModbusTcpDevice device = getDevice();
        // With no device parent, such as when placed in a device folder, there is no address to
        // derive an index from, so the automatic command is left uninitialised.
        if (device == null) return;
        int deviceAddress = device.getDeviceAddress();
        // Each device owns one preset of this kind, stored in address order, so the index is the
        // address minus one times one. For example, address 3 gives index 2 and address 1 gives
        // index 0.
        int automationCmdRegisterIndex = (deviceAddress - 1 /* Address */) * 1 /* number of presets of this type per device */;
        // Called only after super.atSteadyState() has run, so anything the base class prepares at
        // steady state is already in place.
        initializeAutomaticCommand( automationCmdRegisterIndex );
    }

    /** @{inheritDoc}
     * @param property -
     * @param context -   */
    @Override
    public void changed(Property property, Context context)
    {
        // The base class sees every property change first, even while the component is not
        // running.
        super.changed(property, context);
        // Changes that arrive before the component runs, for instance while the station loads, are
        // ignored here. The start-up path in descendantsStarted recomputes the derived values
        // instead.
        if( !isRunning() ) { return; }

        // Both dispatchers receive every changed property. Their property sets do not overlap, so
        // at most one branch across the two acts on a given change.
        changedDoProperties(property);
        changedDiProperties(property);
    }

    /**
     * Reacts to changes in the output-side register values linked in by createLinksToRegister: it
     * unpacks them into the four DO children or restarts the write timers.
     */
    private void changedDoProperties(Property property)
    {
        // A new on-side switch value mask is first spread onto the DO children. The combined value
        // and status masks then decide the overall on-side switch status.
        if(property.equals(activeOnSideSwitchValue)){
            updateActiveOnSideSwitchValue();
            // The double-to-int cast truncates toward zero, so 5.9 becomes 5, and a NaN value
            // becomes 0.
            int value = (int) getActiveOnSideSwitchValue().getValue();
            int status = (int) getActiveOnSideSwitchStatus().getValue();
            if(isOnSideSwitchConfigured(value, status))setOnSideSwitchStatusOn();
            else setOnSideSwitchStatusOff();
        }
        else if(property.equals(activeOnSideSwitchStatus))
        {
            // Mirrors the branch above for the status mask. Either mask changing re-evaluates the
            // same pair, so the overall status always reflects both current registers.
            updateActiveOnSideSwitchStatus();
            int value = (int) getActiveOnSideSwitchValue().getValue();
            int status = (int) getActiveOnSideSwitchStatus().getValue();
            if(isOnSideSwitchConfigured(value, status))setOnSideSwitchStatusOn();
            else setOnSideSwitchStatusOff();
        }
        else if(property.equals(feedbackValue))
        {
            // The feedback mask is unpacked bit by bit into the feedback value of each DO child.
            updateFeedbackValue();
        }
        else if(property.equals(maxWriteTime))
        {
            //only restart the ticket if the device is enabled
            BModbusTcpDevice device = getDevice();
            // A null device, which happens when the parent is a folder, or a disabled device
            // leaves the max-send ticket untouched.
            if(device != null && device.getEnabled()) restartMaxSendTicket();
        }

        // This check stands outside the else-if chain above. Because a property can equal only one
        // of these slots, the outcome is the same as if it were chained.
        if(property.equals(minWriteTime))
        {
            // Every minWriteTime change restarts this ticket, with no check of the device's
            // enabled state.
            restartMinWriteTicked();
        }
    }


    /**
     * Reacts to changes in the input-side registers: the raw input mask is unpacked into the DI
     * children, and any change to the LED, bounce protection or switch logic active values
     * triggers check().
     */
    private void changedDiProperties(Property property)
    {
        if(property.equals(Input))
        {
            // Only a change of the Input property itself redistributes the four input bits to
            // Di01–Di04.
            updateInputValues();
        }
        else if(property.equals(activeLedGreenValue) || property.equals(activeLedRedValue))
        {
            // Either LED mask changing leads to the same check(), because both masks cover all
            // eight channels.
            check();
        }
        else if(property.equals(activeBounceProtectionValue))
        {
            check();
        }
        else if(property.equals(activeSwitchLogicValue))
        {
            check();
        }
    }

    /**
     * Once all children have started, every set point mask is rebuilt from the current child
     * settings. This way, the comparisons in checkConfiguration start from values derived from the
     * children rather than stale stored ones.
     */
    @Override
    public void descendantsStarted()
            throws Exception
    {
        super.descendantsStarted();

        // Rebuilds both LED set point masks from all eight channels. The red and green masks must
        // be rebuilt together because a yellow channel sets a bit in both.
        updateSetPointLedColors();
        updateSetPointSavePositionStatus();
        updateSetPointSavePositionValue();
        updateFeedbackValue();
        // Must run before restartMaxSendTicket so that the automatic command property already
        // holds the mask built from the DO children when the ticket is restarted.
        updateAutomaticCmd();
        // Restarted here regardless of whether the device is enabled, unlike the maxWriteTime
        // branch in changedDoProperties.
        restartMaxSendTicket();
        updateBounceProtection();
        updateSwitchLogic();

    }

    /**
     * Write Calls the method to write a present, presets and check if the writes is even allowed.
     */
    @Override
    public void doWriteConfiguration()
    {
        // The base class write runs first. The checks below only decide whether this class adds
        // its own preset writes.
        super.doWriteConfiguration();
        // Nothing device-specific is written while the component is not running.
        if(!isRunning()) {return;}

        // A module type that does not pass isModuleTypeValid stops the write, so presets for a
        // different module layout are never sent.
        if(!isModuleTypeValid())
        {
            return;
        }

        //just write all the presets even if the button was not pressed
        writeRedLedValue();
        // The six writes run in a fixed order. Each one silently does nothing when its preset is
        // missing or is not a BModbusClientPresetRegisters.
        writeGreenLedValue();
        writeSavePositionStatus();
        writeSavePositionValue();
        writeSwitchLogicValue();
        writeBounceProtectionValue();
    }

    /**
     * Manually update the ModuleCmd.
     * @param cmd -
     */
    public void doWriteModuleCmd(BOasModuleCmd cmd)
    {
        // The lambda form builds the message only when FINE logging is enabled.
        LOG.fine(() -> MessageFormat.format("{0}.doWriteModuleCmd(): update to {1}", LOG_PREFIX, cmd));
        // The cast is unchecked: a null preset passes the cast, while any other component type
        // throws ClassCastException before the write is attempted.
        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getModuleCmdPreset(), this);
        // The register, its preset and the requested command are all handed to the shared TCP
        // helper, which performs the actual write.
        TcpBasicConfiguration.doWriteModuleCmd(getModuleCmdRegister(), getModuleCmdPreset(), cmd);
    }

    /**
     * Updates the Autobauding Register
     * @param value   the new value
     */
    protected void writeAutobauding(BOasAutobauding value)
    {
        LOG.fine(() -> MessageFormat.format("{0}.writeAutobauding(): update to {1}", LOG_PREFIX, value));
        // Uses the same unchecked cast as doWriteModuleCmd, so a preset of another type throws
        // before the write is reached.
        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getAutobaudingPreset(), this);
        TcpBasicConfiguration.writeAutobauding(getAutobaudingPreset(), value);
    }

    /**
     * Updates the Baudrate Register
     * @param value   the new value
     */
    protected void writeBaudrate(BOasBaudrate value)
    {
        LOG.fine(() -> MessageFormat.format("{0}.writeBaudreate(): update to {1}", LOG_PREFIX, value));
        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getBaudratePreset(), this);
        // The new baud rate is passed to the helper together with the preset looked up by the name
        // baudratePreset.
        TcpBasicConfiguration.writeBaudrate(getBaudratePreset(), value);
    }

    /**
     * Updates the Timeout Register
     * @param value   the new value
     */
    protected void writeTimeout(BDouble value)
    {
        // The requested value is only logged here; the write call below receives just the preset,
        // not the value.
        LOG.fine(() -> MessageFormat.format("{0}.writeTimeout(): update to {1}", LOG_PREFIX,
                Double.valueOf(value.getDouble())));
        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getTimeoutPreset(), this);
        TcpBasicConfiguration.writeTimeout(getTimeoutPreset());
    }

    /**
     * Update the LedStatus
     */
    protected void writeLedStatus()
    {
        TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getStatusLedPreset(), this);
        // Passes both status LED properties of this component together with the status LED
        // register and preset, so both LEDs are written in one call.
        TcpBasicConfiguration.writeLedStatus(getStatusLedRegister(),
                        getStatusLedPreset(),
                        statusLedOneValue, statusLedTwoValue);
    }

    /**
     * Links the registers and presets of the device to this configuration component.
     */
    @Override
    public void createLinksToRegister()
    {
        // Links shared by every TCP configuration are created first; the module-specific links
        // follow.
        TcpBasicConfiguration.createLinksToRegister(getDevice(), this);

        LOG.finer(() -> MessageFormat.format("{0}.createLinksToRegister({1}) {2}.{3}:create Links to Config Component",
                LOG_PREFIX, getDeviceDisplayName(null), getDeviceName(), getName() ));

        //create the register links
        BComponent ledRed = getRedLedValueRegister();
        // Each register block follows the same pattern: the register's out slot is linked into one
        // active property of this component. A missing register only logs a warning, and its link
        // is skipped.
        if(null != ledRed)
        {
            Property srcProp;
            BLink activeLedRedValueLink;

            // The source slot is looked up by the name "out" on the register component. The same
            // name is used for every register linked here.
            srcProp = ledRed.getProperty(PROP_OUT);
            activeLedRedValueLink = LinkUtils.createLink(ledRed, srcProp,
                                                         this, activeLedRedValue);
            // The link is added under a fixed slot name, so every call adds links with the same
            // names to this component.
            this.add("activeLedRedValueLink", activeLedRedValueLink);
        }
        else
        {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedRedValueRegister", LOG_PREFIX,  getDeviceDisplayName(null)));
        }
        BComponent ledRedPreset = getLedRedValuePreset();
        // The pattern binding also rejects null, so a missing preset falls through to the warning
        // branch.
        if (ledRedPreset instanceof BModbusClientPresetRegisters preset)

        {
            // Ties the red LED preset to the setPointLedRedValue property, the value that
            // updateSetPointLedColors writes and writeRedLedValue then sends.
            TcpLinkUtils.linkToPresets(preset, this, "setPointLedRedValue");
        }
        else
        {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedRedValuePreset", LOG_PREFIX,  getDeviceDisplayName(null)));
        }

        BComponent ledGreen = getGreenLedValueRegister();
        if(null != ledGreen)
        {
            Property srcProp;
            BLink activeLedGreenValueLink;

            srcProp = ledGreen.getProperty(PROP_OUT);
            activeLedGreenValueLink = LinkUtils.createLink(ledGreen, srcProp,
                                                           this, activeLedGreenValue);
            this.add("activeLedGreenValueLink", activeLedGreenValueLink);
        }
        else
        {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get LedGreenValueRegister", LOG_PREFIX,  getDeviceDisplayName(null)));
        }
        BComponent ledGreenPreset = getLedGreenValuePreset();
        if(ledGreenPreset instanceof BModbusClientPresetRegisters preset)
        {
            // The green LED counterpart of the red preset link, bound to setPointLedGreenValue.
            TcpLinkUtils.linkToPresets(preset, this, "setPointLedGreenValue");
        }
        else
        {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedGreenValuePreset", LOG_PREFIX,  getDeviceDisplayName(null)));
        }

        BComponent onSideSwitchStatus = getOnSideSwitchStatusRegister();
        if(null!=onSideSwitchStatus)
        {
            Property srcProp;
            BLink onSideSwitchLink;

            srcProp = onSideSwitchStatus.getProperty(PROP_OUT);
            // Feeds activeOnSideSwitchStatus, whose change makes changedDoProperties unpack the
            // status bits into the DO children.
            onSideSwitchLink = LinkUtils.createLink(onSideSwitchStatus, srcProp, this, activeOnSideSwitchStatus);
            this.add("activeonSideSwitchLink", onSideSwitchLink);
        }
        else
        {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get onSideSwitchStatusRegister", LOG_PREFIX,  getDeviceDisplayName(null)));
        }

        BComponent onSideSwitchValue = getOnSideSwitchValueRegister();
        if(null!=onSideSwitchValue)
        {
            Property srcProp;
            BLink onSideSwitchCfgLink;

            srcProp = onSideSwitchValue.getProperty(PROP_OUT);
            // Feeds activeOnSideSwitchValue, which changedDoProperties unpacks together with the
            // status mask.
            onSideSwitchCfgLink = LinkUtils.createLink(onSideSwitchValue, srcProp, this, activeOnSideSwitchValue);
            this.add("onSideSwitchCfgLink", onSideSwitchCfgLink);
        }
        else
        {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get onSideSwitchValueRegister", LOG_PREFIX,  getDeviceDisplayName(null)));
        }

        BComponent savePositionCfgStatus = getSavePositionStatusRegister();
        if(null != savePositionCfgStatus)
        {
            Property srcProp;
            BLink savePositionStatusLink;

            srcProp = savePositionCfgStatus.getProperty(PROP_OUT);
            savePositionStatusLink = LinkUtils.createLink(savePositionCfgStatus, srcProp,
                                                          this,  activeSavePositionStatus);
            this.add("savePositionStatusLink", savePositionStatusLink);
        }
        else
        {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionCfgStatusRegister", LOG_PREFIX,  getDeviceDisplayName(null)));
        }
        BComponent savePositionCfgStatusPreset = getActiveSavePositionCfgStatusPreset();
        if (savePositionCfgStatusPreset instanceof BModbusClientPresetRegisters preset)
        {
            // Binds the save position status preset to the set point filled in by
            // updateSetPointSavePositionStatus.
            TcpLinkUtils.linkToPresets(preset, this, "setPointSavePositionStatus");
        }
        else
        {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get savePositionCfgStatusPreset", LOG_PREFIX,  getDeviceDisplayName(null)));
        }

        BComponent savePositionCfgValue = getSavePositionValueRegister();
        if(null != savePositionCfgValue)
        {
            Property srcProp;
            BLink savePositionValueLink;

            srcProp = savePositionCfgValue.getProperty(PROP_OUT);
            savePositionValueLink = LinkUtils.createLink(savePositionCfgValue, srcProp,
                                                         this, activeSavePositionValue);
            this.add("savePositionValueLink", savePositionValueLink);
        }
        else
        {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionCfgValueRegister", LOG_PREFIX,  getDeviceDisplayName(null)));
        }
        BComponent savePositionCfgValuePreset = getSavePositionCfgValuePreset();
        if (savePositionCfgValuePreset instanceof BModbusClientPresetRegisters preset)
        {
            // Binds the save position value preset to the set point filled in by
            // updateSetPointSavePositionValue.
            TcpLinkUtils.linkToPresets(preset, this, "setPointSavePositionValue");
        }
        else
        {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get savePositionCfgValuePreset", LOG_PREFIX,  getDeviceDisplayName(null)));
        }

        BComponent feedback = getFeedbackRegister();
        if(null != feedback)
        {
            Property srcProp;
            BLink feedbackLink;

            srcProp = feedback.getProperty(PROP_OUT);
            // Feeds feedbackValue, whose change spreads the four feedback bits to the DO children.
            feedbackLink = LinkUtils.createLink(feedback, srcProp,
                                                this, feedbackValue);
            this.add("feedbackLink", feedbackLink);
        }
        else
        {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get FeedbackRegister", LOG_PREFIX,  getDeviceDisplayName(null)));
        }

        BComponent automaticCmdPreset = getAutomaticCmdPresets();
        if (automaticCmdPreset instanceof BModbusClientPresetRegisters preset)
        {
            // Binds the automatic command preset to the automaticCmd property that
            // updateAutomaticCmd fills, which doWriteAutoCmd then writes.
            TcpLinkUtils.linkToPresets(preset, this, "automaticCmd");
        }
        else
        {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get automaticCmdPreset", LOG_PREFIX,  getDeviceDisplayName(null)));
        }

        BComponent switchLogic = getSwitchLogicValueRegister();
        if(null!= switchLogic)
        {
            Property srcProp;
            BLink activeSwitchLogicValueLink;

            srcProp = switchLogic.getProperty(PROP_OUT);
            // Feeds activeSwitchLogicValue, which checkConfiguration compares with the mask from
            // calcSwitchLogic.
            activeSwitchLogicValueLink = LinkUtils.createLink(switchLogic, srcProp, this, activeSwitchLogicValue);
            this.add("activeSwitchLogicValueLink", activeSwitchLogicValueLink);
        }
        else
        {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveSwitchLogicValueRegister", LOG_PREFIX,  getDeviceDisplayName(null)));
        }
        BComponent switchLogicPreset = getSwitchLogicValuePreset();
        if (switchLogicPreset instanceof BModbusClientPresetRegisters preset)
        {
            TcpLinkUtils.linkToPresets(preset, this, "setPointSwitchLogicValue");
        }
        else
        {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get SwitchLogicValuePreset", LOG_PREFIX,  getDeviceDisplayName(null)));
        }

        BComponent bounceProt = getBounceProtectionValueRegister();
        if(null!=bounceProt)
        {
            Property srcProp;
            BLink activeBounceProtectionValueLink;

            srcProp = bounceProt.getProperty(PROP_OUT);
            // Feeds activeBounceProtectionValue, which checkConfiguration compares with the mask
            // from calcBounceProtection.
            activeBounceProtectionValueLink = LinkUtils.createLink(bounceProt, srcProp, this, activeBounceProtectionValue);
            this.add("activeBounceProtectionValueLink", activeBounceProtectionValueLink);
        }
        else
        {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveBounceProtectionValueRegister", LOG_PREFIX,  getDeviceDisplayName(null)));
        }
        BComponent bounceProtPreset = getBounceProtectionValuePreset();
        if (bounceProtPreset instanceof BModbusClientPresetRegisters preset)
        {
            TcpLinkUtils.linkToPresets(preset, this, "setPointBounceProtectionValue");
        }
        else
        {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get BounceProtectionValuePreset", LOG_PREFIX,  getDeviceDisplayName(null)));
        }

        BComponent input = getInputRegister();
        if(null != input)
        {
            Property srcProp;
            BLink inputLink;

            srcProp = input.getProperty(PROP_OUT);
            // Feeds the Input property. Its changes are routed through changedDiProperties into
            // updateInputValues.
            inputLink = LinkUtils.createLink(input, srcProp, this, Input);
            this.add("inputLink", inputLink);
        }
        else
        {
            LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get InputRegister", LOG_PREFIX,  getDeviceDisplayName(null)));
        }

    }

    /**
     * Checks every stored SetPoint against it's corresponding Active Value for an Active Position.
     * For all that does not match the current configuration gets written.
     */
    @Override
    public BConfigurationStatus checkConfiguration()
    {
        // The base class result is the starting status. Each mismatch below folds a modified flag
        // into it through makeModified.
        BConfigurationStatus newStatus = super.checkConfiguration();
        
        // A disabled or down device reports offline before anything is compared or written.
        if(getDeviceStatus().isDisabled() || getDeviceStatus().isDown()) { return BConfigurationStatus.offline; }
        // A station that is not running also yields offline, with no writes attempted.
        if(!isRunning()) {
             LOG.finest( () -> MessageFormat.format("{0}.checkConfiguration({1}) station is not running", LOG_PREFIX, getDeviceName()));
             return BConfigurationStatus.offline;
        }
        // If module type or baud rate differ, per-channel presets are neither compared nor
        // written. The base class status is returned so that those differences are resolved first.
        if(!this.isConfigurationValid()) 
        {
            LOG.fine( () -> MessageFormat.format("{0}.checkConfiguration({1}) either ModuleType[{2} != {3}] or Baudrate[{4} != {5}] is modified",
                    LOG_PREFIX,
                    getDevice().getName(),
                    getActiveModuleType(),
                    getSetPointModuleType(),
                    getActiveBaudrate(),
                    getSetPointBaudrate()
            ));
            
            return newStatus;
        }

        // Each of the six blocks repeats the same steps on a mismatch: mark the configuration
        // modified, fold the flag into the returned status, and write the set point preset.
        // Matching pairs only log.
        if(isRedLedValueModified())
        {
            LOG.fine( () -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: Red Led is {2} instead of {3}",
                    LOG_PREFIX,
                    getDeviceDisplayName(null),
                    getActiveLedRedValue(),
                    getSetPointLedRedValue()
            ));

            setConfigModifiedStatus();
            // Passing true sets the modified flag on top of whatever the base status already
            // carried, so earlier mismatches are kept.
            newStatus = BConfigurationStatus.makeModified(newStatus, true);
            writeRedLedValue();
        }
        else
        {
            LOG.fine( () -> MessageFormat.format("{0}.checkConfiguration({1}) Red Led is up to date",
                    LOG_PREFIX,
                    getDeviceDisplayName(null)
            ));
        }

        if(isGreenLedValueModified())
        {
            LOG.fine( () -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch:  Green Led is {2} instead of {3}",
                    LOG_PREFIX,
                    getDeviceDisplayName(null),
                    getActiveLedGreenValue(),
                    getSetPointLedGreenValue()
            ));
            setConfigModifiedStatus();
            newStatus = BConfigurationStatus.makeModified(newStatus, true);
            writeGreenLedValue();
        }
        else
        {
            LOG.fine( () -> MessageFormat.format("{0}.checkConfiguration({1}) Green Led is up to date",
                    LOG_PREFIX,
                    getDeviceDisplayName(null)
            ));
        }

        if(isSavePositionStatusModified())
        {
            LOG.fine( () -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: savePositionStatus is {2} instead of {3}",
                    LOG_PREFIX,
                    getDeviceDisplayName(null),
                    getActiveSavePositionStatus(),
                    getSetPointSavePositionStatus()
            ));

            setConfigModifiedStatus();
            newStatus = BConfigurationStatus.makeModified(newStatus, true);
            writeSavePositionStatus();
        }
        else
        {
            LOG.fine( () -> MessageFormat.format("{0}.checkConfiguration({1}) Save Position Status is up to date",
                    LOG_PREFIX,
                    getDeviceDisplayName(null)
            ));
        }

        if(isSavePositionValueModified())
        {
            LOG.fine( () -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: savePositionValue() is {2} instead of {3}",
                    LOG_PREFIX,
                    getDeviceDisplayName(null),
                    getActiveSavePositionValue(),
                    getSetPointSavePositionValue()
            ));

            // In this block the preset write happens before the status is updated; the resulting
            // status is the same as in the other blocks.
            writeSavePositionValue();
            newStatus = BConfigurationStatus.makeModified(newStatus, true);
            setConfigModifiedStatus();
        }
        else
        {
            LOG.fine( () -> MessageFormat.format("{0}.checkConfiguration({1}) Save Position Value is up to date",
                    LOG_PREFIX,
                    getDeviceDisplayName(null)
            ));
        }

        if(isSwitchLogicValueModified())
        {
            LOG.fine( () -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: Switch Logic is {2} instead of {3}",
                    LOG_PREFIX,
                    getDeviceName(),
                    getActiveSwitchLogicValue(),
                    getSetPointSwitchLogicValue()
            ));

            setConfigModifiedStatus();
            newStatus = BConfigurationStatus.makeModified(newStatus, true);
            writeSwitchLogicValue();
        }
        else
        {
            LOG.fine( () -> MessageFormat.format("{0}.checkConfiguration({1}) SwitchLogic is up to date",
                    LOG_PREFIX,
                    getDeviceName()
            ));
        }

        if(isBounceProtValueModified())
        {
            LOG.fine( () -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: Bounce Prot is {2} instead of {3}",
                    LOG_PREFIX,
                    getDeviceName(),
                    getActiveBounceProtectionValue(),
                    getSetPointBounceProtectionValue()
            ));

            setConfigModifiedStatus();
            newStatus = BConfigurationStatus.makeModified(newStatus, true);
            writeBounceProtectionValue();
        }
        else
        {
            LOG.fine( () -> MessageFormat.format("{0}.checkConfiguration({1}) BounceProt is up to date",
                    LOG_PREFIX,
                    getDeviceName()
            ));
        }

        // Holds the base result plus a modified flag if any of the six pairs differed.
        return newStatus;
    }

    /**
     * Writes the RedLedValue Register.
     */
    public void writeRedLedValue()
    {
        // If the preset is missing or of another type, the method returns without writing or
        // logging.
        BComponent reg = getLedRedValuePreset();
        if(reg instanceof BModbusClientPresetRegisters activeLedRed)
        {
            TcpBasicConfiguration.checkPresetWriteStatus(activeLedRed, this);
            // The write-status check runs first, then doWrite sends the preset's current values,
            // which are linked to setPointLedRedValue.
            activeLedRed.doWrite();
        }
    }

    /**
     * Writes the GreenLedValue Register.
     */
    public void writeGreenLedValue()
    {
        BComponent reg = getLedGreenValuePreset();
        if(reg instanceof BModbusClientPresetRegisters activeLedGreen)
        {
            TcpBasicConfiguration.checkPresetWriteStatus(activeLedGreen, this);
            // Same check-then-write sequence for the green LED preset.
            activeLedGreen.doWrite();
        }
    }

    /**
     * Writes the SavePositionStatus Register.
     */
    private void writeSavePositionStatus()
    {
        BComponent reg = getActiveSavePositionCfgStatusPreset();
        if(reg instanceof BModbusClientPresetRegisters savePositionStatus)
        {
            TcpBasicConfiguration.checkPresetWriteStatus(savePositionStatus, this);
            // Sends the save position status preset after the shared write-status check.
            savePositionStatus.doWrite();

        }
    }

    /**
     * Writes the SavePositionValue Register.
     */
    private void writeSavePositionValue()
    {
        BComponent reg = getSavePositionCfgValuePreset();
        if(reg instanceof BModbusClientPresetRegisters savePositionValue)
        {
            TcpBasicConfiguration.checkPresetWriteStatus(savePositionValue, this);
            // Sends the save position value preset after the shared write-status check.
            savePositionValue.doWrite();
        }
    }

    /**
     * Writes the SwitchLogicValue Register.
     */
    private void writeSwitchLogicValue()
    {
        BComponent switchLogicPreset = getSwitchLogicValuePreset();
        if(switchLogicPreset instanceof BModbusClientPresetRegisters preset)
        {
            LOG.fine(() -> MessageFormat.format("{0}.updateSwitchLogic({1}) update with {2}",
                    LOG_PREFIX, getDeviceDisplayName(null), Double.valueOf(getSetPointSwitchLogicValue().getNumeric()))
            );

            TcpBasicConfiguration.checkPresetWriteStatus(preset, this);
            // Unlike the LED writers, a missing switch logic preset is logged as a warning instead
            // of ignored silently.
            preset.doWrite();
        }
        else
        {
            LOG.warning( () -> MessageFormat.format("{0}.updateSwitchLogic({1}) could not find SwitchLogic Preset",
                    LOG_PREFIX, getDeviceDisplayName(null))
            );
        }
    }

    /**
     * Writes the BounceProtectionValue Register.
     */
    private void writeBounceProtectionValue()
    {
        BComponent bounceProtectionPreset = getBounceProtectionValuePreset();
        if(bounceProtectionPreset instanceof BModbusClientPresetRegisters preset)
        {
            LOG.fine(() -> MessageFormat.format("{0}.updateBounceProtection({1}) update with {2}",
                    LOG_PREFIX, getDeviceDisplayName(null), Double.valueOf(getSetPointBounceProtectionValue().getNumeric()))
            );

            TcpBasicConfiguration.checkPresetWriteStatus(preset, this);
            // The bounce protection preset follows the same check-then-write sequence as the
            // switch logic writer.
            preset.doWrite();
        }
        else
        {
            LOG.warning( () -> MessageFormat.format("{0}.updateBounceProtection({1}) could not find BounceProtection Preset",
                    LOG_PREFIX, getDeviceDisplayName(null))
            );
        }
    }

    /**
     * Compares the active and the set point value of the Red Led.
     *
     * @return true if different
     */
    public boolean isRedLedValueModified()
    {
        BStatusNumeric active = getActiveLedRedValue();
        BStatusNumeric setPoint = getSetPointLedRedValue();
        // Only the numeric values are compared, and the status flags are ignored. Because != is
        // used on doubles, a NaN on either side always counts as modified.
        return active.getValue() != setPoint.getValue();
    }

    /**
     * Compares the active and the set point value of the Green Led.
     *
     * @return true if different
     */
    public boolean isGreenLedValueModified()
    {
        BStatusNumeric active = getActiveLedGreenValue();
        BStatusNumeric setPoint = getSetPointLedGreenValue();
        // Compares the green mask the same way as the red one, including the NaN case.
        return active.getValue() != setPoint.getValue();
    }

    /**
     * Compares the active and the set point value of the SavePositionStatus.
     *
     * @return true if different
     */
    public boolean isSavePositionStatusModified()
    {
        BStatusNumeric active = getActiveSavePositionStatus();
        BStatusNumeric setPoint = getSetPointSavePositionStatus();
        // Compares the save position status pair as raw numeric values.
        return active.getValue() != setPoint.getValue();
    }

    /**
     * Compares the active and the set point value of the SavePositionValue.
     *
     * @return true if different
     */
    public boolean isSavePositionValueModified()
    {
        BStatusNumeric active = getActiveSavePositionValue();
        BStatusNumeric setPoint = getSetPointSavePositionValue();
        // Compares the save position value pair as raw numeric values.
        return active.getValue() != setPoint.getValue();
    }

    /**
     * Compares the active and the set point value of the SwitchLogic.
     *
     * @return true if different
     */
    private boolean isSwitchLogicValueModified()
    {
        BStatusNumeric active = getActiveSwitchLogicValue();
        BStatusNumeric setPoint = getSetPointSwitchLogicValue();
        // Compares the switch logic pair as raw numeric values.
        return active.getValue() != setPoint.getValue();
    }

    /**
     * Compares the active and the set point value of the BounceProtection.
     *
     * @return true if different
     */
    private boolean isBounceProtValueModified()
    {
        BStatusNumeric active = getActiveBounceProtectionValue();
        BStatusNumeric setPoint = getSetPointBounceProtectionValue();
        // Compares the bounce protection pair as raw numeric values.
        return active.getValue() != setPoint.getValue();
    }
  

     /*
     >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
     >>>>> SLOT GETTER
     >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
     */

    /**
     *   The Red Led Value Register
     * @return - red Led for all DOs and DIs
     */
    public BComponent getRedLedValueRegister() { return getRegisterByName("ledRedValue"); }

    /**
     *   The Green Led Value Register
     * @return - green Led for all DOs and DIs
     */
    public BComponent getGreenLedValueRegister() { return getRegisterByName("ledGreenValue"); }

    /**
     *    Register to confer the Sensor Status
     * @return -  Num, if it sends out the current state or the last saved state
     */
    public BComponent getSavePositionStatusRegister() { return getRegisterByName("savePositionStatus"); }

    /**
     *    Register to hold the last status value
     * @return -  Num
     */
    public BComponent getSavePositionValueRegister() { return getRegisterByName("savePositionValue"); }

    /**
     *    Register of the on side switch values
     * @return -
     */
    public BComponent getOnSideSwitchValueRegister() { return getRegisterByName("onSideSwitchValue"); }

    /**
     *    Register of the on side switch status
     * @return -
     */
    public BComponent getOnSideSwitchStatusRegister() { return getRegisterByName("onSideSwitchStatus"); }

    /**
     *
     * @return BOOLEAN DI Switch Logic
     */
    private BComponent getSwitchLogicValueRegister()
    {
        // The register is found by its exact slot name on the device, case included.
        return getRegisterByName("switchLogicValue");
    }

    /**
     *
     * @return BOOLEAN DI Bounce Protection
     */
    private BComponent getBounceProtectionValueRegister()
    {
        return getRegisterByName("bounceProtectionValue");
    }

    /**
     * Get the register for the Autobauding.
     * @return autobauding
     */
    @Override
    public BComponent getAutobaudingPreset()
    {
        // Basic presets shared with the other TCP configurations are found by fixed slot names
        // such as this one.
        return getRegisterByName("autobaudingPreset");
    }

    /**
     * Get the register for the baudrate.
     * @return baudrate
     */
    @Override
    public BComponent getBaudratePreset()
    {
        return getRegisterByName("baudratePreset");
    }

    /**
     * Get the register for the Timeout.
     * @return timeout for the communication
     */
    @Override
    public BComponent getTimeoutPreset()
    {
        return getRegisterByName("timeoutSecPreset");
    }

    /**
     * Get the register for the Status LEDs.
     * @return status Leds
     */
    @Override
    public BComponent getStatusLedPreset()
    {
        return getRegisterByName("statusLedPreset");
    }

    /**
     * Get the register for the ModuleCmd.
     * @return module cmd
     */
    @Override
    public BComponent getModuleCmdPreset()
    {
        return getRegisterByName("moduleCmdPreset");
    }

    private BComponent getLedRedValuePreset()
    {
        // The preset that writeRedLedValue sends and that createLinksToRegister binds to
        // setPointLedRedValue.
        return getRegisterByName("ledRedValuePreset");
    }

    private BComponent getLedGreenValuePreset()
    {
        return getRegisterByName("ledGreenValuePreset");
    }

    private BComponent getActiveSavePositionCfgStatusPreset()
    {
        // The name includes "Active" but returns the save position status preset, the one linked
        // to setPointSavePositionStatus.
        return getRegisterByName("savePositionStatusPreset");
    }

    private BComponent getSavePositionCfgValuePreset()
    {
        return getRegisterByName("savePositionValuePreset");
    }

    private BComponent getFeedbackRegister()
    {
        return getRegisterByName("feedback");
    }

    /**
     * Get AutomaticCmd Presets.
     *
     * @return the Preset for the Automatic Command Register
     */
    private BComponent getAutomaticCmdPresets()
    {
        // The single automatic command preset per device, written by doWriteAutoCmd.
        return getRegisterByName("automaticCmdPreset");
    }

    /**
     * @return - preset to write into dsi swtich logic value
     */
    private BComponent getSwitchLogicValuePreset()
    {
        return getRegisterByName("switchLogicValuePreset");
    }

    /**
     * @return - preset to write into dsi bounce Protection value
     */
    private BComponent getBounceProtectionValuePreset()
    {
        return getRegisterByName("bounceProtectionValuePreset");
    }

    /**
     * @return Input
     */
    private BComponent getInputRegister() { return getRegisterByName("Inputs"); }
     
     /*
     >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
     >>>>> LOGIC METHODS
     >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
     */

    /**
     * Updates the SetPoint Red and Green LED Color.
     */
    public void updateSetPointLedColors()
    {
        // Both masks are built from the same eight channel colours. For example, Do01 green, Do03
        // yellow and Di02 red give green 1+4=5 and red 4+32=36.
        int green = calcGreenLedValue();
        int red = calcRedLedValue();
        LOG.finer( () -> MessageFormat.format("{0}.updateLedColor({1}) update green to {2} and red to {3}",
                LOG_PREFIX,
                getDeviceDisplayName(null),
                Integer.valueOf(green),
                Integer.valueOf(red)
        ));
        // Green is stored before red. Each setter replaces the set point that checkConfiguration
        // compares against the active register value.
        setSetPointLedGreenValue(new BStatusNumeric(green));
        setSetPointLedRedValue(new BStatusNumeric(red));
    }

    /**
     * Updates the OnSideSwitchValue of the DOs.
     */
    public void updateActiveOnSideSwitchValue()
    {
        // Reads the on-side switch value mask, then writes one boolean per DO child, all carrying
        // the register's status.
        BStatusNumeric currentValue = getActiveOnSideSwitchValue();
        double temp = currentValue.getValue();
        BStatus status = currentValue.getStatus();
        // Truncating cast: fractional parts are dropped and NaN becomes 0, which clears all four
        // bits.
        int bits = ((int) temp);
        // The binary string helps read the mask, for example 5 logs as 101.
        LOG.finer(() -> MessageFormat.format("{0}.updateActiveOnSideSwitchValue({1}) current Value from {2} | {3}",
                LOG_PREFIX, getDeviceName(), Integer.toString(bits, 2), Integer.valueOf(bits))
        );
        boolean value;
        // The stored value is the negation of getOnSideSwitchAutoValue for that bit, so a bit that
        // helper reports as automatic is shown as false.
        value = !getOnSideSwitchAutoValue(bits, 0);
        getDo01().setActiveOnSideSwitchValue(new BStatusBoolean(value, status));
        value = !getOnSideSwitchAutoValue(bits, 1);
        getDo02().setActiveOnSideSwitchValue(new BStatusBoolean(value, status));
        value = !getOnSideSwitchAutoValue(bits, 2);
        getDo03().setActiveOnSideSwitchValue(new BStatusBoolean(value, status));
        value = !getOnSideSwitchAutoValue(bits, 3);
        getDo04().setActiveOnSideSwitchValue(new BStatusBoolean(value, status));
    }

    /**
     * Updates the OnSideSwitchStatus of the DOs.
     */
    public void updateActiveOnSideSwitchStatus()
    {
        // Same layout as the value update, but the per-bit result of getOnSideSwitchStatusValue is
        // stored without negation.
        BStatusNumeric currentValue = getActiveOnSideSwitchStatus();
        double temp = currentValue.getValue();
        BStatus status = currentValue.getStatus();
        int bits = ((int) temp);
        LOG.finer(() -> MessageFormat.format("{0}.updateActiveOnSideSwitchStatus({1}) current Value from {2} | {3}",
                LOG_PREFIX, getDeviceName(), Integer.toString(bits, 2), Integer.valueOf(bits))
        );
        boolean value;
        value = getOnSideSwitchStatusValue(bits, 0);
        getDo01().setActiveOnSideSwitchStatus(new BStatusBoolean(value, status));
        value = getOnSideSwitchStatusValue(bits, 1);
        getDo02().setActiveOnSideSwitchStatus(new BStatusBoolean(value, status));
        value = getOnSideSwitchStatusValue(bits, 2);
        getDo03().setActiveOnSideSwitchStatus(new BStatusBoolean(value, status));
        value = getOnSideSwitchStatusValue(bits, 3);
        getDo04().setActiveOnSideSwitchStatus(new BStatusBoolean(value, status));
    }

    /**
     * Updates the Feedback Register.
     */
    public void updateFeedbackValue()
    {
        // Spreads the feedback mask over the four DOs, with bit 0 going to Do01 through bit 3
        // going to Do04. For example, 10 (binary 1010) sets Do02 and Do04 true.
        BStatusNumeric currentValue = getFeedbackValue();
        double temp = currentValue.getValue();
        BStatus status = currentValue.getStatus();

        int bits = ((int) temp);
        LOG.finer(() -> MessageFormat.format("{0}.updateFeedbackValue({1}) current Value from {2} | {3}",
                LOG_PREFIX, getDeviceName(), Integer.toString(bits, 2), Integer.valueOf(bits))
        );
        boolean value;
        // Bits above position 3 are never read, so higher bits in the register have no effect.
        value = getBitFromInt(bits, 0);
        getDo01().setFeedbackValue(new BStatusBoolean(value, status));
        value = getBitFromInt(bits, 1);
        getDo02().setFeedbackValue(new BStatusBoolean(value, status));
        value = getBitFromInt(bits, 2);
        getDo03().setFeedbackValue(new BStatusBoolean(value, status));
        value = getBitFromInt(bits, 3);
        getDo04().setFeedbackValue(new BStatusBoolean(value, status));
    }

    /**
     * Updates the Input Values.
     */
    private void updateInputValues()
    {
        // Same bit layout for inputs: bit 0 goes to Di01 and bit 3 to Di04, each carrying the
        // Input status.
        BStatusNumeric currentValue = getInput();
        double temp = currentValue.getValue();
        BStatus status = currentValue.getStatus();
        int bits = ((int) temp);
        LOG.finer(() -> MessageFormat.format("{0}.updateInputValues({1}) current Value from {2} | {3}",
                LOG_PREFIX, getDeviceName(), Integer.toString(bits, 2), Integer.valueOf(bits)));
        boolean value;
        value = getBitFromInt(bits, 0);
        getDi01().setInput(new BStatusBoolean(value, status));
        value = getBitFromInt(bits, 1);
        getDi02().setInput(new BStatusBoolean(value, status));
        value = getBitFromInt(bits, 2);
        getDi03().setInput(new BStatusBoolean(value, status));
        value = getBitFromInt(bits, 3);
        getDi04().setInput(new BStatusBoolean(value, status));
    }

    private boolean getBitFromInt(int inInt, int bitPosition){
        // For example, inInt 10 with bitPosition 1 gives (10>>1)&1 = 5&1 = 1, so the result is
        // true. Masking keeps the result at 0 or 1 even for negative inputs.
        int bit = (inInt >> bitPosition) & 1; // shift the wanted bit to position 0 and mask it
        return (bit==1);
    }

    /**
     * Updates the SetPoint SavePositionStatus.
     */
    public void updateSetPointSavePositionStatus()
    {
        // Packs the four DO save position status flags into bits 0–3, giving a value from 0 to 15.
        setSetPointSavePositionStatus(new BStatusNumeric(calcSavePositionStatus()));
    }

    /**
     * Updates the SetPoint SavePositionValue.
     */
    public void updateSetPointSavePositionValue()
    {
        // Packs the four DO save position values into bits 0–3.
        setSetPointSavePositionValue(new BStatusNumeric(calcSavePositionValue()));
    }

    /**
     * Updates the SetPoint SwitchLogic.
     */
    public void updateSwitchLogic()
    {
        // Packs the four DI switch logic flags into bits 0–3.
        setSetPointSwitchLogicValue(new BStatusNumeric(calcSwitchLogic()));
    }

    /**
     * Updates the SetPoint bounceProtectionValue.
     */
    public void updateBounceProtection()
    {
        // Packs the four DI bounce protection flags into bits 0–3.
        setSetPointBounceProtectionValue(new BStatusNumeric(calcBounceProtection()));
    }

    /**
     * Calculates the Green LED Value.
     * @return -  int for the value
     */
    public int calcGreenLedValue()
    {
        // Sets bit i when channel i is green or yellow. The result ranges from 0 to 255 across the
        // eight channels.
        int result = 0;
        int[] bits;
        bits = new int[8];
        // Slots 0–3 hold the outputs Do01–Do04 and slots 4–7 hold the inputs Di01–Di04. This order
        // defines the bit positions in the register.
        bits[0] = getDo01().getLedColor().getOrdinal();
        bits[1] = getDo02().getLedColor().getOrdinal();
        bits[2] = getDo03().getLedColor().getOrdinal();
        bits[3] = getDo04().getLedColor().getOrdinal();
        bits[4] = getDi01().getLedColor().getOrdinal();
        bits[5] = getDi02().getLedColor().getOrdinal();
        bits[6] = getDi03().getLedColor().getOrdinal();
        bits[7] = getDi04().getLedColor().getOrdinal();

        // The OR of 1<<i places each channel at its own bit. For example, only Di04 green gives
        // 1<<7 = 128.
        for (int i = 0; i < bits.length; i++)
        {
            //switch enum ordinal bit and write into a Bit of a int
            result |= (bits[i] == BOasLedColor.GREEN || bits[i] == BOasLedColor.YELLOW) ? (1<<i) : 0 ;
        }

        return result;
    }

    /**
     * Calculates the Red LED Value.
     * @return -  int for the value
     */
    public int calcRedLedValue()
    {
        // Sets bit i when channel i is red or yellow, so yellow lights the same bit in both the
        // red and the green mask.
        int result = 0;
        int[] bits;
        bits = new int[8];
        bits[0] = getDo01().getLedColor().getOrdinal();
        bits[1] = getDo02().getLedColor().getOrdinal();
        bits[2] = getDo03().getLedColor().getOrdinal();
        bits[3] = getDo04().getLedColor().getOrdinal();
        bits[4] = getDi01().getLedColor().getOrdinal();
        bits[5] = getDi02().getLedColor().getOrdinal();
        bits[6] = getDi03().getLedColor().getOrdinal();
        bits[7] = getDi04().getLedColor().getOrdinal();

        for (int i = 0; i < bits.length; i++)
        {
            //switch enum ordinal bit and write into a Bit of a int
            result |= (bits[i] == BOasLedColor.RED || bits[i] == BOasLedColor.YELLOW) ? (1<<i) : 0;
        }

        return result;
    }

    /**
     * Calculates the Switch Logic Value.
     * @return -  int for the value
     */
    private int calcSwitchLogic()
    {
        // Bit i is set when Di0(i+1) has switch logic true. For example, Di01 and Di04 true give
        // 1+8 = 9.
        int result = 0;
        boolean[] bits = new boolean[4];
        bits[0] = getDi01().getSwitchLogic().getValue();
        bits[1] = getDi02().getSwitchLogic().getValue();
        bits[2] = getDi03().getSwitchLogic().getValue();
        bits[3] = getDi04().getSwitchLogic().getValue();
        for (int i = 0; i < bits.length; i++)
        {
            result |= (bits[i]) ? (1<<i) : 0;
        }
        return result;

    }

    /**
     * Calculates the Status Register. Starts with calculating its value.
     * @return -  int for the value
     */
    public int calcSavePositionStatus()
    {
        // Bit i is set when the matching DO save position status is true. For example, Do02 alone
        // gives 2.
        int result = 0;
        boolean[] bits = new boolean[4];
        bits[0] = getDo01().getSavePositionStatus().getValue();
        bits[1] = getDo02().getSavePositionStatus().getValue();
        bits[2] = getDo03().getSavePositionStatus().getValue();
        bits[3] = getDo04().getSavePositionStatus().getValue();

        for (int i = 0; i < bits.length; i++)
        {
            result |= (bits[i]) ? (1<<i) : 0;
        }
        return result;
    }

    /**
     * Calculates the BounceProtection Register. Starts with calculating its value.
     * @return -  int for the value
     */
    private int calcBounceProtection()
    {
        // Bit i is set when the matching DI bounce protection flag is true. With all four set, the
        // value is 15.
        int result = 0;
        boolean[] bits = new boolean[4];
        bits[0] = getDi01().getBounceProtection().getValue();
        bits[1] = getDi02().getBounceProtection().getValue();
        bits[2] = getDi03().getBounceProtection().getValue();
        bits[3] = getDi04().getBounceProtection().getValue();
        for (int i = 0; i < bits.length; i++)
        {
            result |= (bits[i]) ? (1<<i) : 0;
        }
        return result;

    }

    /**
     * Calculates the Value Register. Starts with calculating its value.
     * @return -  int for the value
     */
    public int calcSavePositionValue()
    {
        // Bit i is set when the matching DO save position value is true. For example, Do01 and
        // Do03 give 1+4 = 5.
        int result = 0;
        boolean[] bits = new boolean[4];
        bits[0] = getDo01().getSavePositionValue().getValue();
        bits[1] = getDo02().getSavePositionValue().getValue();
        bits[2] = getDo03().getSavePositionValue().getValue();
        bits[3] = getDo04().getSavePositionValue().getValue();


        for (int i = 0; i < bits.length; i++)
        {
            result |= (bits[i]) ? (1<<i) : 0;
        }
        return result;
    }

    /**
     * Calculates the AutomaticCmd Register. Starts with calculating its value.
     * @return -  int for the value
     */
    private int calcAutomaticCmd()
    {
        // Bit i is set when the matching DO automatic command is true. The result is the mask
        // stored by updateAutomaticCmd.
        int result = 0;
        boolean[] bits = new boolean[4];
        bits[0] = getDo01().getAutomaticCmd().getValue();
        bits[1] = getDo02().getAutomaticCmd().getValue();
        bits[2] = getDo03().getAutomaticCmd().getValue();
        bits[3] = getDo04().getAutomaticCmd().getValue();


        for (int i = 0; i < bits.length; i++)
        {
            result |= (bits[i]) ? (1<<i) : 0;
        }

        return result;
    }

    /**
     * Returns the parent only when it is a BModbusTcpDevice. Under a device folder the result is
     * null, and callers above must handle that.
     */
    public BModbusTcpDevice getDevice()
    {
        BComplex parent = getParent();
        if(parent instanceof BModbusTcpDevice)  return (BModbusTcpDevice) parent;
        else return null;
    }

    /**
     * Device status, enabled state and naming are all delegated to the shared helper, which
     * receives the possibly null device.
     */
    protected BStatus getDeviceStatus() { return TcpBasicConfiguration.getDeviceStatus(getDevice());
    }
    
    protected boolean isDeviceEnabled() {
        return TcpBasicConfiguration.isDeviceEnabled(getDevice());
    }

    protected boolean isDeviceOk() {
        return TcpBasicConfiguration.isDeviceOk(getDevice());
    }

    @Override
    public String getDeviceName() { return TcpBasicConfiguration.getDeviceName(getDevice());  }

    @Override
    public String getDeviceDisplayName(Context ctx) { return TcpBasicConfiguration.getDeviceDisplayName(getDevice(), ctx); }

    /**
     * Delegates register lookup for the parent device to the shared helper.
     */
    protected BComponent[] getRegister() {
        return TcpBasicConfiguration.getRegister(getDevice());
    }

    /**
     * This Method is callen from the procedure autocmdchanged() and sends out the actual state.
     *
     */
    public void doWriteAutoCmd()
    {
        // Returns silently when the device is disabled or the station has not started, so no
        // automatic command is sent during start-up.
        if(getDeviceStatus().isDisabled() || !Sys.isStationStarted()) { return; }

        // An invalid module type or baud rate blocks the write and logs a warning, matching the
        // gate in checkConfiguration.
        if(!isConfigurationValid())
        {
            LOG.warning( () -> MessageFormat.format("{0}.doWriteAutoCmd(): Config was not valid. No write was executed",
                    LOG_PREFIX
            ));
            return;
        }


        BComponent autoCmd = getAutomaticCmdPresets();
        if(autoCmd instanceof BModbusClientPresetRegisters autoCmdPresets)
        {
            TcpBasicConfiguration.checkPresetWriteStatus(autoCmdPresets, this);
            LOG.finer( () -> MessageFormat.format("{0}.doWriteAutoCmd({1}) write AutoCmd Presets",
                    LOG_PREFIX,
                    getDeviceName()
            ));
            // This call uses write() rather than the doWrite() used by the other preset writers.
            autoCmdPresets.write();

            //Restart the max write time ticket after the write
            restartMaxSendTicket();

        }
        else
        {
            LOG.warning( () -> MessageFormat.format("{0}.doWriteAutoCmd(): Object was not of type BModbusClientPresetRegisters",
                    LOG_PREFIX
            ));
        }
    }

    /**
     * Refreshes the automaticCmd property from the DO children. The linked preset carries that
     * mask into the next doWriteAutoCmd.
     */
    public void updateAutomaticCmd()
    {
        setAutomaticCmd(new BStatusNumeric(calcAutomaticCmd()));
    }

    /**
     * This method gets calles if the state for configuration of one of the
     * loads changes. If the write is not locked, it locks it and sends out the command.
     */
    public void autoCmdChanged()
    {
        // Entry point for changes of a load's automatic command. Whether it sends depends on the
        // shared write lock.
        LOG.finer( () -> MessageFormat.format("{0}.autoCmdChanged({1}) auto Cmd has changed Callback START",
                LOG_PREFIX,
                getDeviceName()
        ));

        // Holding autoCmdMutex makes the lock test and lock set atomic, so concurrent callers
        // cannot both see the lock as free.
        synchronized (autoCmdMutex)
        {
            // Only a caller that finds the write unlocked goes on to send; any other caller just
            // logs.
            if(!isAutoCmdWriteLocked())
            {
                LOG.finer( ( ) -> MessageFormat.format("{0}.autoCmdChanged({1}) write is unlocked",
                        LOG_PREFIX,
                        getDeviceName()
                ));
                // The lock is set before the write and is not released by this method. While it
                // stays set, later calls only log.
                lockAutoCmdWrite();

                // Runs while the mutex is still held. It may return early without sending, for
                // example when the configuration is invalid, and the lock remains set either way.
                doWriteAutoCmd();

            }
            else
            {
                LOG.finer( () -> MessageFormat.format("{0}.autoCmdChanged({1}) write is locked!!",
                        LOG_PREFIX,
                        getDeviceName()
                ));
            }
        }

        LOG.finer( () -> MessageFormat.format("{0}.autoCmdChanged({1}) auto Cmd has changed Callback END",
                LOG_PREFIX,
                getDeviceName()
        ));
    }
}
