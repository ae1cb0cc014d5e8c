/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogs. The host shows a dialog (the console host prints it) and hands back the label of the
 * button the user chose; no answer, or one that names no offered button, closes it, as Cancel does.
 */
public final class BDialog
{
  private BDialog() {}

  public static final int OK = 0x01;
  public static final int CANCEL = 0x02;
  public static final int YES = 0x04;
  public static final int NO = 0x08;
  public static final int OK_CANCEL = OK | CANCEL;
  public static final int YES_NO = YES | NO;
  public static final int YES_NO_CANCEL = YES | NO | CANCEL;

  private static final String[] LABELS = { "OK", "Cancel", "Yes", "No" };

  /** Host side: shows title, text and the button labels; answers the chosen label, or null when closed. */
  public interface Host
  {
    String show(String title, String text, String[] buttons);
  }

  private static Host host;

  public static void setHost(Host h) { host = h; }

  /** Asks the user; answers the button pressed (one of buttons' bits), CANCEL when closed. */
  public static int confirm(BWidget owner, String title, Object text, int buttons)
  {
    List<String> offered = new ArrayList<>();
    for (int i = 0; i < LABELS.length; i++) if ((buttons & (1 << i)) != 0) offered.add(LABELS[i]);
    String answer = host == null ? null : host.show(title, String.valueOf(text), offered.toArray(new String[0]));
    for (int i = 0; i < LABELS.length; i++) if ((buttons & (1 << i)) != 0 && LABELS[i].equalsIgnoreCase(answer == null ? "" : answer.trim())) return 1 << i;
    return CANCEL;
  }
}
