/*
 * Offers a browser-side editor as an agent on the ConfigurationStatus type, handing the web UI the
 * module script that draws it, also in mini form factor.
 */
package com.branonor.modbusutilities.ux;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BIFormFactorMini;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.JsInfo;

@NiagaraType(
		agent = @AgentOn(types={"oasModbusUtilitiesCore:ConfigurationStatus"})
)
public class BConfigStatusEditor
extends BSingleton
implements BIJavaScript, BIFormFactorMini
{
	/**
	 * @return Return the Type of the Service
	 */
	public Type getType() { return TYPE; }
	
	public static final Type TYPE = Sys.loadType(BConfigStatusEditor.class);
	
	// One shared instance serves every use of this editor.
	public static final BConfigStatusEditor  INSTANCE = new BConfigStatusEditor();
	
	
	// The context is ignored, so every caller gets the same script reference.
	public JsInfo getJsInfo(Context cx) { return jsinfo; }
	
	// Built once when the class loads.
	private static final JsInfo jsinfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/fe/configurationStatusEditor.js"));
}
