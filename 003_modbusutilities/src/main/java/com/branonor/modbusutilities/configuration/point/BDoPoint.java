/*
 * Holds the settings and live states of one digital output point as Niagara properties. Edits to
 * four of them are passed on to the parent BAbstractDoConfiguration. An edit runs through
 * changed(), which finds the parent with getConfigParent() and calls the parent's matching update
 * method. That update is followed by doCheck(), or by autoCmdChanged() for automaticCmd. Nothing
 * is passed on unless the component is running and its direct parent is a
 * BAbstractDoConfiguration; a point placed anywhere else just keeps its values. The on side switch
 * and feedback properties are not passed on by changed().
 */
package com.branonor.modbusutilities.configuration.point;

import com.branonor.modbusutilities.configuration.BAbstractDoConfiguration;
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
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * {@link BDoPoint} holds the settings of a single DO point. Changes of its
 * properties are forwarded to the parent {@link BAbstractDoConfiguration}.
 */
@NiagaraType
@NiagaraProperties( {
	// Each entry here matches one Property field below in name, default, flags and facets.
	// Changing one side without the other leaves them out of step.
	@NiagaraProperty( name = "ledColor",                 type = "BOasLedColor", defaultValue = "BOasLedColor.green" ),
	@NiagaraProperty( name = "activeOnSideSwitchStatus", flags= 3, type = "BStatusBoolean", defaultValue = "new BStatusBoolean(false)",
	                  facets= { @Facet(name= "BFacets.TRUE_TEXT", value= "\"enabled\""),
	                            @Facet(name= "BFacets.FALSE_TEXT", value= "\"disabled\"") } ),
	@NiagaraProperty( name = "activeOnSideSwitchValue",  flags= 3, type = "baja:StatusBoolean", defaultValue = "new BStatusBoolean(false)",
	                  facets= { @Facet(name= "BFacets.TRUE_TEXT", value= "\"vorOrt\""),
    		                    @Facet(name= "BFacets.FALSE_TEXT", value= "\"DDC\"") } ),
	@NiagaraProperty( name = "savePositionStatus",       type = "BStatusBoolean", defaultValue = "new BStatusBoolean(false)" ),
	@NiagaraProperty( name = "savePositionValue",        type = "BStatusBoolean", defaultValue = "new BStatusBoolean(true)" ),
	@NiagaraProperty( name = "feedbackValue",            flags= 3, type = "BStatusBoolean", defaultValue = "new BStatusBoolean(false)",
                      facets= { @Facet(name= "BFacets.TRUE_TEXT", value= "\"ON\""),
                                @Facet(name= "BFacets.FALSE_TEXT", value= "\"OFF\"") } ),
	@NiagaraProperty( name = "automaticCmd",            type = "BStatusBoolean", defaultValue = "new BStatusBoolean(false)",
		              flags= 2,
                      facets= { @Facet(name= "BFacets.TRUE_TEXT", value= "\"ON\""),
                                @Facet(name= "BFacets.FALSE_TEXT", value= "\"OFF\"") } ) } )
