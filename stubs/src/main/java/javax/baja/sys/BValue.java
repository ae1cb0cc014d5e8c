/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

public abstract class BValue extends BObject
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BValue.class);

  public abstract BValue newCopy();

  public BValue newCopy(boolean exact) { return newCopy(); }
}
