/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import javax.baja.naming.BOrd;

public final class BIcon extends BSimple
{
  public static final BIcon DEFAULT = new BIcon("");
  public static BIcon make(BOrd ord) { return new BIcon(String.valueOf(ord)); }
  public static BIcon make(String ord) { return new BIcon(ord); }
  public static BIcon std(String name) { return new BIcon("module://icons/x16/" + name); }
  private BIcon(String ord) { this.ord = ord; }
  private final String ord;
  public String encodeToString() { return ord; }
  public BObject decodeFromString(String s) { return make(s); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIcon.class);
}
