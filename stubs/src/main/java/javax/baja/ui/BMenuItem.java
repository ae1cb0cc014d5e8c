/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.ui;

import javax.baja.sys.BComplex;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A menu item: its text and the command it runs; an item that opens a sub-menu holds that BMenu as a child. */
public class BMenuItem extends BWidget
{
  public static final Property text = newProperty(0, "", null);

  public BMenuItem() {}

  public BMenuItem(String text, Command command)
  {
    setString(BMenuItem.text, text, null);
    this.command = command;
  }

  private Command command;

  public String getText() { return getString(text); }
  public Command getCommand() { return command; }
  public void setCommand(Command command) { this.command = command; }

  @Override
  protected void copyExtra(BComplex copy) { ((BMenuItem) copy).command = command; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMenuItem.class);
}
