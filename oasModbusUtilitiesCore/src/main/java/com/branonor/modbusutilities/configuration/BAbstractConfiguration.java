package com.branonor.modbusutilities.configuration;

import com.branonor.modbusutilities.enums.BOasAutobauding;
import com.branonor.modbusutilities.enums.BOasBaudrate;
import com.branonor.modbusutilities.enums.BOasModuleCmd;
import com.branonor.modbusutilities.enums.BOasModuleTypes;
import com.branonor.modbusutilities.enums.BOasStatusLed;

import static java.text.MessageFormat.format;

import java.util.logging.Logger;

import javax.baja.driver.point.BPointFolder;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

@NiagaraType
@NiagaraProperties({
        // The active properties are transient and start at their defaults after every restart
        // until the module values arrive. The set points, including the read-only
        // setPointModuleType, are persisted.
        @NiagaraProperty(name = "status", type = "BConfigurationStatus", defaultValue = "BConfigurationStatus.DEFAULT", flags = Flags.READONLY | Flags.TRANSIENT),
        @NiagaraProperty(name = "activeModuleType", type = "BOasModuleTypes", defaultValue = "BOasModuleTypes.DEFAULT", flags = Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY),
        @NiagaraProperty(name = "setPointModuleType", type = "BOasModuleTypes", defaultValue = "BOasModuleTypes.DEFAULT", flags = Flags.READONLY | Flags.SUMMARY),
        @NiagaraProperty(name = "activeAutobauding", type = "BOasAutobauding", defaultValue = "BOasAutobauding.DEFAULT", flags = Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY),
        @NiagaraProperty(name = "setPointAutobauding", type = "BOasAutobauding", defaultValue = "BOasAutobauding.DEFAULT", flags = Flags.SUMMARY),
        @NiagaraProperty(name = "activeBaudrate", type = "BOasBaudrate", defaultValue = "BOasBaudrate.DEFAULT", flags = Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY),
        @NiagaraProperty(name = "setPointBaudrate", type = "BOasBaudrate", defaultValue = "BOasBaudrate.DEFAULT", flags = Flags.SUMMARY),
        @NiagaraProperty(name = "activeTimeout", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(0)", flags = Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY),
        @NiagaraProperty(name = "setPointTimeout", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(300)", flags = Flags.SUMMARY, facets = {
                @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"second\")"), @Facet(name = "BFacets.MIN", value = "0"),
                @Facet(name = "BFacets.MAX", value = "3600")}),
        @NiagaraProperty(name = "displayAddress", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(0)", flags = Flags.READONLY | Flags.TRANSIENT),
        @NiagaraProperty(name = "displayFirmware", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(0)", flags = Flags.READONLY | Flags.TRANSIENT),
        @NiagaraProperty(name = "checkInterval", type = "baja:RelTime", defaultValue = "BRelTime.make(300000L)"),
        @NiagaraProperty(name = "statusInterval", type = "baja:RelTime", defaultValue = "BRelTime.make(5000L)", flags = Flags.HIDDEN),
        @NiagaraProperty(name = "typOk", type = "baja:StatusBoolean", defaultValue = "new BStatusBoolean(false)", flags = Flags.HIDDEN)})
@NiagaraActions({@NiagaraAction(name = "writeConfiguration"),
        @NiagaraAction(name = "check"),
        @NiagaraAction(name = "statusLedUpdate", flags = Flags.HIDDEN),
        @NiagaraAction(name = "writeModuleCmd", parameterType = "BOasModuleCmd", defaultValue = "BOasModuleCmd.DEFAULT", flags = Flags.HIDDEN),
        @NiagaraAction(name = "resetWatchdog"), @NiagaraAction(name = "shortLampTest", flags = 256),
        @NiagaraAction(name = "longLampTest", flags = 256), @NiagaraAction(name = "resetMasks"),
        @NiagaraAction(name = "resetCounter", flags = 256),
        @NiagaraAction(name = "resetMemory"),
        @NiagaraAction(name = "resetMasksAndMemory"),
        @NiagaraAction(name = "resetCounterAndMemory"),
        @NiagaraAction(name = "resetModule")})
public abstract class BAbstractConfiguration extends BComponent
{
    ////////////////////////////////////////////////////////////////
    // Properties
    ////////////////////////////////////////////////////////////////

    /*
     This Point has the configuration status of the Module.
     This depends on the values on the real Oas Module.
    */
    /*+------------------------------------------------------------------------+
      | BEGIN AUTO GENERATED CODE NIAGARA.BUILD 937b75473cfd0b69ab45b1e0228a3cdb9812c61f |
      +------------------------------------------------------------------------+*/

    /* status property */
    /**
     * Slot for the {@code status} property.
     * @see #getStatus
     * @see #setStatus
     */
    public static final Property status = newProperty(
            Flags.READONLY | Flags.TRANSIENT, BConfigurationStatus.DEFAULT,
            null);

    /**
     * Get the {@code status} property.
     * @see #status
     */
    public BConfigurationStatus getStatus()
    {
        return (BConfigurationStatus)get(status);
    }

    /**
     * Set the {@code status} property.
     * @see #status
     */
    public void setStatus(BConfigurationStatus v)
    {
        set(status, v, null);
    }

    /* activeModuleType property */
    /**
     * Slot for the {@code activeModuleType} property.
     * @see #getActiveModuleType
     * @see #setActiveModuleType
     */
    public static final Property activeModuleType = newProperty(
            Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY,
            BOasModuleTypes.DEFAULT, null);

    /**
     * Get the {@code activeModuleType} property.
     * @see #activeModuleType
     */
    public BOasModuleTypes getActiveModuleType()
    {
        return (BOasModuleTypes)get(activeModuleType);
    }

    /**
     * Set the {@code activeModuleType} property.
     * @see #activeModuleType
     */
    public void setActiveModuleType(BOasModuleTypes v)
    {
        set(activeModuleType, v, null);
    }

    /* setPointModuleType property */
    /**
     * Slot for the {@code setPointModuleType} property.
     * @see #getSetPointModuleType
     * @see #setSetPointModuleType
     */
    public static final Property setPointModuleType = newProperty(
            Flags.READONLY | Flags.SUMMARY,
            BOasModuleTypes.DEFAULT, null);

    /**
     * Get the {@code setPointModuleType} property.
     * @see #setPointModuleType
     */
    public BOasModuleTypes getSetPointModuleType()
    {
        return (BOasModuleTypes)get(setPointModuleType);
    }

    /**
     * Set the {@code setPointModuleType} property.
     * @see #setPointModuleType
     */
    public void setSetPointModuleType(BOasModuleTypes v)
    {
        set(setPointModuleType, v, null);
    }

    /* activeAutobauding property */
    /**
     * Slot for the {@code activeAutobauding} property.
     * @see #getActiveAutobauding
     * @see #setActiveAutobauding
     */
    public static final Property activeAutobauding = newProperty(
            Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY,
            BOasAutobauding.DEFAULT, null);

    /**
     * Get the {@code activeAutobauding} property.
     * @see #activeAutobauding
     */
    public BOasAutobauding getActiveAutobauding()
    {
        return (BOasAutobauding)get(activeAutobauding);
    }

    /**
     * Set the {@code activeAutobauding} property.
     * @see #activeAutobauding
     */
    public void setActiveAutobauding(BOasAutobauding v)
    {
        set(activeAutobauding, v, null);
    }

    /* setPointAutobauding property */
    /**
     * Slot for the {@code setPointAutobauding} property.
     * @see #getSetPointAutobauding
     * @see #setSetPointAutobauding
     */
    public static final Property setPointAutobauding = newProperty(
            Flags.SUMMARY, BOasAutobauding.DEFAULT, null);

    /**
     * Get the {@code setPointAutobauding} property.
     * @see #setPointAutobauding
     */
    public BOasAutobauding getSetPointAutobauding()
    {
        return (BOasAutobauding)get(setPointAutobauding);
    }

    /**
     * Set the {@code setPointAutobauding} property.
     * @see #setPointAutobauding
     */
    public void setSetPointAutobauding(BOasAutobauding v)
    {
        set(setPointAutobauding, v, null);
    }

    /* activeBaudrate property */
    /**
     * Slot for the {@code activeBaudrate} property.
     * @see #getActiveBaudrate
     * @see #setActiveBaudrate
     */
    public static final Property activeBaudrate = newProperty(
            Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY, BOasBaudrate.DEFAULT,
            null);

    /**
     * Get the {@code activeBaudrate} property.
     * @see #activeBaudrate
     */
    public BOasBaudrate getActiveBaudrate()
    {
        return (BOasBaudrate)get(activeBaudrate);
    }

    /**
     * Set the {@code activeBaudrate} property.
     * @see #activeBaudrate
     */
    public void setActiveBaudrate(BOasBaudrate v)
    {
        set(activeBaudrate, v, null);
    }

    /* setPointBaudrate property */
    /**
     * Slot for the {@code setPointBaudrate} property.
     * @see #getSetPointBaudrate
     * @see #setSetPointBaudrate
     */
    public static final Property setPointBaudrate = newProperty(
            Flags.SUMMARY, BOasBaudrate.DEFAULT, null);

    /**
     * Get the {@code setPointBaudrate} property.
     * @see #setPointBaudrate
     */
    public BOasBaudrate getSetPointBaudrate()
    {
        return (BOasBaudrate)get(setPointBaudrate);
    }

    /**
     * Set the {@code setPointBaudrate} property.
     * @see #setPointBaudrate
     */
    public void setSetPointBaudrate(BOasBaudrate v)
    {
        set(setPointBaudrate, v, null);
    }

    /* activeTimeout property */
    /**
     * Slot for the {@code activeTimeout} property.
     * @see #getActiveTimeout
     * @see #setActiveTimeout
     */
    public static final Property activeTimeout = newProperty(
            Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY,
            new BStatusNumeric(0), null);

    /**
     * Get the {@code activeTimeout} property.
     * @see #activeTimeout
     */
    public BStatusNumeric getActiveTimeout()
    {
        return (BStatusNumeric)get(activeTimeout);
    }

    /**
     * Set the {@code activeTimeout} property.
     * @see #activeTimeout
     */
    public void setActiveTimeout(BStatusNumeric v)
    {
        set(activeTimeout, v, null);
    }

    /* setPointTimeout property */
    /**
     * Slot for the {@code setPointTimeout} property.
     * @see #getSetPointTimeout
     * @see #setSetPointTimeout
     */
    public static final Property setPointTimeout = newProperty(
            Flags.SUMMARY, new BStatusNumeric(300), BFacets.make(
                    BFacets.make(
                            BFacets.make(BFacets.UNITS, BUnit.getUnit("second")),
                            BFacets.make(BFacets.MIN, 0)),
                    BFacets.make(BFacets.MAX, 3600)));

    /**
     * Get the {@code setPointTimeout} property.
     * @see #setPointTimeout
     */
    public BStatusNumeric getSetPointTimeout()
    {
        return (BStatusNumeric)get(setPointTimeout);
    }

    /**
     * Set the {@code setPointTimeout} property.
     * @see #setPointTimeout
     */
    public void setSetPointTimeout(BStatusNumeric v)
    {
        set(setPointTimeout, v, null);
    }

    /* displayAddress property */
    /**
     * Slot for the {@code displayAddress} property.
     * @see #getDisplayAddress
     * @see #setDisplayAddress
     */
    public static final Property displayAddress = newProperty(
            Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0), null);

    /**
     * Get the {@code displayAddress} property.
     * @see #displayAddress
     */
    public BStatusNumeric getDisplayAddress()
    {
        return (BStatusNumeric)get(displayAddress);
    }

    /**
     * Set the {@code displayAddress} property.
     * @see #displayAddress
     */
    public void setDisplayAddress(BStatusNumeric v)
    {
        set(displayAddress, v, null);
    }

    /* displayFirmware property */
    /**
     * Slot for the {@code displayFirmware} property.
     * @see #getDisplayFirmware
     * @see #setDisplayFirmware
     */
    public static final Property displayFirmware = newProperty(
            Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0), null);

    /**
     * Get the {@code displayFirmware} property.
     * @see #displayFirmware
     */
    public BStatusNumeric getDisplayFirmware()
    {
        return (BStatusNumeric)get(displayFirmware);
    }

    /**
     * Set the {@code displayFirmware} property.
     * @see #displayFirmware
     */
    public void setDisplayFirmware(BStatusNumeric v)
    {
        set(displayFirmware, v, null);
    }

    /* checkInterval property */
    /**
     * Slot for the {@code checkInterval} property.
     * @see #getCheckInterval
     * @see #setCheckInterval
     */
    public static final Property checkInterval = newProperty(0,
            BRelTime.make(300000L), null);

    /**
     * Get the {@code checkInterval} property.
     * @see #checkInterval
     */
    public BRelTime getCheckInterval()
    {
        return (BRelTime)get(checkInterval);
    }

    /**
     * Set the {@code checkInterval} property.
     * @see #checkInterval
     */
    public void setCheckInterval(BRelTime v)
    {
        set(checkInterval, v, null);
    }

    /* statusInterval property */
    /**
     * Slot for the {@code statusInterval} property.
     * @see #getStatusInterval
     * @see #setStatusInterval
     */
    public static final Property statusInterval = newProperty(Flags.HIDDEN,
            BRelTime.make(5000L), null);

    /**
     * Get the {@code statusInterval} property.
     * @see #statusInterval
     */
    public BRelTime getStatusInterval()
    {
        return (BRelTime)get(statusInterval);
    }

    /**
     * Set the {@code statusInterval} property.
     * @see #statusInterval
     */
    public void setStatusInterval(BRelTime v)
    {
        set(statusInterval, v, null);
    }

    /* typOk property */
    /**
     * Slot for the {@code typOk} property.
     * @see #getTypOk
     * @see #setTypOk
     */
    public static final Property typOk = newProperty(Flags.HIDDEN,
            new BStatusBoolean(false), null);

    /**
     * Get the {@code typOk} property.
     * @see #typOk
     */
    public BStatusBoolean getTypOk()
    {
        return (BStatusBoolean)get(typOk);
    }

    /**
     * Set the {@code typOk} property.
     * @see #typOk
     */
    public void setTypOk(BStatusBoolean v)
    {
        set(typOk, v, null);
    }

    /*+------------------------------------------------------------------------+
      | END AUTO GENERATED CODE                                                |
      +------------------------------------------------------------------------+*/

    //region Actions

    /*+------------------------------------------------------------------------+
      | BEGIN AUTO GENERATED CODE NIAGARA.BUILD 937b75473cfd0b69ab45b1e0228a3cdb9812c61f |
      +------------------------------------------------------------------------+*/

    /* writeConfiguration action */
    /**
     * Slot for the {@code writeConfiguration} action.
     * @see #writeConfiguration()
     */
    public static final Action writeConfiguration = newAction(
            0, null);

    /**
     * Invoke the {@code writeConfiguration} action.
     * @see #writeConfiguration
     */
    public void writeConfiguration()
    {
        invoke(writeConfiguration, null, null);
    }

    /* check action */
    /**
     * Slot for the {@code check} action.
     * @see #check()
     */
    public static final Action check = newAction(0, null);

    /**
     * Invoke the {@code check} action.
     * @see #check
     */
    public void check()
    {
        invoke(check, null, null);
    }

    /* statusLedUpdate action */
    /**
     * Slot for the {@code statusLedUpdate} action.
     * @see #statusLedUpdate()
     */
    public static final Action statusLedUpdate = newAction(Flags.HIDDEN, null);

    /**
     * Invoke the {@code statusLedUpdate} action.
     * @see #statusLedUpdate
     */
    public void statusLedUpdate()
    {
        invoke(statusLedUpdate, null, null);
    }

    /* writeModuleCmd action */
    /**
     * Slot for the {@code writeModuleCmd} action.
     * @see #writeModuleCmd(BOasModuleCmd parameter)
     */
    public static final Action writeModuleCmd = newAction(Flags.HIDDEN,
            BOasModuleCmd.DEFAULT, null);

    /**
     * Invoke the {@code writeModuleCmd} action.
     * @see #writeModuleCmd
     */
    public void writeModuleCmd(BOasModuleCmd parameter)
    {
        invoke(writeModuleCmd, parameter, null);
    }

    /* resetWatchdog action */
    /**
     * Slot for the {@code resetWatchdog} action.
     * @see #resetWatchdog()
     */
    public static final Action resetWatchdog = newAction(0, null);

    /**
     * Invoke the {@code resetWatchdog} action.
     * @see #resetWatchdog
     */
    public void resetWatchdog()
    {
        invoke(resetWatchdog, null, null);
    }

    /* shortLampTest action */
    /**
     * Slot for the {@code shortLampTest} action.
     * @see #shortLampTest()
     */
    public static final Action shortLampTest = newAction(256, null);

    /**
     * Invoke the {@code shortLampTest} action.
     * @see #shortLampTest
     */
    public void shortLampTest()
    {
        invoke(shortLampTest, null, null);
    }

    /* longLampTest action */
    /**
     * Slot for the {@code longLampTest} action.
     * @see #longLampTest()
     */
    public static final Action longLampTest = newAction(256, null);

    /**
     * Invoke the {@code longLampTest} action.
     * @see #longLampTest
     */
    public void longLampTest()
    {
        invoke(longLampTest, null, null);
    }

    /* resetMasks action */
    /**
     * Slot for the {@code resetMasks} action.
     * @see #resetMasks()
     */
    public static final Action resetMasks = newAction(0, null);

    /**
     * Invoke the {@code resetMasks} action.
     * @see #resetMasks
     */
    public void resetMasks()
    {
        invoke(resetMasks, null, null);
    }

    /* resetCounter action */
    /**
     * Slot for the {@code resetCounter} action.
     * @see #resetCounter()
     */
    public static final Action resetCounter = newAction(256, null);

    /**
     * Invoke the {@code resetCounter} action.
     * @see #resetCounter
     */
    public void resetCounter()
    {
        invoke(resetCounter, null, null);
    }

    /* resetMemory action */
    /**
     * Slot for the {@code resetMemory} action.
     * @see #resetMemory()
     */
    public static final Action resetMemory = newAction(0, null);

    /**
     * Invoke the {@code resetMemory} action.
     * @see #resetMemory
     */
    public void resetMemory()
    {
        invoke(resetMemory, null, null);
    }

    /* resetMasksAndMemory action */
    /**
     * Slot for the {@code resetMasksAndMemory} action.
     * @see #resetMasksAndMemory()
     */
    public static final Action resetMasksAndMemory = newAction(0, null);

    /**
     * Invoke the {@code resetMasksAndMemory} action.
     * @see #resetMasksAndMemory
     */
    public void resetMasksAndMemory()
    {
        invoke(resetMasksAndMemory, null, null);
    }

    /* resetCounterAndMemory action */
    /**
     * Slot for the {@code resetCounterAndMemory} action.
     * @see #resetCounterAndMemory()
     */
    public static final Action resetCounterAndMemory = newAction(0, null);

    /**
     * Invoke the {@code resetCounterAndMemory} action.
     * @see #resetCounterAndMemory
     */
    public void resetCounterAndMemory()
    {
        invoke(resetCounterAndMemory, null, null);
    }

    /* resetModule action */
    /**
     * Slot for the {@code resetModule} action.
     * @see #resetModule()
     */
    public static final Action resetModule = newAction(0, null);

    /**
     * Invoke the {@code resetModule} action.
     * @see #resetModule
     */
    public void resetModule()
    {
        invoke(resetModule, null, null);
    }

    @Override
    public Type getType()
    {
        return TYPE;
    }
    public static final Type TYPE = Sys.loadType(/*<type>*/BAbstractConfiguration/*</type>*/.class);

    /*+------------------------------------------------------------------------+
      | END AUTO GENERATED CODE                                                |
      +------------------------------------------------------------------------+*/
    //endregion

    //region Abstract Methods

    /**
     * Check if this component is a legal parent. The implementation should call the super method and
     * check that it is an instance of the correct parent Component e.g. for a BModbusConfiguration it is a
     * #BModbusDeviceNetwork
     *
     * @param parent The parent object where it checks against
     * @return true when this and the parent classes are correct; otherwise false
     * @see BComponent#isParentLegal(BComponent)
     */
    public abstract boolean isParentLegal(BComponent parent);

    /**
     * Writes a command to the action of the Module.
     *
     * @param moduleCmdOfModule the commands that can be sent to the Module
     */
    public abstract void doWriteModuleCmd(BOasModuleCmd moduleCmdOfModule);

    /**
     * This method construct the Links that are registered with the deviceNetwork
     */
    public abstract void createLinksToRegister();

    /**
     * Get the Name of the OasModule
     *
     * @return The Name of the OASModule
     */
    public abstract String getDeviceName();

    /**
     * Get the display name of the device as a String
     *
     * @param cx context object
     * @return the name
     */
    public abstract String getDeviceDisplayName(Context cx);

    /**
     * The Status of the Ethernet or Serial Port
     *
     * @return the actual status of the device
     */
    protected abstract BStatus getDeviceStatus();

    /**
     * The enable Status of the Ethernet or Serial Port
     *
     * @return enable status of the device
     */
    protected abstract boolean isDeviceEnabled();

    /**
     * The actual status of the Ethernet or Serial Port
     *
     * @return the status
     */
    protected abstract boolean isDeviceOk();

    /**
     * Write the Configuration value of "Autobauding" to the Module
     *
     * @param autobaudingSetPoint Enum as PropertyValue
     */
    protected abstract void writeAutobauding(BOasAutobauding autobaudingSetPoint);

    /**
     * Write the Configuration value of "Baudrate" to the Module
     *
     * @param baudrateSetPoint Enum as PropertyValue
     */
    protected abstract void writeBaudrate(BOasBaudrate baudrateSetPoint);

    /**
     * Write the Configuration value of "Timeout" to the Module
     *
     * @param setPointTimeout - A number
     */
    protected abstract void writeTimeout(BDouble setPointTimeout);

    /**
     * Write the new LED status if something has changed
     */
    protected abstract void writeLedStatus();

    /**
     * Get the Register Components of the Module
     *
     * @return only the Registers of the Module as Array
     */
    protected abstract BComponent[] getRegister();

    /**
     * if the Components Status is changed it will be shown on the Station/Diplay
     *
     * @param newStatus - new status of this component
     * @param lastStatus - old status of this component
     * @return the new Status which should be set at this this coponent.
     */
    abstract BStatus handleStatusChanged(BStatus newStatus, BStatus lastStatus);
    //endregion Abstract Methods

    //region Fields

    /**
     * Simple text logger.
     */
    protected static final Logger LOG = Logger.getLogger("oasModbusUtilities");
    /**
     * This variable contains the simple class name. It is used for nice log messages
     */
    private static final String LOG_PREFIX = BAbstractConfiguration.class.getSimpleName();
    /**
     * This Field holds the StatusLed left for this component
     */
    protected BOasStatusLed statusLedOneValue = BOasStatusLed.DEFAULT;
    /**
     * This Field holds the StatusLed right for this component
     */
    protected BOasStatusLed statusLedTwoValue = BOasStatusLed.DEFAULT;
    /**
     * Ticket of the periodic check timer.
     *
     * @see Clock#schedulePeriodically
     */
    protected Clock.Ticket checkTicket = null;
    /**
     * Ticket of the periodic status LED timer.
     *
     * @see Clock#schedulePeriodically
     */
    protected Clock.Ticket statusTicket = null;
    //endregion Fields

    //region Lifecycles

    /**
     * if the Component is started and OK the configured values if modified will be send to the Module.
     *
     * @throws Exception when something unexpected happens
     */
    @Override
    public void started()
            throws Exception
    {
        super.started();
        // Component is offline after start/restart
        setStatus(BConfigurationStatus.offline);

        if (!isRunning())
        {
            LOG.finest(() -> format("{0}.started() component is not running", LOG_PREFIX));
            return;
        }

        // There are three outcomes. Valid and modified writes the set points. Valid and unmodified
        // changes nothing, and the LED keeps its previous value. Invalid shows red without
        // writing.
        if (isConfigurationValid() && isConfigurationModified())
        {
            // when config is modified the config status shows that the config will be written
            setConfigModifiedStatus();
            // run write action to write values
            writeConfiguration();
        }
        else if (!isConfigurationValid())
        {
            setConfigInvalidStatus();
        }
    }

    /**
     * This Method set up the timers for the component.
     *
     * @throws Exception when something unexpected happens
     */
    @Override
    public void atSteadyState()
            throws Exception
    {
        super.atSteadyState();

        // enable timers for this component
        setupCheckTimer();
        setupStatusTimer();
    }

    /**
     * cancels the active timers.
     *
     * @throws Exception when something unexpected happens
     */
    @Override
    public void stopped()
            throws Exception
    {
        super.stopped();
        // Both tickets are cancelled and cleared, so a later atSteadyState or setup call starts
        // from a clean state without duplicate timers.
        cancelCheckTimer();
        cancelStatusTimer();
    }

    /**
     * If a value changes it will be handled here
     *
     * @param property - BProperty that changes
     * @param context  -
     */
    @Override
    public void changed(Property property, Context context)
    {
        super.changed(property, context);

        // only when this component is running
        if (!isRunning())
        {
            return;
        }
        // if check interval tiem changes update the timer with the new value
        else if (property.equals(checkInterval))
        {
            setupCheckTimer();
        }
        // if the active Module Type points not equal the set point check the values again
        else if (property.equals(activeModuleType))
        {
            if (!isModuleTypeValid())
            {
                // doCheck runs synchronously inside this callback and may write other values that
                // are still modified.
                doCheck();
            }
        }
        // if the active autobauding now equals the set point check the values again
        else if (property.equals(activeAutobauding))
        {

            if (!isAutobaudingModified())
            {
                doCheck();
            }
        }
        // if the active baudrate now equals the set point check the values again
        else if (property.equals(activeBaudrate))
        {
            if (!isBaudrateModified())
            {
                doCheck();
            }
        }
        // if the active timeout now equals the set point check the values again
        else if (property.equals(activeTimeout))
        {
            if (!isTimeoutModified())
            {
                doCheck();
            }
        }
    }
    //endregion Lifecycles

    //region Timers

    /**
     * This Method restart the Check Timer
     */
    protected synchronized void setupCheckTimer()
    {
        final long interval = getCheckInterval().getMillis();
        // The Supplier form means format and getDeviceDisplayName run only when FINER logging is
        // enabled.
        LOG.finer(() -> format("{0}.setupCheckTimer({1}) create timer for {2} ms", LOG_PREFIX, getDeviceDisplayName(null), interval));

        // if there's already a checkTicket, we'll just restart it with the new interval
        if (null != checkTicket)
        {
            LOG.severe(() -> format("{0}.setupCheckTimer({1})} re setup check timer to new interval {2}", LOG_PREFIX, getDeviceDisplayName(null), interval));
            checkTicket.cancel();
        }
        // The check action is invoked on this component every interval. The default checkInterval
        // of 300000 ms is 5 minutes.
        checkTicket = Clock.schedulePeriodically(this, BRelTime.make(interval), check, null);
    }

    /**
     * This Method stop the Check Timer
     */
    protected synchronized void cancelCheckTimer()
    {
        if (null != checkTicket)
        {
            checkTicket.cancel();
        }
        // Cleared after cancelling so that setupCheckTimer sees no stale ticket and a second
        // cancel is harmless.
        checkTicket = null;
    }

    /**
     * This Method restart the LED Status Timer
     */
    protected synchronized void setupStatusTimer()
    {
        final long interval = getStatusInterval().getMillis();
        LOG.finer(() -> format("{0}.setupStatusTimer({1}) create timer for {2} ms", LOG_PREFIX, getDeviceDisplayName(null), interval));
        if (null != statusTicket)
        {
            statusTicket.cancel();
        }
        // The default statusInterval of 5000 ms means LED changes made by the setConfig... methods
        // are acted on by writeLedStatus at most about 5 seconds later.
        statusTicket = Clock.schedulePeriodically(this, BRelTime.make(interval), statusLedUpdate, null);
    }

    /**
     * This Method stop the LED Status Timer
     */
    protected synchronized void cancelStatusTimer()
    {
        if (null != statusTicket)
        {
            statusTicket.cancel();
        }
        // Cleared for the same reason as the check ticket.
        statusTicket = null;
    }
    //endregion Timers

    //region Config
    //region isConfig

    /**
     * Valid Configuration is:
     * Correct Module Type
     * Baudrate NOT Modified
     *
     * @return true if the configuration is valid
     */
    public boolean isConfigurationValid()
    {
        // A pending baudrate change makes the configuration invalid, not just modified. At
        // start-up a differing baudrate (with autobauding off) therefore leads to the red LED and
        // no write. With autobauding on, only the module type decides.
        return isModuleTypeValid() && !isBaudrateModified();
    }

    /**
     * Checks if the Configuration is modified.
     * Configurable is:
     * Autobauding
     * Baudrate
     * Timeout
     *
     * @return true if one of the Autobauding, Baudrate or Timeout is modified
     */
    public boolean isConfigurationModified()
    {
        // All three checks are side-effect free apart from logging, so the short-circuit order
        // does not change the result.
        return isBaudrateModified() || isTimeoutModified() || isAutobaudingModified();
    }

    /**
     * Checks if the Baudrate is Modified.
     *
     * @return boolean value
     */
    protected boolean isBaudrateModified()
    {
        BOasBaudrate activeBaudrate = getActiveBaudrate();
        BOasBaudrate setPointBaudrate = getSetPointBaudrate();

        // The check reads the set point of autobauding, not the active value, so with autobauding
        // set to Ein or NachKaltstart a differing active baudrate never counts as modified. It
        // then never blocks isConfigurationValid or triggers a baudrate write.
        if (isAutobaudingActive())
        {
            LOG.finest(() -> format("{0}.isBaudrateModified({1}) Autobauding is active. No need to check Baudrate", LOG_PREFIX, getDeviceDisplayName(null)));
            return false;
        }
        else
        {
            LOG.finest(() -> format("{0}.isBaudrateModified({1}) Active:{2} == SetPoint: {3} ", LOG_PREFIX, getDeviceDisplayName(null), activeBaudrate.getOrdinal(),
                    setPointBaudrate.getOrdinal()));
            // Enum values are compared by ordinal, so two instances with the same ordinal count as
            // unchanged.
            return activeBaudrate.getOrdinal() != setPointBaudrate.getOrdinal();
        }
    }

    /**
     * Checks if the Timeout is Modified.
     *
     * @return boolean value
     */
    protected boolean isTimeoutModified()
    {
        BStatusNumeric activeTimeout = getActiveTimeout();
        BStatusNumeric setPointTimeout = getSetPointTimeout();
        // This is an exact double comparison of the values only; the status part of either
        // BStatusNumeric is ignored. Active 300.0 against set point 300 counts as equal, while
        // 299.5 would trigger a write.
        return activeTimeout.getValue() != setPointTimeout.getValue();
    }

    /**
     * Checks if the Autobauding is Modified.
     *
     * @return boolean value
     */
    protected boolean isAutobaudingModified()
    {
        BOasAutobauding activeAutobauding = getActiveAutobauding();
        BOasAutobauding setPointAutobauding = getSetPointAutobauding();
        return activeAutobauding.getOrdinal() != setPointAutobauding.getOrdinal();
    }

    /**
     * Checks if the moduleType is valid. Means the active module type is equal to the ste point
     *
     * @return boolean value
     */
    protected boolean isModuleTypeValid()
    {
        BOasModuleTypes activeModuleType = getActiveModuleType();
        BOasModuleTypes setPointModuleType = getSetPointModuleType();
        LOG.finest(() -> format("{0}.isModuleTypeValid({1}) Active:{2} == SetPoint:{3} ", LOG_PREFIX, getDeviceDisplayName(null), activeModuleType.getOrdinal(),
                setPointModuleType.getOrdinal()));

        // Valid means equal ordinals. Both sides keep DEFAULT until set, so two untouched defaults
        // count as valid.
        return activeModuleType.getOrdinal() == setPointModuleType.getOrdinal();
    }

    /**
     * Check if the Autobauding is active on the Module
     *
     * @return boolean if the Autobaudnig is active on the Module
     */
    protected boolean isAutobaudingActive()
    {
        final BOasAutobauding setPointAutobauding = getSetPointAutobauding();
        // Both Ein and NachKaltstart count as active. Any other set point lets the baudrate
        // comparison apply.
        return setPointAutobauding == BOasAutobauding.Ein || setPointAutobauding == BOasAutobauding.NachKaltstart;
    }

    //endregion isConfig
    //region check

    /**
     * Check the Config Status:
     * Autobauding
     * Baudrate
     * Timeout
     *
     * @return the new configuration status
     */
    public BConfigurationStatus checkConfiguration()
    {
        // if the device is disabled or down
        if (getDeviceStatus().isDisabled() || getDeviceStatus().isDown())
        {
            // getDeviceName() here, unlike getDeviceDisplayName(null) elsewhere, is only called
            // when FINEST logging is enabled.
            LOG.finest(() -> format("{0}.checkConfiguration({1}) device is disabled or down", LOG_PREFIX, getDeviceName()));
            return BConfigurationStatus.offline;
        }
        // the module type must match the set point
        else if (!isModuleTypeValid())
        {
            // A module type mismatch stops all writes. Autobauding, baudrate and timeout are
            // neither compared nor sent until the types match.
            LOG.finest(() -> format("{0}.checkConfiguration({1}): configured Module Type [{2}] do not fit to the real Module Type [{3}]", LOG_PREFIX, getDeviceName(),
                    getSetPointModuleType(), getActiveModuleType()));
            setConfigInvalidStatus();
            return BConfigurationStatus.wrongModuleType;
        }
        else
        {
            // default is ok.
            BConfigurationStatus newConfigurationStatus = BConfigurationStatus.ok;
            LOG.finest(() -> format("{0}.checkConfiguration({1}) ModuleType {2} is correct", LOG_PREFIX, getDeviceName(), getActiveModuleType()));

            // Each of the three branches may set statusLedOneValue, but a later branch shows good
            // only while nothing is modified yet. The modified flags accumulate in
            // newConfigurationStatus.
            if (isAutobaudingModified())
            {
                LOG.finest(() -> format("{0}.checkConfiguration({1}) Autobauding needs to be updated {2} => {3}", LOG_PREFIX, getDeviceName(), getActiveAutobauding(),
                        getSetPointAutobauding()));
                // indicate that value is modified and will be written
                setConfigModifiedStatus();
                // get new configuration status if modified value is available
                newConfigurationStatus = BConfigurationStatus.makeAutobaudingModified(newConfigurationStatus, true);
                // The write is not confirmed here. The active value changes only once the module
                // reports it, and changed() then runs doCheck again.
                writeAutobauding(getSetPointAutobauding());
            }
            else
            {
                //write good status and continue
                setConfigGoodStatus();
                LOG.finest(() -> format("{0}.checkConfiguration({1}) Autobauding is up to date", LOG_PREFIX, getDeviceName()));
            }

            // The baudrate check runs after the autobauding write but is not affected by it,
            // because isBaudrateModified reads only set points and the still unchanged active
            // values.
            if (isBaudrateModified())
            {
                LOG.finest(() -> format("{0}.checkConfiguration({1}) Baudrate needs to be updated {2} => {3}", LOG_PREFIX, getDeviceName(), getActiveBaudrate(),
                        getSetPointBaudrate()));
                // indicate that value is modified and will be written
                setConfigModifiedStatus();
                // get new configuration status if modified value is available
                newConfigurationStatus = BConfigurationStatus.makeBaudrateModified(newConfigurationStatus, true);
                writeBaudrate(getSetPointBaudrate());
            }
            else
            {
                //write good status and continue
                if (newConfigurationStatus.isOk())
                {
                    setConfigGoodStatus();
                }
                LOG.finest(() -> format("{0}.checkConfiguration({1}) Baudrate is up to date", LOG_PREFIX, getDeviceName()));
            }


            if (isTimeoutModified())
            {
                LOG.finest(() -> format("{0}.checkConfiguration({1}) Timeout needs to be updated {2} => {3}", LOG_PREFIX, getDeviceName(), getActiveTimeout(), getSetPointTimeout()));
                // indicate that value is modified and will be written
                setConfigModifiedStatus();
                // get new configuration status if modified value is available
                newConfigurationStatus = BConfigurationStatus.makeTimeoutModified(newConfigurationStatus, true);
                // Only the numeric value is written; the status flags of the BStatusNumeric are
                // dropped. For example, a set point of 300 is sent as BDouble 300.0.
                writeTimeout(BDouble.make(getSetPointTimeout().getValue()));
            }
            else
            {
                //write good status and continue
                if (newConfigurationStatus.isOk())
                {
                    setConfigGoodStatus();
                }
                LOG.finest(() -> format("{0}.checkConfiguration({1}) Timeout is up to date", LOG_PREFIX, getDeviceName()));
            }

            // show the configuration status:
            if (newConfigurationStatus.isOk())
            {
                LOG.fine(() -> format("{0}.checkConfiguration({1}) config is ok", LOG_PREFIX, getDeviceName()));
            }
            else
            {
                // newConfigurationStatus is reassigned above, so it cannot be captured by the
                // lambda. This effectively final copy is required by the Java capture rule.
                BConfigurationStatus data = newConfigurationStatus;
                LOG.fine(() -> format("{0}.checkConfiguration({1}) config is modified {2}", LOG_PREFIX, getDeviceName(), data));
            }

            // write new status to components status
            return newConfigurationStatus;
        }
    }
    //endregion check
    //endregion Config

    //region Register

    /**
     * Get the Register-Component with the passed Name
     *
     * @param name is the Name of the Register
     * @return the Register Component with the passed Name
     */
    protected BComponent getRegisterByName(String name)
    {
        // get all registers of the Module- / TestModule
        BComponent[] allModuleRegisters = getRegister();

        // iterate through all registers to find the point with the correct name
        for (BComponent register : allModuleRegisters)
        {
            // Check if the current register name is same as searched for name
            if (register.getName().equals(name))
            {
                return register;
            }
            // if the child register is an child-BPointfolder, we iterate recursivly
            if (register instanceof BPointFolder)
            {
                BComponent found = getRegisterByName(((BPointFolder)register), name);
                if (found != null)
                {
                    return found;
                }
            }
        }
        // Null means no register or nested point folder child carries the name. Every caller below
        // passes that null on.
        return null;
    }

    /**
     * Get the Register-Component with the passed Name in the passed BPointFolder
     *
     * @param folder passed BPointFolder
     * @param name   is the Name of the Register
     * @return the Register Component with the passed Name in the passed BPointFolder
     */
    protected BComponent getRegisterByName(BPointFolder folder, String name)
    {
        // get all registers of the Module- / TestModule
        BComponent[] allPointFolderRegisters = folder.getChildComponents();

        // iterate through all registers to find the point with the correct name
        for (BComponent register : allPointFolderRegisters)
        {
            // Check if the current register name is same as searched for name
            if (register.getName().equals(name))
            {
                return register;
            }
            // if the child register is an child-BPointfolder, we iterate recursivly
            if (register instanceof BPointFolder)
            {
                BComponent found = getRegisterByName(((BPointFolder)register), name);
                if (found != null)
                {
                    return found;
                }
            }
        }

        return null;
    }

    /**
     * Checks if this component has any links
     *
     * @return true if at least one link exists
     */
    public boolean isLinked()
    {
        BLink[] links = getLinks();
        // Counts only links returned by getLinks() on this component; one link is enough.
        return links.length != 0;
    }

    /**
     * Get the register Autobauding of the Modbus Device in the oas Node
     *
     * @return Register-Component Autobauding,
     * returns <code>null</code> if no <code>Autobauding</code> - Register exists
     */
    public BComponent getAutobaudingRegister()
    {
        return getRegisterByName("Autobauding");
    }

    /**
     * Get the register Baudrate of the Modbus Device in the oas Node
     *
     * @return Register-Component Baudrate,
     * returns <code>null</code> if no Baudrate - Register exists
     */
    public BComponent getBaudrateRegister()
    {
        return getRegisterByName("Baudrate");
    }

    /**
     * Get the register ModuleType of the Modbus Device in the oas Node
     *
     * @return Register-Component ModuleType,
     * returns <code>null</code> if no <code>ModuleType</code> - Register exists
     */
    public BComponent getModuleTypeRegister()
    {
        return getRegisterByName("ModuleType");
    }

    /**
     * Get the register Timeout of the Modbus Device in the oas Node
     *
     * @return Register-Component TimeoutSecs,
     * returns <code>null</code> if no <code>TimeoutSecs</code> - Register exists
     */
    public BComponent getTimeoutRegister()
    {
        return getRegisterByName("TimeoutSecs");
    }

    /**
     * Get the register FirmwareVersion of the Modbus Device in the oas Node
     *
     * @return Register-Component FirmwareVersion,
     * returns <code>null</code> if no <code>FirmwareVersion</code> - Register exists
     */
    public BComponent getFirmwareVersionRegister()
    {
        return getRegisterByName("FirmwareVersion");
    }

    /**
     * Get the register address of the Modbus Device in the oas Node
     *
     * @return Register-Component Address,
     * returns <code>null</code> if no Address - Register exists
     */
    protected BComponent getAddressRegister()
    {
        return getRegisterByName("Address");
    }

    /**
     * Get the register statusLed of the Modbus Device in the oas Node
     *
     * @return Register-Component statusLed,
     * returns <code>null</code> if no statusLed - Register exists
     */
    public BComponent getStatusLedRegister()
    {
        return getRegisterByName("statusLed");
    }

    /**
     * Get the register moduleCmd of the Modbus Device in the oas Node
     *
     * @return Register-Component moduleCmd,
     * returns <code>null</code> if no moduleCmd - Register exists
     */
    public BComponent getModuleCmdRegister()
    {
        return getRegisterByName("moduleCmd");
    }

    //endregion Register

    //region Actions

    /**
     * This action write the Config to the Module
     */
    public void doWriteConfiguration()
    {

        // stop valuecheck, if station is not started
        if (!Sys.isStationStarted())
        {
            // Both this action and doCheck are no-ops until the station has started, so timer
            // ticks or invocations during start-up are dropped, not queued.
            return;
        }

        LOG.fine(() -> format("{0}.doWriteConfiguration({1}) write Autobauding({2}), Baudrate({3}) and Timeout({4})", LOG_PREFIX, getDeviceName(),
                getSetPointAutobauding(), getSetPointBaudrate(), getSetPointTimeout().getValue()));

        // All three set points are written unconditionally, even if they already match the active
        // values and even when autobauding makes the baudrate irrelevant for the checks.
        writeAutobauding(getSetPointAutobauding());
        writeBaudrate(getSetPointBaudrate());
        writeTimeout(BDouble.make(getSetPointTimeout().getValue()));
    }

    /**
     * This action checks if the Module Config is OK and updates the status
     */
    public void doCheck()
    {

        // stop valuecheck, if station is not started
        if (!Sys.isStationStarted())
        {
            return;
        }

        // do nothing if the device is disabled
        final BStatus status = getDeviceStatus();
        // A null device status is treated as not disabled and the check continues. A down device
        // is not skipped here; checkConfiguration turns it into offline.
        if (null!= status && status.isDisabled())
        {
            return;
        }

        LOG.fine(() -> format("{0}.doCheck({1}) check if Configuration has changed", LOG_PREFIX, getDeviceName()));
        BConfigurationStatus newConfigurationStatus = checkConfiguration();
        LOG.fine(() -> format("{0}.doCheck({1}) new Config Status is: {2}", LOG_PREFIX, getDeviceName(), newConfigurationStatus));

        // typOk is true when the WRONG_MODULE_TYPE flag of the status is not set
        setTypOk(new BStatusBoolean(!newConfigurationStatus.getBit(BConfigurationStatus.WRONG_MODULE_TYPE)));

        // show status
        setStatus(newConfigurationStatus);
    }

    /**
     * Write the new LED status if something has changed and the Device is not disabled
     */
    public void doStatusLedUpdate()
    {
        //do not execute when device is disabled
        final BStatus status = getDeviceStatus();
        // The LED update is skipped both for a disabled device and before the station has started.
        // A null status counts as not disabled.
        if ((null!= status && status.isDisabled()) || !Sys.isStationStarted())
        {
            LOG.finest(() -> format("{0}.doStatusLedUpdate({1}) Device is disabled so do not execute! ", LOG_PREFIX, getDeviceDisplayName(null)));
            return;
        }
        // execute only if station is started and device is not disabled
        writeLedStatus();
    }

    /**
     * Writes a command to write the ResetWatchdog-Action to the Module.
     */
    public void doResetWatchdog()
    {
        doWriteModuleCmd(BOasModuleCmd.resetWatchdog);
    }

    /**
     * Writes a command to write the shortLapmTest-Action to the Module.
     */
    public void doShortLampTest()
    {
        doWriteModuleCmd(BOasModuleCmd.shortLampTest);
    }

    /**
     * Writes a command to write the longLampTest-Action to the Module.
     */
    public void doLongLampTest()
    {
        doWriteModuleCmd(BOasModuleCmd.longLampTest);
    }

    /**
     * Writes a command to write the resetMask Action to the Module.
     */
    public void doResetMasks()
    {
        doWriteModuleCmd(BOasModuleCmd.resetMasks);
    }

    /**
     * Writes a command to write the ResetCount-Action to the Module.
     */
    public void doResetCounter()
    {
        doWriteModuleCmd(BOasModuleCmd.resetCounter);
    }

    /**
     * Writes a command to write the ResetMemory-Action to the Module.
     */
    public void doResetMemory()
    {
        doWriteModuleCmd(BOasModuleCmd.resetMemory);
    }

    /**
     * Writes a command to write the ResetMaskAndMemory-Action to the Module.
     */
    public void doResetMasksAndMemory()
    {
        doWriteModuleCmd(BOasModuleCmd.resetMasksAndMemory);
    }

    /**
     * Writes a command to write the ResetCounterAndMemory-Action to the Module.
     */
    public void doResetCounterAndMemory()
    {
        doWriteModuleCmd(BOasModuleCmd.resetCounterAndMemory);
    }

    /**
     * Writes a command to write the ResetModule-Action to the Module.
     */
    public void doResetModule()
    {
        doWriteModuleCmd(BOasModuleCmd.resetModule);
    }
    //endregion Actions

    //region Status
    //region StatusIcon

    /**
     * Get the Icon for the Status
     *
     * @return the Icon
     */
    @Override
    public BIcon getIcon()
    {
        return BIcon.std("gear.png");
    }
    //endregion StatusIcon

    /**
     * Checks if the Component has no Error
     *
     * @return Boolean value
     */
    public boolean isStatusOk()
    {
        final BConfigurationStatus configurationStatus = getStatus();

        // Reference comparison against five constants. Any other value, including offline and ok,
        // counts as ok.
        return configurationStatus != BConfigurationStatus.modified &&
                configurationStatus != BConfigurationStatus.wrongModuleType &&
                configurationStatus != BConfigurationStatus.autobaudingModified &&
                configurationStatus != BConfigurationStatus.baudrateModified &&
                configurationStatus != BConfigurationStatus.timeoutModified;
    }

    /**
     * Set the ConfigModifiedStatus
     */
    public void setConfigModifiedStatus()
    {
        // These setters only change the field. Nothing in this class sends the LED value to the
        // module itself.
        statusLedOneValue = BOasStatusLed.leftYellow;
    }

    /**
     * Set the InvalidStatus
     */
    public void setConfigInvalidStatus()
    {
        statusLedOneValue = BOasStatusLed.leftRed;
    }

    /**
     * Set the GoodStatus
     */
    public void setConfigGoodStatus()
    {
        statusLedOneValue = BOasStatusLed.leftGreen;
    }

    /**
     * Set the OnSideSwitchStatus On
     */
    public void setOnSideSwitchStatusOn()
    {
        statusLedTwoValue = BOasStatusLed.rightRed;
    }

    /**
     * Set the OnSideSwitchStatus Off
     */
    public void setOnSideSwitchStatusOff()
    {
        statusLedTwoValue = BOasStatusLed.off;
    }
    //endregion Status

    /**
     * Starts the Timer to check the config in the given intervall
     */
    public void startCheckConfigTimer()
    {
        // Same as setupCheckTimer: a running timer is cancelled and restarted with the current
        // checkInterval.
        setupCheckTimer();
    }

    /**
     * Starts the Timer to show the right Status of the Component in the given intervall
     */
    public void startStatusLedTimer()
    {
        setupStatusTimer();
    }
}
