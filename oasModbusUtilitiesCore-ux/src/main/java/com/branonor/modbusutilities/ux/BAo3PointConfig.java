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
 * The BAo3PointConfig is a JavaScript widget for the Ao3Point used as a configuration
 * for the Ao3Point on the details page of the point within the device.
 *
 */
@NiagaraType(
        agent = @AgentOn(
                types = { "oasModbusUtilitiesCore:Ao3Point" },
                requiredPermissions = "ri"))

@NiagaraSingleton
public class BAo3PointConfig extends BSingleton implements BIJavaScript, BIFormFactorCompact
{
/*-class-BAo3PointConfig-----------------------------------------*/

    public static final BAo3PointConfig INSTANCE = new BAo3PointConfig();

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BAo3PointConfig.class);

    // Private so INSTANCE stays the only object. INSTANCE is built before TYPE is assigned, so
    // this constructor must not read TYPE or call getType.
    private BAo3PointConfig() {}

/*-methods-BAo3PointConfig---------------------------------------*/

  /**
   * Get the JavaScript library associated with this gx.
   */
  public JsInfo getJsInfo(Context cx) { return jsInfo; }
  
  // The path is fixed, so renaming or moving ao3PointConfig.js breaks this widget. Context is
  // ignored and every caller gets this same JsInfo.
  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/point/ao3PointConfig.js"), BOasJsBuild.TYPE);
}
