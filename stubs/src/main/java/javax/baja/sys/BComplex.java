/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A value made of named slots. Each instance gets its own copy of each complex default; a set on a
 * struct inside a component reports a change of the component's property that holds it.
 */
public abstract class BComplex extends BValue
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComplex.class);

  private Map<String, Slot> slots;
  private Map<String, BValue> values;
  private Map<String, Integer> flagOverrides;
  BComplex parent;
  Property propertyInParent;

  protected static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(flags, def, facets, Slot.caller(), null); }
  protected static Property newProperty(int flags, BValue def) { return newProperty(flags, def, null); }
  protected static Property newProperty(int flags, boolean def, BFacets facets) { return newProperty(flags, BBoolean.make(def), facets); }
  protected static Property newProperty(int flags, int def, BFacets facets) { return newProperty(flags, BInteger.make(def), facets); }
  protected static Property newProperty(int flags, long def, BFacets facets) { return newProperty(flags, BLong.make(def), facets); }
  protected static Property newProperty(int flags, float def, BFacets facets) { return newProperty(flags, BFloat.make(def), facets); }
  protected static Property newProperty(int flags, double def, BFacets facets) { return newProperty(flags, BDouble.make(def), facets); }
  protected static Property newProperty(int flags, String def, BFacets facets) { return newProperty(flags, BString.make(def), facets); }
  protected static Action newAction(int flags, BValue parameterDefault, BFacets facets) { return new Action(flags, parameterDefault, facets, Slot.caller()); }
  protected static Action newAction(int flags, BFacets facets) { return new Action(flags, null, facets, Slot.caller()); }
  protected static Action newAction(int flags) { return new Action(flags, null, null, Slot.caller()); }
  protected static Topic newTopic(int flags, BFacets facets) { return new Topic(flags, facets, Slot.caller()); }
  protected static Topic newTopic(int flags) { return new Topic(flags, null, Slot.caller()); }

  final synchronized void init()
  {
    if (slots != null) return;
    slots = new LinkedHashMap<>();
    values = new LinkedHashMap<>();
    for (Slot s : Sys.loadType(getClass()).getSlotMap().values())
    {
      slots.put(s.getName(), s);
      if (s.isProperty()) store(s.asProperty(), s.asProperty().getDefaultValue());
    }
  }

  /** Stores v; a complex already held elsewhere, or a frozen default, is stored as a copy. */
  private void store(Property p, BValue v)
  {
    if (v instanceof BComplex)
    {
      BComplex c = (BComplex) v;
      if (c.parent != null || (p.isFrozen() && c == p.getDefaultValue())) c = (BComplex) c.newCopy();
      c.parent = this;
      c.propertyInParent = p;
      v = c;
    }
    values.put(p.getName(), v);
  }

  // ---------------------------------------------------------------- slots

  public Slot getSlot(String name) { init(); return slots.get(name); }
  public Property getProperty(String name) { Slot s = getSlot(name); return s != null && s.isProperty() ? s.asProperty() : null; }
  public Action getAction(String name) { Slot s = getSlot(name); return s != null && s.isAction() ? s.asAction() : null; }
  public Slot[] getSlots() { init(); return slots.values().toArray(new Slot[0]); }
  public Property[] getPropertiesArray()
  {
    List<Property> l = new ArrayList<>();
    for (Slot s : getSlots()) if (s.isProperty()) l.add(s.asProperty());
    return l.toArray(new Property[0]);
  }
  public Action[] getActionsArray()
  {
    List<Action> l = new ArrayList<>();
    for (Slot s : getSlots()) if (s.isAction()) l.add(s.asAction());
    return l.toArray(new Action[0]);
  }

  public int getFlags(Slot s)
  {
    init();
    Integer f = flagOverrides == null ? null : flagOverrides.get(s.getName());
    return f != null ? f : s.getFlags();
  }
  public void setFlags(Slot s, int flags) { setFlags(s, flags, null); }
  /**
   * In this stub the context is ignored and no flagsChanged callback is made, whereas a Niagara
   * component reports a flag change to its flagsChanged callback.
   */
  public void setFlags(Slot s, int flags, Context cx)
  {
    init();
    if (flagOverrides == null) flagOverrides = new LinkedHashMap<>();
    flagOverrides.put(s.getName(), flags);
  }
  public BFacets getSlotFacets(Slot s) { return s.getFacets(); }

  // ---------------------------------------------------------------- values

  public BValue get(Property p) { return get(p.getName()); }
  public BValue get(String name) { init(); return values.get(name); }
  public BValue get(Slot s) { return get(s.getName()); }

  public boolean getBoolean(Property p) { return ((BBoolean) get(p)).getBoolean(); }
  public int getInt(Property p) { return ((BNumber) get(p)).getInt(); }
  public long getLong(Property p) { return ((BNumber) get(p)).getLong(); }
  public float getFloat(Property p) { return ((BNumber) get(p)).getFloat(); }
  public double getDouble(Property p) { return ((BNumber) get(p)).getDouble(); }
  public String getString(Property p) { return ((BString) get(p)).getString(); }

  public void set(Property p, BValue v) { set(p, v, null); }
  public void set(String name, BValue v) { set(getProperty(name), v, null); }
  public void set(Property p, BValue v, Context cx)
  {
    init();
    if (p == null) throw new IllegalArgumentException("No such property");
    if (!slots.containsKey(p.getName())) throw new IllegalArgumentException("No property " + p.getName() + " on " + getType());
    if (v == null) throw new NullPointerException("null value for " + p.getName());
    BValue old = values.get(p.getName());
    if (old == v || (v instanceof BSimple && v.equals(old))) return;
    if (old instanceof BComplex) ((BComplex) old).parent = null;
    store(p, v);
    propertyChanged(p, old, cx);
  }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public void setBoolean(Property p, boolean v) { setBoolean(p, v, null); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public void setInt(Property p, int v) { setInt(p, v, null); }
  public void setFloat(Property p, float v, Context cx) { set(p, BFloat.make(v), cx); }
  public void setFloat(Property p, float v) { setFloat(p, v, null); }
  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }
  public void setDouble(Property p, double v) { setDouble(p, v, null); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

  /** Reports a changed property: a component handles it, a struct passes it to its parent. */
  void propertyChanged(Property p, BValue old, Context cx)
  {
    if (parent != null && propertyInParent != null) parent.propertyChanged(propertyInParent, null, cx);
  }

  // ---------------------------------------------------------------- dynamic slots (components add them)

  Property addSlot(String name, BValue v, int flags, BFacets facets)
  {
    init();
    Property p = new Property(flags, v, facets, null, name);
    slots.put(name, p);
    store(p, v);
    return p;
  }

  BValue removeSlot(String name)
  {
    init();
    slots.remove(name);
    BValue v = values.remove(name);
    if (v instanceof BComplex) ((BComplex) v).parent = null;
    return v;
  }

  void renameSlot(String from, String to)
  {
    init();
    Map<String, Slot> renamedSlots = new LinkedHashMap<>();
    Map<String, BValue> renamedValues = new LinkedHashMap<>();
    for (Map.Entry<String, Slot> e : slots.entrySet())
    {
      String n = e.getKey().equals(from) ? to : e.getKey();
      Slot s = e.getValue();
      if (n.equals(to)) s.setName(to);
      renamedSlots.put(n, s);
      if (values.containsKey(e.getKey())) renamedValues.put(n, values.get(e.getKey()));
    }
    slots = renamedSlots;
    values = renamedValues;
  }

  // ---------------------------------------------------------------- tree

  public BComplex getParent() { return parent; }
  public Property getPropertyInParent() { return propertyInParent; }
  public String getName() { return propertyInParent == null ? null : propertyInParent.getName(); }
  public String getDisplayName(Context cx) { String n = getName(); return n == null ? getType().getTypeName() : n; }

  /** A slot's display name: the lexicon's name.displayName, else its name in words (copyPageHeader: Copy Page Header). */
  public String getDisplayName(Slot slot, Context cx)
  {
    String n = slot.getName();
    String lex = javax.baja.util.Lexicon.make(getType().getModuleName()).get(n + ".displayName");
    return lex != null ? lex : Character.toUpperCase(n.charAt(0)) + n.substring(1).replaceAll("([a-z0-9])([A-Z])", "$1 $2");
  }

  public BValue newCopy()
  {
    try
    {
      Constructor<?> c = getClass().getDeclaredConstructor();
      c.setAccessible(true);
      BComplex copy = (BComplex) c.newInstance();
      copy.init();
      init();
      for (Map.Entry<String, Slot> e : slots.entrySet())
      {
        Slot s = e.getValue();
        if (!s.isProperty()) continue;
        BValue v = values.get(e.getKey());
        if (v instanceof BComplex) v = v.newCopy();
        if (s.isDynamic()) copy.addSlot(e.getKey(), v, s.getFlags(), s.getFacets());
        else copy.store(s.asProperty(), v);
      }
      if (flagOverrides != null) copy.flagOverrides = new LinkedHashMap<>(flagOverrides);
      copyExtra(copy);
      return copy;
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("Cannot copy " + getType() + ": " + e, e);
    }
  }

  /** Copies state kept outside the slots (overridden by structs that keep fields). */
  protected void copyExtra(BComplex copy) {}

  public boolean equivalent(Object o)
  {
    if (!(o instanceof BComplex) || o.getClass() != getClass()) return false;
    BComplex c = (BComplex) o;
    for (Property p : getPropertiesArray())
    {
      BValue a = get(p), b = c.get(p.getName());
      if (a instanceof BComplex ? !((BComplex) a).equivalent(b) : !java.util.Objects.equals(a, b)) return false;
    }
    return true;
  }

  public String toString(Context cx)
  {
    StringBuilder s = new StringBuilder(getType().getTypeName()).append('{');
    for (Property p : getPropertiesArray()) s.append(s.charAt(s.length() - 1) == '{' ? "" : ", ").append(p.getName()).append('=').append(get(p));
    return s.append('}').toString();
  }
}
