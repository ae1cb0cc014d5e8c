/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A menu: its child menu items, in order. */
public class BMenu extends BWidget
{
  public BMenuItem[] getMenuItems() { return getChildren(BMenuItem.class); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMenu.class);
}
