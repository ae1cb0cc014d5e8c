/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public abstract class BEnum extends BSimple implements BIDataValue
{
  public abstract int getOrdinal();
  public abstract String getTag();
  public String getDisplayTag(Context cx) { return getTag(); }
  public abstract BEnumRange getRange();
  public String toString(Context cx) { return getDisplayTag(cx); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnum.class);
}
