/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public abstract class BNumber extends BSimple implements BIDataValue
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNumber.class);

  public abstract double getDouble();
  public float getFloat() { return (float) getDouble(); }
  public int getInt() { return (int) getDouble(); }
  public long getLong() { return (long) getDouble(); }

  public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((BNumber) o).getDouble() == getDouble(); }
  public int hashCode() { return Double.hashCode(getDouble()); }
}
