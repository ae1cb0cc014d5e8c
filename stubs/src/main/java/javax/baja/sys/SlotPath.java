/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

/** A slash separated path of slot names from the station root. */
public final class SlotPath
{
  public SlotPath(String path) { this.path = path; }
  private final String path;
  public String getBody() { return path; }
  @Override
  public String toString() { return path; }
}
