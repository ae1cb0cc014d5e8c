/*
 * Registers a singleton JavaScript view agent on the DoPoint type with the compact form factor, so
 * the point configuration widget fits a small space rather than a full page. Users need operator
 * read and invoke permissions. getJsInfo returns one JsInfo built at class load.
 */
package com.branonor.modbusutilities.ux;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BIFormFactorCompact;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.JsInfo;

@NiagaraType(
  agent = @AgentOn(
    types = {
      "oasModbusUtilitiesCore:DoPoint",
    },
    requiredPermissions = "ri"
  )
)
@NiagaraSingleton
public class BDoPointConfig extends BSingleton implements BIJavaScript, BIFormFactorCompact
{

  public static final BDoPointConfig INSTANCE = new BDoPointConfig();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDoPointConfig.class);


  private BDoPointConfig() {} 

  // Returns the same prebuilt JsInfo for any context.
  public JsInfo getJsInfo(Context cx)
  {
    return jsInfo;
  }

  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/point/doPointConfig.js"), BOasJsBuild.TYPE);
}
