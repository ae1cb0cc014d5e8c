/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

public final class Property extends Slot
{
  Property(int flags, BValue def, BFacets facets, Class<?> declaringClass, String name)
  {
    super(flags, facets, declaringClass, name);
    this.def = def;
  }

  private final BValue def;

  public BValue getDefaultValue() { return def; }
  /** The type of the property's default value. */
  public Type getType() { return def.getType(); }
  public boolean isProperty() { return true; }
}
