/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.nre.util;

import java.util.Arrays;
import java.util.Comparator;

/** Sorting of parallel arrays. */
public final class SortUtil
{
  private SortUtil() {}

  /** Sorts keys ascending by c and moves each value with its key (keys and values may be one array). */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static void sort(Object[] keys, Object[] values, Comparator c)
  {
    Integer[] order = new Integer[keys.length];
    for (int i = 0; i < order.length; i++) order[i] = i;
    Arrays.sort(order, (a, b) -> c.compare(keys[a], keys[b]));
    Object[] k = keys.clone(), v = values.clone();
    for (int i = 0; i < order.length; i++)
    {
      keys[i] = k[order[i]];
      values[i] = v[order[i]];
    }
  }
}
