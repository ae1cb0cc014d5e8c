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
 * The BAnalogInputStatus is a JavaScript widget for the AnalogInput device used as a Status
 * for the AnalogInput on the details page of the PsAiConfiguration, AsyncAiConfiguration and TcpAiConfiguration.
 *
 */
@NiagaraType(
        agent = @AgentOn(
                types = { "oasModbusUtilitiesPs:PsAiConfiguration",
                          "oasModbusUtilitiesAsync:AsyncAiConfiguration",
                          "oasModbusUtilitiesTcp:TcpAiConfiguration"
                        },
                requiredPermissions = "ri"))

@NiagaraSingleton
public class BAnalogInputStatus extends BSingleton implements BIJavaScript, BIFormFactorMax
{
/*-class-BAnalogInputStatus--------------------------------------*/

    public static final BAnalogInputStatus INSTANCE = new BAnalogInputStatus();

    // getType returns the single TYPE loaded for this class. The agent registration for the Ps,
    // Async and Tcp AI configurations depends on it.
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BAnalogInputStatus.class);

    // Private so INSTANCE stays the only object. INSTANCE is built before TYPE is assigned, so
    // this constructor must not read TYPE.
    private BAnalogInputStatus() {}

/*-methods-BAnalogInputStatus------------------------------------*/

  /**
   * Get the JavaScript library associated with this gx.
   */
  public JsInfo getJsInfo(Context cx) { return jsInfo; }
  
  // BAnalogInputConfig is bound to the same three types. Only this path separates the status view
  // from the configuration view, and Context is ignored.
  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/config/aiStatus.js"), BOasJsBuild.TYPE);
}
