/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The type of a class: its spec module:Name and its frozen slots. A subclass's slot field with the
 * same name overrides the inherited slot at its place.
 */
public final class Type
{
  public Type(Class<?> cls, String moduleName, String typeName)
  {
    this.cls = cls;
    this.moduleName = moduleName;
    this.typeName = typeName;
  }

  private final Class<?> cls;
  private final String moduleName;
  private final String typeName;
  private volatile Map<String, Slot> slots;

  public Class<?> getTypeClass() { return cls; }
  public String getModuleName() { return moduleName; }
  public String getTypeName() { return typeName; }
  public String getTypeSpec() { return moduleName + ":" + typeName; }
  public String getDisplayName(Context cx) { return typeName; }
  public boolean is(Type t) { return t != null && t.cls.isAssignableFrom(cls); }
  public boolean isAbstract() { return Modifier.isAbstract(cls.getModifiers()); }
  public boolean isComponent() { return BComponent.class.isAssignableFrom(cls); }
  /** A new instance, or the INSTANCE field of a singleton. */
  public BObject getInstance()
  {
    try
    {
      try
      {
        Field f = cls.getField("INSTANCE");
        if (Modifier.isStatic(f.getModifiers())) return (BObject) f.get(null);
      }
      catch (NoSuchFieldException ignore) {}
      try
      {
        Field f = cls.getField("DEFAULT");
        if (Modifier.isStatic(f.getModifiers()) && BSimple.class.isAssignableFrom(cls)) return (BObject) f.get(null);
      }
      catch (NoSuchFieldException ignore) {}
      Constructor<?> c = cls.getDeclaredConstructor();
      c.setAccessible(true);
      return (BObject) c.newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("Cannot make " + getTypeSpec() + ": " + e, e);
    }
  }

  /** The frozen slots, in declaration order, base class first. */
  public Map<String, Slot> getSlotMap()
  {
    if (slots == null)
    {
      Map<String, Slot> m = new LinkedHashMap<>();
      List<Class<?>> chain = new ArrayList<>();
      for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) chain.add(0, c);
      for (Class<?> c : chain)
      {
        for (Field f : c.getDeclaredFields())
        {
          if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
          try
          {
            f.setAccessible(true);
            Slot s = (Slot) f.get(null);
            if (s == null) continue;
            if (s.getName() == null) s.setName(f.getName());
            m.put(f.getName(), s);
          }
          catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        }
      }
      slots = m;
    }
    return slots;
  }

  @Override
  public String toString() { return getTypeSpec(); }
}
