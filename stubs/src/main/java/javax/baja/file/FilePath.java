/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.file;

import javax.baja.naming.OrdQuery;

/** A file: query; a body starting with ^ is relative to the station's folder. */
public final class FilePath implements OrdQuery
{
  public FilePath(String body) { this.body = body; }
  private final String body;
  public String getScheme() { return "file"; }
  public String getBody() { return body; }
  public String getName() { return body.substring(body.lastIndexOf('/') + 1); }
  public String toString() { return "file:" + body; }
}
