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
 * The BAo3PointStatus is a JavaScript widget for the Ao3Point used as a Status
 * for the Ao3Point on the details page of the point within the device.
 *
 */
@NiagaraType(
        agent = @AgentOn(
                types = { "oasModbusUtilitiesCore:Ao3Point" },
                requiredPermissions = "ri"))

@NiagaraSingleton
public class BAo3PointStatus extends BSingleton implements BIJavaScript, BIFormFactorCompact
{
/*-class-BAo3PointStatus-----------------------------------------*/

    public static final BAo3PointStatus INSTANCE = new BAo3PointStatus();

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BAo3PointStatus.class);

    // Private so INSTANCE stays the only object. INSTANCE is built before TYPE is assigned, so
    // this constructor must not read TYPE or call getType.
    private BAo3PointStatus() {}

/*-methods-BAo3PointStatus---------------------------------------*/

  /**
   * Get the JavaScript library associated with this gx.
   */
  public JsInfo getJsInfo(Context cx) { return jsInfo; }
  
  // This status view and BAo3PointConfig are both bound to Ao3Point. Only this path tells them
  // apart, so swapping it swaps the two views.
  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/point/ao3PointStatus.js"), BOasJsBuild.TYPE);
}
