/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.license;

/** A licensed feature. The stand-in licence manager never hands one out. */
public interface Feature
{
  void check() throws LicenseException;
  String get(String attribute);
}
