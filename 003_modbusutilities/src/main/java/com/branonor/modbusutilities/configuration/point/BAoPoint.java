/*
 * Converts the values of one analog output between a tenths scale and a configurable engineering
 * range, as a Niagara component. Raw readings (inFeedback, inSavePosition) arrive in tenths, are
 * divided by 10 and mapped onto the scaled range. Commands (inAutomaticCmd,
 * setPointSavePositionValue) are mapped the other way and multiplied by 10. Every conversion runs
 * in changed(), and started() replays three inputs through it. A change to any of the four hidden
 * range properties redoes all conversions. When the parent is a BAbstractAoConfiguration, command
 * changes, range changes and changes to the save-position status are also passed on to it.
 */
package com.branonor.modbusutilities.configuration.point;

import com.branonor.modbusutilities.configuration.BAbstractAoConfiguration;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * The slots declared in these annotations match the static Property and Action fields below. A
 * property flagged TRANSIENT is not saved with the station and starts from its default after a
 * restart.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "facets",
                type = "BFacets",
                defaultValue = "BFacets.makeNumeric(BUnit.getUnit(\"percent\"),0)"
        ),
        @NiagaraProperty(
                name = "inAutomaticCmd",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = Flags.TRANSIENT,
                facets = {
                        @Facet(name = "BFacets.MIN", value = "0"),
                        @Facet(name = "BFacets.MAX", value = "100")
                }
        ),
        @NiagaraProperty(
                name = "outAutomaticCmd",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = (Flags.TRANSIENT | Flags.READONLY),
                facets = {
                        @Facet(name = "BFacets.MIN", value = "0"),
                        @Facet(name = "BFacets.MAX", value = "1000")
                }
        ),
        @NiagaraProperty(
                name = "inFeedback",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = (Flags.TRANSIENT | Flags.READONLY),
                facets = {
                        @Facet(name = "BFacets.MIN", value = "0"),
                        @Facet(name = "BFacets.MAX", value = "1000")
                }
        ),
        @NiagaraProperty(
                name = "outFeedback",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = (Flags.TRANSIENT | Flags.READONLY),
                facets = {
                        @Facet(name = "BFacets.MIN", value = "0"),
                        @Facet(name = "BFacets.MAX", value = "100")
                }
        ),
        @NiagaraProperty(
                name = "activeOnSideSwitchStatus",
                type = "BStatusBoolean",
                defaultValue = "new BStatusBoolean(false)",
                flags = (Flags.TRANSIENT | Flags.READONLY),
                facets = {
                        @Facet(name = "BFacets.TRUE_TEXT", value = "\"enabled\""),
                        @Facet(name = "BFacets.FALSE_TEXT", value = "\"disabled\"")
                }
        ),
        @NiagaraProperty(
                name = "activeOnSideSwitchValue",
                type = "BStatusBoolean",
                defaultValue = "new BStatusBoolean(false)",
                flags = (Flags.TRANSIENT | Flags.READONLY),
                facets = {
                        @Facet(name = "BFacets.TRUE_TEXT", value = "\"vorOrt\""),
                        @Facet(name = "BFacets.FALSE_TEXT", value = "\"DDC\"")
                }
        ),
        @NiagaraProperty(
                name = "activeSavePositionStatus",
                type = "BStatusBoolean",
                defaultValue = "new BStatusBoolean(true)",
                flags = (Flags.TRANSIENT | Flags.READONLY)
        ),
        @NiagaraProperty(
                name = "setPointSavePositionStatus",
                type = "BStatusBoolean",
                defaultValue = "new BStatusBoolean(true)"
        ),
        @NiagaraProperty(
                name = "activeSavePositionValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = (Flags.TRANSIENT | Flags.READONLY)
        ),
        @NiagaraProperty(
                name = "setPointSavePositionValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)"
        ),
        @NiagaraProperty(
                name = "inSavePosition",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = (Flags.TRANSIENT | Flags.READONLY)
        ),
        @NiagaraProperty(
                name = "outSavePosition",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = Flags.READONLY
        ),
        @NiagaraProperty(
                name = "minIn",
                type = "double",
                defaultValue = "0",
                flags = Flags.HIDDEN,
                facets = {
                        @Facet(name = "BFacets.MIN", value = "0"),
                        @Facet(name = "BFacets.MAX", value = "100")
                }
        ),
        @NiagaraProperty(
                name = "maxIn",
                type = "double",
                defaultValue = "100",
                flags = Flags.HIDDEN,
                facets = {
                        @Facet(name = "BFacets.MIN", value = "0"),
                        @Facet(name = "BFacets.MAX", value = "100")
                }
        ),
        @NiagaraProperty(
                name = "minOut",
                type = "int",
                defaultValue = "0",
                flags = Flags.HIDDEN,
                facets = {
                        @Facet(name = "BFacets.MIN", value = "0"),
                        @Facet(name = "BFacets.MAX", value = "100")
                }
        ),
        @NiagaraProperty(
                name = "maxOut",
                type = "int",
                defaultValue = "100",
                flags = Flags.HIDDEN,
                facets = {
                        @Facet(name = "BFacets.MIN", value = "0"),
                        @Facet(name = "BFacets.MAX", value = "100")
                }
        )
})
@NiagaraAction(
        name = "setSavePositionValue",
        parameterType = "baja:Integer",
        defaultValue = "BInteger.make(0)",
        flags = Flags.OPERATOR,
        facets = {
                @Facet(name = "BFacets.MIN", value = "0"),
                @Facet(name = "BFacets.MAX", value = "100")
        }
)
public class BAoPoint
    extends BComponent
{

    public BFacets getFacets()
    {
        return (BFacets) get( facets );
    }

    public void setFacets(BFacets v)
    {
        set( facets, v, null );
    }

    // Numeric facets with the unit percent and zero decimal places. getSlotFacets returns these
    // for five slots in place of the facets those slots declare, so editing this one property
    // changes how all five display.
    public static final Property facets = newProperty( 0, BFacets.makeNumeric( BUnit.getUnit( "percent" ), 0 ), null );

    public BStatusNumeric getInAutomaticCmd()
    {
        return (BStatusNumeric) get( inAutomaticCmd );
    }

    public void setInAutomaticCmd(BStatusNumeric v)
    {
        set( inAutomaticCmd, v, null );
    }

    // The only input here that is neither read-only nor persisted: it can be written or linked at
    // run time and falls back to 0 after a restart. Its declared 0..100 facets are replaced by
    // getFacets() in getSlotFacets.
    public static final Property inAutomaticCmd = newProperty( Flags.TRANSIENT, new BStatusNumeric( 0.0 ),
        BFacets.make( BFacets.make( "min",0 ), BFacets.make( "max",100 ) ) );

    public BStatusNumeric getOutAutomaticCmd()
    {
        return (BStatusNumeric) get( outAutomaticCmd );
    }

    public void setOutAutomaticCmd(BStatusNumeric v)
    {
        set( outAutomaticCmd, v, null );
    }

    // Command in tenths: the scaled command times 10. With the default ranges, an inAutomaticCmd
    // of 42 gives 420.
    public static final Property outAutomaticCmd = newProperty( Flags.TRANSIENT | Flags.READONLY, new BStatusNumeric( 0.0 ),
        BFacets.make( BFacets.make( "min",0 ), BFacets.make( "max",1000 ) ) );

    public BStatusNumeric getInFeedback()
    {
        return (BStatusNumeric) get( inFeedback );
    }

    public void setInFeedback(BStatusNumeric v)
    {
        set( inFeedback, v, null );
    }

    // Raw feedback in tenths. changed() divides it by 10 before scaling, so 0..1000 covers 0..100
    // before clamping.
    public static final Property inFeedback = newProperty( Flags.TRANSIENT | Flags.READONLY, new BStatusNumeric( 0.0 ),
        BFacets.make( BFacets.make( "min",0 ), BFacets.make( "max",1000 ) ) );

    public BStatusNumeric getOutFeedback()
    {
        return (BStatusNumeric) get( outFeedback );
    }

    public void setOutFeedback(BStatusNumeric v)
    {
        set( outFeedback, v, null );
    }

    // Scaled feedback, which lies in the minIn..maxIn range. Its declared facets are replaced by
    // getFacets() in getSlotFacets.
    public static final Property outFeedback = newProperty( Flags.TRANSIENT | Flags.READONLY, new BStatusNumeric( 0.0 ),
        BFacets.make( BFacets.make( "min",0 ), BFacets.make( "max",100 ) ) );

    public BStatusBoolean getActiveOnSideSwitchStatus()
    {
        return (BStatusBoolean) get( activeOnSideSwitchStatus );
    }

    public void setActiveOnSideSwitchStatus(BStatusBoolean v)
    {
        set( activeOnSideSwitchStatus, v, null );
    }

    public static final Property activeOnSideSwitchStatus = newProperty( Flags.TRANSIENT | Flags.READONLY, new BStatusBoolean( false ),
        BFacets.make( BFacets.make( "trueText","enabled" ), BFacets.make( "falseText","disabled" ) ) );

    public BStatusBoolean getActiveOnSideSwitchValue()
    {
        return (BStatusBoolean) get( activeOnSideSwitchValue );
    }

    public void setActiveOnSideSwitchValue(BStatusBoolean v)
    {
        set( activeOnSideSwitchValue, v, null );
    }

    public static final Property activeOnSideSwitchValue = newProperty( Flags.TRANSIENT | Flags.READONLY, new BStatusBoolean( false ),
        BFacets.make( BFacets.make( "trueText","vorOrt" ), BFacets.make( "falseText","DDC" ) ) );

    public BStatusBoolean getActiveSavePositionStatus()
    {
        return (BStatusBoolean) get( activeSavePositionStatus );
    }

    public void setActiveSavePositionStatus(BStatusBoolean v)
    {
        set( activeSavePositionStatus, v, null );
    }

    // Read-only status set from outside. A change to it makes changed() ask the parent
    // configuration to refresh the set-point status and then run doCheck.
    public static final Property activeSavePositionStatus = newProperty( Flags.TRANSIENT | Flags.READONLY, new BStatusBoolean( true ), null );

    public BStatusBoolean getSetPointSavePositionStatus()
    {
        return (BStatusBoolean) get( setPointSavePositionStatus );
    }

    public void setSetPointSavePositionStatus(BStatusBoolean v)
    {
        set( setPointSavePositionStatus, v, null );
    }

    // Persisted and writable. changed() has no branch for this property; only
    // activeSavePositionStatus triggers the configuration update.
    public static final Property setPointSavePositionStatus = newProperty( 0, new BStatusBoolean( true ), null );

    public BStatusNumeric getActiveSavePositionValue()
    {
        return (BStatusNumeric) get( activeSavePositionValue );
    }

    public void setActiveSavePositionValue(BStatusNumeric v)
    {
        set( activeSavePositionValue, v, null );
    }

    // Scaled save position derived from inSavePosition, in the minIn..maxIn range.
    public static final Property activeSavePositionValue = newProperty( Flags.TRANSIENT | Flags.READONLY, new BStatusNumeric( 0.0 ), null );

    public BStatusNumeric getSetPointSavePositionValue()
    {
        return (BStatusNumeric) get( setPointSavePositionValue );
    }

    public void setSetPointSavePositionValue(BStatusNumeric v)
    {
        set( setPointSavePositionValue, v, null );
    }

    // Persisted, writable save-position set point in the minIn..maxIn range. Values outside that
    // range are clamped when converted. It is also written by doSetSavePositionValue, and each
    // change recomputes outSavePosition.
    public static final Property setPointSavePositionValue = newProperty( 0, new BStatusNumeric( 0.0 ), null );

    public BStatusNumeric getInSavePosition()
    {
        return (BStatusNumeric) get( inSavePosition );
    }

    public void setInSavePosition(BStatusNumeric v)
    {
        set( inSavePosition, v, null );
    }

    // Raw save position in tenths; it is transient and read-only like inFeedback.
    public static final Property inSavePosition = newProperty( Flags.TRANSIENT | Flags.READONLY, new BStatusNumeric( 0.0 ), null );

    public BStatusNumeric getOutSavePosition()
    {
        return (BStatusNumeric) get( outSavePosition );
    }

    public void setOutSavePosition(BStatusNumeric v)
    {
        set( outSavePosition, v, null );
    }

    // Read-only but not transient, so the last computed value is saved. started() does not
    // recompute it, so after a restart it keeps the saved value until the set point or a range
    // property changes.
    public static final Property outSavePosition = newProperty( Flags.READONLY, new BStatusNumeric( 0.0 ), null );

    public double getMinIn()
    {
        return getDouble( minIn );
    }

    public void setMinIn(double v)
    {
        setDouble( minIn, v, null );
    }

    // minIn and maxIn bound the scaled side; minOut and maxOut bound the device side after the
    // divide by 10. All four are hidden, and a change to any of them redoes every conversion in
    // changed().
    public static final Property minIn = newProperty( Flags.HIDDEN, 0,
    BFacets.make( BFacets.make( "min",0 ), BFacets.make( "max",100 ) ) );

    public double getMaxIn()
    {
        return getDouble( maxIn );
    }

    public void setMaxIn(double v)
    {
        setDouble( maxIn, v, null );
    }

    public static final Property maxIn = newProperty( Flags.HIDDEN, 100,
    BFacets.make( BFacets.make( "min",0 ), BFacets.make( "max",100 ) ) );

    public int getMinOut()
    {
        return getInt( minOut );
    }

    public void setMinOut(int v)
    {
        setInt( minOut, v, null );
    }

    public static final Property minOut = newProperty( Flags.HIDDEN, 0,
    BFacets.make( BFacets.make( "min",0 ), BFacets.make( "max",100 ) ) );

    public int getMaxOut()
    {
        return getInt( maxOut );
    }

    public void setMaxOut(int v)
    {
        setInt( maxOut, v, null );
    }

    public static final Property maxOut = newProperty( Flags.HIDDEN, 100,
    BFacets.make( BFacets.make( "min",0 ), BFacets.make( "max",100 ) ) );

    // Invokes the action through the framework, which then calls doSetSavePositionValue.
    public void setSavePositionValue(BInteger parameter)
    {
        invoke( setSavePositionValue,parameter,null );
    }

    // Operator-level action that takes an integer from 0 to 100. Its facets are replaced by
    // getFacets() in getSlotFacets.
    public static final Action setSavePositionValue = newAction( Flags.OPERATOR, 
    BInteger.make( 0 ),
    BFacets.make( BFacets.make( "min", 0 ), BFacets.make( "max", 100 ) ));

    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType( BAoPoint.class );

    // Uses the same logger name as BDiPoint, so both classes log to one channel.
    private static final Logger LOG = Logger.getLogger( "oasModbusUtilities" );
    private static final String LOG_PREFIX = BAoPoint.class.getSimpleName();

    @Override
    public void started()
        throws Exception
    {
        super.started();
        // Pushes the current values of these three inputs through changed(), so their outputs are
        // derived at start instead of waiting for the next change. setPointSavePositionValue is
        // not replayed here.
        changed( inFeedback, null );
        changed( inAutomaticCmd, null );
        changed( inSavePosition, null );
    }

    @Override
    public void changed(Property property,Context context)
    {
        super.changed( property,context );
        // Changes that arrive while the component is not running are ignored; started() then
        // replays the three inputs.
        if( !isRunning() )
        {
            return;
        }
        // Looked up on every call, so the point also works without a configuration parent. Every
        // use of config below is null-checked.
        BAbstractAoConfiguration config = getConfigParent();
        LOG.finest( MessageFormat.format( "{0}.changed() Property {1} has changed ", LOG_PREFIX, property.getName() ) );
        // The outputs written in these branches match none of the tested properties, so setting
        // them triggers no further work here.
        if( property.equals( inFeedback ) )
        {

            // Feedback path: divide the tenths by 10, clamp to minOut..maxOut, then map onto
            // minIn..maxIn. With minOut=20, maxOut=80, minIn=0 and maxIn=100, an inFeedback of 350
            // gives 35, and 100*(35-20)/(80-20)+0 = 25.
            double inFeedbackScaled = scaleValue( getInFeedback().getValue() / 10, getMinIn(), getMaxIn(), getMinOut(), getMaxOut() );
            setOutFeedback( new BStatusNumeric( inFeedbackScaled ) );
        }
        else if( property.equals( inAutomaticCmd ) )
        {
            // The command path runs the other way: clamp to minIn..maxIn, map onto minOut..maxOut,
            // then multiply by 10 on the next line. With the example ranges, a command of 25 gives
            // 60*25/100+20 = 35, which is stored as 350.
            double inAutomaticCmdScaled = scaleValue(getInAutomaticCmd().getValue(), getMinOut(), getMaxOut(), getMinIn(), getMaxIn());
            setOutAutomaticCmd(new BStatusNumeric(inAutomaticCmdScaled * 10));
            // The configuration is notified only after outAutomaticCmd holds the new value.
            if(null != config){
                config.autoCmdChanged();
            }
        }
        else if( property.equals( inSavePosition ) )
        {
            // Same conversion as the feedback path, giving the active save position in
            // minIn..maxIn.
            double inSavePositionScaled = scaleValue(getInSavePosition().getValue() / 10, getMinIn(), getMaxIn(), getMinOut(), getMaxOut());
            setActiveSavePositionValue(new BStatusNumeric(inSavePositionScaled));
        }
        else if( property.equals( setPointSavePositionValue ) )
        {
            // Same direction as the command path; the result is multiplied by 10 and stored in
            // tenths.
            double outSavePositionScaled = scaleValue(getSetPointSavePositionValue().getValue(), getMinOut(), getMaxOut(), getMinIn(), getMaxIn());
            setOutSavePosition( new BStatusNumeric( outSavePositionScaled * 10));
        }
        else if( property.equals( activeSavePositionStatus ) )
        {
            // Refreshes the set-point status before doCheck runs.
            if(null != config){
                config.updateSetPointSavePositionStatus();
                config.doCheck();
            }
        }
        else if( property.equals( minIn ) || property.equals( maxIn ) || property.equals( minOut ) || property.equals( maxOut ) )
        {
            // A range change affects all four conversions, so each one is redone with the new
            // bounds. They run in the same order, and with the same autoCmdChanged call, as in the
            // single-property branches above.
            double inFeedbackScaled = scaleValue(getInFeedback().getValue() / 10, getMinIn(), getMaxIn(), getMinOut(), getMaxOut());
            setOutFeedback(new BStatusNumeric(inFeedbackScaled));
            double inAutomaticCmdScaled = scaleValue(getInAutomaticCmd().getValue(), getMinOut(), getMaxOut(), getMinIn(), getMaxIn());
            setOutAutomaticCmd(new BStatusNumeric(inAutomaticCmdScaled * 10));
            if(null != config){
                config.autoCmdChanged();
            }
            // The save-position pair is recomputed last. Neither of its outputs matches a branch,
            // so nothing further is triggered.
            double inSavePositionScaled = scaleValue(getInSavePosition().getValue() / 10, getMinIn(), getMaxIn(), getMinOut(), getMaxOut());
            setActiveSavePositionValue(new BStatusNumeric(inSavePositionScaled));
            double outSavePositionScaled = scaleValue(getSetPointSavePositionValue().getValue(), getMinOut(), getMaxOut(), getMinIn(), getMaxIn());
            setOutSavePosition( new BStatusNumeric( outSavePositionScaled * 10));
        }
    }

    public void doSetSavePositionValue(BInteger value)
    {
        // Wraps the integer in a BStatusNumeric and writes it as the set point. That write raises
        // changed(), which recomputes outSavePosition.
        setSetPointSavePositionValue( new BStatusNumeric( value.getDouble() ) );
    }

    private BAbstractAoConfiguration getConfigParent()
    {
        BComplex parent = getParent();
        // Any other parent type, or no parent at all, yields null.
        if( parent instanceof BAbstractAoConfiguration )
        {
            return (BAbstractAoConfiguration) parent;
        }
        return null;
    }

    // Clamps rawIn to the fourth and fifth arguments, then maps it linearly onto the second and
    // third. Callers order the property pairs so that the clamp range is the source range. For
    // example, scaleValue(120, 0, 100, 0, 100) clamps the input to 100 and returns 100.
    private double scaleValue(double rawIn,double minOut,double maxOut,double minIn,double maxIn)
    {
        if( rawIn < minIn)
        {
            rawIn = minIn;
        }
        else if(rawIn > maxIn)
        {
            rawIn = maxIn;
        }
        // Takes the fraction (rawIn-minIn)/(maxIn-minIn) of the source span, applies it to the
        // target span and adds minOut. For example, rawIn 30 in 0..60 mapped onto 10..50 gives
        // 40*30/60+10 = 30.
        return ((maxOut-minOut) * (rawIn - minIn) / (maxIn - minIn))+minOut;
    }

    @Override
    public BFacets getSlotFacets(Slot slot)
    {
        // These five slots show the editable facets property; every other slot keeps the facets
        // from its declaration.
        if( slot == activeSavePositionValue || slot == setPointSavePositionValue || slot == inAutomaticCmd || slot == outFeedback || slot == setSavePositionValue )
        {
            return getFacets();
        }
        return super.getSlotFacets( slot );
    }
}
