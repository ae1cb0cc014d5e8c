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
 * The BDigitalInputStatus is a JavaScript widget for the DigitalInput device used as a Status
 * for the digitalInput on the details page of the PsDiConfiguration, AsyncDiConfiguration and TcpDiConfiguration.
 *
 */
@NiagaraType(
        agent = @AgentOn(
                types = { "oasModbusUtilitiesPs:PsDiConfiguration",
                          "oasModbusUtilitiesAsync:AsyncDiConfiguration",
                          "oasModbusUtilitiesTcp:TcpDiConfiguration"
                        },
                requiredPermissions = "ri"))

@NiagaraSingleton
public class BDigitalInputStatus extends BSingleton implements BIJavaScript, BIFormFactorMax
{
/*-class-BDigitalInputStatus-------------------------------------*/

    public static final BDigitalInputStatus INSTANCE = new BDigitalInputStatus();

    // getType returns the single TYPE loaded for this class. The agent registration for the Ps,
    // Async and Tcp DI configurations depends on it.
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BDigitalInputStatus.class);

    // Private so INSTANCE stays the only object. INSTANCE is built before TYPE is assigned, so
    // this constructor must not read TYPE.
    private BDigitalInputStatus() {}

/*-methods-BDigitalInputStatus-----------------------------------*/

  /**
   * Get the JavaScript library associated with this gx.
   */
  public JsInfo getJsInfo(Context cx) { return jsInfo; }
  
  // BDigitalInputConfig is bound to the same three types. Only this path separates the status view
  // from the configuration view, and Context is ignored.
  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/config/diStatus.js"), BOasJsBuild.TYPE);
}
