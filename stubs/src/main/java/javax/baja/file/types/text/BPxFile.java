/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.file.types.text;

import javax.baja.file.BAbstractFile;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A Px (presentation) file. */
public class BPxFile extends BAbstractFile
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPxFile.class);
}
