/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.converters;

import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BDouble;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BConverter;

/** Status numeric to a number of the target's kind. */
public class BStatusNumericToNumber extends BConverter
{
  public BObject convert(BObject from, BObject to, Context cx)
  {
    double v = ((BStatusNumeric) from).getValue();
    if (to instanceof BInteger) return BInteger.make((int) v);
    if (to instanceof BFloat) return BFloat.make((float) v);
    return BDouble.make(v);
  }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusNumericToNumber.class);
}
