/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A file: on disk in the station's folder, or a read-only resource of a module. */
public class BAbstractFile extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractFile.class);

  private Path path;
  private URL resource;

  public BAbstractFile() {}

  void bind(Path path, URL resource)
  {
    this.path = path;
    this.resource = resource;
  }

  public String getFileName() { return path != null ? path.getFileName().toString() : resource.getPath().replaceFirst(".*/", ""); }

  public byte[] read() throws IOException
  {
    if (path != null) return Files.readAllBytes(path);
    try (InputStream in = resource.openStream()) { return in.readAllBytes(); }
  }

  public void write(byte[] content) throws IOException
  {
    if (path == null) throw new IOException("read-only module file " + resource);
    Files.createDirectories(path.getParent());
    Files.write(path, content);
  }
}
