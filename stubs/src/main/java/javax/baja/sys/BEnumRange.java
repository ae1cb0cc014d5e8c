/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import java.util.Map;

/** The ordinals and tags of an enum. */
public final class BEnumRange
{
  BEnumRange(Map<Integer, BEnum> byOrdinal) { this.byOrdinal = byOrdinal; }
  private final Map<Integer, BEnum> byOrdinal;

  public BEnum get(int ordinal) { return get(ordinal, true); }
  public BEnum get(int ordinal, boolean checkOrdinal)
  {
    BEnum e = byOrdinal.get(ordinal);
    if (e == null) throw new IllegalArgumentException("Invalid ordinal: " + ordinal);
    return e;
  }
  public BEnum get(String tag)
  {
    for (BEnum e : byOrdinal.values()) if (e.getTag().equals(tag)) return e;
    throw new IllegalArgumentException("Invalid tag: " + tag);
  }
  public boolean isOrdinal(int ordinal) { return byOrdinal.containsKey(ordinal); }
  public boolean isTag(String tag)
  {
    for (BEnum e : byOrdinal.values()) if (e.getTag().equals(tag)) return true;
    return false;
  }
  public int[] getOrdinals() { return byOrdinal.keySet().stream().mapToInt(Integer::intValue).toArray(); }
}
