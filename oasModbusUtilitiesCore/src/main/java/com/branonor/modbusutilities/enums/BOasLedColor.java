/*
 * A fixed enum of module LED colours: off, red, green and yellow. Their ordinals are the int
 * constants, which the annotation also references. make() looks a colour up by ordinal or tag
 * through the shared range. Green is the default here and is also the default for
 * BDoPoint.ledColor.
 */
package com.branonor.modbusutilities.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * <p>
 * BOasLedColor is an enum for the color of the LED on the module.
 */
@NiagaraType
@NiagaraEnum(  range = { @Range( value = "off", ordinal = BOasLedColor.OFF ),
                         @Range( value = "red", ordinal = BOasLedColor.RED ),
                         @Range( value = "green", ordinal = BOasLedColor.GREEN ),
                         @Range( value = "yellow", ordinal = BOasLedColor.YELLOW ) },
               defaultValue = "green"
)
public final class BOasLedColor
	extends BFrozenEnum
{
	
	/**
	 * LED color = OFF
	 */
	public static final int OFF = -1;
	// off takes -1, so it sorts below red at 0 instead of taking the first non-negative slot.
	public static final BOasLedColor off = new BOasLedColor( OFF );
	
	/**
	 * LED color = RED
	 */
	public static final int RED = 0;
	public static final BOasLedColor red = new BOasLedColor( RED );
	
	/**
	 * LED color = GREEN.
	 * This is the default value.
	 */
	public static final int GREEN = 1;
	public static final BOasLedColor green = new BOasLedColor( GREEN );
	
	/**
	 * LED color = YELLOW
	 */
	public static final int YELLOW = 3;
	// The ordinals are -1, 0, 1 and 3, so code must use these constants rather than assume a
	// 0-based run of numbers.
	public static final BOasLedColor yellow = new BOasLedColor( YELLOW );
	
	@SuppressWarnings("unused")
	public static BOasLedColor make( int ordinal )
	{
		// off only serves as a handle to the range that all four colours share.
		return (BOasLedColor)off.getRange().get( ordinal, false );
	}
	
	@SuppressWarnings("unused")
	public static BOasLedColor make( String tag )
	{
		return (BOasLedColor)off.getRange().get( tag );
	}
	
	private BOasLedColor( int ordinal )
	{
		super( ordinal );
	}
	
	// Matches the annotation's defaultValue of "green".
	public static final BOasLedColor DEFAULT = green;
	
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType( BOasLedColor.class );
	
}
