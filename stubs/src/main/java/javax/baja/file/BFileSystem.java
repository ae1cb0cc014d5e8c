/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.file;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import javax.baja.file.types.text.BPxFile;

/**
 * The station's file system: file:^a/b lies under the station's folder (system property
 * station.home, default ./station); module://m/a/b is the class path resource m/a/b.
 */
public final class BFileSystem
{
  public static final BFileSystem INSTANCE = new BFileSystem();
  private BFileSystem() {}

  public Path getStationHome() { return Paths.get(System.getProperty("station.home", "station")); }

  private Path toPath(FilePath p) { return getStationHome().resolve(p.getBody().replaceFirst("^\\^", "")); }

  public BAbstractFile makeFile(FilePath p) throws java.io.IOException
  {
    Path path = toPath(p);
    Files.createDirectories(path.getParent());
    if (!Files.exists(path)) Files.createFile(path);
    return make(path.toString(), path, null);
  }

  public BAbstractFile findFile(FilePath p)
  {
    Path path = toPath(p);
    return Files.exists(path) ? make(path.toString(), path, null) : null;
  }

  public BAbstractFile moduleFile(String modulePath)
  {
    URL url = BFileSystem.class.getClassLoader().getResource(modulePath);
    return url == null ? null : make(modulePath, null, url);
  }

  private static BAbstractFile make(String name, Path path, URL url)
  {
    BAbstractFile f = name.endsWith(".px") ? new BPxFile() : new BAbstractFile();
    f.bind(path, url);
    return f;
  }
}
