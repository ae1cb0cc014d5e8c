/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

public abstract class BObject implements BIObject
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BObject.class);

  public boolean isComponent() { return false; }
  public BComponent asComponent() { return (BComponent) this; }

  public BIcon getIcon() { return BIcon.DEFAULT; }

  public String toString(Context cx) { return super.toString(); }

  @Override
  public String toString() { return toString(null); }
}
