/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import javax.baja.util.Lexicon;

/** A runtime exception whose message is read from a module's lexicon. */
public class LocalizableRuntimeException extends RuntimeException
{
  public LocalizableRuntimeException(String module, String key) { this(module, key, null); }
  public LocalizableRuntimeException(String module, String key, Object[] args)
  {
    super(format(Lexicon.make(module).get(key, key), args));
    this.key = key;
  }
  private final String key;
  public String getKey() { return key; }
  private static String format(String pattern, Object[] args)
  {
    return args == null ? pattern : java.text.MessageFormat.format(pattern, args);
  }
}
