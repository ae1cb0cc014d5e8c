/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

/** A type with one instance, held in its INSTANCE field. */
public abstract class BSingleton extends BSimple
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSingleton.class);
  public String encodeToString() { return getType().getTypeSpec(); }
  public BObject decodeFromString(String s) { return this; }
}
