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
 * The BAnalogInputConfig is a JavaScript widget for the AnalogInput device used as a configuration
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
public class BAnalogInputConfig extends BSingleton implements BIJavaScript, BIFormFactorMax
{
/*-class-BAnalogInputConfig--------------------------------------*/

    public static final BAnalogInputConfig INSTANCE = new BAnalogInputConfig();

    // getType returns the single TYPE loaded for this class. The agent registration for the Ps,
    // Async and Tcp AI configurations depends on it.
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BAnalogInputConfig.class);

    // Private so INSTANCE stays the only object. INSTANCE is built before TYPE is assigned, so
    // this constructor must not read TYPE.
    private BAnalogInputConfig() {}

/*-methods-BAnalogInputConfig------------------------------------*/

  /**
   * Get the JavaScript library associated with this gx.
   */
  public JsInfo getJsInfo(Context cx) { return jsInfo; }
  
  // One script serves all three configuration types, so a change here applies to all of them. The
  // fixed path breaks if aiConfiguration.js moves.
  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/config/aiConfiguration.js"), BOasJsBuild.TYPE);
}
