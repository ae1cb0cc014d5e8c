package com.branonor.modbusutilities.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOasAutobauding is an enum for autoBaud parameter.
 * <ul>
 * <li><tt>Aus</tt> defines auto operation to be disabled</li>
 * <li><tt>NachKaltstart</tt> defines auto operation to be enabled after a cold start.</li>
 * <li><tt>Ein</tt> defines auto operation to be always enabled.</li>
 * </ul>
 */
@SuppressWarnings("serial")
@NiagaraType
@NiagaraEnum(  range = { @Range( value = "Aus", ordinal = 0),
                         @Range( value = "NachKaltstart", ordinal = 1 ),
                         @Range( value = "Ein", ordinal = 255 ) }
              ,defaultValue = "Ein"
)
public final class BOasAutobauding extends BFrozenEnum
{

/* **************************************** P R O P E R T I E S *************************************** */
	
	/**
	 * Ordinal for autoBaud parameter.
	 * Disables the auto operation.
	 * 
	 * @see #NACH_KALTSTART
	 */
	public static final int AUS = 0;
	// Ordinals are 0, 1 and 255, not contiguous. make(2) therefore finds no constant and does not
	// map to Ein.
	public static final BOasAutobauding Aus = new BOasAutobauding( AUS );
	
	/**
	 * Ordinal for autoBaud parameter.
	 * Enables the auto operation after a cold start.
	 * 
	 * @see #AUS 
	 * @see #EIN
	 */
	public static final int NACH_KALTSTART = 1;
	public static final BOasAutobauding NachKaltstart = new BOasAutobauding( NACH_KALTSTART );
	
	/**
	 * Ordinal for autoBaud parameter.
	 * Enables the auto operation. This is the default value.
	 * 
	 * @see #AUS
	 * @see #NACH_KALTSTART
	 */
	public static final int EIN = 255;
	public static final BOasAutobauding Ein = new BOasAutobauding( EIN );

/* **************************************************************************************************** */
	
/* **************************************** C O N S T R U C T O R ************************************* */
	
	/**
	 * Returns a BOasAutobauding from the given ordinal.
	 */
	@SuppressWarnings("unused")
	public static BOasAutobauding make( final int ordinal )
	{
		// Aus only serves as a handle to the shared enum range; any of the three constants would
		// give the same range.
		return (BOasAutobauding)Aus.getRange().get( ordinal, false );
	}
	
	/**
	 * Returns a BOasAutobauding from the given String.
	 */
	@SuppressWarnings("unused")
	public static BOasAutobauding make( final String tag )
	{
		return (BOasAutobauding)Aus.getRange().get( tag );
	}

	// The constructor is private, so Aus, NachKaltstart and Ein are the only instances.
	private BOasAutobauding( final int ord )
	{
		super( ord );
	}
	
/* ******************************************************************************************************* */

/* ****************************************** M E T H O D S ********************************************** */
	
	/**
	 * Return the default instance value.
	 */
	public static final BOasAutobauding DEFAULT = Ein;
	
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType( BOasAutobauding.class );

/* ********************************************************************************************************* */
}
