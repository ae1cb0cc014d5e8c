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
 * The BAoPointStatus is a JavaScript widget for the AoPoint used as a Status
 * for the AoPoint on the details page of the point within the device.
 *
 */
@NiagaraType(
        agent = @AgentOn(
                types = { "oasModbusUtilitiesCore:AoPoint" },
                requiredPermissions = "ri"))

@NiagaraSingleton
public class BAoPointStatus extends BSingleton implements BIJavaScript, BIFormFactorCompact
{
/*-class-BAoPointStatus------------------------------------------*/

    public static final BAoPointStatus INSTANCE = new BAoPointStatus();

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BAoPointStatus.class);

    // Private so INSTANCE stays the only object. INSTANCE is built before TYPE is assigned, so
    // this constructor must not read TYPE or call getType.
    private BAoPointStatus() {}

/*-methods-BAoPointStatus----------------------------------------*/

  /**
   * Get the JavaScript library associated with this gx.
   */
  public JsInfo getJsInfo(Context cx) { return jsInfo; }
  
  // This status view and BAoPointConfig are both bound to AoPoint. Only this path tells them
  // apart, so swapping it swaps the two views.
  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://oasModbusUtilitiesCore/rc/widgets/point/aoPointStatus.js"), BOasJsBuild.TYPE);
}
