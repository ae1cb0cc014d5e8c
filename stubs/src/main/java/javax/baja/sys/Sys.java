/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import javax.baja.license.LicenseManager;
import javax.baja.registry.Registry;
import javax.baja.util.Version;

/** The runtime: type loading from the module registry, the station, the licence manager. */
public final class Sys
{
  private Sys() {}

  private static BStation station;
  private static boolean stationStarted;

  public static Type loadType(Class<?> cls) { return Registry.INSTANCE.loadType(cls); }

  public static Type getType(String spec) { return Registry.INSTANCE.getType(spec); }

  public static Registry getRegistry() { return Registry.INSTANCE; }

  public static String getBajaModule() { return "baja"; }

  /** The framework version this stand-in answers: 4.14. */
  public static Version getBajaVersion() { return new Version("4.14.0"); }

  public static LicenseManager getLicenseManager() { return LicenseManager.INSTANCE; }

  public static boolean isStation() { return station != null; }
  public static boolean isStationStarted() { return stationStarted; }
  public static BStation getStation() { return station; }

  /** Host side: makes the given station the running one (null clears it). */
  public static void setStation(BStation s, boolean started)
  {
    station = s;
    stationStarted = started;
  }
}
