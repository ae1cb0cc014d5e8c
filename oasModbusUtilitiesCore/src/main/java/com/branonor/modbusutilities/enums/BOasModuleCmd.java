package com.branonor.modbusutilities.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * <p>
 * BOasModuleCmd is an enum of the commands that can be sent to a module.
 * </p>
 */
@SuppressWarnings("serial")
@NiagaraType
@NiagaraEnum(  range = { @Range( value = "resetWatchdog", ordinal = BOasModuleCmd.RESET_WATCHDOG ),
                         @Range( value = "shortLampTest", ordinal = BOasModuleCmd.SHORT_LAMP_TEST ),
                         @Range( value = "longLampTest", ordinal = BOasModuleCmd.LONG_LAMP_TEST ),
                         @Range( value = "resetMasks", ordinal = BOasModuleCmd.RESET_MASKS ),
                         @Range( value = "resetCounter", ordinal = BOasModuleCmd.RESET_COUNTER ),
                         @Range( value = "resetMemory", ordinal = BOasModuleCmd.RESET_MEMORY ),
                         @Range( value = "resetMasksAndMemory", ordinal = BOasModuleCmd.RESET_MASKS_AND_MEMORY ),
                         @Range( value = "resetCounterAndMemory", ordinal = BOasModuleCmd.RESET_COUNTER_AND_MEMORY ),
                         @Range( value = "resetModule", ordinal = BOasModuleCmd.RESET_MODULE ) }
)

public final class BOasModuleCmd
	extends BFrozenEnum
{
	
	/**
	 * Resets the watchdog.
	 */
	public static final int RESET_WATCHDOG = 1;
	public static final BOasModuleCmd resetWatchdog = new BOasModuleCmd( RESET_WATCHDOG );
	
	/**
	 * Starts a short LED test.
	 */
	public static final int SHORT_LAMP_TEST = 10;
	public static final BOasModuleCmd shortLampTest = new BOasModuleCmd( SHORT_LAMP_TEST );
	
	/**
	 * Starts a long LED test.
	 */
	public static final int LONG_LAMP_TEST = 11;
	public static final BOasModuleCmd longLampTest = new BOasModuleCmd( LONG_LAMP_TEST );
	
	/**
	 * Reset masks of Modules
	 */
	public static final int RESET_MASKS = 20;
	public static final BOasModuleCmd resetMasks = new BOasModuleCmd( RESET_MASKS );
	
	/**
	 * Reset counters
	 */
	public static final int RESET_COUNTER = 30;
	public static final BOasModuleCmd resetCounter = new BOasModuleCmd( RESET_COUNTER );
	
	/**
	 * Reset memory
	 */
	public static final int RESET_MEMORY = 255;
	// Both combined commands are derived from this value, so changing it moves their ordinals too.
	public static final BOasModuleCmd resetMemory = new BOasModuleCmd( RESET_MEMORY );
	
	/**
	 * Combined input of RESET_MASKS and RESET_MEMORY
	 */
	public static final int RESET_MASKS_AND_MEMORY = RESET_MASKS + RESET_MEMORY;
	// Ordinal 20 + 255 = 275. Changing RESET_MASKS or RESET_MEMORY shifts this value as well.
	public static final BOasModuleCmd resetMasksAndMemory = new BOasModuleCmd( RESET_MASKS_AND_MEMORY );
	
	/**
	 * Combined input of RESET_COUNTER and RESET_MEMORY
	 */
	public static final int RESET_COUNTER_AND_MEMORY = RESET_COUNTER + RESET_MEMORY;
	// Ordinal 30 + 255 = 285. It must stay distinct from every other ordinal here, including 275
	// and 306.
	public static final BOasModuleCmd resetCounterAndMemory = new BOasModuleCmd( RESET_COUNTER_AND_MEMORY );
	
	/**
	 * Reset of the module.
	 */
	public static final int RESET_MODULE = 306;
	public static final BOasModuleCmd resetModule = new BOasModuleCmd( RESET_MODULE );

/* **************************************** C o n s t r u c t o r ************************************* */
	
	@SuppressWarnings("unused")
	public static BOasModuleCmd make( final int ordinal )
	{
		// resetWatchdog only serves as a handle to the shared range of all nine commands.
		return (BOasModuleCmd)resetWatchdog.getRange().get( ordinal, false );
	}
	
	@SuppressWarnings("unused")
	public static BOasModuleCmd make( final String tag )
	{
		return (BOasModuleCmd)resetWatchdog.getRange().get( tag );
	}
	
	private BOasModuleCmd( int ordinal )
	{
		super( ordinal );
	}
	
/* ****************************************************************************************************** */
	
/* **************************************** M e t h o d s ******************************************** */
	
	/**
	 * Return the default instance value.
	 */
	public static final BOasModuleCmd DEFAULT = resetWatchdog;
	
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType( BOasModuleCmd.class );
	
/* ************************************************************************************************* */
}