/* ************************************************************************************************************ */
public class BDoPoint
	extends BComponent
{

/* ************************************ P R O P E R T I E S *********************************************** */

	/* ~~~~~~~~~~~~~ configuration ~~~~~~~~~~~~~ */

	/**
	 * LED color of this point.
	 */
	@SuppressWarnings( "unused" )
	public static final Property ledColor = newProperty( 0, BOasLedColor.green, null );

	@SuppressWarnings( "unused" )
	public BOasLedColor getLedColor() { return (BOasLedColor) get( ledColor ); }
	// Every setter passes a null context, and changed() does not read the context. So a set from
	// code reaches the parent the same way as an edit from the UI.
	@SuppressWarnings( "unused" )
	public void setLedColor( BOasLedColor p ) { set( ledColor, p, null ); }

	/**
	 * Whether the on side switch is enabled for this point.
	 */
	@SuppressWarnings( "unused" )
	public static final Property activeOnSideSwitchStatus = newProperty( 3,
		new BStatusBoolean( false ),
		BFacets.make( BFacets.make( "trueText", "enabled" ), BFacets.make( "falseText", "disabled" ) ) );

	// Flag value 3 combines Niagara's READONLY (1) and TRANSIENT (2) bits. This state is shown but
	// not user-editable and is not saved; the same applies to activeOnSideSwitchValue and
	// feedbackValue.
	@SuppressWarnings( "unused" )
	public BStatusBoolean getActiveOnSideSwitchStatus() { return (BStatusBoolean) get( activeOnSideSwitchStatus ); }
	@SuppressWarnings( "unused" )
	public void setActiveOnSideSwitchStatus( BStatusBoolean p ) { set( activeOnSideSwitchStatus, p, null ); }

	/**
	 * Value of the on side switch (local or DDC operation).
	 */
	@SuppressWarnings({ "unused" })
	public static final Property activeOnSideSwitchValue = newProperty( 3,
		new BStatusBoolean( false ),
		BFacets.make( BFacets.make( "trueText", "vorOrt" ), BFacets.make( "falseText", "DDC" ) ) );

	@SuppressWarnings( "unused" )
	public BStatusBoolean getActiveOnSideSwitchValue() { return (BStatusBoolean) get( activeOnSideSwitchValue ); }
	@SuppressWarnings( "unused" )
	public void setActiveOnSideSwitchValue ( BStatusBoolean p ) { set( activeOnSideSwitchValue, p, null ); }

	/**
	 * Save position status of this point.
	 */
	@SuppressWarnings( "unused" )
	public static final Property savePositionStatus = newProperty( 0, new BStatusBoolean( false ), null );

	@SuppressWarnings( "unused" )
	public BStatusBoolean getSavePositionStatus() { return (BStatusBoolean) get( savePositionStatus ); }
	@SuppressWarnings( "unused" )
	public void setSavePositionStatus( BStatusBoolean p ) { set( savePositionStatus, p, null ); }

	/**
	 * Save position value of this point.
	 */
	@SuppressWarnings( "unused" )
	public static final Property savePositionValue = newProperty( 0, new BStatusBoolean( true ), null );

	@SuppressWarnings( "unused" )
	public BStatusBoolean getSavePositionValue() { return (BStatusBoolean) get( savePositionValue ); }
	@SuppressWarnings( "unused" )
	public void setSavePositionValue( BStatusBoolean p ) { set( savePositionValue, p, null ); }

	/**
	 * Status of the feedback value.
	 */
	@SuppressWarnings( "unused" )
	public static final Property feedbackValue = newProperty( 3, new BStatusBoolean( false ),
		BFacets.make( BFacets.make( "trueText", "ON" ), BFacets.make( "falseText", "OFF" ) ) );

	@SuppressWarnings( "unused" )
	public BStatusBoolean getFeedbackValue() { return (BStatusBoolean) get( feedbackValue ); }
	@SuppressWarnings( "unused" )
	public void setFeedbackValue( BStatusBoolean p ) { set( feedbackValue, p, null ); }

	// Flag value 2 is Niagara's TRANSIENT bit alone. Unlike the value-3 properties, this command
	// stays editable but is not saved, and an edit reaches the parent's autoCmdChanged() through
	// changed().
	@SuppressWarnings( "unused" )
	public static final Property automaticCmd = newProperty( 2, new BStatusBoolean( false ),
		BFacets.make( BFacets.make( "trueText", "ON" ), BFacets.make( "falseText", "OFF" ) ) );

	@SuppressWarnings( "unused" )
	public BStatusBoolean getAutomaticCmd() { return (BStatusBoolean) get( automaticCmd ); }
	@SuppressWarnings( "unused" )
	public void setAutomaticCmd( BStatusBoolean p ) { set( automaticCmd, p, null ); }

/* ******************************************************************************************************** */

/* ************************************** M E T H O D S *************************************************** */

	@Override
	public Type getType() { return TYPE; }
	// Loaded from the class literal and returned by getType(), so Niagara treats every instance as
	// this registered type.
	public static final Type TYPE = Sys.loadType( BDoPoint.class );

	// A named logger rather than a per-class one; every BDoPoint instance writes to it.
	private static final Logger LOG = Logger.getLogger( "oasModbusUtilities" );
	// Always "BDoPoint", even in a subclass, because it comes from the class literal and not from
	// getClass().
	private static final String LOG_PREFIX = BDoPoint.class.getSimpleName();

/* **************************************** B A J A *********************************************************** */

	/**
	 * Invoked when started.
	 */
	@Override
	public void started() throws Exception
	{
		// super.started() runs first. Then changed() is called once for feedbackValue with a null
		// context, taking the same path as a live edit.
		super.started();
		changed( feedbackValue, null );
	}

	// Niagara calls this after any property of this component is set. super.changed() runs for
	// every property, before the running check.
	@Override
	public void changed( Property property, Context context )
	{
		super.changed( property, context );

		// Changes that arrive while the component is not running stop here, so the parent is not
		// called.
		if( !isRunning() ) return;

		// The message is built even when FINEST is off, because MessageFormat.format runs before
		// finest() checks the level.
		LOG.finest( MessageFormat.format( "{0}.changed() Property {1} has changed ", LOG_PREFIX, property.getName() ) );

		// forward the change to the parent configuration, if there is one
		if( property.equals( BDoPoint.ledColor ) )
		{
			// The parent is looked up on each change rather than cached, so a point moved to
			// another parent reports there at once. A null result skips the call.
			BAbstractDoConfiguration config = getConfigParent();
			if ( null != config )
			{
				// The parent's update method runs before doCheck(), so the check sees the
				// refreshed set point. Both save-position branches use the same order.
				config.updateSetPointLedColors();
				config.doCheck();
			}
		}
		else
		if( property.equals( BDoPoint.savePositionStatus ) )
		{
			BAbstractDoConfiguration config = getConfigParent();
			if ( null != config )
			{
				config.updateSetPointSavePositionStatus();
				config.doCheck();
			}
		}
		else if( property.equals( BDoPoint.savePositionValue ) )
		{
			BAbstractDoConfiguration config = getConfigParent();
			if ( null != config )
			{
				config.updateSetPointSavePositionValue();
				config.doCheck();
			}
		}
		else if( property.equals( BDoPoint.automaticCmd ) )
		{
			// This branch differs from the others: it calls updateAutomaticCmd() and then
			// autoCmdChanged(), and never doCheck().
			BAbstractDoConfiguration config = getConfigParent();
			if( null != config )
			{
				// Logged at INFO, unlike the FINEST trace above, and includes the component's slot
				// name so each point's update can be told apart.
				LOG.info( MessageFormat.format( "{0}.changed() update {1}.automaticCmd"
					,LOG_PREFIX
					,getName() ) );
				config.updateAutomaticCmd();
				config.autoCmdChanged();
			}
		}
	}

/* ******************************************************************************************************** */

/* ************************************* P R I V A T E ************************************************** */

	/**
	 * Return the configuration parent, if this component was added to it.
	 * @return BAbstractDoConfiguration of this component, null if parent is
	 *         not a BAbstractDoConfiguration.
	 */
	@SuppressWarnings( "unused" )
	private BAbstractDoConfiguration getConfigParent()
	{
		// Only the direct parent is tested; a configuration higher up the tree is not found.
		BComplex parent = this.getParent();
		if( parent instanceof BAbstractDoConfiguration )
		{
			return (BAbstractDoConfiguration) parent;
		}
		// Returned when there is no parent or the parent is another type. Every caller tests for
		// null and then skips forwarding.
		return null;
	}
/* ******************************************************************************************************** */
}
