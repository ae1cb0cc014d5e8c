package com.branonor.modbusutilities.ux;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BIFormFactorCompact;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.JsInfo;

/**
 * The BAiPointConfig is a JavaScript widget for the AiPoint used as a configuration
 * for the AiPoint on the details page of the point within the device.
 *
 */
@NiagaraType(
        agent = @AgentOn(
                types = { "oasModbusUtilitiesCore:AiPoint" },
                requiredPermissions = "ri"))

@NiagaraSingleton
public class BAiPointConfig extends BSingleton implements BIJavaScript, BIFormFactorCompact
{
/*-class-BAiPointConfig------------------------------------------*/

    public static final BAiPointConfig INSTANCE = new BAiPointConfig();

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BAiPointConfig.class);

    // Private so INSTANCE stays the only object. INSTANCE is built before TYPE is assigned, so
    // this constructor must not read TYPE or call getType.
    private BAiPointConfig() {}

/*-methods-BAiPointConfig----------------------------------------*/

  /**
   * Get the JavaScript library associated with this gx.
   */
  public JsInfo getJsInfo(Context cx) { return jsInfo; }
  
  // The path is fixed, so renaming or moving aiPointConfig.js breaks this widget. Context is
  // ignored and every caller gets this same JsInfo.
  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/point/aiPointConfig.js"), BOasJsBuild.TYPE);
}
