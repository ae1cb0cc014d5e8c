/*
 * Models one analog output point as a Niagara component that converts values through one linear
 * scale set by four hidden bounds. inFeedback and inSavePosition are divided by ten, then mapped
 * from the minOut..maxOut range onto minIn..maxIn. inAutomaticCmd and setPointSavePositionValue
 * are mapped from minIn..maxIn onto minOut..maxOut and then multiplied by ten. The changed
 * callback drives every conversion: writing one of these sources, or any scale bound, recomputes
 * the dependent property, and some changes also notify the parent BAbstractAoConfiguration. The
 * two actions only write a source property, so their effect also flows through changed.
 */
package com.branonor.modbusutilities.configuration.point;

import com.branonor.modbusutilities.configuration.BAbstractAoConfiguration;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * Each source property feeds exactly one derived property through changed; the derived ones are
 * read-only, and most are transient, so they are rebuilt rather than stored.
 */
@NiagaraType
@NiagaraProperties({
    // These percent facets, with zero precision by default, are also what getSlotFacets returns
    // for the command, feedback and save-position slots and both actions, so editing them changes
    // how all of those display.
    @NiagaraProperty(name = "facets",
                     type = "BFacets",
                     defaultValue = "BFacets.makeNumeric(BUnit.getUnit(\"percent\"),0)"),
    @NiagaraProperty(name = "inAutomaticCmd",
        type = "BStatusNumeric",
        defaultValue = "new BStatusNumeric(0)",
        flags = Flags.TRANSIENT
    ),
    @NiagaraProperty(name = "outAutomaticCmd",
        type = "BStatusNumeric",
        defaultValue = "new BStatusNumeric(0)",
        flags = Flags.READONLY | Flags.TRANSIENT
    ),
    @NiagaraProperty(name = "inFeedback",
        type = "BStatusNumeric",
        defaultValue = "new BStatusNumeric(0)",
        flags = Flags.READONLY | Flags.TRANSIENT
    ),
    @NiagaraProperty(name = "outFeedback",
        type = "BStatusNumeric",
        defaultValue = "new BStatusNumeric(0)",
        flags = Flags.READONLY | Flags.TRANSIENT
    ),
    @NiagaraProperty(name = "activeOnSideSwitchStatus",
                    type = "BStatusBoolean",
                    defaultValue = "new BStatusBoolean(false)",
                    flags = Flags.READONLY | Flags.TRANSIENT,
                    facets = {
        @Facet(name = "BFacets.TRUE_TEXT", value = "\"enabled\""),
        @Facet(name = "BFacets.FALSE_TEXT", value = "\"disabled\"")}
    ),
    @NiagaraProperty(name = "activeOnSideSwitchValue",
                    type = "BStatusBoolean",
                    defaultValue = "new BStatusBoolean(false)",
                    flags = Flags.READONLY | Flags.TRANSIENT,
                    facets = {
        @Facet(name = "BFacets.TRUE_TEXT", value = "\"vorOrt\""),
        @Facet(name = "BFacets.FALSE_TEXT", value = "\"DDC\"")}
    ),
    @NiagaraProperty(name = "activeSavePositionStatus",
        type = "BStatusBoolean",
        defaultValue = "new BStatusBoolean(true)",
        flags = Flags.READONLY | Flags.TRANSIENT,
        facets = {
            @Facet(name = "BFacets.TRUE_TEXT", value = "\"ON\""),
            @Facet(name = "BFacets.FALSE_TEXT", value = "\"OFF\"")
        }
    ),
    @NiagaraProperty(name = "setPointSavePositionStatus",
        type = "BStatusBoolean",
        defaultValue = "new BStatusBoolean(true)"
    ),
    @NiagaraProperty(name = "activeSavePositionValue",
        type = "BStatusNumeric",
        defaultValue = "new BStatusNumeric(0)",
        flags = Flags.READONLY | Flags.TRANSIENT
    ),
    @NiagaraProperty(name = "setPointSavePositionValue",
        type = "BStatusNumeric",
        defaultValue = "new BStatusNumeric(0)"
    ),
    @NiagaraProperty(name = "inSavePosition",
        type = "BStatusNumeric",
        defaultValue = "new BStatusNumeric(0)",
        flags = Flags.READONLY | Flags.TRANSIENT
    ),
    @NiagaraProperty(name = "outSavePosition",
        type = "BStatusNumeric",
        defaultValue = "new BStatusNumeric(0)",
        flags = Flags.READONLY
    ),
    @NiagaraProperty(name = "minIn",
        type = "double",
        defaultValue = "0",
        flags = Flags.HIDDEN
    ),
    @NiagaraProperty(name = "maxIn",
        type = "double",
        defaultValue = "100",
        flags = Flags.HIDDEN
    ),
    @NiagaraProperty(name = "minOut",
        type = "int",
        defaultValue = "0",
        flags = Flags.HIDDEN
    ),
    @NiagaraProperty(name = "maxOut",
        type = "int",
        defaultValue = "100",
        flags = Flags.HIDDEN
    )
})
@NiagaraActions(
    {
        @NiagaraAction(
            name = "setSavePositionValue",
            parameterType = "baja:Integer",
            defaultValue = "BInteger.make(0)",
            flags = 256
        ),
        @NiagaraAction(
            name = "setAutoCmdValue",
            parameterType = "baja:Integer",
            defaultValue = "BInteger.make(0)",
            flags = 256
        )
    }
)
public class BAoPoint
    extends BComponent
{
    // *** PROPERTIES ***

    // facets
    public static final Property facets = newProperty(0, BFacets.makeNumeric(BUnit.getUnit("percent"), 0), null);

    public BFacets getFacets() { return (BFacets)get(facets); }

    public void setFacets(BFacets v) { set(facets, v, null); }

    // inAutomaticCmd
    public static final Property inAutomaticCmd = newProperty(Flags.TRANSIENT, new BStatusNumeric(0), null);

    // Unlike the other in properties this one is not read-only, so it can be written directly as
    // well as through the setAutoCmdValue action.
    public BStatusNumeric getInAutomaticCmd() { return (BStatusNumeric)get(inAutomaticCmd); }

    public void setInAutomaticCmd(BStatusNumeric v) { set(inAutomaticCmd, v, null); }

    // outAutomaticCmd
    public static final Property outAutomaticCmd = newProperty(Flags.READONLY | Flags.TRANSIENT,
        new BStatusNumeric(0), null);

    public BStatusNumeric getOutAutomaticCmd() { return (BStatusNumeric)get(outAutomaticCmd); }

    public void setOutAutomaticCmd(BStatusNumeric v) { set(outAutomaticCmd, v, null); }

    // inFeedback
    public static final Property inFeedback = newProperty(Flags.READONLY | Flags.TRANSIENT,
        new BStatusNumeric(0), null);

    public BStatusNumeric getInFeedback() { return (BStatusNumeric)get(inFeedback); }

    public void setInFeedback(BStatusNumeric v) { set(inFeedback, v, null); }

    // outFeedback
    public static final Property outFeedback = newProperty(Flags.READONLY | Flags.TRANSIENT,
        new BStatusNumeric(0), null);

    public BStatusNumeric getOutFeedback() { return (BStatusNumeric)get(outFeedback); }

    public void setOutFeedback(BStatusNumeric v) { set(outFeedback, v, null); }

    // activeOnSideSwitchStatus
    public static final Property activeOnSideSwitchStatus = newProperty(Flags.READONLY | Flags.TRANSIENT,
        new BStatusBoolean(false),
        BFacets.make(
            BFacets.make("trueText", "enabled"),
            BFacets.make("falseText", "disabled")
        )
    );

    public BStatusBoolean getActiveOnSideSwitchStatus() { return (BStatusBoolean)get(activeOnSideSwitchStatus); }

    public void setActiveOnSideSwitchStatus(BStatusBoolean v) { set(activeOnSideSwitchStatus, v, null); }

    // activeOnSideSwitchValue
    public static final Property activeOnSideSwitchValue = newProperty(Flags.READONLY | Flags.TRANSIENT,
        new BStatusBoolean(false),
        BFacets.make(
            BFacets.make("trueText", "vorOrt"),
            BFacets.make("falseText", "DDC")
        )
    );

    public BStatusBoolean getActiveOnSideSwitchValue() { return (BStatusBoolean)get(activeOnSideSwitchValue); }

    public void setActiveOnSideSwitchValue(BStatusBoolean v) { set(activeOnSideSwitchValue, v, null); }

    // activeSavePositionStatus
    public static final Property activeSavePositionStatus = newProperty(Flags.READONLY | Flags.TRANSIENT,
        new BStatusBoolean(true),
        BFacets.make(
            BFacets.make("trueText", "ON"),
            BFacets.make("falseText", "OFF")
        )
    );

    public BStatusBoolean getActiveSavePositionStatus() { return (BStatusBoolean)get(activeSavePositionStatus); }

    public void setActiveSavePositionStatus(BStatusBoolean v) { set(activeSavePositionStatus, v, null); }

    // setPointSavePositionStatus
    public static final Property setPointSavePositionStatus = newProperty(0, new BStatusBoolean(true), null);

    public BStatusBoolean getSetPointSavePositionStatus() { return (BStatusBoolean)get(setPointSavePositionStatus); }

    public void setSetPointSavePositionStatus(BStatusBoolean v) { set(setPointSavePositionStatus, v, null); }

    // activeSavePositionValue
    public static final Property activeSavePositionValue = newProperty(Flags.READONLY | Flags.TRANSIENT,
        new BStatusNumeric(0), null);

    public BStatusNumeric getActiveSavePositionValue() { return (BStatusNumeric)get(activeSavePositionValue); }

    public void setActiveSavePositionValue(BStatusNumeric v) { set(activeSavePositionValue, v, null); }

    // setPointSavePositionValue
    public static final Property setPointSavePositionValue = newProperty(0, new BStatusNumeric(0), null);

    // Persisted (flags 0) together with setPointSavePositionStatus, so the setpoint survives a
    // restart.
    public BStatusNumeric getSetPointSavePositionValue() { return (BStatusNumeric)get(setPointSavePositionValue); }

    public void setSetPointSavePositionValue(BStatusNumeric v) { set(setPointSavePositionValue, v, null); }

    // inSavePosition
    public static final Property inSavePosition = newProperty(Flags.READONLY | Flags.TRANSIENT,
        new BStatusNumeric(0), null);

    public BStatusNumeric getInSavePosition() { return (BStatusNumeric)get(inSavePosition); }

    public void setInSavePosition(BStatusNumeric v) { set(inSavePosition, v, null); }

    // outSavePosition
    public static final Property outSavePosition = newProperty(Flags.READONLY,
        new BStatusNumeric(0), null);

    // The only derived value that is persisted, yet started() does not recompute it; it is
    // refreshed only when the setpoint or a scale bound changes.
    public BStatusNumeric getOutSavePosition() { return (BStatusNumeric)get(outSavePosition); }

    public void setOutSavePosition(BStatusNumeric v) { set(outSavePosition, v, null); }

    // minIn
    public static final Property minIn = newProperty(Flags.HIDDEN, 0, null);

    // minIn/maxIn are doubles while minOut/maxOut are ints; every use passes them into scaleValue,
    // where the ints widen to double.
    public double getMinIn() { return getDouble(minIn); }

    public void setMinIn(double v) { setDouble(minIn, v, null); }

    // maxIn
    public static final Property maxIn = newProperty(Flags.HIDDEN, 100, null);

    public double getMaxIn() { return getDouble(maxIn); }

    public void setMaxIn(double v) { setDouble(maxIn, v, null); }

    // minOut
    public static final Property minOut = newProperty(Flags.HIDDEN, 0, null);

    public int getMinOut() { return getInt(minOut); }

    public void setMinOut(int v) { setInt(minOut, v, null); }

    // maxOut
    public static final Property maxOut = newProperty(Flags.HIDDEN, 100, null);

    public int getMaxOut() { return getInt(maxOut); }

    public void setMaxOut(int v) { setInt(maxOut, v, null); }

    // *** ACTIONS ***

    // setSavePositionValue
    public static final Action setSavePositionValue = newAction(256, BInteger.make(0), null);

    public void setSavePositionValue(BInteger parameter) { invoke(setSavePositionValue, parameter, null); }

    // setAutoCmdValue
    public static final Action setAutoCmdValue = newAction(256, BInteger.make(0), null);

    public void setAutoCmdValue(BInteger parameter) { invoke(setAutoCmdValue, parameter, null); }

    // *** Type ***
    @Override
    public Type getType()
    {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BAoPoint.class);
    
    // *** Logger ***
    private static final Logger LOG = Logger.getLogger("oasModbusUtilities");
    private static final String LOG_PREFIX = BAoPoint.class.getSimpleName();

    @Override
    public void started() throws Exception
    {
        super.started();
        // Replays the change handler for the three transient inputs, so their derived values are
        // computed at start instead of waiting for the first input change.
        changed(inFeedback, null);
        changed(inAutomaticCmd, null);
        changed(inSavePosition, null);
    }    
    
    @Override
    public void changed(Property property, Context context)
    {
        // The super call runs unconditionally, but nothing is recomputed while the component is
        // not running; started() catches up on the inputs afterwards.
        super.changed(property, context);
        if (!isRunning())
        {
            return;
        }
        LOG.finest(() -> MessageFormat.format("{0}.changed({1}) Property {2} has changed ",
            LOG_PREFIX, getDisplayName(null), property.getName()));
        // Properties not matched by any branch, such as the derived outputs written below, fall
        // through without further work, so these updates cannot loop back into this method.
        if (property.equals(inFeedback))
        // update out feedback from in feedback
        {
            updateOutFeedback();
        }
        else if (property.equals(inAutomaticCmd))
        // update out automatic command from in automatic command
        {
            updateOutAutomaticCmd();
        }
        else if (property.equals(inSavePosition))
        // update active save position value from in save position
        {
            updateActiveSavePositionValue();
        }
        else if (property.equals(setPointSavePositionValue))
        // update out save position from setpoint save position
        {
            updateOutSavePosition();
        }
        else if (property.equals(activeSavePositionStatus))
        // let the configuration update its save position status and re-check
        {
            // The status update on the configuration runs before its check, so doCheck runs after
            // the status has been refreshed; without a configuration parent both steps are
            // skipped.
            BAbstractAoConfiguration config = this.getConfigParent();
            if (null != config)
            {
                config.updateSetPointSavePositionStatus();
                config.doCheck();
            }
        }
        else if (property.equals(minIn) || property.equals(maxIn) || property.equals(minOut)
            || property.equals(maxOut))
        // update out parameter from new input scale parameter
        {
            // A bound change affects all four conversions, so each is redone; this also notifies
            // the configuration through the automatic-command update.
            updateOutFeedback();
            updateOutAutomaticCmd();
            updateActiveSavePositionValue();
            updateOutSavePosition();
        }
    }

    /**
     * Scales in Feedback to out Feedback
     */
    private void updateOutFeedback()
    {
        // With default bounds, inFeedback 555 becomes 55.5, stays inside 0..100 and maps to 55.5;
        // 1234 becomes 123.4 and is clamped to 100.
        double inFeedbackScaled = scaleValue((getInFeedback().getValue() / 10), getMinIn(),
            getMaxIn(), getMinOut(), getMaxOut());
        this.setOutFeedback(new BStatusNumeric(inFeedbackScaled));
    } // updateOutFeedback

    /**
     * Scales automatic command from active status from UI into position for Modbus command.
     */
    private void updateOutAutomaticCmd()
    {
        // Here the roles swap: the value is clamped to minIn..maxIn and mapped onto
        // minOut..maxOut, the reverse of the feedback path.
        double inAutomaticCmdScaled = scaleValue(getInAutomaticCmd().getValue(), getMinOut(), getMaxOut(),
            getMinIn(), getMaxIn());
        // With defaults, a command of 42 yields 420; 150 is first clamped to 100 and yields 1000.
        this.setOutAutomaticCmd(new BStatusNumeric(inAutomaticCmdScaled * 10));
        // The configuration is told after outAutomaticCmd is already set, so it sees the new
        // value.
        BAbstractAoConfiguration config = this.getConfigParent();
        if (null != config)
        {
            config.autoCmdChanged();
        }
    } // updateOutAutomaticCmd

    /**
     * Scales setpoint position from active point from UI into position for Modbus save position command.
     */
    private void updateOutSavePosition()
    {
        // Same mapping and factor of ten as the automatic command: with defaults, a setpoint of 37
        // yields 370.
        double outSavePositionScaled = scaleValue(getSetPointSavePositionValue().getValue(), getMinOut(), getMaxOut(),
            getMinIn(), getMaxIn());
        this.setOutSavePosition(new BStatusNumeric(outSavePositionScaled * 10));
    } // updateOutSavePosition

    /**
     * Scales active save position from Modbus to save position active position for UI.
     */
    private void updateActiveSavePositionValue()
    {
        // Mirror of the feedback path: with defaults, inSavePosition 250 becomes 25 and maps to
        // 25.
        double inSavePositionScaled = scaleValue((getInSavePosition().getValue() / 10), getMinIn(), getMaxIn(),
            getMinOut(), getMaxOut());
        this.setActiveSavePositionValue(new BStatusNumeric(inSavePositionScaled));
    } // updateActiveSavePositionValue

    /**
     * Action: setSavePositionValue
     */
    public void doSetSavePositionValue(BInteger value)
    {
        // Writing the setpoint triggers changed, which recomputes outSavePosition.
        this.setSetPointSavePositionValue(new BStatusNumeric(value.getDouble()));
    }

    /**
     * Action: setAutoCmdValue
     */
    public void doSetAutoCmdValue(BInteger value)
    {
        // Writing inAutomaticCmd triggers changed, which recomputes outAutomaticCmd and notifies
        // the configuration.
        this.setInAutomaticCmd(new BStatusNumeric(value.getDouble()));
    }
    
    /**
     * Zugehörige Konfiguration zurückgeben
     */
    private BAbstractAoConfiguration getConfigParent()
    {
        // Returns null when the point is not a direct child of an AO configuration; every caller
        // then skips the configuration call.
        BComplex parent = this.getParent();
        if (parent instanceof BAbstractAoConfiguration)
        {
            return (BAbstractAoConfiguration)parent;
        }
        else
        {
            return null;
        }
    } // getConfigParent
    
    /**
     * Scales the input in to range out. Inverse switch if out min >= out max
     */
    private double scaleValue(double rawIn, double minOut, double maxOut, double minIn, double maxIn)
    {
        // Clamps the input to the last two arguments, so the result always lies between minOut and
        // maxOut as passed in.
        if (rawIn < minIn)
        {
            rawIn = minIn;
        }
        else if (rawIn > maxIn)
        {
            rawIn = maxIn;
        }
        // A reversed output range inverts the mapping: with minOut 100, maxOut 0 and input range
        // 0..100, an input of 30 gives -100*30/100+100 = 70.
        return (((maxOut - minOut) * (rawIn - minIn))/(maxIn - minIn)) + minOut;
    } // scaleValue
    
    @Override
    public BFacets getSlotFacets(Slot slot)
    {
        // These slots and both action parameters share the component's own facets; every other
        // slot keeps the facets declared with it.
        if ((slot == activeSavePositionValue) || (slot == setPointSavePositionValue) 
            || (slot == inAutomaticCmd) || (slot == outFeedback) 
            || (slot == setSavePositionValue) || (slot == setAutoCmdValue))
        {
            return this.getFacets();
        }        
        else
        {        
            return super.getSlotFacets(slot);
        }
    } // getSlotFacets


    @Override
    public BValue getActionParameterDefault(Action action)
    {
        if (action.equals(setSavePositionValue))
        {
            // BStatusNumeric stores its value as a BDouble, so the cast holds; the action dialog
            // then opens with the current setpoint as an integer.
            BDouble value = (BDouble)(this.getSetPointSavePositionValue().getValueValue());
            return BInteger.make(value.getInt());
        }
        else if (action.equals(setAutoCmdValue))
        {
            // Same as above for the automatic command, so the dialog default mirrors the current
            // command.
            BDouble value = (BDouble)(this.getInAutomaticCmd().getValueValue());
            return BInteger.make(value.getInt());
        }
        else
        {
            return super.getActionParameterDefault(action);
        }
    } // getActionParameterDefault
} // BAoPoint
