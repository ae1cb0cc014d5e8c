/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.data.BIDataValue;
import javax.baja.units.BUnit;

/** An immutable name/value table of meta data. */
public final class BFacets extends BSimple
{
  public static final String MIN = "min";
  public static final String MAX = "max";
  public static final String UNITS = "units";
  public static final String PRECISION = "precision";
  public static final String TRUE_TEXT = "trueText";
  public static final String FALSE_TEXT = "falseText";
  public static final String SHOW_SECONDS = "showSeconds";
  public static final String MULTI_LINE = "multiLine";
  public static final String RANGE = "range";

  public static final BFacets NULL = new BFacets(new LinkedHashMap<>());
  public static final BFacets DEFAULT = NULL;

  public static BFacets make(String key, BObject value) { return make(NULL, key, value); }
  public static BFacets make(String key, int value) { return make(key, BInteger.make(value)); }
  public static BFacets make(String key, String value) { return make(key, BString.make(value)); }
  public static BFacets make(String key, boolean value) { return make(key, BBoolean.make(value)); }
  public static BFacets make(BFacets orig, String key, BObject value)
  {
    if (orig == null) orig = NULL;
    if (value != null && value.equals(orig.map.get(key))) return orig;
    Map<String, BObject> m = new LinkedHashMap<>(orig.map);
    if (value == null) m.remove(key); else m.put(key, value);
    return new BFacets(m);
  }
  public static BFacets make(BFacets orig, String key, BIDataValue value) { return make(orig, key, (BObject) value); }
  public static BFacets make(BFacets a, BFacets b)
  {
    if (a == null || a.isNull()) return b == null ? NULL : b;
    if (b == null || b.isNull()) return a;
    Map<String, BObject> m = new LinkedHashMap<>(a.map);
    m.putAll(b.map);
    return new BFacets(m);
  }
  public static BFacets makeNumeric(BUnit units, int precision)
  {
    return make(make(UNITS, units), make(PRECISION, precision));
  }

  private BFacets(Map<String, BObject> map) { this.map = map; }
  private final Map<String, BObject> map;

  public boolean isNull() { return map.isEmpty(); }
  public String[] list() { return map.keySet().toArray(new String[0]); }
  public BObject get(String key) { return map.get(key); }
  public BObject get(String key, BObject def) { BObject v = map.get(key); return v == null ? def : v; }
  public boolean getb(String key, boolean def) { BObject v = map.get(key); return v instanceof BBoolean ? ((BBoolean) v).getBoolean() : def; }
  public int geti(String key, int def) { BObject v = map.get(key); return v instanceof BNumber ? ((BNumber) v).getInt() : def; }
  public long getl(String key, long def) { BObject v = map.get(key); return v instanceof BNumber ? ((BNumber) v).getLong() : def; }
  public float getf(String key, float def) { BObject v = map.get(key); return v instanceof BNumber ? ((BNumber) v).getFloat() : def; }
  public String gets(String key, String def) { BObject v = map.get(key); return v == null ? def : (v instanceof BSimple ? ((BSimple) v).encodeSafe() : v.toString()); }

  /** Encoded as key=type:value pairs separated by '|'; values are kept as strings when decoded. */
  public String encodeToString()
  {
    StringBuilder s = new StringBuilder();
    for (Map.Entry<String, BObject> e : map.entrySet())
    {
      if (s.length() > 0) s.append('|');
      BObject v = e.getValue();
      // Values are written with no type marker in this stub, unlike Niagara, whose facet encoding
      // tags each value with its data type.
      s.append(e.getKey()).append('=').append(v instanceof BSimple ? ((BSimple) v).encodeSafe() : String.valueOf(v));
    }
    return s.toString();
  }
  public BObject decodeFromString(String s)
  {
    BFacets f = NULL;
    if (s == null || s.isEmpty()) return f;
    for (String pair : s.split("\\|"))
    {
      int eq = pair.indexOf('=');
      // Every value decodes as a BString in this stub, so after an encode and decode round trip
      // geti, getl, getf and getb give their defaults and only gets reads the value; Niagara
      // decodes each value back to its type.
      if (eq > 0) f = make(f, pair.substring(0, eq), (BObject) BString.make(pair.substring(eq + 1)));
    }
    return f;
  }
  public boolean equals(Object o) { return o instanceof BFacets && ((BFacets) o).map.equals(map); }
  public int hashCode() { return map.hashCode(); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFacets.class);
}
