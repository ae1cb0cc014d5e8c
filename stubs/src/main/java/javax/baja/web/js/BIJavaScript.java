/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.web.js;

import javax.baja.sys.BInterface;
import javax.baja.sys.Context;

/** An agent that is a browser view: its JavaScript module. */
public interface BIJavaScript extends BInterface
{
  JsInfo getJsInfo(Context cx);
}
