/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Converts a link's source value to its target's type. */
public abstract class BConverter extends BStruct
{
  public abstract BObject convert(BObject from, BObject to, Context cx);
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BConverter.class);
}
