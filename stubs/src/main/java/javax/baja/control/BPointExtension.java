/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.control;

import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An extension of a control point: runs after the point on each execute. */
public abstract class BPointExtension extends BComponent
{
  public BControlPoint getParentPoint() { return getParent() instanceof BControlPoint ? (BControlPoint) getParent() : null; }
  public void onExecute(BStatusValue out, Context cx) {}
  public boolean isParentLegal(BComponent parent) { return parent instanceof BControlPoint; }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPointExtension.class);
}
