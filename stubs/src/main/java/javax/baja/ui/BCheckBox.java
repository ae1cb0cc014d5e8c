/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.ui;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

/** A check box with a label. A user's click toggles selected and fires actionPerformed; setSelected fires nothing. */
public class BCheckBox extends BWidget
{
  public static final Property text = newProperty(0, "", null);
  public static final Property selected = newProperty(0, false, null);
  public static final Topic actionPerformed = newTopic(0);

  public BCheckBox() {}

  public BCheckBox(String text) { setString(BCheckBox.text, text, null); }

  public String getText() { return getString(text); }
  public boolean isSelected() { return getBoolean(selected); }
  public void setSelected(boolean v) { setBoolean(selected, v); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCheckBox.class);
}
