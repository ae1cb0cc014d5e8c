/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

public final class Action extends Slot
{
  Action(int flags, BValue parameterDefault, BFacets facets, Class<?> declaringClass)
  {
    super(flags, facets, declaringClass, null);
    this.parameterDefault = parameterDefault;
  }

  private final BValue parameterDefault;

  public BValue getParameterDefault() { return parameterDefault; }
  public boolean isAction() { return true; }
}
