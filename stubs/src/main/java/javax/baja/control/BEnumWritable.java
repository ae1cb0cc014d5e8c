/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.control;

import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A writable enum point (its out holds the ordinal). */
public class BEnumWritable extends BControlPoint
{
  public static final Property out = newProperty(0, new BStatusNumeric(), null);
  public BStatusValue getOutStatusValue() { return (BStatusValue) get(out); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumWritable.class);
}
