/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import javax.baja.naming.BOrd;

/**
 * A link, held as a property of its target component. While the target runs, a change of the
 * source property sets the target property; a source action or topic invokes the target action.
 */
public class BLink extends BStruct
{
  public static final Property sourceOrd = newProperty(0, BOrd.DEFAULT, null);
  public static final Property sourceSlotName = newProperty(0, "", null);
  public static final Property targetSlotName = newProperty(0, "", null);
  public static final Property enabled = newProperty(0, true, null);

  public BOrd getSourceOrd() { return (BOrd) get(sourceOrd); }
  public String getSourceSlotName() { return getString(sourceSlotName); }
  public String getTargetSlotName() { return getString(targetSlotName); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLink.class);

  public BLink() {}

  public BLink(BOrd source, String sourceSlot, String targetSlot, boolean enabled)
  {
    set(sourceOrd, source, null);
    setString(sourceSlotName, sourceSlot, null);
    setString(targetSlotName, targetSlot, null);
    setBoolean(BLink.enabled, enabled, null);
  }

  private BComponent source;
  /** The source of a link made by BComponent.linkTo (widgets have no ord). */
  BComponent direct;

  public BComponent getTargetComponent() { return (BComponent) getParent(); }

  void activate(BComponent target)
  {
    if (source != null) return;
    try
    {
      source = direct != null ? direct : (BComponent) getSourceOrd().get();
    }
    catch (RuntimeException e)
    {
      System.out.println("ERROR link " + getName() + ": source " + getSourceOrd() + " not found");
      return;
    }
    source.knobs.add(this);
    if (source.getSlot(getSourceSlotName()) != null && source.getSlot(getSourceSlotName()).isProperty()) propagate();
  }

  void deactivate()
  {
    if (source != null) source.knobs.remove(this);
    source = null;
  }

  /** Sets the target property from the source property. */
  void propagate()
  {
    if (source == null) return;
    propagate(source.get(getSourceSlotName()));
  }

  /** Hands value to the target: sets its property or invokes its action. */
  void propagate(BValue value)
  {
    BComponent target = getTargetComponent();
    if (source == null || !getEnabled() || target == null || !target.isRunning()) return;
    Slot slot = target.getSlot(getTargetSlotName());
    if (slot == null) return;
    if (slot.isAction())
    {
      target.invoke(slot.asAction(), convert(value, null), null);
    }
    else if (slot.isProperty() && value != null)
    {
      BValue to = target.get(slot.asProperty());
      BValue v = convert(value, to);
      if (v != null && !v.equals(to) && !(v instanceof BComplex && ((BComplex) v).equivalent(to))) target.set(slot.asProperty(), v.newCopy(), null);
    }
  }

  protected BValue convert(BValue from, BValue to) { return from; }
}
