/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import javax.baja.naming.BOrd;

/**
 * A component: frozen and dynamic slots, a place in the station tree, a running state, links,
 * and actions invoked by calling doXxx(arg).
 */
public class BComponent extends BComplex
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComponent.class);

  private boolean running;
  private int handle;
  private static int nextHandle = 1;
  /** Links whose source is this component, active while their target runs. */
  final List<BLink> knobs = new ArrayList<>();

  public boolean isComponent() { return true; }
  public BComponent asComponent() { return this; }

  // ---------------------------------------------------------------- lifecycle callbacks

  public void started() throws Exception {}
  public void descendantsStarted() throws Exception {}
  public void atSteadyState() throws Exception {}
  public void stopped() throws Exception {}
  public void changed(Property property, Context context) {}
  public void added(Property property, Context context) {}
  public void removed(Property property, BValue oldValue, Context context) {}
  public void fired(Topic topic, BValue event, Context context) {}

  public boolean isRunning() { return running; }
  /** The slots of a component are there from the start in this stand-in. */
  public void loadSlots() { init(); }
  public boolean isMounted() { return handle != 0; }

  public void checkAdd(String name, BValue value, int flags, BFacets facets, Context cx)
  {
    if (value instanceof BComponent)
    {
      BComponent child = (BComponent) value;
      if (!child.isParentLegal(this)) throw new IllegalParentException(child.getType() + " may not be placed under " + getType());
      if (!isChildLegal(child)) throw new IllegalParentException(getType() + " does not take " + child.getType());
    }
  }
  public void checkRemove(Property property, Context cx) {}
  public boolean isParentLegal(BComponent parent) { return true; }
  public boolean isChildLegal(BComponent child) { return true; }

  /** Reported by checkAdd when a child may not go under a parent. */
  public static class IllegalParentException extends RuntimeException
  {
    public IllegalParentException(String msg) { super(msg); }
  }

  // ---------------------------------------------------------------- dynamic slots

  public Property add(String name, BValue value) { return add(name, value, 0, null, null); }
  public Property add(String name, BValue value, int flags) { return add(name, value, flags, null, null); }
  public Property add(String name, BValue value, int flags, Context cx) { return add(name, value, flags, null, cx); }
  public Property add(String name, BValue value, int flags, BFacets facets, Context cx)
  {
    if (name == null || name.isEmpty()) name = uniqueName(value.getType().getTypeName() + "?");
    else if (name.endsWith("?")) name = uniqueName(name);
    if (getSlot(name) != null) throw new IllegalArgumentException("Duplicate name: " + name);
    if (value instanceof BComplex && ((BComplex) value).getParent() != null) value = value.newCopy();
    checkAdd(name, value, flags, facets, cx);
    Property p = addSlot(name, value, flags, facets);
    BValue v = get(p);
    if (v instanceof BComponent && isMounted()) ((BComponent) v).mount();
    if (running)
    {
      added(p, cx);
      if (v instanceof BComponent) ((BComponent) v).start(Sys.isStationStarted());
      if (v instanceof BLink) ((BLink) v).activate(this);
    }
    return p;
  }

  private String uniqueName(String base)
  {
    String b = base.endsWith("?") ? base.substring(0, base.length() - 1) : base;
    if (getSlot(b) == null) return b;
    for (int i = 1; ; i++) if (getSlot(b + i) == null) return b + i;
  }

  public void remove(String name) { Property p = getProperty(name); if (p != null) remove(p, null); }
  public void remove(Property p) { remove(p, null); }
  public void remove(BComponent child) { if (child.getParent() == this) remove(child.getPropertyInParent(), null); }
  public void remove(Property p, Context cx)
  {
    if (p == null || !p.isDynamic()) throw new IllegalArgumentException("Cannot remove frozen slot " + p);
    checkRemove(p, cx);
    BValue v = get(p);
    if (v instanceof BComponent) ((BComponent) v).stop();
    if (v instanceof BLink) ((BLink) v).deactivate();
    removeSlot(p.getName());
    if (v instanceof BComponent) ((BComponent) v).unmount();
    if (running) removed(p, v, cx);
  }

  public void rename(Property p, String newName) { rename(p, newName, null); }
  /**
   * This stub ignores the context, does not check that newName is free, and calls no renamed
   * callback, whereas Niagara rejects a name already in use and reports the rename to a running
   * component's renamed callback.
   */
  public void rename(Property p, String newName, Context cx) { renameSlot(p.getName(), newName); }

  // ---------------------------------------------------------------- tree

  public BComponent getParentComponent() { BComplex p = getParent(); return p instanceof BComponent ? (BComponent) p : null; }

  public BComponent[] getChildComponents() { return getChildren(BComponent.class); }

  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> cls)
  {
    List<T> l = new ArrayList<>();
    for (Property p : getPropertiesArray()) if (cls.isInstance(get(p))) l.add((T) get(p));
    return l.toArray((T[]) java.lang.reflect.Array.newInstance(cls, 0));
  }

  /** The path of this component from the station root, e.g. /Drivers/Net. */
  public SlotPath getSlotPath()
  {
    if (!isMounted()) return null;
    StringBuilder s = new StringBuilder();
    for (BComplex c = this; c != null && c.getParent() != null; c = c.getParent()) s.insert(0, "/" + c.getName());
    return new SlotPath(s.length() == 0 ? "/" : s.toString());
  }

  public BOrd getSlotPathOrd() { SlotPath p = getSlotPath(); return p == null ? null : BOrd.make("station:|slot:" + p); }
  public BOrd getNavOrd() { return getSlotPathOrd(); }
  public BOrd getHandleOrd() { return isMounted() ? BOrd.make("station:|h:" + Integer.toHexString(handle)) : null; }

  public BComponent lookup(String path)
  {
    BComponent c = this;
    for (String n : path.split("/"))
    {
      if (n.isEmpty()) continue;
      BValue v = c.get(n);
      if (!(v instanceof BComponent)) return null;
      c = (BComponent) v;
    }
    return c;
  }

  // ---------------------------------------------------------------- mount, start, stop (driven by the host)

  void mount()
  {
    if (handle == 0)
    {
      handle = nextHandle++;
      BStation.HANDLES.put(Integer.toHexString(handle), this);
    }
    for (BComponent c : getChildComponents()) c.mount();
  }

  void unmount()
  {
    for (BComponent c : getChildComponents()) c.unmount();
    BStation.HANDLES.remove(Integer.toHexString(handle));
    handle = 0;
  }

  /** Starts this component and its descendants; steady says whether atSteadyState follows. */
  public void start(boolean steady)
  {
    startTree();
    if (steady) steadyTree();
  }

  private void startTree()
  {
    if (running) return;
    running = true;
    callback("started", this::started);
    for (BLink l : getLinks()) l.activate(this);
    for (BComponent c : getChildComponents()) c.startTree();
    callback("descendantsStarted", this::descendantsStarted);
  }

  void steadyTree()
  {
    if (!running) return;
    callback("atSteadyState", this::atSteadyState);
    for (BComponent c : getChildComponents()) c.steadyTree();
  }

  public void stop()
  {
    if (!running) return;
    for (BComponent c : getChildComponents()) c.stop();
    for (BLink l : getLinks()) l.deactivate();
    running = false;
    callback("stopped", this::stopped);
  }

  /** A lifecycle callback, which may throw. */
  private interface Callback { void run() throws Exception; }

  private void callback(String name, Callback c)
  {
    try
    {
      c.run();
    }
    catch (Exception e)
    {
      System.out.println("ERROR " + name + " " + getSlotPath() + ": " + e);
    }
  }

  // ---------------------------------------------------------------- changes and links

  @Override
  void propertyChanged(Property p, BValue old, Context cx)
  {
    BValue v = get(p);
    if (old instanceof BComponent && old != v) { ((BComponent) old).stop(); ((BComponent) old).unmount(); }
    if (old != null && v instanceof BComponent && old != v)
    {
      if (isMounted()) ((BComponent) v).mount();
      if (running) ((BComponent) v).start(Sys.isStationStarted());
    }
    for (BLink l : new ArrayList<>(knobs)) if (p.getName().equals(l.getSourceSlotName())) l.propagate();
    if (running) changed(p, cx);
  }

  public void fire(Topic topic, BValue event, Context cx)
  {
    if (running) fired(topic, event, cx);
    for (BLink l : new ArrayList<>(knobs)) if (topic.getName().equals(l.getSourceSlotName())) l.propagate(event);
  }

  /** Adds a link named name from source's slot to this component's slot, straight to the source. */
  public BLink linkTo(String name, BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    BLink link = new BLink(BOrd.DEFAULT, sourceSlot.getName(), targetSlot.getName(), true);
    link.direct = source;
    add(name, link);
    return (BLink) get(name);
  }

  public BLink[] getLinks() { return getChildren(BLink.class); }

  public BLink[] getLinks(Slot slot)
  {
    List<BLink> l = new ArrayList<>();
    for (BLink k : getLinks()) if (k.getTargetSlotName().equals(slot.getName())) l.add(k);
    return l.toArray(new BLink[0]);
  }

  // ---------------------------------------------------------------- actions

  public BValue invoke(Action action, BValue arg) { return invoke(action, arg, null); }

  /** Calls doXxx(arg) for action xxx and returns its value; links from the action fire after. */
  public BValue invoke(Action action, BValue arg, Context cx)
  {
    String n = action.getName();
    String methodName = "do" + Character.toUpperCase(n.charAt(0)) + n.substring(1);
    BValue result = null;
    try
    {
      Method method = findMethod(getClass(), methodName, action);
      method.setAccessible(true);
      Object r = method.getParameterCount() == 0 ? method.invoke(this)
        : method.getParameterCount() == 1 ? method.invoke(this, arg == null ? action.getParameterDefault() : arg)
        : method.invoke(this, arg == null ? action.getParameterDefault() : arg, cx);
      result = r instanceof BValue ? (BValue) r : null;
    }
    catch (InvocationTargetException e)
    {
      Throwable t = e.getCause();
      if (t instanceof RuntimeException) throw (RuntimeException) t;
      throw new RuntimeException(t);
    }
    catch (IllegalAccessException e)
    {
      throw new IllegalStateException(e);
    }
    for (BLink l : new ArrayList<>(knobs)) if (n.equals(l.getSourceSlotName())) l.propagate(arg);
    return result;
  }

  private static Method findMethod(Class<?> c, String name, Action a)
  {
    for (Class<?> k = c; k != null; k = k.getSuperclass())
      for (Method m : k.getDeclaredMethods())
        if (m.getName().equals(name) && m.getParameterCount() <= 2
          && (m.getParameterCount() == 0 || a.getParameterDefault() == null
              || m.getParameterTypes()[0].isInstance(a.getParameterDefault()) || m.getParameterTypes()[0].isAssignableFrom(BValue.class)))
          return m;
    throw new IllegalArgumentException("No method " + name + " on " + c.getName());
  }

  public BValue getActionParameterDefault(Action action) { return action.getParameterDefault(); }

}
