/*
 * Holds the settings and input state of one digital input as a Niagara component: an LED color,
 * the switch logic (NC when true, NO when false), bounce protection and a read-only Input status.
 * changed() passes edits of the three settings to a parent BAbstractDiConfiguration, when there is
 * one. It does so by calling the matching update method and then doCheck. A change to Input
 * produces only a log entry.
 */
package com.branonor.modbusutilities.configuration.point;

import com.branonor.modbusutilities.configuration.BAbstractDiConfiguration;
import com.branonor.modbusutilities.enums.BOasLedColor;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "ledColor",
                type = "BOasLedColor",
                defaultValue = "BOasLedColor.DEFAULT"
        ),
        @NiagaraProperty(
                name = "switchLogic",
                type = "BStatusBoolean",
                defaultValue = "new BStatusBoolean(false)",
                facets = {
                        @Facet(name = "BFacets.TRUE_TEXT", value = "\"NC\""),
                        @Facet(name = "BFacets.FALSE_TEXT", value = "\"NO\"")
                }
        ),
        @NiagaraProperty(
                name = "bounceProtection",
                type = "BStatusBoolean",
                defaultValue = "new BStatusBoolean(false)"
        ),
        @NiagaraProperty(
                name = "Input",
                type = "BStatusBoolean",
                defaultValue = "new BStatusBoolean(false)",
                flags = (Flags.TRANSIENT | Flags.READONLY),
                facets = {
                        @Facet(name = "BFacets.TRUE_TEXT", value = "\"ON\""),
                        @Facet(name = "BFacets.FALSE_TEXT", value = "\"OFF\"")
                }
        )
})
public class BDiPoint
    extends BComponent
{

    public BDiPoint()
    {
    }

    //region Property "ledColor"

    public BOasLedColor getLedColor()
    {
        return (BOasLedColor) get( ledColor );
    }

    public void setLedColor(BOasLedColor v)
    {
        set( ledColor, v, null );
    }

    // Persisted setting; a change makes the parent configuration refresh its set-point LED colors.
    public static final Property ledColor = newProperty( 0, BOasLedColor.DEFAULT, null );

    //endregion Property "ledColor"

    //region Property "switchLogic"
    public BStatusBoolean getSwitchLogic()
    {
        return (BStatusBoolean) get( switchLogic );
    }

    public void setSwitchLogic(BStatusBoolean v)
    {
        set( switchLogic, v, null );
    }

    // True displays as NC and false as NO. Changes are passed on through updateSwitchLogic.
    public static final Property switchLogic = newProperty( 0, new BStatusBoolean( false ),
        BFacets.make( BFacets.make( "trueText","NC" ), BFacets.make( "falseText","NO" ) ) );

    //endregion Property "switchLogic"

    //region Property "bounceProtection"
    public BStatusBoolean getBounceProtection()
    {
        return (BStatusBoolean) get( bounceProtection );
    }

    public void setBounceProtection(BStatusBoolean v)
    {
        set( bounceProtection, v, null );
    }

    // Persisted flag whose changes reach the configuration through updateBouncProtection.
    public static final Property bounceProtection = newProperty( 0, new BStatusBoolean( false ), null );

    //endregion Property "bounceProtection"

    //region Property "Input"
    public BStatusBoolean getInput()
    {
        return (BStatusBoolean) get( Input );
    }

    public void setInput(BStatusBoolean v)
    {
        set( Input, v, null );
    }

    // Transient and read-only: it is set from outside, resets to OFF after a restart and is not
    // passed on to the configuration.
    public static final Property Input = newProperty( Flags.TRANSIENT | Flags.READONLY, new BStatusBoolean( false ),
        BFacets.make( BFacets.make( "trueText","ON" ), BFacets.make( "falseText","OFF" ) ) );

    //endregion Property "Input"

    //region Type

    @Override
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType( BDiPoint.class );

    //endregion Type

    //region Fields

    private static final Logger LOG = Logger.getLogger( "oasModbusUtilities" );
    // Uses the same logger name as BAoPoint; the prefix tags each message with this class.
    private static final String LOG_PREFIX = BDiPoint.class.getSimpleName();

    //endregion Fields

    @Override
    public void started()
        throws Exception
    {
        super.started();
        // Input matches no branch in changed(), so apart from super.changed this start-up call
        // only produces the finest-level log entry.
        changed( Input, null );
    }

    @Override
    public void changed(Property property,Context context)
    {
        super.changed( property,context );
        // Change events that arrive before the component is running are ignored.
        if( !isRunning() )
        {
            return;
        }
        // Resolved on every call. Every branch checks it for null, so a point outside a
        // configuration only logs.
        BAbstractDiConfiguration config = getConfigParent();
        LOG.finest( MessageFormat.format( "{0}.changed() Property {1} has changed ", LOG_PREFIX, property.getName() ) );
        // In each branch the setting-specific update method runs before doCheck.
        if( property.equals( ledColor ) )
        {
            if(null != config)
            {
                config.updateSetPointLedColors();
                config.doCheck();
            }
        }
        else if( property.equals( bounceProtection ) )
        {
            if(null != config)
            {
                config.updateBouncProtection();
                config.doCheck();
            }
        }
        else if( property.equals( switchLogic ) )
        {
            if(null != config)
            {
                config.updateSwitchLogic();
                config.doCheck();
            }
        }
    }

    private BAbstractDiConfiguration getConfigParent()
    {
        BComplex parent = getParent();
        // Any other parent type, or no parent at all, yields null.
        if( parent instanceof BAbstractDiConfiguration )
        {
            return (BAbstractDiConfiguration) parent;
        }
        return null;
    }
}
