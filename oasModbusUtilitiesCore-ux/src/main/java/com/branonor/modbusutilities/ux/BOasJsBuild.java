package com.branonor.modbusutilities.ux;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

///////////////////////////////////////////////////////////////////////////////
// Js Build
///////////////////////////////////////////////////////////////////////////////
/**
 * BOasJsBuild is the Bajascript you generate for your namespace.
 * 
 */

@NiagaraType
@NiagaraSingleton
public class BOasJsBuild extends BJsBuild {
	/**
	 * INSTANCE is created before TYPE is assigned. That order works because the constructor reads
	 * no static field of this class.
	 */
	public static final BOasJsBuild INSTANCE = new BOasJsBuild();

	////////////////////////////////////////////////////////////////
	// Type
	////////////////////////////////////////////////////////////////
	@Override 
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BOasJsBuild.class);
	
	/**
	 * Private constructor only one instance needed
	 */
	private BOasJsBuild() {
		// This declares build id "oasModbusUtilities" with a single bundled file. The point views
		// pass this type to JsInfo so their scripts load through this bundle.
		super("oasModbusUtilities", new BOrd[] { BOrd.make(getBuiltFileName()) });
		
	}
	
	/**
	 * @return The name and path that needs to link to the bundled js file
	 */
	private static String getBuiltFileName() {
		// The path must match the bundled file shipped in the module's rc folder.
		return 
			"module://oasModbusUtilitiesCore/rc/oasModbusUtilitiesCore.built.min.js";
	}
}
