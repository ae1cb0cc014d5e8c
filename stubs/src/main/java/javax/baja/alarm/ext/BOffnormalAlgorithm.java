/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.alarm.ext;

import javax.baja.status.BStatusValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Decides the offnormal state; null means no transition. */
public class BOffnormalAlgorithm extends BAlarmAlgorithm
{
  public BAlarmState checkAlarms(BStatusValue out, long toAlarmTimeDelay, long toNormalTimeDelay) { return null; }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOffnormalAlgorithm.class);
}
