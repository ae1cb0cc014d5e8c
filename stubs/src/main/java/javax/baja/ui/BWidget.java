/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.ui;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A Workbench widget: a component whose children are the widgets inside it. The host renders widgets as text. */
public class BWidget extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWidget.class);
}
