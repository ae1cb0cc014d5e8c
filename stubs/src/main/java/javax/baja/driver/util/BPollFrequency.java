/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.driver.util;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** How often a proxy point is polled: fast every second, normal every 5 s, slow every 30 s. */
@NiagaraEnum(range = { @Range(ordinal = 0, value = "fast"), @Range(ordinal = 1, value = "normal"), @Range(ordinal = 2, value = "slow") })
public final class BPollFrequency extends BFrozenEnum
{
  public static final BPollFrequency fast = new BPollFrequency(0);
  public static final BPollFrequency normal = new BPollFrequency(1);
  public static final BPollFrequency slow = new BPollFrequency(2);
  public static final BPollFrequency DEFAULT = normal;

  private BPollFrequency(int ordinal) { super(ordinal); }

  /** The poll period in seconds. */
  public int getSeconds() { return getOrdinal() == 0 ? 1 : getOrdinal() == 1 ? 5 : 30; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPollFrequency.class);
}
