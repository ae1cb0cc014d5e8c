/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

public class TypeNotFoundException extends RuntimeException
{
  public TypeNotFoundException(String spec) { super("type not found: " + spec); }
}
