/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A named member of a complex: a property, an action or a topic. Frozen slots are static fields;
 * their name is the field's name, found from the class that created them.
 */
public abstract class Slot
{
  Slot(int flags, BFacets facets, Class<?> declaringClass, String name)
  {
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
    this.declaringClass = declaringClass;
    this.name = name;
  }

  final Class<?> declaringClass;
  private String name;
  private final int flags;
  private final BFacets facets;

  public String getName()
  {
    if (name == null && declaringClass != null)
    {
      for (Field f : declaringClass.getDeclaredFields())
      {
        try
        {
          if (Modifier.isStatic(f.getModifiers()) && Slot.class.isAssignableFrom(f.getType()) && f.get(null) == this)
          {
            name = f.getName();
            break;
          }
        }
        catch (IllegalAccessException ignore) {}
      }
    }
    return name;
  }

  void setName(String name) { this.name = name; }

  public int getFlags() { return flags; }
  public BFacets getFacets() { return facets; }
  public boolean isFrozen() { return declaringClass != null; }
  public boolean isDynamic() { return declaringClass == null; }
  public boolean isProperty() { return false; }
  public boolean isAction() { return false; }
  public boolean isTopic() { return false; }
  public Property asProperty() { return (Property) this; }
  public Action asAction() { return (Action) this; }

  @Override
  public String toString() { return getName(); }

  static Class<?> caller()
  {
    return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
      .walk(s -> s.map(StackWalker.StackFrame::getDeclaringClass)
        .filter(c -> c != Slot.class && c != Property.class && c != Action.class && c != Topic.class
          && c != BComplex.class && c != BComponent.class && c != BStruct.class)
        .findFirst().orElse(null));
  }
}
