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

/**
 * The BAnalogOutput3Status is a JavaScript widget for the AnalogOutput3 device used as a Status
 * for the analogOutput on the details page of the PsAo3Configuration, AsyncAo3Configuration and TcpAo3Configuration.
 *
 */
@NiagaraType(
        agent = @AgentOn(
                types = { "oasModbusUtilitiesPs:PsAo3Configuration",
                          "oasModbusUtilitiesAsync:AsyncAo3Configuration",
                          "oasModbusUtilitiesTcp:TcpAo3Configuration"
                        },
                requiredPermissions = "ri"))

@NiagaraSingleton
public class BAnalogOutput3Status extends BSingleton implements BIJavaScript, BIFormFactorMax
{
/*-class-BAnalogOutput3Status------------------------------------*/

    public static final BAnalogOutput3Status INSTANCE = new BAnalogOutput3Status();

    // getType returns the single TYPE loaded for this class. The agent registration for the Ps,
    // Async and Tcp AO3 configurations depends on it.
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BAnalogOutput3Status.class);

    // Private so INSTANCE stays the only object. INSTANCE is built before TYPE is assigned, so
    // this constructor must not read TYPE.
    private BAnalogOutput3Status() {}
    
/*-methods-BAnalogOutput3Status----------------------------------*/

  /**
   * Get the JavaScript library associated with this gx.
   */
  public JsInfo getJsInfo(Context cx) { return jsInfo; }
  
  // BAnalogOutput3Config is bound to the same three types. Only this path separates the status
  // view from the configuration view, and Context is ignored.
  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/config/ao3Status.js"), BOasJsBuild.TYPE);
}
