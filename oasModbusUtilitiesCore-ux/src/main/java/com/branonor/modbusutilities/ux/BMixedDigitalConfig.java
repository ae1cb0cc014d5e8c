/*
 * Registers a full-page singleton JavaScript view agent on the two listed mixed digital
 * configuration types, one Async and one Tcp. Users need operator read and invoke permissions.
 * getJsInfo only returns the JsInfo fixed at class load, which names the configuration widget
 * module and the BOasJsBuild type.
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

// Mixed Digitals (DI/DO) ==========================================================================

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
public class BMixedDigitalConfig extends BSingleton implements BIJavaScript, BIFormFactorMax
{

  // Declared before TYPE and jsInfo, so it is built during class initialisation before they are
  // set; the empty constructor reads neither.
  public static final BMixedDigitalConfig INSTANCE = new BMixedDigitalConfig();

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMixedDigitalConfig.class);


  private BMixedDigitalConfig() {} 

  @Override
  public JsInfo getJsInfo(Context cx)
  {
    return jsInfo;
  }

  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/config/mixedDigitalConfiguration.js"), BOasJsBuild.TYPE);
}
