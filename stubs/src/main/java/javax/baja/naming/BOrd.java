/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.naming;

import java.util.ArrayList;
import java.util.List;
import javax.baja.collection.BITable;
import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An object name: queries joined by '|'. Resolved schemes: station: and foxs: (the station),
 * local: (this host), slot:/a/b, h:handle, module://module/path (a module resource),
 * file:^path (in the station's folder), and bql:select count(*) as 'count' from module:Type.
 */
public final class BOrd extends BSimple
{
  public static final BOrd NULL = new BOrd("null");
  public static final BOrd DEFAULT = NULL;

  public static BOrd make(String s) { return s == null || s.isEmpty() || s.equals("null") ? NULL : new BOrd(s); }
  private BOrd(String s) { this.s = s; }
  private final String s;

  public boolean isNull() { return this == NULL || s.equals("null"); }

  public OrdQuery[] parse()
  {
    List<OrdQuery> l = new ArrayList<>();
    for (String part : s.split("\\|"))
    {
      int c = part.indexOf(':');
      String scheme = c < 0 ? part : part.substring(0, c);
      String body = c < 0 ? "" : part.substring(c + 1);
      l.add(scheme.equals("file") ? new FilePath(body) : new Query(scheme, body));
    }
    return l.toArray(new OrdQuery[0]);
  }

  public BObject get() { return get(null); }

  public BObject get(BObject base)
  {
    if (isNull()) throw new UnresolvedException("null ord");
    BObject cur = base;
    for (OrdQuery q : parse())
    {
      String body = q.getBody();
      switch (q.getScheme())
      {
        // local: leaves the current object as it is instead of giving the local host as Niagara
        // does, so an ord that is only local: ends on null and throws UnresolvedException.
        case "local": break;
        // foxs: ignores its host and gives this station, where Niagara opens a session to a remote
        // station.
        case "station": case "foxs": cur = station(); break;
        case "slot":
          BComponent from = body.startsWith("/") || !(cur instanceof BComponent) ? station() : (BComponent) cur;
          cur = from.lookup(body);
          break;
        case "h": cur = station().getComponentByHandle(body); break;
        case "module": cur = BFileSystem.INSTANCE.moduleFile(body.replaceFirst("^//", "")); break;
        case "file": cur = BFileSystem.INSTANCE.findFile((FilePath) q); break;
        // Any bql body goes to BITable.count; Niagara runs the full query.
        case "bql": cur = BITable.count(cur instanceof BComponent ? (BComponent) cur : station(), body); break;
        default: throw new UnresolvedException("unknown scheme " + q.getScheme() + " in " + s);
      }
      if (cur == null) throw new UnresolvedException(s);
    }
    return cur;
  }

  public BObject resolve() { return get(); }

  private static BStation station()
  {
    if (Sys.getStation() == null) throw new UnresolvedException("no station");
    return Sys.getStation();
  }

  public String encodeToString() { return s; }
  public BObject decodeFromString(String str) { return make(str); }
  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd) o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }
  @Override
  public String toString() { return s; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrd.class);

  private static final class Query implements OrdQuery
  {
    Query(String scheme, String body) { this.scheme = scheme; this.body = body; }
    private final String scheme, body;
    public String getScheme() { return scheme; }
    public String getBody() { return body; }
    public String toString() { return scheme + ":" + body; }
  }

  /** Thrown when an ord names nothing. */
  public static class UnresolvedException extends RuntimeException
  {
    public UnresolvedException(String msg) { super(msg); }
  }
}
