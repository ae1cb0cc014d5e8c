/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.control;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The proxy extension of a point that no driver serves. */
public class BNullProxyExt extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNullProxyExt.class);
}
