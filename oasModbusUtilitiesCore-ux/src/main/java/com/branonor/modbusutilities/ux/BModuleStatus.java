/*
 * Registers a second full-page JavaScript view agent on the same nineteen module types as the
 * module configuration agent, pointing at the module status widget; like that agent, it needs only
 * operator read permission. Without the @NiagaraSingleton annotation, the single instance comes
 * from the hand-written INSTANCE field together with the private constructor. Sys.loadType
 * resolves the Type once, and getJsInfo returns one prebuilt JsInfo.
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

// Module Status ===================================================================================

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
public class BModuleStatus extends BSingleton implements BIJavaScript, BIFormFactorMax
{

  // Created during class initialisation before TYPE is assigned; the empty constructor reads no
  // static field, so that order has no effect.
  public static final BModuleStatus INSTANCE = new BModuleStatus();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModuleStatus.class);


  private BModuleStatus() {} 

  // Returns the same JsInfo for every context, including a null cx, since the argument is never
  // read.
  public JsInfo getJsInfo(Context cx)
  {
    return jsInfo;
  }

  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/module/moduleStatus.js"), BOasJsBuild.TYPE);
}
