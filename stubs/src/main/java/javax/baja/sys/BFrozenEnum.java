/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.Range;

/**
 * An enum whose range is fixed by its class: the instances are the class's static fields of its
 * own type, the tags come from the class's @NiagaraEnum ranges.
 */
public abstract class BFrozenEnum extends BEnum
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }
  private final int ordinal;

  public int getOrdinal() { return ordinal; }
  public String getTag() { return tags(getClass()).getOrDefault(ordinal, Integer.toString(ordinal)); }

  public BEnumRange getRange()
  {
    return RANGES.computeIfAbsent(getClass(), c -> {
      Map<Integer, BEnum> byOrdinal = new LinkedHashMap<>();
      Map<Integer, String> tags = tags(c);
      for (Integer o : tags.keySet()) byOrdinal.put(o, null);
      for (Field f : c.getDeclaredFields())
      {
        if (Modifier.isStatic(f.getModifiers()) && f.getType() == c)
        {
          try
          {
            f.setAccessible(true);
            BFrozenEnum e = (BFrozenEnum) f.get(null);
            if (e != null && byOrdinal.get(e.ordinal) == null) byOrdinal.put(e.ordinal, e);
          }
          catch (IllegalAccessException ex) { throw new IllegalStateException(ex); }
        }
      }
      byOrdinal.values().removeIf(v -> v == null);
      return new BEnumRange(byOrdinal);
    });
  }

  private static Map<Integer, String> tags(Class<?> c)
  {
    return TAGS.computeIfAbsent(c, k -> {
      Map<Integer, String> m = new LinkedHashMap<>();
      NiagaraEnum ne = k.getAnnotation(NiagaraEnum.class);
      if (ne != null)
      {
        int next = 0;
        for (Range r : ne.range())
        {
          int o = r.ordinal() != Integer.MIN_VALUE ? r.ordinal() : next;
          m.put(o, r.value());
          next = o + 1;
        }
      }
      return m;
    });
  }

  private static final Map<Class<?>, BEnumRange> RANGES = new java.util.concurrent.ConcurrentHashMap<>();
  private static final Map<Class<?>, Map<Integer, String>> TAGS = new java.util.concurrent.ConcurrentHashMap<>();

  public String encodeToString() { return getTag(); }
  public BObject decodeFromString(String s)
  {
    BEnumRange r = getRange();
    return r.isTag(s) ? r.get(s) : r.get(Integer.parseInt(s.trim()), false);
  }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFrozenEnum.class);
}
