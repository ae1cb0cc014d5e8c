/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.ui;

/** A user command of a widget, with a label; doInvoke does its work. */
public abstract class Command
{
  protected Command(BWidget owner, String label)
  {
    this.owner = owner;
    this.label = label;
  }

  private final BWidget owner;
  private final String label;


  public abstract CommandArtifact doInvoke() throws Exception;
}
