/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

public final class BLong extends BNumber
{
  public static final BLong DEFAULT = new BLong(0);
  public static BLong make(long v) { return new BLong(v); }
  private BLong(long v) { this.v = v; }
  private final long v;
  public double getDouble() { return v; }
  public long getLong() { return v; }
  public String encodeToString() { return Long.toString(v); }
  public BObject decodeFromString(String s) { return make(Long.parseLong(s.trim())); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLong.class);
}
