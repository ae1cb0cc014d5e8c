/*
 * A fixed enum of three choices, lastValue, alternativeValue and nullValue, with ordinals 0 to 2.
 * Each instance is built from an int constant that the annotation also references. make() looks
 * the instances up by ordinal or tag through their shared range.
 */
package com.branonor.modbusutilities.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Unlike the other enums, this annotation gives no defaultValue; DEFAULT below names lastValue.
 */
@NiagaraType
@NiagaraEnum(	range = 	{ @Range(value="lastValue", ordinal = BOasDetectionSolution.LAST_VALUE),
								@Range(value="alternativeValue", ordinal = BOasDetectionSolution.ALTERNATIVE_VALUE),
								@Range(value="nullValue", ordinal = BOasDetectionSolution.NULL_VALUE) }
)
public final class BOasDetectionSolution
	extends BFrozenEnum
{
	
	public static final int LAST_VALUE = 0;
	public static final int ALTERNATIVE_VALUE = 1;
	public static final int NULL_VALUE = 2;
	
	public static final BOasDetectionSolution lastValue = new BOasDetectionSolution( LAST_VALUE );
	public static final BOasDetectionSolution alternativeValue = new BOasDetectionSolution( ALTERNATIVE_VALUE );
	public static final BOasDetectionSolution nullValue = new BOasDetectionSolution( NULL_VALUE );
	
	@SuppressWarnings("unused")
	public static BOasDetectionSolution make( final int ordinal )
	{
		// lastValue is only a handle to the range that all three instances share.
		return (BOasDetectionSolution)lastValue.getRange().get( ordinal, false );
	}
	
	@SuppressWarnings("unused")
	public static BOasDetectionSolution make( final String tag )
	{
		return (BOasDetectionSolution)lastValue.getRange().get( tag );
	}
	
	private BOasDetectionSolution( final int ordinal )
	{
		super( ordinal );
	}
	
	// Matches ordinal 0, the first entry of the range.
	public static final BOasDetectionSolution DEFAULT = lastValue;
	
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType( BOasDetectionSolution.class );
}
