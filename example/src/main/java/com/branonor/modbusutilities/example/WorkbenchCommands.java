package com.branonor.modbusutilities.example;

import com.tridium.workbench.nav.BComponentMenuAgent;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * The Workbench on the console: {@code sheet <path> [property box...]} shows a property sheet
 * (field editors where a type has one) or clicks check boxes of a property's editor and saves it;
 * {@code menu <path> [item]} shows a component's menu or runs an item, answering its dialogs from
 * the next input line.
 */
public final class WorkbenchCommands
{
  private WorkbenchCommands() {}

  static
  {
    ExampleStation.register("sheet", WorkbenchCommands::sheet);
    ExampleStation.register("menu", WorkbenchCommands::menu);
  }

  /** The Workbench window that owns the editors, menus and dialogs. */
  private static final BWidget SHELL = new BWidget();

  static void sheet(ExampleStation station, String[] args, PrintStream out) throws Exception
  {
    BComponent c = station.lookup(args[0]);
    if (args.length > 1)
    {
      save(c, args, out);
      return;
    }
    out.println(c.getSlotPath() + " (" + c.getType() + ")");
    for (Property p : c.getPropertiesArray())
    {
      if (c.get(p) instanceof BComponent || c.get(p) instanceof BLink) continue;
      BWbFieldEditor fe = editor(c, p);
      String ro = Flags.isReadonly(c, p) ? "  [readonly]" : "";
      if (fe == null) out.println("  " + p.getName() + " = " + ExampleStation.format(c.get(p)) + ro);
      else out.println("  " + p.getName() + ":" + (fe.getContent() instanceof BGridPane ? "" : " ") + render(fe.getContent()) + ro);
    }
  }

  /** The field editor a sheet shows for property p, loaded with its value; null if its type has none. */
  private static BWbFieldEditor editor(BComponent c, Property p) throws Exception
  {
    BWbFieldEditor fe = BWbFieldEditor.makeFor(c.get(p), null);
    if (fe == null) return null;
    fe.start(false);
    fe.setReadonly(Flags.isReadonly(c, p));
    fe.loadValue(c.get(p), null);
    return fe;
  }

  /** Clicks the named check boxes of the property's editor, then saves the editor if it was modified. */
  private static void save(BComponent c, String[] args, PrintStream out) throws Exception
  {
    Property p = c.getProperty(args[1]);
    BWbFieldEditor fe = p == null ? null : editor(c, p);
    if (fe == null) throw new IllegalArgumentException("no field editor for " + args[1]);
    if (fe.isReadonly()) throw new IllegalArgumentException(args[1] + " is read-only");
    for (int i = 2; i < args.length; i++)
    {
      BValue w = fe.getContent().get(args[i]);
      if (!(w instanceof BCheckBox)) throw new IllegalArgumentException("no check box " + args[i]);
      BCheckBox box = (BCheckBox) w;
      box.setSelected(!box.isSelected());
      box.fire(BCheckBox.actionPerformed, null, null);
    }
    if (fe.isModified()) c.set(p, (BValue) fe.saveValue(null));
    out.println(args[1] + " = " + ExampleStation.format(c.get(p)) + (fe.isModified() ? "  (saved)" : ""));
  }

  /** A widget as text: a text field in brackets, a check box with its name, a grid's cells in rows. */
  private static String render(BWidget w)
  {
    if (w instanceof BTextField)
    {
      BTextField t = (BTextField) w;
      return "[" + String.format("%-" + t.getVisibleColumns() + "s", t.getText()) + "]";
    }
    if (w instanceof BCheckBox) return w.getName() + (((BCheckBox) w).isSelected() ? " [x] " : " [ ] ") + ((BCheckBox) w).getText();
    StringBuilder s = new StringBuilder();
    BWidget[] cells = w.getChildren(BWidget.class);
    int columns = w instanceof BGridPane ? ((BGridPane) w).getColumnCount() : 1;
    for (int i = 0; i < cells.length; i++) s.append(i % columns == 0 ? "\n    " : "  ").append(render(cells[i]));
    return s.toString();
  }

  static void menu(ExampleStation station, String[] args, PrintStream out) throws Exception
  {
    BComponent c = station.lookup(args[0]);
    BMenu menu = agent(c).makeMenu(SHELL, c, null);
    if (args.length == 1)
    {
      out.println("menu of " + c.getSlotPath() + " (" + c.getType() + ")");
      print(menu, "  ", out);
      return;
    }
    String text = String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length));
    BMenuItem item = find(menu, text);
    if (item == null || item.getCommand() == null) throw new IllegalArgumentException("no menu item " + text);
    BDialog.setHost((title, message, buttons) ->
    {
      out.println("dialog " + title + ": " + message + "  " + String.join(" / ", buttons));
      try
      {
        String answer = station.readAnswer();
        out.println("answer: " + answer);
        return answer;
      }
      catch (IOException e)
      {
        throw new UncheckedIOException(e);
      }
    });
    item.getCommand().doInvoke();
    out.println("ran " + item.getText());
  }

  /** The menu agent registered on the component's type, else the plain component menu. */
  private static BComponentMenuAgent agent(BComponent c)
  {
    for (Type t : Sys.getRegistry().getAgents(c.getType())) if (t.is(BComponentMenuAgent.TYPE)) return (BComponentMenuAgent) t.getInstance();
    return new BComponentMenuAgent();
  }

  private static void print(BMenu menu, String indent, PrintStream out)
  {
    for (BMenuItem item : menu.getMenuItems())
    {
      out.println(indent + item.getText());
      for (BMenu sub : item.getChildren(BMenu.class)) print(sub, indent + "  ", out);
    }
  }

  private static BMenuItem find(BMenu menu, String text)
  {
    List<BMenuItem> items = new ArrayList<>(List.of(menu.getMenuItems()));
    for (int i = 0; i < items.size(); i++)
    {
      if (items.get(i).getText().equalsIgnoreCase(text)) return items.get(i);
      for (BMenu sub : items.get(i).getChildren(BMenu.class)) items.addAll(List.of(sub.getMenuItems()));
    }
    return null;
  }
}
