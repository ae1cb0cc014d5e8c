/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import java.util.ArrayList;
import java.util.List;

/**
 * One virtual clock, driven by the host: time moves only in advance(), which fires the due tickets
 * in time order by invoking their action on their component.
 */
public final class Clock
{
  private Clock() {}

  private static final long EPOCH = System.currentTimeMillis();
  private static long now;
  private static long seq;
  private static final List<Ticket> TICKETS = new ArrayList<>();

  public static long millis() { return EPOCH + now; }
  public static long ticks() { return now; }

  public static Ticket schedule(BComponent c, BRelTime delay, Action action, BValue arg)
  {
    return add(new Ticket(c, action, arg, now + delay.getMillis(), 0));
  }

  public static Ticket schedulePeriodically(BComponent c, BRelTime period, Action action, BValue arg)
  {
    long p = Math.max(1, period.getMillis());
    return add(new Ticket(c, action, arg, now + p, p));
  }

  private static synchronized Ticket add(Ticket t)
  {
    TICKETS.add(t);
    return t;
  }

  /** Host side: moves time forward by millis, firing every ticket due on the way. */
  public static void advance(long millis)
  {
    long end = now + millis;
    while (true)
    {
      Ticket next = null;
      synchronized (Clock.class)
      {
        for (Ticket t : TICKETS)
          if (!t.expired && t.due <= end && (next == null || t.due < next.due || (t.due == next.due && t.order < next.order))) next = t;
        if (next == null) break;
        now = Math.max(now, next.due);
        if (next.period > 0) { next.due += next.period; next.order = seq++; }
        else { next.expired = true; TICKETS.remove(next); }
      }
      try
      {
        next.component.invoke(next.action, next.arg, null);
      }
      catch (RuntimeException e)
      {
        System.out.println("ERROR " + next.action.getName() + " on " + next.component.getSlotPath() + ": " + e);
      }
    }
    now = end;
  }

  /** Host side: a new station starts with no tickets of an earlier one. */
  static synchronized void clear()
  {
    for (Ticket t : TICKETS) t.expired = true;
    TICKETS.clear();
  }

  public static final class Ticket
  {
    Ticket(BComponent c, Action a, BValue arg, long due, long period)
    {
      this.component = c;
      this.action = a;
      this.arg = arg;
      this.due = due;
      this.period = period;
      this.order = seq++;
    }
    final BComponent component;
    final Action action;
    final BValue arg;
    long due;
    long order;
    final long period;
    boolean expired;

    public void cancel()
    {
      synchronized (Clock.class)
      {
        expired = true;
        TICKETS.remove(this);
      }
    }
    public boolean isExpired() { return expired; }
  }
}
