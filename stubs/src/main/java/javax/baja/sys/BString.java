/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BString extends BSimple implements BIDataValue
{
  public static final BString DEFAULT = new BString("");
  public static BString make(String v) { return new BString(v == null ? "" : v); }
  private BString(String v) { this.v = v; }
  private final String v;
  public String getString() { return v; }
  public String encodeToString() { return v; }
  public BObject decodeFromString(String s) { return make(s); }
  public boolean equals(Object o) { return o instanceof BString && ((BString) o).v.equals(v); }
  public int hashCode() { return v.hashCode(); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BString.class);
}
