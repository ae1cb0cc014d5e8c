/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A notice for the operator: its dynamic slots (title, message) are printed when it is raised. */
public class BNotification extends BComponent
{
  public void raise(boolean ackRequired)
  {
    System.out.println("NOTIFICATION " + get("title") + ": " + get("message"));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNotification.class);
}
