/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.converters;

import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BEnum;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BConverter;

/** Status numeric to the target's enum, by ordinal; an unknown ordinal keeps the target. */
public class BStatusNumericToFrozenEnum extends BConverter
{
  public BObject convert(BObject from, BObject to, Context cx)
  {
    int ordinal = (int) ((BStatusNumeric) from).getValue();
    BEnum target = (BEnum) to;
    return target.getRange().isOrdinal(ordinal) ? target.getRange().get(ordinal) : to;
  }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusNumericToFrozenEnum.class);
}
