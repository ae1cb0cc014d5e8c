/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.registry;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.platform.RuntimeProfile;
import javax.baja.sys.Type;
import javax.baja.sys.TypeNotFoundException;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The module registry: reads every module-include.xml on the class path
 * (&lt;module name= vendorVersion=&gt;&lt;type name= class=/&gt;...&lt;/module&gt;). A class that no
 * module lists takes its module from its package (javax.baja.sys: baja, com.tridium.modbusTcp:
 * modbusTcp) and its name from its class name less the leading B.
 */
public final class Registry
{
  public static final Registry INSTANCE = new Registry();

  private final Map<String, String> classBySpec = new HashMap<>();
  private final Map<String, String> specByClass = new HashMap<>();
  private final Map<String, ModuleInfo> modules = new HashMap<>();
  private final Map<Class<?>, Type> types = new HashMap<>();
  /** The module of each class path root whose module-include.xml names one module. */
  private final Map<String, String> moduleByRoot = new HashMap<>();

  private Registry()
  {
    try
    {
      Enumeration<URL> urls = Registry.class.getClassLoader().getResources("module-include.xml");
      while (urls.hasMoreElements())
      {
        URL url = urls.nextElement();
        try (InputStream in = url.openStream())
        {
          NodeList mods = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("module");
          if (mods.getLength() == 1) moduleByRoot.put(root(url.toString()), ((Element) mods.item(0)).getAttribute("name"));
          for (int i = 0; i < mods.getLength(); i++)
          {
            Element m = (Element) mods.item(i);
            String module = m.getAttribute("name");
            modules.put(module, new ModuleInfo(module, m.getAttribute("vendorVersion").isEmpty() ? "1.0.0" : m.getAttribute("vendorVersion")));
            NodeList ts = m.getElementsByTagName("type");
            for (int j = 0; j < ts.getLength(); j++)
            {
              Element t = (Element) ts.item(j);
              String spec = module + ":" + t.getAttribute("name");
              classBySpec.put(spec, t.getAttribute("class"));
              specByClass.put(t.getAttribute("class"), spec);
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot read module-include.xml: " + e, e);
    }
  }

  public ModuleInfo getModule(String name, RuntimeProfile profile)
  {
    ModuleInfo m = modules.get(name);
    if (m == null) throw new IllegalArgumentException("Module not found: " + name);
    return m;
  }

  /** The javax.baja packages whose classes make up the baja module. */
  private static final java.util.Set<String> BAJA_PACKAGES = java.util.Set.of("sys", "status", "util", "naming", "units", "data");

  public synchronized Type loadType(Class<?> cls)
  {
    Type t = types.get(cls);
    if (t == null)
    {
      String spec = specByClass.get(cls.getName());
      if (spec == null)
      {
        String pkg = cls.getPackage().getName();
        String last = pkg.substring(pkg.lastIndexOf('.') + 1);
        String module = pkg.startsWith("javax.baja.") && BAJA_PACKAGES.contains(last) ? "baja" : last;
        String name = cls.getSimpleName();
        spec = module + ":" + (name.length() > 1 && name.charAt(0) == 'B' && Character.isUpperCase(name.charAt(1)) ? name.substring(1) : name);
      }
      int colon = spec.indexOf(':');
      t = new Type(cls, spec.substring(0, colon), spec.substring(colon + 1));
      types.put(cls, t);
    }
    return t;
  }

  /** The module a class ships in: that of its type, else of the module-include.xml beside it. */
  public String getModuleName(Class<?> cls)
  {
    java.security.CodeSource src = cls.getProtectionDomain().getCodeSource();
    String module = specByClass.containsKey(cls.getName()) || src == null ? null : moduleByRoot.get(root(src.getLocation().toString()));
    return module != null ? module : loadType(cls).getModuleName();
  }

  private static String root(String url) { return url.replaceFirst("^jar:", "").replaceFirst("!?/module-include\\.xml$", "").replaceFirst("/$", ""); }

  public Type getType(String spec)
  {
    String cls = classBySpec.get(spec);
    if (cls == null)
    {
      for (Map.Entry<Class<?>, Type> e : snapshot().entrySet())
        if (e.getValue().getTypeSpec().equals(spec)) return e.getValue();
      throw new TypeNotFoundException(spec);
    }
    try
    {
      return loadType(Class.forName(cls));
    }
    catch (ClassNotFoundException e)
    {
      throw new TypeNotFoundException(spec);
    }
  }

  public boolean hasType(String spec)
  {
    try { getType(spec); return true; } catch (TypeNotFoundException e) { return false; }
  }

  /** The agents registered on a type or its super types, by their @AgentOn lists. */
  public List<Type> getAgents(Type target)
  {
    List<Type> agents = new ArrayList<>();
    for (String cls : classBySpec.values())
    {
      try
      {
        Class<?> c = Class.forName(cls);
        NiagaraType nt = c.getAnnotation(NiagaraType.class);
        if (nt == null) continue;
        for (AgentOn on : nt.agent())
          for (String spec : on.types())
            if (hasType(spec) && target.is(getType(spec)) && !agents.contains(loadType(c))) agents.add(loadType(c));
      }
      catch (ClassNotFoundException ignore) {}
    }
    return agents;
  }

  private synchronized Map<Class<?>, Type> snapshot() { return new HashMap<>(types); }
}
