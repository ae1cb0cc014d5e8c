/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

public final class BFloat extends BNumber
{
  public static final BFloat DEFAULT = new BFloat(0);
  public static BFloat make(float v) { return new BFloat(v); }
  private BFloat(float v) { this.v = v; }
  private final float v;
  public double getDouble() { return v; }
  public float getFloat() { return v; }
  public String encodeToString() { return Float.toString(v); }
  public BObject decodeFromString(String s) { return make(Float.parseFloat(s.trim())); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFloat.class);
}
