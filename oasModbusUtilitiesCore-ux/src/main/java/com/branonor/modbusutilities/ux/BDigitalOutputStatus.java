/*
 * Registers a second singleton JavaScript view agent on the same five digital output configuration
 * types as the configuration agent, loading a status widget module instead. Users need operator
 * read and invoke permissions. The Type is resolved once at class load, and getJsInfo returns a
 * single prebuilt JsInfo.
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
            "oasModbusUtilitiesPs:PsDoConfiguration",

            "oasModbusUtilitiesAsync:AsyncDoConfiguration",
            "oasModbusUtilitiesAsync:Async4DoConfiguration",

            "oasModbusUtilitiesTcp:TcpDoConfiguration",
            "oasModbusUtilitiesTcp:Tcp4DoConfiguration",
        },
        requiredPermissions = "ri"
    )
)
@NiagaraSingleton
public class BDigitalOutputStatus extends BSingleton implements BIJavaScript, BIFormFactorMax
{

  public static final BDigitalOutputStatus INSTANCE = new BDigitalOutputStatus();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDigitalOutputStatus.class);


  // Private so the framework only ever sees INSTANCE.
  private BDigitalOutputStatus() {} 

  public JsInfo getJsInfo(Context cx)
  {
    return jsInfo;
  }

  // Built at class load from the module ORD and the BOasJsBuild type, and shared by every call.
  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/config/doStatus.js"), BOasJsBuild.TYPE);
}
