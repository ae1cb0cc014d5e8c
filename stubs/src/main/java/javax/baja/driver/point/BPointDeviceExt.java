/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.driver.point;

import javax.baja.driver.BDevice;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The Points extension of a device: holds its proxy points and point folders. */
public class BPointDeviceExt extends BComponent
{
  public BDevice getDevice() { return getParent() instanceof BDevice ? (BDevice) getParent() : null; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPointDeviceExt.class);
}
