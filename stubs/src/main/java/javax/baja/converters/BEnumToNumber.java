/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.converters;

import javax.baja.sys.BEnum;
import javax.baja.sys.BFloat;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BConverter;

/** Enum to a float holding its ordinal. */
public class BEnumToNumber extends BConverter
{
  public BObject convert(BObject from, BObject to, Context cx) { return BFloat.make(((BEnum) from).getOrdinal()); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumToNumber.class);
}
