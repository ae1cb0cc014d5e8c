/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.collection;

import javax.baja.data.BIDataValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BInterface;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A table of rows. The stand-in's BQL knows one query form:
 * select count(*) as 'name' from module:Type, counting the components of that type under the base.
 */
public interface BITable<T> extends BInterface
{
  TableCursor<T> cursor();
  ColumnList getColumns();

  static CountTable count(BComponent base, String bql)
  {
    java.util.regex.Matcher m = java.util.regex.Pattern
      .compile("select\\s+count\\(\\*\\)\\s+as\\s+'([^']+)'\\s+from\\s+(\\S+)\\s*", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(bql);
    if (!m.matches()) throw new UnsupportedOperationException("BQL not supported here: " + bql);
    Type t = Sys.getType(m.group(2));
    int[] n = {0};
    countUnder(base, t, n);
    return new CountTable(new Column(m.group(1)), n[0]);
  }

  /** The one-row, one-column answer of a count query. */
  final class CountTable extends BObject implements BITable<BObject>
  {
    CountTable(Column column, int count) { this.column = column; this.count = count; }
    private final Column column;
    private final int count;
    public TableCursor<BObject> cursor()
    {
      return new TableCursor<BObject>()
      {
        int i = -1;
        public boolean next() { return ++i < 1; }
        public BIDataValue cell(Column col) { return BInteger.make(count); }
      };
    }
    public ColumnList getColumns() { return new ColumnList(new Column[] { column }); }
  }

  private static void countUnder(BComponent c, Type t, int[] n)
  {
    for (BComponent child : c.getChildComponents())
    {
      if (child.getType().is(t)) n[0]++;
      countUnder(child, t, n);
    }
  }
}
