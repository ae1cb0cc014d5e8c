/*
 * Registers a singleton BajaScript type extension as an agent on the
 * oasModbusUtilitiesCore:ConfigurationStatus type, so that browser-side BajaScript can load the
 * configurationStatus.js module for values of that type. getTypeExtJs hands back one JsInfo built
 * when the class loads, whatever Context it is given.
 */
package com.branonor.modbusutilities.ux.datatypes;

import com.branonor.modbusutilities.ux.BOasJsBuild;

import javax.baja.bajascript.BBajaScriptTypeExt;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BIOffline;
import javax.baja.web.js.JsInfo;

/**
 * The agent entry ties this extension to ConfigurationStatus, and the singleton annotation pairs
 * with the INSTANCE field below.
 */
@NiagaraSingleton
@NiagaraType(
        agent = {
                @AgentOn(types = {"oasModbusUtilitiesCore:ConfigurationStatus"})
        }
)
public class BConfigurationStatusTypeExt extends BBajaScriptTypeExt implements BIOffline {
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/



////////////////////////////////////////////////////////////////
// Singleton
////////////////////////////////////////////////////////////////

  public static final BConfigurationStatusTypeExt INSTANCE = new BConfigurationStatusTypeExt();

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  /**
   * Get the {@code Type} instance.
   */
  @Override
  public Type getType() { return TYPE; }
  // getType returns this TYPE, which Sys.loadType resolves from the class itself.
  public static final Type TYPE = Sys.loadType(BConfigurationStatusTypeExt.class);

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  /** Get JavaScript module info */
  public JsInfo getTypeExtJs(Context cx) { return JSINFO; }
  // Built once: the ord points into this module's rc folder, and BOasJsBuild.TYPE names the build
  // that supplies the script.
  private static final JsInfo JSINFO = JsInfo.make(
    BOrd.make("module://oasModbusUtilitiesCore/rc/datatypes/configurationStatus.js"),
    BOasJsBuild.TYPE);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
