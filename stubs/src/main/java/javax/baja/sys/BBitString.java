/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.data.BIDataValue;

/** A set of named flag bits. */
public abstract class BBitString extends BSimple implements BIDataValue
{
  public abstract int[] getOrdinals();
  public abstract boolean getBit(int ordinal);
  public abstract String getTag(int ordinal);
  public abstract BBitString getInstance(int[] ordinals);
  public String getDisplayTag(int ordinal, Context cx) { return getTag(ordinal); }

  /** Keeps a bit string's ordinal/tag pairs. */
  public static class Support
  {
    public Support(BBitString owner) {}
    private final Map<Integer, String> tags = new LinkedHashMap<>();
    public void add(int ordinal, String tag) { tags.put(ordinal, tag); }
    public int[] getOrdinals() { return tags.keySet().stream().mapToInt(Integer::intValue).toArray(); }
    public String getTag(int ordinal) { return tags.get(ordinal); }
    public boolean isOrdinal(int ordinal) { return tags.containsKey(ordinal); }
    public boolean isTag(String tag) { return tags.containsValue(tag); }
    public int tagToOrdinal(String tag)
    {
      for (Map.Entry<Integer, String> e : tags.entrySet()) if (e.getValue().equals(tag)) return e.getKey();
      throw new IllegalArgumentException("Invalid tag: " + tag);
    }
  }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBitString.class);
}
