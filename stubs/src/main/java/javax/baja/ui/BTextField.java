/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.ui;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A one-line text field, visibleColumns wide. */
public class BTextField extends BWidget
{
  public static final Property text = newProperty(0, "", null);
  public static final Property visibleColumns = newProperty(0, 20, null);
  public static final Property editable = newProperty(0, true, null);

  public BTextField() {}

  public BTextField(String text, int visibleColumns, boolean editable)
  {
    setText(text);
    setInt(BTextField.visibleColumns, visibleColumns);
    setBoolean(BTextField.editable, editable);
  }

  public String getText() { return getString(text); }
  public void setText(String v) { setString(text, v, null); }
  public int getVisibleColumns() { return getInt(visibleColumns); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextField.class);
}
