/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.web.js;

import javax.baja.naming.BOrd;
import javax.baja.sys.BSingleton;

/** A build of JavaScript files: its id and the bundled files, loaded before the views it holds. */
public abstract class BJsBuild extends BSingleton
{
  protected BJsBuild(String id, BOrd[] files) { this.files = files; }
  private final BOrd[] files;
  public BOrd[] getFiles() { return files.clone(); }
}
