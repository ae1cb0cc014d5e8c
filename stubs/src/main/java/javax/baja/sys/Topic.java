/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

/** An event a component fires; links from a topic invoke their target action. */
public final class Topic extends Slot
{
  Topic(int flags, BFacets facets, Class<?> declaringClass)
  {
    super(flags, facets, declaringClass, null);
  }

  public boolean isTopic() { return true; }
}
