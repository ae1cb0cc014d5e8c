/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import java.util.HashMap;
import java.util.Map;

/** The station root: its handles map components, its name comes from the host. */
public class BStation extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStation.class);

  static final Map<String, BComponent> HANDLES = new HashMap<>();

  private String stationName = "station";

  public String getStationName() { return stationName; }
  public void setStationName(String name) { stationName = name; }

  /** Host side: mounts the tree, starts it, then brings it to steady state. */
  public void startStation()
  {
    HANDLES.clear();
    Clock.clear();
    mount();
    Sys.setStation(this, false);
    start(false);
    Sys.setStation(this, true);
    steadyTree();
  }

  public BComponent getComponentByHandle(String handle) { return HANDLES.get(handle); }
}
