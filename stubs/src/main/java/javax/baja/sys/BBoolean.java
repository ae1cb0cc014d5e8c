/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BBoolean extends BSimple implements BIDataValue
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final BBoolean DEFAULT = FALSE;
  public static BBoolean make(boolean v) { return v ? TRUE : FALSE; }
  private BBoolean(boolean v) { this.v = v; }
  private final boolean v;
  public boolean getBoolean() { return v; }
  public String encodeToString() { return Boolean.toString(v); }
  public BObject decodeFromString(String s) { return make(Boolean.parseBoolean(s.trim())); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBoolean.class);
}
