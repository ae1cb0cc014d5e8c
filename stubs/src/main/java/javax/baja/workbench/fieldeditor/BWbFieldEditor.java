/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.workbench.fieldeditor;

import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * Edits one value in a property sheet, showing its content widget. The sheet makes it for a value
 * by the agent registered on the value's type, sets it read-only or not, loads the value, and saves
 * it when the editor was modified (setModified, e.g. linked from a check box's actionPerformed).
 */
public class BWbFieldEditor extends BWidget
{
  public static final Property content = newProperty(0, new BWidget(), null);
  public static final Action setModified = newAction(0);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbFieldEditor.class);

  private boolean readonly;
  private boolean modified;
  private BObject value;

  /** A new editor of the field editor agent registered on the value's type, or null if none is. */
  public static BWbFieldEditor makeFor(BObject value, Context cx)
  {
    for (Type t : Sys.getRegistry().getAgents(value.getType())) if (t.is(TYPE)) return (BWbFieldEditor) t.getInstance();
    return null;
  }

  public BWidget getContent() { return (BWidget) get(content); }
  public void setContent(BWidget w) { set(content, w, null); }

  public boolean isReadonly() { return readonly; }
  public void setReadonly(boolean readonly)
  {
    this.readonly = readonly;
    doSetReadonly(readonly);
  }

  public boolean isModified() { return modified; }
  public void setModified() { invoke(setModified, null, null); }
  public void doSetModified() { modified = true; }

  public void loadValue(BObject value, Context cx) throws Exception
  {
    this.value = value;
    doLoadValue(value, cx);
    modified = false;
  }

  public BObject saveValue(Context cx) throws Exception { return doSaveValue(value, cx); }

  protected void doSetReadonly(boolean readonly) {}
  protected void doLoadValue(BObject value, Context cx) throws Exception {}
  protected BObject doSaveValue(BObject value, Context cx) throws Exception { return value; }
}
