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
 * The BAnalogOutput3Config is a JavaScript widget for the AnalogOutput3 device used as a configuration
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
public class BAnalogOutput3Config extends BSingleton implements BIJavaScript, BIFormFactorMax
{
/*-class-BAnalogOutput3Config------------------------------------*/

    public static final BAnalogOutput3Config INSTANCE = new BAnalogOutput3Config();

    // getType returns the single TYPE loaded for this class. The agent registration for the Ps,
    // Async and Tcp AO3 configurations depends on it.
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BAnalogOutput3Config.class);

    // Private so INSTANCE stays the only object. INSTANCE is built before TYPE is assigned, so
    // this constructor must not read TYPE.
    private BAnalogOutput3Config() {}
    
/*-methods-BAnalogOutput3Config----------------------------------*/

  /**
   * Get the JavaScript library associated with this gx.
   */
  public JsInfo getJsInfo(Context cx) { return jsInfo; }
  
  // One script serves all three configuration types, so a change here applies to all of them. The
  // fixed path breaks if ao3Configuration.js moves.
  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/config/ao3Configuration.js"), BOasJsBuild.TYPE);
}
