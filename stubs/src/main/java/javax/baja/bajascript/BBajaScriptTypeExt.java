/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.bajascript;

import javax.baja.sys.BSingleton;
import javax.baja.sys.Context;
import javax.baja.web.js.JsInfo;

/** An agent on a value type: the JavaScript module that decodes and encodes it in the browser. */
public abstract class BBajaScriptTypeExt extends BSingleton
{
  public abstract JsInfo getTypeExtJs(Context cx);
}
