/*
 * A fixed Niagara enum of module types. Each int ordinal is paired with a singleton instance, and
 * none at -1 is the default. Lookups by ordinal or tag go through the shared range of the frozen
 * enum. The display text is the tag in upper case.
 */
package com.branonor.modbusutilities.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The ordinals are not consecutive, so each Range entry must carry the same number as the int
 * constant of the same name below. Otherwise make(int) and the constants would disagree.
 */
@SuppressWarnings("serial")
@NiagaraType
@NiagaraEnum(  range = { @Range( value = "none", ordinal = -1 ),
                         @Range( value = "sbs_iom_1023" , ordinal = 5116 ),
                         @Range( value = "sbs_iomr_1022" , ordinal = 5208 ),
                         @Range( value = "sbs_iom_1021" , ordinal = 5308 ),
                         @Range( value = "sbs_iom_1026" , ordinal = 5404 ),
                         @Range( value = "sbs_iomr_1031" , ordinal = 5504 ),
                         @Range( value = "sbs_iomr_1024" , ordinal = 5508 )
                         } )
public final class BOasModuleTypes
	extends BFrozenEnum
{ 
	
	public static final int NONE = -1;
	public static final BOasModuleTypes none = new BOasModuleTypes( NONE );
	
	public static final int SBS_IOM_1023 = 5116;
	public static final BOasModuleTypes sbs_iom_1023 = new BOasModuleTypes( SBS_IOM_1023 );
	
	public static final int SBS_IOMR_1022 = 5208;
	public static final BOasModuleTypes sbs_iomr_1022 = new BOasModuleTypes( SBS_IOMR_1022 );
	
	public static final int SBS_IOM_1021 = 5308;
	public static final BOasModuleTypes sbs_iom_1021 = new BOasModuleTypes( SBS_IOM_1021 );
	
	public static final int SBS_IOM_1026 = 5404;
	public static final BOasModuleTypes sbs_iom_1026 = new BOasModuleTypes( SBS_IOM_1026 );
	
	public static final int SBS_IOMR_1031 = 5504;
	public static final BOasModuleTypes sbs_iomr_1031 = new BOasModuleTypes( SBS_IOMR_1031 );
	
	public static final int SBS_IOMR_1024 = 5508;
	public static final BOasModuleTypes sbs_iomr_1024 = new BOasModuleTypes( SBS_IOMR_1024 );

	@SuppressWarnings("unused")
	public static BOasModuleTypes make( int ordinal )
	{
		// Every instance returns the same range, so none serves only as a handle to reach it.
		return (BOasModuleTypes)none.getRange().get( ordinal, false );
	}

	@SuppressWarnings("unused")
	public static BOasModuleTypes make( String tag )
	{
		// Matches the lower-case tags such as "sbs_iom_1023", not the upper-case display text.
		return (BOasModuleTypes)none.getRange().get( tag );
	}

	// Private, so the seven constants above are the only instances.
	private BOasModuleTypes( int ordinal )
	{
		super( ordinal );
	}

	/**
	 * Return the default instance value.
	 */
	public static final BOasModuleTypes DEFAULT = none;

	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType( BOasModuleTypes.class );
	
	/**
	 * The tag is displayed in upper case.
	 */
	@Override
	public String getDisplayTag( Context cx )
	{
		// The context is ignored. For example, sbs_iomr_1022 is displayed as SBS_IOMR_1022, while
		// its tag stays lower case for make(String).
		return getTag().toUpperCase();
	}
}
