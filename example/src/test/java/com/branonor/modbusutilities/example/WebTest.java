/*
 * Starts a WebHost on a station built through StationTestSupport and checks its web side from
 * outside. Plain HttpClient requests cover pages, module resources and the /api endpoints, and an
 * HtmlUnit browser covers views whose scripts must run. Most tests build components with console
 * commands through s.run before calling serve(), and @After closes the browser and stops the host.
 * Helpers build every URL from host.getPort(), wrap ords as station:|slot: paths for /view but
 * pass bare paths to /api, and read slots back as the JSON the views receive. One test runs a
 * module's JavaScript in Rhino and checks it against BConfigurationStatus.
 */
package com.branonor.modbusutilities.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.configuration.BConfigurationStatus;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.mozilla.javascript.Scriptable;

/** The web views served by `serve` on localhost: pages, module resources, the JSON API. */
public class WebTest
{
  /**
   * JUnit makes a new test instance for each test method, so each test starts from its own station
   * support and its own browser.
   */
  private final StationTestSupport s = new StationTestSupport();
  /**
   * Stays null until serve() runs, so a test that fails before serving leaves nothing to stop.
   */
  private WebHost host;
  private final WebClient browser = new WebClient();

  /**
   * The null check covers tests that fail before serve() is reached; the browser is always
   * created, so it is always closed.
   */
  @After
  public void stop() { browser.close(); if (host != null) host.stop(); }

  /**
   * Port 0 is passed, and every URL below is built from host.getPort() rather than a fixed port.
   */
  private void serve() throws Exception { host = WebHost.start(s.station, 0); }

