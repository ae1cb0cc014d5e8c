/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

public final class BInteger extends BNumber
{
  public static final BInteger DEFAULT = new BInteger(0);
  public static BInteger make(int v) { return new BInteger(v); }
  private BInteger(int v) { this.v = v; }
  private final int v;
  public double getDouble() { return v; }
  public int getInt() { return v; }
  public String encodeToString() { return Integer.toString(v); }
  public BObject decodeFromString(String s) { return make((int) Double.parseDouble(s.trim())); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BInteger.class);
}
