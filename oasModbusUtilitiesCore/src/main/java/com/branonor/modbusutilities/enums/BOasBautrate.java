/*
 * A fixed enum of four serial baud rates, with ordinals 1 to 4 and tags that start with "Bd"; each
 * is displayed as plain digits. The annotation takes its ordinals from the int constants, so the
 * two cannot drift apart. Bd38400 is the default both in the annotation and in DEFAULT.
 */
package com.branonor.modbusutilities.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraEnum(	range = 	{ @Range(value="Bd57600", ordinal = BOasBautrate.BD_57600),
								@Range(value="Bd38400", ordinal = BOasBautrate.BD_38400),
								@Range(value="Bd19200", ordinal = BOasBautrate.BD_19200),
								@Range(value="Bd9600", ordinal = BOasBautrate.BD_9600) },
				defaultValue = "Bd38400"
)
public final class BOasBautrate
	extends BFrozenEnum
{
	
	// The ordinals are positions, not rates: 1 is the fastest, 57600, and 4 the slowest, 9600.
	public static final int BD_57600 = 1;
	public static final int BD_38400 = 2;
	public static final int BD_19200 = 3;
	public static final int BD_9600 = 4;
	
	public static final BOasBautrate Bd57600 = new BOasBautrate( BD_57600 );
	public static final BOasBautrate Bd38400 = new BOasBautrate( BD_38400 );
	public static final BOasBautrate Bd19200 = new BOasBautrate( BD_19200 );
	public static final BOasBautrate Bd9600 = new BOasBautrate( BD_9600 );
	
	public static BOasBautrate make( final int ordinal )
	{
		// Bd57600 only serves as a handle to the range that all four instances share.
		return (BOasBautrate)Bd57600.getRange().get( ordinal, false );
	}
	
	public static BOasBautrate make( final String tag )
	{
		return (BOasBautrate)Bd57600.getRange().get( tag );
	}
	
	private BOasBautrate( final int ordinal )
	{
		super( ordinal );
	}
	
	public static final BOasBautrate DEFAULT = Bd38400;
	
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType( BOasBautrate.class );
	
	@Override
	public String getDisplayTag( final Context cx )
	{
		final String tag = getTag();
		// Each tag is mapped to its rate without the prefix; for example, Bd19200 gives "19200".
		// All four tags are covered, so none of these constants reaches the super call at the end.
		if( tag.equals( Bd57600.getTag() ) ) return "57600";
		if( tag.equals( Bd38400.getTag() ) ) return "38400";
		if( tag.equals( Bd19200.getTag() ) ) return "19200";
		if( tag.equals( Bd9600.getTag() ) ) return "9600";
		return super.getDisplayTag( cx );
	}
}
