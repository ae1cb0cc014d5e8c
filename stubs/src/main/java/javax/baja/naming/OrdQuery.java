/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.naming;

/** One part of an ord: scheme:body. */
public interface OrdQuery
{
  String getScheme();
  String getBody();
}
