/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.license;

/** Thrown when a licence feature is missing or not valid. */
public class LicenseException extends RuntimeException
{
  public LicenseException(String msg) { super(msg); }
}
