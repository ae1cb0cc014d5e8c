/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.data;

import javax.baja.sys.BInterface;

/** A simple value that can stand in a facets table or a table cell. */
public interface BIDataValue extends BInterface
{
  default BIDataValue toDataValue() { return this; }
}
