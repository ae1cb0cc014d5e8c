/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.collection;

public final class ColumnList
{
  ColumnList(Column[] columns) { this.columns = columns; }
  private final Column[] columns;
  public Column get(int i) { return columns[i]; }
  public int size() { return columns.length; }
}
