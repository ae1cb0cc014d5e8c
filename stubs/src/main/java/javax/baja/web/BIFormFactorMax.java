/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.web;

import javax.baja.sys.BInterface;

/** A view that fills the page (a marker). */
public interface BIFormFactorMax extends BInterface
{
}
