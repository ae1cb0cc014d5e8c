/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.license;

/**
 * Stands for the licence server. It always refuses: no key, setting or class makes it hand out a
 * feature.
 */
public final class LicenseManager
{
  public static final LicenseManager INSTANCE = new LicenseManager();
  private LicenseManager() {}

  public Feature getFeature(String vendor, String feature) throws LicenseException
  {
    throw new LicenseException("No licence for " + vendor + "." + feature);
  }
}