  private HttpResponse<String> http(String method, String path, String body) throws Exception
  {
    // A fresh client is built for each request. The body publisher is attached even for GET, which
    // is why get() passes an empty string; the response body is read as a String whatever the
    // status code.
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.getPort() + path))
      .method(method, HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
  }

  private String get(String path) throws Exception { return http("GET", path, "").body(); }

  /**
   * Form-encodes in UTF-8. For example, "station:|slot:/Drivers/ai" becomes
   * "station%3A%7Cslot%3A%2FDrivers%2Fai".
   */
  static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

  /** The view's page loads its JS from the module's resources. */
  private void assertViewOpens(String path, String view, String js) throws Exception
  {
    // The ord is encoded but the view spec is appended as is, since its colon is left in the
    // query.
    String page = get("/view?ord=" + enc("station:|slot:" + path) + "&view=" + view);
    // The page itself is the failure message, so a miss prints what the host actually served. The
    // second check proves the script the page names really resolves.
    assertTrue(page, page.contains("js:\"/module/oasModbusUtilitiesCore/rc/widgets/" + js + "\""));
    assertEquals(200, http("GET", "/module/oasModbusUtilitiesCore/rc/widgets/" + js, "").statusCode());
  }

  /** A view's page in a headless browser (HtmlUnit), once its scripts have run. */
  private HtmlPage open(String path, String view) throws Exception
  {
    // With a null view no view parameter is sent, so the host picks the component's default view.
    HtmlPage page = browser.getPage("http://127.0.0.1:" + host.getPort() + "/view?ord=" + enc("station:|slot:" + path) + (view == null ? "" : "&view=oasModbusUtilitiesCore:" + view));
    // Waits up to 3000 ms for scripts scheduled by the page load, so the returned DOM reflects
    // what the view rendered.
    browser.waitForBackgroundJavaScriptStartingBefore(3000);
    return page;
  }

  private void click(HtmlPage page, String xpath) throws Exception
  {
    // getFirstByXPath returns null when nothing matches, so a wrong xpath ends in a
    // NullPointerException here. The wait afterwards lets the click's scripts finish before the
    // test reads the station.
    page.<HtmlElement>getFirstByXPath(xpath).click();
    browser.waitForBackgroundJavaScriptStartingBefore(3000);
  }

  /** The component's slot as the views read it. */
  private JSONObject slot(String path, String name) throws Exception
  {
    // Unlike /view, /api/component takes the bare slot path rather than a station:|slot: ord.
    JSONArray slots = new JSONObject(get("/api/component?ord=" + enc(path) + "&_=1")).getJSONArray("slots");
    // Returns the first slot with the name, searched in order.
    for (int i = 0; i < slots.length(); i++) if (slots.getJSONObject(i).getString("name").equals(name)) return slots.getJSONObject(i);
    throw new AssertionError("no slot " + name + " in " + path);
  }

  @Test
  public void pointViewsOpenOnTheirPointsWithLiveValues() throws Exception
  {
    // serve() runs before any point exists, so this test also shows the host sees components added
    // after it started.
    serve();
    for (String p : new String[] { "ai", "ao", "ao3", "di", "do" })
    {
      // Capitalises only the first letter, for example "ao3" becomes "Ao3" for the type AoPoint3…,
      // while the script names keep the lower-case p, as in point/ao3PointConfig.js.
      String type = p.substring(0, 1).toUpperCase() + p.substring(1);
      s.run("add /Drivers " + p + " oasModbusUtilitiesCore:" + type + "Point");
      assertViewOpens("/Drivers/" + p, "oasModbusUtilitiesCore:" + type + "PointConfig", "point/" + p + "PointConfig.js");
      assertViewOpens("/Drivers/" + p, "oasModbusUtilitiesCore:" + type + "PointStatus", "point/" + p + "PointStatus.js");
    }
    // The check reads outValue through the same JSON API the views use, so the point's conversion
    // of 5000 to 50 must show up there.
    s.run("set /Drivers/ai activeRawInput 5000");
    assertEquals("50 {ok}", slot("/Drivers/ai", "outValue").getString("value"));
    // Shared library and support scripts the view pages load must also be served.
    for (String f : new String[] { "/npm/jquery/dist/jquery.min.js", "/npm/requirejs/require.js", "/stubs-web/boot.js", "/stubs-web/baja.js", "/stubs-web/bajaux/Widget.js" })
      assertEquals(f, 200, http("GET", f, "").statusCode());
  }

  private static final String NET = "/Drivers/Net";

  /** A Tcp network with one module of each kind the views name. */
  private void network() throws Exception
  {
    s.run("add /Drivers Net oasModbusUtilitiesTcp:OasModbusTcpNetwork");
    // Each module is named kind + "1", for example Ao3 becomes Ao31 of type TcpAo3Module. Later
    // tests rely on these names and this order.
    for (String m : KINDS) s.run("add " + NET + " " + m + "1 oasModbusUtilitiesTcp:Tcp" + m + "Module");
    serve();
  }

  private static final String[] KINDS = { "Ai", "Ao", "Ao3", "Di", "Do", "MixedDigital" };

  @Test
  public void networkModuleAndConfigurationViewsOpenWithLiveValues() throws Exception
  {
    network();
    // Parallel to KINDS by index: views[i] names the configuration views for KINDS[i].
    String[] views = { "AnalogInput", "AnalogOutput", "AnalogOutput3", "DigitalInput", "DigitalOutput", "MixedDigital" };
    assertViewOpens(NET, "oasModbusUtilitiesCore:ModuleOverview", "module/moduleOverview.js");
    for (int i = 0; i < KINDS.length; i++)
    {
      // Lower-cases only the first letter, for example MixedDigital becomes
      // config/mixedDigitalConfiguration.js.
      String module = NET + "/" + KINDS[i] + "1", js = KINDS[i].substring(0, 1).toLowerCase() + KINDS[i].substring(1);
      assertViewOpens(module, "oasModbusUtilitiesCore:ModuleConfig", "module/moduleConfig.js");
      assertViewOpens(module, "oasModbusUtilitiesCore:ModuleStatus", "module/moduleStatus.js");
      assertViewOpens(module + "/configuration", "oasModbusUtilitiesCore:" + views[i] + "Config", "config/" + js + "Configuration.js");
      assertViewOpens(module + "/configuration", "oasModbusUtilitiesCore:" + views[i] + "Status", "config/" + js + "Status.js");
    }
    assertViewOpens(NET + "/Ai1/configuration/status", "oasModbusUtilitiesCore:ConfigStatusEditor", "fe/configurationStatusEditor.js");
    s.run("set " + NET + "/Ai1 deviceAddress 9");
    // A device address set on the module is reflected in its configuration's displayAddress slot.
    assertEquals("9 {ok}", slot(NET + "/Ai1/configuration", "displayAddress").getString("value"));
  }

  @Test
  public void configViewSetPointEditAndActionReachTheConfiguration() throws Exception
  {
    network();
    BAbstractConfiguration c = (BAbstractConfiguration) s.station.lookup(NET + "/Ai1/configuration");
    // The body is the slot's string encoding, "7 {ok}". The ord is not encoded here because the
    // bare path has no reserved characters the query needs escaped.
    assertEquals("{\"ok\":true}", http("POST", "/api/set?ord=" + NET + "/Ai1/configuration&slot=setPointTimeout", "7 {ok}").body());
    assertEquals(7.0, c.getSetPointTimeout().getValue(), 0);
    http("POST", "/api/invoke?ord=" + NET + "/Ai1/configuration&action=resetWatchdog", "");
    // After the action, the module's register 6 must read 1 once the station has run a second.
    assertTrue(s.run("wait 1", "module " + NET + "/Ai1 reg 6").endsWith("reg 6 = 1\n"));
  }

  private String call(String handler, String method, String path) throws Exception
  {
    // The host answers with a JSON object whose result field holds the handler's answer as a
    // string.
    return new JSONObject(get("/api/call?handler=oasModbusUtilitiesCore:" + handler + "&method=" + method + "&ord=" + enc(path))).getString("result");
  }

  @Test
  public void serverSideCallsAnswerFromTheStation() throws Exception
  {
    network();
    s.run("set " + NET + "/Ao1 deviceAddress 5");
    assertEquals("test", call("OasServerSideCallHandler", "getStationName", NET));
    assertEquals("1.0.0", call("OasServerSideCallHandler", "getModuleVersion", NET));
    // The handler's answer for Ao1 at device address 5 is compared as the exact string.
    assertEquals("10100000", call("OasServerSideCallHandler", "getDeviceAddress", NET + "/Ao1/configuration"));
    JSONObject siblings = new JSONObject(call("OasModuleConfigurationServerSideCallHandler", "getSiblings", NET + "/Ao1/configuration"));
    // Siblings follow the module order of KINDS: Ao1 comes after Ai1 and before Ao31. Each list
    // holds an ord in station:|slot: form.
    assertEquals("station:|slot:" + NET + "/Ai1/configuration", siblings.getJSONArray("previous").get(0));
    assertEquals("station:|slot:" + NET + "/Ao31/configuration", siblings.getJSONArray("next").get(0));
    assertEquals("station:|slot:" + NET, siblings.getJSONArray("overview").get(0));
    // Ai1 is first, so its previous entry is an empty string rather than a missing one.
    assertEquals("", new JSONObject(call("OasModuleConfigurationServerSideCallHandler", "getSiblings", NET + "/Ai1/configuration")).getJSONArray("previous").get(0));
  }

  /** The type ext's JS (in Rhino) decodes the status the host sends and encodes one the station decodes. */
  @Test
  public void statusTypeExtRoundTripsAStatus() throws Exception
  {
    network();
    JSONObject status = slot(NET + "/Ai1/configuration", "status");
    // The status arrives in its string encoding, and typeExt names the script that understands it.
    assertEquals("20", status.getString("value"));
    org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
    try
    {
      Scriptable scope = js.initStandardObjects();
      // A minimal define() that ignores the dependencies, calls the factory with no arguments and
      // keeps its export in CS, so the module's script needs no loader.
      js.evaluateString(scope, "var CS; function define(deps, f) { CS = f(); }", "define", 1, null);
      // The script is fetched from the host and evaluated under its own path as the source name,
      // so Rhino errors point at it.
      js.evaluateString(scope, get(status.getString("typeExt")), status.getString("typeExt"), 1, null);
      assertEquals("{Offline}", js.evaluateString(scope, "CS.decodeFromString('20').toString()", "t", 1, null));
      // Starting from '20' ({Offline}), sets 0x40 and 0x01. The Java side must then decode exactly
      // Modified, Offline and Config Failure.
      String encoded = (String) js.evaluateString(scope, "CS.decodeFromString('20').withBit(0x40, true).withBit(0x01, true).encodeToString()", "t", 1, null);
      BConfigurationStatus back = (BConfigurationStatus) BConfigurationStatus.DEFAULT.decodeFromString(encoded);
      assertEquals(BConfigurationStatus.MODIFIED | BConfigurationStatus.OFFLINE | BConfigurationStatus.CONFIG_FAILURE, back.getBits());
      // The JS and Java text forms of the same encoded value must agree.
      assertEquals(back.toString(null), js.evaluateString(scope, "CS.decodeFromString('" + encoded + "').toString()", "t", 1, null));
    }
    finally
    {
      // Pairs with Context.enter() on the same thread, even when an assertion fails.
      org.mozilla.javascript.Context.exit();
    }
  }

  @Test
  public void refusesReadonlySlotsForeignHandlersAndUnknownViews() throws Exception
  {
    s.run("add /Drivers ai oasModbusUtilitiesCore:AiPoint");
    serve();
    // outValue is a read-only slot, so the host answers 400 with a JSON error.
    HttpResponse<String> r = http("POST", "/api/set?ord=/Drivers/ai&slot=outValue", "7 {ok}");
    assertEquals(400, r.statusCode());
    assertEquals("outValue is readonly", new JSONObject(r.body()).getString("error"));
    r = http("POST", "/api/call?ord=/Drivers/ai&handler=oasModbusUtilitiesCore:OasServerSideCallHandler&method=getStationName", "");
    // A handler is refused when the component it is asked on does not offer it, here an AiPoint.
    assertTrue(r.body(), r.body().contains("is no server-side call handler on oasModbusUtilitiesCore:AiPoint"));
    // A view of another point type is refused with 404 rather than rendered.
    assertEquals(404, http("GET", "/view?ord=/Drivers/ai&view=oasModbusUtilitiesCore:DoPointConfig", "").statusCode());
    // A path that climbs out of the module's resources with .. is refused with 404.
    assertEquals(404, http("GET", "/module/oasModbusUtilitiesCore/../module-include.xml", "").statusCode());
  }

  /** A Tcp DI module whose input register 101 = 5 sets di01 (and di03). */
  private void diModule() throws Exception
  {
    // Register 101 holds 5, binary 101, so bits 0 and 2 are set: di01 and di03 are on and di02 is
    // off. The station waits 31 seconds before serving.
    s.run("add /Drivers Net oasModbusUtilitiesTcp:OasModbusTcpNetwork", "add " + NET + " Di1 oasModbusUtilitiesTcp:TcpDiModule",
      "module " + NET + "/Di1 reg 10 5116", "module " + NET + "/Di1 reg 101 5", "wait 31");
    serve();
  }

  @Test
  public void diPointStatusShowsItsInput() throws Exception
  {
    diModule();
    // Reads the value cell of the table row whose header is Input.
    assertEquals("true {ok}", open(NET + "/Di1/configuration/di01", "DiPointStatus").<HtmlElement>getFirstByXPath("//tr[th='Input']/td").asNormalizedText());
  }

  @Test
  public void diPointConfigEditsItsStatusBooleanSettings() throws Exception
  {
    diModule();
    HtmlPage page = open(NET + "/Di1/configuration/di02", "DiPointConfig");
    assertNotNull(page.getFirstByXPath("//tr[th='bounceProtection']//input"));
    // The editor row is found by its header. Typing the value alone saves nothing; the row's
    // button does.
    page.<HtmlInput>getFirstByXPath("//tr[th='switchLogic']//input").setValue("true {ok}");
    click(page, "//tr[th='switchLogic']//button");
    // Reads back through the console, proving the click reached the station.
    assertTrue(s.run("show " + NET + "/Di1/configuration/di02").contains("switchLogic = true {ok}"));
  }

  @Test
  public void fourDoModulePagesLinkToTheirSiblings() throws Exception
  {
    s.run("add /Drivers Net oasModbusUtilitiesTcp:OasModbusTcpNetwork", "add " + NET + " Do41 oasModbusUtilitiesTcp:Tcp4DoModule", "add " + NET + " Do1 oasModbusUtilitiesTcp:TcpDoModule");
    serve();
    HtmlPage page = open(NET + "/Do41", "ModuleConfig");
    // Do41 is followed by Do1, and the link is a relative query to that module's configuration.
    assertEquals("?ord=" + enc("station:|slot:" + NET + "/Do1/configuration"), page.getAnchorByText("next").getHrefAttribute());
    assertEquals("?ord=" + enc("station:|slot:" + NET), page.getAnchorByText("overview").getHrefAttribute());
  }

  @Test
  public void statusEditorSavesThePropertyItIsOpenedOnAndKeepsAReadonlyOneReadOnly() throws Exception
  {
    // Two standalone statuses: status at 21 (Modified, Offline) and cs2 at 40 (Config Failure). A
    // network module supplies a read-only one.
    s.run("add /Drivers status oasModbusUtilitiesCore:ConfigurationStatus", "set /Drivers status 21",
      "add /Drivers cs2 oasModbusUtilitiesCore:ConfigurationStatus", "set /Drivers cs2 40", "add /Drivers net oasModbusUtilitiesTcp:OasModbusTcpNetwork", "add /Drivers/net ai oasModbusUtilitiesTcp:TcpAiModule");
    serve();
    // Opens cs2 with no view parameter, so its default view is the status editor.
    HtmlPage page = open("/Drivers/cs2", null);
    assertEquals("Config Failure", page.<HtmlElement>getFirstByXPath("//span[@class='text']").asNormalizedText());
    click(page, "//input[@name='modified']");
    click(page, "//button[.='Save']");
    String drivers = s.run("show /Drivers");
    // cs2 gains Modified while status keeps its original flags, so Save writes only the property
    // the editor was opened on.
    assertTrue(drivers, drivers.contains("cs2 = {Modified, Config Failure}") && drivers.contains("status = {Modified, Offline}"));
    page = open("/Drivers/net/ai/configuration/status", null);
    assertEquals("Offline", page.<HtmlElement>getFirstByXPath("//span[@class='text']").asNormalizedText());
    // A read-only status gets no buttons and a hidden label, so only its text shows.
    assertTrue(page.getByXPath("//button").isEmpty() && !page.<HtmlElement>getFirstByXPath("//label").isDisplayed());
  }
}
