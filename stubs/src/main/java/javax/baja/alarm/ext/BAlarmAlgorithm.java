/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.alarm.ext;

import java.util.Map;
import javax.baja.control.BControlPoint;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An alarm algorithm inside an alarm source extension, with a timer on the virtual clock: when the
 * timer falls due it re-executes the point, so the algorithm sees it expired.
 */
public abstract class BAlarmAlgorithm extends BComponent
{
  public static final Action timerExpired = newAction(Flags.HIDDEN);

  private long timerEnd = -1;
  private Clock.Ticket ticket;

  public boolean isParentLegal(BComponent parent) { return parent instanceof BAlarmSourceExt; }
  public boolean isGrandparentLegal(BComponent grandparent) { return true; }

  public BControlPoint getParentPoint()
  {
    BComponent ext = getParentComponent();
    return ext == null ? null : (BControlPoint) ext.getParentComponent();
  }

  public void executePoint() { BControlPoint p = getParentPoint(); if (p != null) p.execute(); }

  public void startTimer(long millis)
  {
    cancelTimer();
    timerEnd = Clock.ticks() + millis;
    ticket = Clock.schedule(this, BRelTime.make(millis), timerExpired, null);
  }

  public void cancelTimer()
  {
    timerEnd = -1;
    if (ticket != null) ticket.cancel();
    ticket = null;
  }

  public boolean isTimerExpired() { return timerEnd >= 0 && Clock.ticks() >= timerEnd; }

  /** The timer fell due: run the point again. */
  public void doTimerExpired() { executePoint(); }

  /** Records the data of a transition this algorithm decided. */
  public void writeAlarmData(BStatusValue out, Map map) {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmAlgorithm.class);
}
