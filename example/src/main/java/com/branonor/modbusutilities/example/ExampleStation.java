/*
 * Hosts a station driven by console lines: the constructor builds a BStation with a Drivers
 * container and starts it, and run hands each input line to exec. exec handles add, set, invoke,
 * show and wait itself, and looks any other first word up in the static COMMANDS map. The static
 * block loads optional classes by name so that their own static blocks call register before any
 * line runs. set, invoke and the web host share parse, which turns text into a value shaped like
 * an existing one, and format, which prints values. exec is synchronized on the instance, so code
 * that locks the same instance, as the web host does, never runs in the middle of a command.
 */
package com.branonor.modbusutilities.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.driver.BDriverContainer;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;

/**
 * The example station: the host's part and no more. It creates the station with its Drivers
 * folder, starts it, then runs one command a line:
 * add, set, invoke, show, wait, and the commands other parts register.
 */
public class ExampleStation
{
  /** A console command: its words after the command name. */
  public interface Command
  {
    /**
     * args excludes the command name: for "module /Drivers/d reg 3" it is [/Drivers/d, reg, 3].
     * Whatever run throws is caught by exec and printed as one ERROR line.
     */
    void run(ExampleStation station, String[] args, PrintStream out) throws Exception;
  }

  /**
   * Kept in insertion order, and a second register under the same name replaces the first. The
   * names add, set, invoke, show and wait are matched by exec's switch before this map is read, so
   * registering one of them has no effect.
   */
  private static final Map<String, Command> COMMANDS = new LinkedHashMap<>();

  public static void register(String name, Command c) { COMMANDS.put(name, c); }

  /** The classes that register further commands (module, sheet, menu, serve), where present. */
  static
  {
    // Class.forName initializes each class, which runs its static block and registers its
    // commands. A class that is absent is skipped without a message, so the available commands
    // depend on what is on the class path.
    for (String c : new String[] { "ModuleCommand", "WorkbenchCommands", "WebHost" })
    {
      try
      {
        Class.forName(ExampleStation.class.getPackage().getName() + "." + c);
      }
      catch (ClassNotFoundException absent)
      {
        // that part is not in this build
      }
    }
  }

  private final BStation station = new BStation();
  /**
   * Set by run so that readAnswer reads dialog answers from the same reader the commands come
   * from. It stays null until run is called, and readAnswer then returns null.
   */
  BufferedReader input;

  public ExampleStation(String name)
  {
    // The name is set and the Drivers folder added before startStation is called.
    station.setStationName(name);
    station.add("Drivers", new BDriverContainer());
    station.startStation();
  }

  public BStation getStation() { return station; }

  /** Reads commands until the input ends. */
  public void run(BufferedReader in, PrintStream out) throws IOException
  {
    input = in;
    // Each line, including any answers it reads through readAnswer, is handled in full before the
    // next line is read.
    for (String line; (line = in.readLine()) != null; ) exec(line, out);
  }

  /** The next line of input (a dialog's answer), or null at its end. */
  public String readAnswer() throws IOException { return input == null ? null : input.readLine(); }

  /** Runs one command line; an error prints one line and the station goes on. */
  public synchronized void exec(String line, PrintStream out)
  {
    // After trim, a blank line splits into one empty word, which the next check skips. Lines whose
    // first word starts with # are treated as comments.
    String[] words = line.trim().split("\\s+");
    if (words[0].isEmpty() || words[0].startsWith("#")) return;
    try
    {
      switch (words[0])
      {
        case "add": add(words[1], words[2], words[3], out); break;
        // Everything from the fourth word on is joined again with single spaces, so a value such
        // as "5 {x}" survives the split, although runs of spaces inside it shrink to one.
        case "set": set(lookup(words[1]), words[2], rest(words, 3), out); break;
        // With no fourth word, invoke passes null as the argument text.
        case "invoke": invoke(lookup(words[1]), words[2], words.length > 3 ? rest(words, 3) : null, out); break;
        case "show": show(lookup(words.length > 1 ? words[1] : "/"), out); break;
        // Seconds are given as a decimal and the clock is advanced rather than waited on: 4.9
        // gives 4900 ms. The cast truncates, so 0.0005 gives 0 ms.
        case "wait": Clock.advance((long) (Double.parseDouble(words[1]) * 1000)); out.println("time +" + words[1] + " s"); break;
        default:
          Command c = COMMANDS.get(words[0]);
          if (c == null) throw new IllegalArgumentException("unknown command " + words[0]);
          String[] args = new String[words.length - 1];
          System.arraycopy(words, 1, args, 0, args.length);
          c.run(this, args, out);
      }
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      // Any missing word, such as "set /a" with no property, lands here. So does an index error
      // raised inside a registered command, and both are reported with the trimmed line.
      out.println("ERROR: missing argument in: " + line.trim());
    }
    catch (Exception e)
    {
      // An exception without a message is printed through toString, which gives at least its class
      // name.
      out.println("ERROR: " + (e.getMessage() == null ? e.toString() : e.getMessage()));
    }
  }

