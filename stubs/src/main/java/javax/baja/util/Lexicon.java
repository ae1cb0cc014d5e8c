/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import javax.baja.sys.Context;

/**
 * The texts of a module, read from the class path resources module/module.lexicon (key=value
 * lines); a module in several parts (rt, wb) has one in each part.
 */
public final class Lexicon
{
  public static Lexicon make(String module) { return new Lexicon(module); }
  public static Lexicon make(String module, Context cx) { return new Lexicon(module); }
  public static Lexicon make(Class<?> cls) { return new Lexicon(javax.baja.sys.Sys.getRegistry().getModuleName(cls)); }

  private Lexicon(String module)
  {
    this.module = module;
    try
    {
      for (java.util.Enumeration<java.net.URL> e = Lexicon.class.getClassLoader().getResources(module + "/" + module + ".lexicon"); e.hasMoreElements(); )
        try (InputStream in = e.nextElement().openStream()) { props.load(new InputStreamReader(in, StandardCharsets.UTF_8)); }
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e);
    }
  }
  private final String module;
  private final Properties props = new Properties();

  public String getModuleName() { return module; }
  public String get(String key) { return props.getProperty(key); }
  public String get(String key, String def) { return props.getProperty(key, def); }
  public String getText(String key) { return props.getProperty(key, key); }
  public String getText(String key, Object[] args) { return java.text.MessageFormat.format(getText(key), args); }
}
