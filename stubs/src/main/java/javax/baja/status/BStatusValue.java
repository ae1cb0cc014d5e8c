/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.status;

import javax.baja.sys.BStruct;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A value with its status; string form "value {status}". */
public abstract class BStatusValue extends BStruct
{
  public static final Property status = newProperty(0, BStatus.ok, null);

  public BStatus getStatus() { return (BStatus) get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }

  public abstract BValue getValueValue();
  public abstract void setValueValue(BValue v);
  public abstract Property getValueProperty();

  public String valueToString() { return String.valueOf(getValueValue()); }

  public String toString(javax.baja.sys.Context cx) { return valueToString() + " {" + getStatus().encodeToString() + "}"; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusValue.class);
}
