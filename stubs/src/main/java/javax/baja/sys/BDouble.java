/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

public final class BDouble extends BNumber
{
  public static final BDouble DEFAULT = new BDouble(0);
  public static BDouble make(double v) { return new BDouble(v); }
  private BDouble(double v) { this.v = v; }
  private final double v;
  public double getDouble() { return v; }
  public String encodeToString() { return Double.toString(v); }
  public BObject decodeFromString(String s) { return make(Double.parseDouble(s.trim())); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDouble.class);
}
