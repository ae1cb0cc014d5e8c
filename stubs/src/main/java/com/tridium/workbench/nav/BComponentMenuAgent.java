/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package com.tridium.workbench.nav;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;

/**
 * Builds a component's menu: an item "actions" whose sub-menu lists the component's visible
 * actions by display name; each item's command invokes its action.
 */
public class BComponentMenuAgent extends BObject
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComponentMenuAgent.class);

  public BMenu makeMenu(BWidget owner, BObject target, Context context) { return doMakeMenu(owner, target, context); }

  protected BMenu doMakeMenu(BWidget owner, BObject target, Context context)
  {
    BMenu menu = new BMenu();
    BMenu actions = new BMenu();
    BComponent c = (BComponent) target;
    for (Action a : c.getActionsArray())
      if (!Flags.isHidden(c, a)) actions.add(a.getName(), new BMenuItem(c.getDisplayName(a, context), new Command(owner, c.getDisplayName(a, context))
      {
        public CommandArtifact doInvoke() { c.invoke(a, null, context); return null; }
      }));
    BMenuItem item = new BMenuItem("Actions", null);
    item.add("menu", actions);
    menu.add("actions", item);
    return menu;
  }
}
