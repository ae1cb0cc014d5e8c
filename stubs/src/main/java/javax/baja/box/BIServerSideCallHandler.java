/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.box;

import javax.baja.sys.BInterface;

/**
 * An agent whose public methods (BComponent target, BValue arg, Context) the browser may call on
 * the types of its @AgentOn list.
 */
public interface BIServerSideCallHandler extends BInterface
{
}
