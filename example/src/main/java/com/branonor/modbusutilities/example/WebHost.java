/*
 * Runs a JDK HttpServer on the loopback address that browses an ExampleStation. Every request goes
 * through handle, which routes it by path to an HTML page, to a file read through a module ord, or
 * to the JSON API. A failure becomes a 400 JSON error under /api/ and a 404 text reply anywhere
 * else. Pages and API calls that read or change the component tree lock the ExampleStation
 * instance, the same monitor its synchronized exec uses, so console commands and HTTP requests do
 * not interleave. Registry agent lookups are cached per type in a map that all requests share
 * under its own lock.
 */
package com.branonor.modbusutilities.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.baja.bajascript.BBajaScriptTypeExt;
import javax.baja.box.BIServerSideCallHandler;
import javax.baja.file.BAbstractFile;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.BJsBuild;
import javax.baja.web.js.JsInfo;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host's web part, `serve <port>` (127.0.0.1 only): a page per view (the BIJavaScript agents
 * of a component's type, loaded by their JsInfo ord), the module resources, the bajaux / baja
 * stand-ins, jQuery and RequireJS, and the JSON API the baja stand-in calls: component, set,
 * invoke and server-side calls (only handlers registered on the target's type).
 */
public final class WebHost
{
  static
  {
    // The printed port is the one actually bound, which is how "serve 0" reports the free port it
    // was given.
    ExampleStation.register("serve", (station, args, out) ->
      out.println("serving http://127.0.0.1:" + start(station, Integer.parseInt(args[0])).getPort() + "/"));
  }

  private final ExampleStation station;
  private final HttpServer server;
  /**
   * Filled on the first lookup of each type and never cleared, so an agent registered after that
   * lookup is not seen for that type.
   */
  private final Map<Type, List<Type>> agents = new HashMap<>();

  private WebHost(ExampleStation station, int port) throws IOException
  {
    this.station = station;
    // A backlog of 0 leaves the queue length to the system default. No executor is set, so the
    // server's default runs each exchange on its own dispatch thread, one at a time.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    // One context at "/" sends every path to handle, which routes by prefix.
    server.createContext("/", this::handle);
    server.start();
  }

  /** Serves the station on 127.0.0.1:port (0: any free port). */
  public static WebHost start(ExampleStation station, int port) throws IOException { return new WebHost(station, port); }

  public int getPort() { return server.getAddress().getPort(); }

  public void stop() { server.stop(0); }

  private void handle(HttpExchange x) throws IOException
  {
    // getPath returns the decoded path, and the query string is decoded separately by query.
    String path = x.getRequestURI().getPath();
    Map<String, String> q = query(x.getRequestURI().getRawQuery());
    try
    {
      // Any path containing ".." is refused before it can reach the module or class path lookups
      // below.
      if (path.contains("..")) send(x, 404, "text/plain", "not found");
      else if (path.equals("/")) send(x, 200, "text/html", index());
      else if (path.equals("/view")) send(x, 200, "text/html", page(q.get("ord"), q.get("view")));
      else if (path.startsWith("/module/")) file(x, path, BOrd.make("module://" + path.substring(8)));
      else if (path.startsWith("/stubs-web/")) file(x, path, resource(path.substring(1)));
      else if (path.startsWith("/npm/")) file(x, path, npm(path.substring(5)));
      else if (path.startsWith("/api/")) send(x, 200, "application/json", api(path.substring(5), q, new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).toString());
      else send(x, 404, "text/plain", "not found");
    }
    catch (Exception e)
    {
      // A handler method called by reflection wraps its exception, so the cause is unwrapped to
      // report the handler's own message.
      Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
      String msg = t.getMessage() == null ? t.toString() : t.getMessage();
      if (path.startsWith("/api/")) send(x, 400, "application/json", new JSONObject().put("error", msg).toString());
      else send(x, 404, "text/plain", msg);
    }
  }

  // ---------------------------------------------------------------- pages

  private String index()
  {
    // The station name is HTML-escaped in both the title and the heading.
    StringBuilder s = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(station.getStation().getStationName()) + "</title></head><body><h2>Station " + html(station.getStation().getStationName()) + "</h2><ul>");
    synchronized (station)
    {
      List<BComponent> all = new ArrayList<>();
      // Collects the whole tree depth first, parents before children, starting at the station
      // itself.
      walk(station.getStation(), all);
      for (BComponent c : all)
      {
        // Each component is listed first, then each of its non-component properties under the ord
        // "navOrd/propertyName". item drops any target that has no views.
        item(s, c.getNavOrd().toString(), c.getType());
        for (Property p : c.getPropertiesArray())
          if (!(c.get(p) instanceof BComponent)) item(s, c.getNavOrd() + "/" + p.getName(), c.get(p).getType());
      }
    }
    return s.append("</ul></body></html>").toString();
  }

  /** A line of the index: the target and links to its views, if it has any. */
  private void item(StringBuilder s, String ord, Type type)
  {
    List<Type> views = views(type);
    if (views.isEmpty()) return;
    s.append("<li>").append(html(slotPath(ord))).append(" (").append(type).append(")");
    for (Type v : views) s.append(" <a href=\"").append(html(viewUrl(ord, v))).append("\">").append(v.getTypeName()).append("</a>");
    s.append("</li>");
  }

  private static void walk(BComponent c, List<BComponent> all)
  {
    all.add(c);
    for (BComponent child : c.getChildComponents()) walk(child, all);
  }

  /**
   * The page of a view (given, or the target's first by name) on the component at ord, or on the
   * value of a component's property (ord .../component/property; the view loads the component).
   */
  private String page(String ord, String viewSpec) throws Exception
  {
    BComponent c;
    Type target;
    String slot = null;
    synchronized (station)
    {
      String path = slotPath(ord);
      // A null result is not an error yet: the path may end in a property name instead of a
      // component.
      c = station.getStation().lookup(path);
      if (c == null)
      {
        // The last segment is taken as a property of the parent: /Drivers/ai/status gives
        // component /Drivers/ai and slot status. If the parent is missing as well, lookup throws.
        c = station.lookup(path.substring(0, path.lastIndexOf('/')));
        slot = path.substring(path.lastIndexOf('/') + 1);
        BValue v = c.get(slot);
        if (v == null) throw new IllegalArgumentException("nothing at " + path);
        target = v.getType();
      }
      else target = c.getType();
    }
    List<Type> views = views(target);
    if (views.isEmpty()) throw new IllegalArgumentException("no view on " + target);
    // Without a view parameter, the alphabetically first view is used.
    Type view = viewSpec == null ? views.get(0) : Sys.getType(viewSpec);
    // A requested type must be one of the target's views, so a type spec naming anything else is
    // refused.
    if (!views.contains(view)) throw new IllegalArgumentException(viewSpec + " is no view on " + target);
    JsInfo info = ((BIJavaScript) view.getInstance()).getJsInfo(null);
    StringBuilder s = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + view.getTypeName() + " " + html(c.getSlotPath().toString()) + "</title>"
      + "<style>body{font-family:sans-serif} table{border-collapse:collapse} th,td{border:1px solid #ccc;padding:2px 6px;text-align:left}</style></head><body><p><a href=\"/\">station</a> | views:");
    for (Type v : views) s.append(" <a href=\"").append(html(viewUrl(ord, v))).append("\">").append(v.getTypeName()).append("</a>");
    // window.VIEW holds the view's script URL, the component's nav ord and, for a property target,
    // the slot name. JSONObject.quote makes each of them a valid script string.
    s.append("</p>\n<div id=\"view\"></div>\n<script>window.VIEW={js:").append(JSONObject.quote(url(info.getJsOrd())))
      .append(",ord:").append(JSONObject.quote(c.getNavOrd().toString())).append(slot == null ? "" : ",slot:" + JSONObject.quote(slot)).append("}</script>\n<script src=\"/npm/requirejs/require.js\"></script>\n");
    // The build's files are loaded as plain script tags after require.js, so they are in place
    // before boot.js, which comes last.
    if (info.getBuildType() != null)
      for (BOrd f : ((BJsBuild) info.getBuildType().getInstance()).getFiles()) s.append("<script src=\"").append(url(f)).append("\"></script>\n");
    return s.append("<script src=\"/stubs-web/boot.js\"></script>\n</body></html>").toString();
  }

  /** The views (BIJavaScript agents) on a type, by name. */
  private List<Type> views(Type type)
  {
    List<Type> l = new ArrayList<>();
    // Only agents whose class implements BIJavaScript count as views.
    for (Type t : agents(type)) if (BIJavaScript.class.isAssignableFrom(t.getTypeClass())) l.add(t);
    // Sorting by type name fixes the order of the links and decides which view page takes first.
    l.sort((a, b) -> a.getTypeName().compareTo(b.getTypeName()));
    return l;
  }

  /**
   * The lock is held only for the map access, and the cached list is returned to later callers.
   */
  private List<Type> agents(Type t) { synchronized (agents) { return agents.computeIfAbsent(t, Sys.getRegistry()::getAgents); } }

  /**
   * Both the ord and the view spec are URL-encoded, because ords contain characters such as '|'
   * and ':'.
   */
  private static String viewUrl(String ord, Type view) { return "/view?ord=" + enc(ord) + "&view=" + enc(view.getTypeSpec()); }

  /** module://m/a/b.js -> /module/m/a/b.js */
  private static String url(BOrd ord) { return "/module/" + ord.toString().replaceFirst("^.*module://", ""); }

  // ---------------------------------------------------------------- files

  private static BOrd resource(String name) { return BOrd.make("module://" + name); }

  /** An npm package's file, from the package's jar on the class path. */
  private static BOrd npm(String path) throws IOException
  {
    // The first segment names the package: "requirejs/require.js" gives requirejs and
    // "/require.js". A path with no slash makes substring throw, which handle reports as a 404.
    int slash = path.indexOf('/');
    String pkg = path.substring(0, slash);
    Properties p = new Properties();
    // The webjar's pom.properties supplies the version that sits in the resource path, as in
    // META-INF/resources/webjars/requirejs/<version>/require.js.
    try (InputStream in = WebHost.class.getClassLoader().getResourceAsStream("META-INF/maven/org.webjars.npm/" + pkg + "/pom.properties"))
    {
      if (in == null) throw new IOException("no npm package " + pkg);
      p.load(in);
    }
    return resource("META-INF/resources/webjars/" + pkg + "/" + p.getProperty("version") + path.substring(slash));
  }

  private static void file(HttpExchange x, String path, BOrd ord) throws IOException
  {
    // The whole file is read into memory before it is sent.
    byte[] bytes = ((BAbstractFile) ord.get()).read();
    // The content type comes only from the extension; anything other than .js, .css or .svg is
    // sent as octet-stream.
    String type = path.endsWith(".js") ? "application/javascript" : path.endsWith(".css") ? "text/css" : path.endsWith(".svg") ? "image/svg+xml" : "application/octet-stream";
    send(x, 200, type, bytes);
  }

  // ---------------------------------------------------------------- api

  private JSONObject api(String call, Map<String, String> q, String body) throws Exception
  {
    synchronized (station)
    {
      // Every API call needs an ord parameter: slotPath throws without one, and lookup throws when
      // nothing is at the path.
      BComponent c = station.lookup(slotPath(q.get("ord")));
      switch (call)
      {
        case "component": return component(c);
        case "set": return set(c, q.get("slot"), body);
        case "invoke": return invoke(c, q.get("action"), body);
        case "call": return call(c, q.get("handler"), q.get("method"), body);
        default: throw new IllegalArgumentException("unknown call " + call);
      }
    }
  }

  /** The component's visible slots (value as string form, display text) and its child components. */
  private JSONObject component(BComponent c)
  {
    JSONArray slots = new JSONArray(), children = new JSONArray();
    for (Slot s : c.getSlots())
    {
      int flags = c.getFlags(s);
      // Hidden slots are left out, including hidden component children.
      if ((flags & Flags.HIDDEN) != 0) continue;
      JSONObject j = new JSONObject().put("name", s.getName()).put("flags", flags).put("readonly", (flags & Flags.READONLY) != 0);
      if (s.isAction())
      {
        // Action entries carry empty type, value and display fields, so every slot entry has the
        // same keys.
        slots.put(j.put("kind", "action").put("type", "").put("value", "").put("display", ""));
        continue;
      }
      BValue v = c.get(s.asProperty());
      // Component-valued properties are listed under children with their slot path, not among the
      // slots.
      if (v instanceof BComponent)
      {
        BComponent child = (BComponent) v;
        children.put(new JSONObject().put("name", s.getName()).put("type", child.getType().getTypeSpec()).put("path", child.getSlotPath().toString()));
        continue;
      }
      j.put("kind", "property").put("type", v.getType().getTypeSpec())
        .put("value", v instanceof BSimple ? ((BSimple) v).encodeSafe() : ExampleStation.format(v)).put("display", ExampleStation.format(v));
      // When several type-extension agents match, the last one wins, because put overwrites
      // typeExt.
      for (Type t : agents(v.getType()))
        if (BBajaScriptTypeExt.class.isAssignableFrom(t.getTypeClass())) j.put("typeExt", url(((BBajaScriptTypeExt) t.getInstance()).getTypeExtJs(null).getJsOrd()));
      slots.put(j);
    }
    return new JSONObject().put("name", c.getName() == null ? "" : c.getName()).put("type", c.getType().getTypeSpec())
      .put("path", c.getSlotPath().toString()).put("slots", slots).put("children", children);
  }

  private static JSONObject set(BComponent c, String name, String text) throws IOException
  {
    // Takes only a property directly on the component, with no dotted path. Unlike the console's
    // set, it refuses readonly properties.
    Property p = c.getProperty(name);
    if (p == null) throw new IllegalArgumentException("no property " + name);
    if (Flags.isReadonly(c, p)) throw new IllegalArgumentException(name + " is readonly");
    c.set(p, ExampleStation.parse(c.get(p), text), null);
    return new JSONObject().put("ok", true);
  }

  private static JSONObject invoke(BComponent c, String name, String arg) throws IOException
  {
    Action a = c.getAction(name);
    if (a == null) throw new IllegalArgumentException("no action " + name);
    BValue def = c.getActionParameterDefault(a);
    // An empty body means no argument; a non-empty one is decoded against the action's default, or
    // dropped when there is none.
    BValue result = c.invoke(a, arg.isEmpty() || def == null ? null : ExampleStation.parse(def, arg), null);
    return new JSONObject().put("ok", true).put("result", result == null ? JSONObject.NULL : ExampleStation.format(result));
  }

  /** A server-side call: the handler must be an agent on the target's type. */
  private JSONObject call(BComponent c, String handlerSpec, String method, String arg) throws Exception
  {
    Type handler = Sys.getType(handlerSpec);
    // The type must implement BIServerSideCallHandler and also be among the registry's agents for
    // the component's type, so any other class name is refused before reflection.
    if (!BIServerSideCallHandler.class.isAssignableFrom(handler.getTypeClass()) || !agents(c.getType()).contains(handler))
      throw new IllegalArgumentException(handlerSpec + " is no server-side call handler on " + c.getType());
    // getMethod finds only public methods, and the method must take (BComponent, BValue, Context).
    // The request body reaches it as a BString.
    Method m = handler.getTypeClass().getMethod(method, BComponent.class, BValue.class, Context.class);
    // A new handler instance is made for each call, and the context passed is null.
    Object result = m.invoke(handler.getInstance(), c, BString.make(arg), null);
    return new JSONObject().put("result", result instanceof BSimple ? ((BSimple) result).encodeSafe() : String.valueOf(result));
  }

  // ---------------------------------------------------------------- plumbing

  /** "station:|slot:/a/b" or "/a/b" -> "/a/b" */
  private static String slotPath(String ord)
  {
    if (ord == null) throw new IllegalArgumentException("missing ord");
    // The greedy pattern removes everything up to the last "slot:", so "station:|slot:/Drivers/ai"
    // gives /Drivers/ai and a bare path passes unchanged.
    return ord.replaceFirst("^.*slot:", "");
  }

  private static Map<String, String> query(String raw)
  {
    Map<String, String> m = new HashMap<>();
    if (raw != null)
      for (String kv : raw.split("&"))
      {
        // Pairs without '=' or with an empty name (eq of 0) are dropped, and a repeated key keeps
        // its last value.
        int eq = kv.indexOf('=');
        if (eq > 0) m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
      }
    return m;
  }

  private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

  /**
   * '&' is replaced first so that the entities added by the later replacements are not escaped
   * again.
   */
  private static String html(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

  private static void send(HttpExchange x, int code, String type, String text) throws IOException
  {
    send(x, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange x, int code, String type, byte[] bytes) throws IOException
  {
    x.getResponseHeaders().set("Content-Type", type);
    // The JDK server treats a length of 0 as chunked encoding, and closing the stream ends the
    // body in either case.
    x.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = x.getResponseBody()) { out.write(bytes); }
  }
}
