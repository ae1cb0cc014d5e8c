/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.ui;

/** What a command leaves behind (for undo); the project's commands hand back none or pass one on. */
public interface CommandArtifact
{
}
