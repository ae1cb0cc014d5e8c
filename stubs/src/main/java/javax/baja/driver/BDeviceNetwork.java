/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.driver;

import java.util.ArrayList;
import java.util.List;
import javax.baja.license.Feature;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A network of devices. While it runs and is enabled, its monitor ticks once a virtual second:
 * each running device polls its points, then is pinged on its first tick and every 30 s.
 */
public class BDeviceNetwork extends BComponent
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Action ping = newAction(0, null);
  public static final Action monitorTick = newAction(Flags.HIDDEN, null);

  public static final int PING_SECONDS = 30;

  public BStatus getStatus() { return (BStatus) get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
  public String getFaultCause() { return getString(faultCause); }
  public void setFaultCause(String v) { setString(faultCause, v, null); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  private Clock.Ticket ticket;
  private long seconds;

  /** Every device of this network, in device folders too. */
  public BDevice[] getDevices()
  {
    List<BDevice> l = new ArrayList<>();
    collect(this, l);
    return l.toArray(new BDevice[0]);
  }

  private static void collect(BComponent c, List<BDevice> l)
  {
    for (BComponent child : c.getChildComponents())
    {
      if (child instanceof BDevice) l.add((BDevice) child);
      else if (child instanceof BDeviceFolder) collect(child, l);
    }
  }

  /** The driver's own licence feature: the licence manager refuses it like every other. */
  public Feature getLicenseFeature() { return Sys.getLicenseManager().getFeature("Tridium", getType().getModuleName()); }

  public void started() throws Exception
  {
    super.started();
    updateStatus();
    ticket = Clock.schedulePeriodically(this, BRelTime.makeSeconds(1), monitorTick, null);
  }

  public void stopped() throws Exception
  {
    super.stopped();
    if (ticket != null) ticket.cancel();
    ticket = null;
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (p == enabled && isRunning())
    {
      updateStatus();
      for (BDevice d : getDevices()) d.updateStatus();
    }
  }

  private void updateStatus() { setStatus(getEnabled() ? BStatus.ok : BStatus.disabled); }

  public void doPing() { for (BDevice d : getDevices()) if (d.isRunning()) d.doPing(); }

  public void doMonitorTick()
  {
    seconds++;
    if (!getEnabled()) return;
    for (BDevice d : getDevices())
    {
      if (!d.isRunning() || d.getStatus().isDisabled()) continue;
      boolean first = !d.pinged;
      d.poll(seconds, first);
      if (d.isRunning() && (first || seconds % PING_SECONDS == 0)) d.doPing();
    }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceNetwork.class);
}
