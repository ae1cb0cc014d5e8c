/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.web.js;

import javax.baja.naming.BOrd;
import javax.baja.sys.Type;

/** A view's JavaScript module (a module:// ord) and the build (a BJsBuild type) that bundles it. */
public final class JsInfo
{
  public static JsInfo make(BOrd jsOrd) { return new JsInfo(jsOrd, null); }
  public static JsInfo make(BOrd jsOrd, Type buildType) { return new JsInfo(jsOrd, buildType); }
  private JsInfo(BOrd jsOrd, Type buildType) { this.jsOrd = jsOrd; this.buildType = buildType; }
  private final BOrd jsOrd;
  private final Type buildType;
  public BOrd getJsOrd() { return jsOrd; }
  /** The BJsBuild type, or null. */
  public Type getBuildType() { return buildType; }
}
