/*
 * Registers a full-page singleton JavaScript view agent on the same two mixed digital
 * configuration types as the configuration agent, loading the status widget instead. Users need
 * operator read and invoke permissions. The Type and JsInfo are fixed at class load.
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
            "oasModbusUtilitiesAsync:AsyncMixedDigitalConfiguration",
            "oasModbusUtilitiesTcp:TcpMixedDigitalConfiguration"
        },
        requiredPermissions = "ri"
    )
)
@NiagaraSingleton
public class BMixedDigitalStatus extends BSingleton implements BIJavaScript, BIFormFactorMax
{

  public static final BMixedDigitalStatus INSTANCE = new BMixedDigitalStatus();

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMixedDigitalStatus.class);


  private BMixedDigitalStatus() {} 

  // Ignores cx and returns the shared JsInfo, so every user gets the same widget.
  @Override
  public JsInfo getJsInfo(Context cx)
  {
    return jsInfo;
  }

  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/config/mixedDigitalStatus.js"), BOasJsBuild.TYPE);
}
