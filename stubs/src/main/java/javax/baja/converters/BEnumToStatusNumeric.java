/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.converters;

import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BEnum;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BConverter;

/** Enum to a status numeric holding its ordinal. */
public class BEnumToStatusNumeric extends BConverter
{
  public BObject convert(BObject from, BObject to, Context cx) { return new BStatusNumeric(((BEnum) from).getOrdinal()); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumToStatusNumeric.class);
}
