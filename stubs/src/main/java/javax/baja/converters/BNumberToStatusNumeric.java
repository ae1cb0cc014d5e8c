/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.converters;

import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BConverter;

/** Number to a status numeric. */
public class BNumberToStatusNumeric extends BConverter
{
  public BObject convert(BObject from, BObject to, Context cx) { return new BStatusNumeric(((BNumber) from).getDouble()); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNumberToStatusNumeric.class);
}
