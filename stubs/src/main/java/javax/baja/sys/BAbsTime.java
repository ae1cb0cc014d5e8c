/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

/** A point in (virtual) time, in milliseconds since the epoch. */
public final class BAbsTime extends BSimple
{
  public static final BAbsTime NULL = new BAbsTime(0);
  public static final BAbsTime DEFAULT = NULL;
  public static BAbsTime make(long millis) { return new BAbsTime(millis); }
  public static BAbsTime now() { return new BAbsTime(Clock.millis()); }
  private BAbsTime(long ms) { this.ms = ms; }
  private final long ms;
  public long getMillis() { return ms; }
  public boolean isNull() { return ms == 0; }
  public BAbsTime add(BRelTime t) { return make(ms + t.getMillis()); }
  public String encodeToString() { return Long.toString(ms); }
  public BObject decodeFromString(String s) { return make(Long.parseLong(s.trim())); }
  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime) o).ms == ms; }
  public int hashCode() { return Long.hashCode(ms); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbsTime.class);
}
