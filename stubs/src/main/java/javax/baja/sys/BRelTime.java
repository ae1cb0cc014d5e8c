/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

/**
 * An immutable span in milliseconds: the factories scale seconds, minutes or hours in long
 * arithmetic, and the string form is the bare count.
 */
public final class BRelTime extends BSimple
{
  public static final BRelTime DEFAULT = new BRelTime(0);
  public static BRelTime make(long millis) { return new BRelTime(millis); }
  public static BRelTime makeSeconds(int s) { return new BRelTime(s * 1000L); }
  public static BRelTime makeMinutes(int m) { return new BRelTime(m * 60000L); }
  public static BRelTime makeHours(int h) { return new BRelTime(h * 3600000L); }
  private BRelTime(long ms) { this.ms = ms; }
  private final long ms;
  public long getMillis() { return ms; }
  public int getSeconds() { return (int) (ms / 1000); }
  public String encodeToString() { return Long.toString(ms); }
  public BObject decodeFromString(String s) { return make(Long.parseLong(s.trim())); }
  public boolean equals(Object o) { return o instanceof BRelTime && ((BRelTime) o).ms == ms; }
  public int hashCode() { return Long.hashCode(ms); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRelTime.class);
}
