/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.collection;

/** A table column, by name. */
public final class Column
{
  public Column(String name) { this.name = name; }
  private final String name;
  public String getName() { return name; }
}
