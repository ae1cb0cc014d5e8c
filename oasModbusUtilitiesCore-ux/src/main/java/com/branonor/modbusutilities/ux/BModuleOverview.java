/*
 * Registers a full-page singleton JavaScript view agent on the Async and Tcp network types, so a
 * network offers the module overview widget. Users need operator read and invoke permissions. The
 * Type and JsInfo are fixed at class load.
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
import javax.baja.web.BIFormFactorMax;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.JsInfo;

@NiagaraType(
    agent = @AgentOn(
        types = {
            "oasModbusUtilitiesAsync:OasModbusAsyncNetwork",
            "oasModbusUtilitiesTcp:OasModbusTcpNetwork"
        },
        requiredPermissions = "ri"
    )
)
@NiagaraSingleton
public class BModuleOverview extends BSingleton implements BIJavaScript, BIFormFactorMax
{

  public static final BModuleOverview INSTANCE = new BModuleOverview();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModuleOverview.class);


  // Private so INSTANCE is the only instance.
  private BModuleOverview() {} 

  public JsInfo getJsInfo(Context cx)
  {
    return jsInfo;
  }

  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/module/moduleOverview.js"), BOasJsBuild.TYPE);
}
