/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.driver;

import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A device of a network. Its status is disabled while it or its network is disabled, down after a
 * ping that got no answer, ok otherwise.
 */
public class BDevice extends BComponent
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Action ping = newAction(0, null);

  public BStatus getStatus() { return (BStatus) get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
  public String getFaultCause() { return getString(faultCause); }
  public void setFaultCause(String v) { setString(faultCause, v, null); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  boolean pinged;
  private boolean answered = true;

  public BDeviceNetwork getNetwork()
  {
    for (BComplex c = getParent(); c != null; c = c.getParent()) if (c instanceof BDeviceNetwork) return (BDeviceNetwork) c;
    return null;
  }

  /** Asks the device for an answer (see pingDevice) and sets the status from it. */
  public void doPing()
  {
    pinged = true;
    if (!isDisabled()) answered = pingDevice();
    updateStatus();
  }

  /** True when the device answers; a driver's device asks its device. */
  protected boolean pingDevice() { return true; }

  /** Polls the points due at this second of the network's monitor (all of them when all). */
  protected void poll(long second, boolean all) {}

  private boolean isDisabled()
  {
    BDeviceNetwork n = getNetwork();
    return !getEnabled() || n == null || !n.getEnabled();
  }

  void updateStatus()
  {
    setStatus(isDisabled() ? BStatus.disabled : answered ? BStatus.ok : BStatus.down);
  }

  public void started() throws Exception
  {
    super.started();
    pinged = false;
    updateStatus();
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (p == enabled && isRunning()) updateStatus();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDevice.class);
}
