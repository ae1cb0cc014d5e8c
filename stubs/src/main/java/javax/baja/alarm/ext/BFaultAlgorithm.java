/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.alarm.ext;

import javax.baja.status.BStatusValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Decides the fault state; null means no transition. */
public class BFaultAlgorithm extends BAlarmAlgorithm
{
  public BAlarmState checkFault(BStatusValue out) { return null; }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFaultAlgorithm.class);
}
