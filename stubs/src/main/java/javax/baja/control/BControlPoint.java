/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.control;

import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A point: execute() runs onExecute on its out value, then each of its extensions. */
public abstract class BControlPoint extends BComponent
{
  public abstract BStatusValue getOutStatusValue();

  public void onExecute(BStatusValue out, Context cx) {}

  public void execute() { execute(null); }

  public void execute(Context cx)
  {
    if (executing) return;
    executing = true;
    try
    {
      onExecute(getOutStatusValue(), cx);
      for (BPointExtension ext : getChildren(BPointExtension.class)) ext.onExecute(getOutStatusValue(), cx);
    }
    finally
    {
      executing = false;
    }
  }
  private boolean executing;

  public void started() throws Exception { super.started(); execute(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BControlPoint.class);
}
