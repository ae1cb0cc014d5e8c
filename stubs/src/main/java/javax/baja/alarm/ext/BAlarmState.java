/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.alarm.ext;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraEnum(range = { @Range(value = "normal", ordinal = 0), @Range(value = "offnormal", ordinal = 1), @Range(value = "fault", ordinal = 2),
  @Range(value = "highLimit", ordinal = 3), @Range(value = "lowLimit", ordinal = 4) })
public final class BAlarmState extends BFrozenEnum
{
  public static final BAlarmState normal = new BAlarmState(0);
  public static final BAlarmState offnormal = new BAlarmState(1);
  public static final BAlarmState fault = new BAlarmState(2);
  public static final BAlarmState highLimit = new BAlarmState(3);
  public static final BAlarmState lowLimit = new BAlarmState(4);
  public static final BAlarmState DEFAULT = normal;
  // Unlike Niagara's BAlarmState, this stub has no static make(int) or make(String), so only these
  // five constants exist.
  private BAlarmState(int o) { super(o); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmState.class);
}
