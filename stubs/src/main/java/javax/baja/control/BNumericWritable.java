/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.control;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BDouble;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A writable numeric point: out follows the set value, else the fallback. */
public class BNumericWritable extends BNumericPoint
{
  public static final Property fallback = newProperty(0, new BStatusNumeric(0, BStatus.nullStatus), null);
  public static final Action set = newAction(0, BDouble.make(0), null);

  public BStatusNumeric getFallback() { return (BStatusNumeric) get(fallback); }
  public void setFallback(BStatusNumeric v) { set(fallback, v, null); }
  public void set(BDouble v) { invoke(set, v, null); }

  private BStatusNumeric setValue;

  public void doSet(BDouble v)
  {
    setValue = new BStatusNumeric(v.getDouble());
    execute();
  }

  public void onExecute(BStatusValue out, Context cx)
  {
    BStatusNumeric from = setValue != null ? setValue : getFallback();
    BStatusNumeric o = (BStatusNumeric) out;
    o.setValue(from.getValue());
    o.setStatus(from.getStatus());
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (p == fallback && isRunning()) execute();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNumericWritable.class);
}
