/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.util;

/** A dotted version number such as 4.14.0. */
public final class Version
{
  public Version(String s)
  {
    String[] p = s.split("\\.");
    parts = new int[p.length];
    for (int i = 0; i < p.length; i++) parts[i] = Integer.parseInt(p[i].trim());
  }
  private final int[] parts;
  public int minor() { return parts.length > 1 ? parts[1] : 0; }
  public int build() { return parts.length > 2 ? parts[2] : 0; }
  @Override
  public String toString()
  {
    StringBuilder s = new StringBuilder();
    for (int p : parts) s.append(s.length() == 0 ? "" : ".").append(p);
    return s.toString();
  }
}
