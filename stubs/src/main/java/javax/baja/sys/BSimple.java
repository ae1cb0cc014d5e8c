/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** An immutable value with a string encoding. */
public abstract class BSimple extends BValue
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSimple.class);

  public BValue newCopy() { return this; }

  public abstract String encodeToString() throws IOException;

  public abstract BObject decodeFromString(String s) throws IOException;

  public void encode(DataOutput out) throws IOException { out.writeUTF(encodeToString()); }

  public BObject decode(DataInput in) throws IOException { return decodeFromString(in.readUTF()); }

  public BSimple intern() { return this; }

  /** Encoded string form, or the plain toString when the value cannot be encoded. */
  public String encodeSafe()
  {
    try { return encodeToString(); } catch (IOException e) { return String.valueOf(this); }
  }

  public String toString(Context cx) { return encodeSafe(); }
}