  private static String rest(String[] words, int from) { return String.join(" ", java.util.Arrays.copyOfRange(words, from, words.length)); }

  /**
   * Throws instead of returning null, so callers can use the result directly; exec turns the throw
   * into an ERROR line.
   */
  public BComponent lookup(String path)
  {
    BComponent c = station.lookup(path);
    if (c == null) throw new IllegalArgumentException("no component at " + path);
    return c;
  }

  private void add(String parentPath, String name, String spec, PrintStream out)
  {
    BComponent parent = lookup(parentPath);
    parent.add(name, (BValue) Sys.getType(spec).getInstance());
    // The printed path has exactly one slash before the name: "/Drivers" with "ai" gives
    // /Drivers/ai, and "/" with "Drivers" gives /Drivers.
    out.println("added " + (parentPath.endsWith("/") ? parentPath : parentPath + "/") + name + " (" + spec + ")");
  }

  private void set(BComponent c, String name, String text, PrintStream out) throws IOException
  {
    BComplex owner = c;
    String[] parts = name.split("\\.");
    // A dotted name walks nested values: "a.b.c" takes a, then b from a, and sets property c on b.
    // Each step before the last must be a BComplex, or the cast throws.
    for (int i = 0; i < parts.length - 1; i++) owner = (BComplex) owner.get(parts[i]);
    Property p = owner.getProperty(parts[parts.length - 1]);
    if (p == null) throw new IllegalArgumentException("no property " + name);
    // The current value is the prototype, so the text is decoded into the property's existing
    // kind.
    owner.set(p, parse(owner.get(p), text), null);
    out.println(name + " = " + format(owner.get(p)));
  }

  private void invoke(BComponent c, String name, String arg, PrintStream out) throws IOException
  {
    Slot s = c.getSlot(name);
    // A property name given as an action is refused in the same way as an unknown name.
    if (s == null || !s.isAction()) throw new IllegalArgumentException("no action " + name);
    Action a = s.asAction();
    BValue def = c.getActionParameterDefault(a);
    // The argument is decoded against the action's default parameter. It is dropped when the
    // action has no default, and with no argument the action receives null.
    BValue result = c.invoke(a, arg == null || def == null ? null : parse(def, arg), null);
    out.println("invoked " + name + (result == null ? "" : " -> " + format(result)));
  }

  /** Parses text into a value of the same kind as proto. */
  public static BValue parse(BValue proto, String text) throws IOException
  {
    if (proto instanceof BSimple) return (BValue) ((BSimple) proto).decodeFromString(text);
    if (proto instanceof BStatusValue)
    {
      BStatusValue v = (BStatusValue) proto.newCopy();
      int brace = text.indexOf('{');
      // Text before the first '{' is the value and is decoded against the prototype's inner simple
      // value. The status is decoded from the text up to the next '}', and without a brace the
      // status is ok.
      String value = (brace < 0 ? text : text.substring(0, brace)).trim();
      v.setValueValue((BValue) ((BSimple) v.getValueValue()).decodeFromString(value));
      v.setStatus(brace < 0 ? BStatus.ok : (BStatus) BStatus.ok.decodeFromString(text.substring(brace + 1, text.indexOf('}', brace))));
      return v;
    }
    // A component-valued property is replaced with a new instance of the named type, not edited in
    // place.
    if (proto instanceof BComponent) return (BValue) Sys.getType(text.trim()).getInstance(); // a type spec module:Type
    throw new IllegalArgumentException("cannot set a " + proto.getType() + " from text");
  }

  /** The text form of a value, as show and the web host print it. */
  public static String format(BValue v)
  {
    if (v == null) return "null";
    // Components print only as their type in angle brackets, never as their slots.
    if (v instanceof BComponent) return "<" + v.getType() + ">";
    return v.toString(null);
  }

  private void show(BComponent c, PrintStream out)
  {
    // A component with no slot path is shown with "?".
    out.println((c.getSlotPath() == null ? "?" : c.getSlotPath()) + " (" + c.getType() + ")");
    for (Slot s : c.getSlots())
    {
      int f = c.getFlags(s);
      if (s.isProperty())
      {
        BValue v = c.get(s.asProperty());
        out.println("  " + s.getName() + " = " + format(v) + ((f & Flags.READONLY) != 0 ? "  [readonly]" : "") + ((f & Flags.HIDDEN) != 0 ? "  [hidden]" : ""));
      }
      else if (s.isAction()) out.println("  " + s.getName() + "()" + ((f & Flags.HIDDEN) != 0 ? "  [hidden]" : ""));
    }
  }

  public static void main(String[] args) throws IOException
  {
    // The first program argument, if any, names the station.
    ExampleStation s = new ExampleStation(args.length > 0 ? args[0] : "exampleStation");
    System.out.println("station " + s.station.getStationName() + " started");
    s.run(new BufferedReader(new java.io.InputStreamReader(System.in)), System.out);
  }
}
