/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.status;

import java.util.HashMap;
import java.util.Map;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Status flag bits of a value; one shared instance per bit combination. */
public final class BStatus extends BSimple
{
  public static final int DISABLED = 0x01;
  public static final int FAULT = 0x02;
  public static final int DOWN = 0x04;
  public static final int ALARM = 0x08;
  public static final int STALE = 0x10;
  public static final int OVERRIDDEN = 0x20;
  public static final int NULL = 0x40;
  public static final int UNACKED_ALARM = 0x80;
  private static final String[] TAGS = { "disabled", "fault", "down", "alarm", "stale", "overridden", "null", "unackedAlarm" };

  private static final Map<Integer, BStatus> CACHE = new HashMap<>();

  public static synchronized BStatus make(int bits) { return CACHE.computeIfAbsent(bits, BStatus::new); }
  public static BStatus make(BStatus orig, int bits, boolean state) { return make(state ? orig.bits | bits : orig.bits & ~bits); }
  public static BStatus makeNull(BStatus orig, boolean state) { return make(orig, NULL, state); }

  public static final BStatus ok = make(0);
  public static final BStatus disabled = make(DISABLED);
  public static final BStatus fault = make(FAULT);
  public static final BStatus down = make(DOWN);
  public static final BStatus alarm = make(ALARM);
  public static final BStatus stale = make(STALE);
  public static final BStatus overridden = make(OVERRIDDEN);
  public static final BStatus nullStatus = make(NULL);
  public static final BStatus DEFAULT = ok;

  private BStatus(int bits) { this.bits = bits; }
  /**
   * Only the bits are kept here; a Niagara status can also carry facets, which this stub has no
   * place for.
   */
  private final int bits;

  public int getBits() { return bits; }
  public boolean getBit(int bit) { return (bits & bit) != 0; }
  public boolean isOk() { return bits == 0; }
  public boolean isDisabled() { return getBit(DISABLED); }
  public boolean isDown() { return getBit(DOWN); }
  public boolean isFault() { return getBit(FAULT); }
  public boolean isAlarm() { return getBit(ALARM); }
  public boolean isNull() { return getBit(NULL); }
  public boolean isValid() { return (bits & (DISABLED | FAULT | DOWN | STALE | NULL)) == 0; }

  /** Tags separated by commas, e.g. down,stale; ok when no bit is set. */
  public String encodeToString()
  {
    if (bits == 0) return "ok";
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < TAGS.length; i++) if (getBit(1 << i)) s.append(s.length() > 0 ? "," : "").append(TAGS[i]);
    return s.toString();
  }
  public BObject decodeFromString(String str)
  {
    int b = 0;
    for (String t : str.split(",")) for (int i = 0; i < TAGS.length; i++) if (TAGS[i].equals(t.trim())) b |= 1 << i;
    return make(b);
  }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatus.class);
}
