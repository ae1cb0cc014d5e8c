/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A text pattern. */
public final class BFormat extends BSimple
{
  public static final BFormat DEFAULT = new BFormat("");
  public static BFormat make(String pattern) { return new BFormat(pattern); }
  private BFormat(String p) { this.pattern = p; }
  private final String pattern;
  public String getFormat() { return pattern; }
  public String encodeToString() { return pattern; }
  public BObject decodeFromString(String s) { return make(s); }
  public boolean equals(Object o) { return o instanceof BFormat && ((BFormat) o).pattern.equals(pattern); }
  public int hashCode() { return pattern.hashCode(); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFormat.class);
}
