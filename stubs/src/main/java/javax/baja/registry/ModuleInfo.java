/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.registry;

import javax.baja.util.Version;

/** A module as its module-include.xml declares it. */
public final class ModuleInfo
{
  ModuleInfo(String name, String vendorVersion) { this.name = name; this.vendorVersion = vendorVersion; }
  private final String name;
  private final String vendorVersion;
  public String getModuleName() { return name; }
  public Version getVendorVersion() { return new Version(vendorVersion); }
}
