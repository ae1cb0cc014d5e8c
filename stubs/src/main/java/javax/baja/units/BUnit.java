/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.units;

import javax.baja.data.BIDataValue;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A unit of measure, known by its name only. */
public final class BUnit extends BSimple implements BIDataValue
{
  public static final BUnit NULL = new BUnit("null");
  public static BUnit getUnit(String name) { return new BUnit(name); }
  private BUnit(String name) { this.name = name; }
  private final String name;
  public String encodeToString() { return name; }
  public BObject decodeFromString(String s) { return getUnit(s); }
  public boolean equals(Object o) { return o instanceof BUnit && ((BUnit) o).name.equals(name); }
  public int hashCode() { return name.hashCode(); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUnit.class);
}
