/*
 * Registers a singleton JavaScript view agent on five digital output configuration types. The
 * agent is available to users holding operator read and invoke permissions and tells the browser
 * which widget module to load. Sys.loadType resolves the Type at class load, INSTANCE is the only
 * object the private constructor allows, and getJsInfo hands back one JsInfo built from the widget
 * ORD and the BOasJsBuild type.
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

// Digital Outputs =================================================================================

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
public class BDigitalOutputConfig extends BSingleton implements BIJavaScript, BIFormFactorMax
{

  public static final BDigitalOutputConfig INSTANCE = new BDigitalOutputConfig();

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDigitalOutputConfig.class);


  // Private so INSTANCE stays the only instance.
  private BDigitalOutputConfig() {} 

  // Ignores cx, so every user and context gets the same widget.
  public JsInfo getJsInfo(Context cx)
  {
    return jsInfo;
  }

  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/config/doConfiguration.js"), BOasJsBuild.TYPE);
}
