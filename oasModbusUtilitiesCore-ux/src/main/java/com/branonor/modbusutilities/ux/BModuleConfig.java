/*
 * Registers a full-page JavaScript view agent on nineteen module types from the Ps, Async and Tcp
 * modules. It needs only operator read permission, where the configuration agents also require
 * invoke. It carries no @NiagaraSingleton annotation, so the single instance rests on the
 * hand-written INSTANCE field and the private constructor. getJsInfo returns the JsInfo for the
 * module configuration widget, built once at class load.
 */
package com.branonor.modbusutilities.ux;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BIFormFactorMax;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.JsInfo;

// Modules =========================================================================================

@NiagaraType(
    agent = @AgentOn(
        types = {
            "oasModbusUtilitiesPs:PsAiModule",
            "oasModbusUtilitiesPs:PsAo3Module",
            "oasModbusUtilitiesPs:PsAoModule",
            "oasModbusUtilitiesPs:PsDiModule",
            "oasModbusUtilitiesPs:PsDoModule",
            
            "oasModbusUtilitiesAsync:AsyncAiModule",
            "oasModbusUtilitiesAsync:AsyncAo3Module",
            "oasModbusUtilitiesAsync:AsyncAoModule",
            "oasModbusUtilitiesAsync:AsyncDiModule",
            "oasModbusUtilitiesAsync:AsyncDoModule",
            "oasModbusUtilitiesAsync:AsyncMixedDigitalModule",
            "oasModbusUtilitiesAsync:Async4DoModule",
            
            "oasModbusUtilitiesTcp:TcpAiModule",
            "oasModbusUtilitiesTcp:TcpAo3Module",
            "oasModbusUtilitiesTcp:TcpAoModule",
            "oasModbusUtilitiesTcp:TcpDiModule",
            "oasModbusUtilitiesTcp:TcpDoModule",
            "oasModbusUtilitiesTcp:TcpMixedDigitalModule",
            "oasModbusUtilitiesTcp:Tcp4DoModule"
        },
        requiredPermissions = "r"
    )
)
public class BModuleConfig extends BSingleton implements BIJavaScript, BIFormFactorMax
{

  // Sole instance; no other can be created because the constructor is private.
  public static final BModuleConfig INSTANCE = new BModuleConfig();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModuleConfig.class);


  private BModuleConfig() {} 

  // Called when the agent is used; the result does not depend on cx.
  public JsInfo getJsInfo(Context cx)
  {
    return jsInfo;
  }

  // Pairs the module configuration widget ORD with the BOasJsBuild type.
  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/module/moduleConfig.js"), BOasJsBuild.TYPE);
}
