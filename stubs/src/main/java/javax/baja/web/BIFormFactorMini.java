/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.web;

import javax.baja.sys.BInterface;

/** A field editor's size (a marker). */
public interface BIFormFactorMini extends BInterface
{
}
