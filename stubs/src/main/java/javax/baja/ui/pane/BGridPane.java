/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.ui.pane;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/** Lays its child widgets out in rows of columnCount cells, in the order they were added. */
public class BGridPane extends BWidget
{
  public static final Property columnCount = newProperty(0, 2, null);

  public BGridPane() {}

  public BGridPane(int columnCount) { setInt(BGridPane.columnCount, columnCount); }

  public int getColumnCount() { return getInt(columnCount); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGridPane.class);
}
