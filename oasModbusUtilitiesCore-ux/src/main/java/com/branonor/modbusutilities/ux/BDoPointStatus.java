/*
 * Registers a compact singleton JavaScript view agent on DoPoint that points the browser at the
 * point status widget, next to the point configuration agent on the same type. Users need operator
 * read and invoke permissions. The Type and the JsInfo are both fixed when the class loads.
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
public class BDoPointStatus extends BSingleton implements BIJavaScript, BIFormFactorCompact
{

  public static final BDoPointStatus INSTANCE = new BDoPointStatus();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDoPointStatus.class);


  // Private so INSTANCE is the only instance.
  private BDoPointStatus() {} 

  public JsInfo getJsInfo(Context cx)
  {
    return jsInfo;
  }

  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/point/doPointStatus.js"), BOasJsBuild.TYPE);
}
