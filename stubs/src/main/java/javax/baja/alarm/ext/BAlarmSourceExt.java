/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.alarm.ext;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.control.BPointExtension;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The alarm extension of a point: runs its offnormal and fault algorithms on each execute, keeps
 * the alarm state and prints each transition with the data the deciding algorithm records.
 */
public class BAlarmSourceExt extends BPointExtension
{
  public static final Property alarmState = newProperty(0, BAlarmState.normal, null);
  public static final Property toAlarmTimeDelay = newProperty(0, BRelTime.make(0), null);
  public static final Property toNormalTimeDelay = newProperty(0, BRelTime.make(0), null);
  public static final Property offnormalAlgorithm = newProperty(0, new BOffnormalAlgorithm(), null);
  public static final Property faultAlgorithm = newProperty(0, new BFaultAlgorithm(), null);

  public BAlarmState getAlarmState() { return (BAlarmState) get(alarmState); }
  public void setAlarmState(BAlarmState v) { set(alarmState, v, null); }
  public BRelTime getToAlarmTimeDelay() { return (BRelTime) get(toAlarmTimeDelay); }
  public BRelTime getToNormalTimeDelay() { return (BRelTime) get(toNormalTimeDelay); }
  public BOffnormalAlgorithm getOffnormalAlgorithm() { return (BOffnormalAlgorithm) get(offnormalAlgorithm); }
  public BFaultAlgorithm getFaultAlgorithm() { return (BFaultAlgorithm) get(faultAlgorithm); }

  public void onExecute(BStatusValue out, Context cx)
  {
    if (!isRunning()) return;
    BOffnormalAlgorithm offnormal = getOffnormalAlgorithm();
    transition(offnormal, offnormal.checkAlarms(out, getToAlarmTimeDelay().getMillis(), getToNormalTimeDelay().getMillis()), out);
    transition(getFaultAlgorithm(), getFaultAlgorithm().checkFault(out), out);
  }

  private void transition(BAlarmAlgorithm algorithm, BAlarmState to, BStatusValue out)
  {
    if (to == null) return;
    BAlarmState from = getAlarmState();
    setAlarmState(to);
    Map<String, Object> data = new LinkedHashMap<>();
    algorithm.writeAlarmData(out, data);
    System.out.println("ALARM " + getSlotPath() + " " + from.getTag() + " -> " + to.getTag() + " " + data);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmSourceExt.class);
}
