/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.collection;

import javax.baja.data.BIDataValue;

public interface TableCursor<T>
{
  boolean next();
  BIDataValue cell(Column column);
}
