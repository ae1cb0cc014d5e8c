package com.branonor.modbusutilities.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branonor.modbusutilities.configuration.point.BAiPoint;
import com.branonor.modbusutilities.enums.BOasPointCharacteristic;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** The web views served by `serve` on localhost: pages, module resources, the JSON API. */
public class WebTest
{
  private final StationTestSupport s = new StationTestSupport();
  private WebHost host;

  @After
  public void stop() { if (host != null) host.stop(); }

  private void serve() throws Exception { host = WebHost.start(s.station, 0); }

  private HttpResponse<String> http(String method, String path, String body) throws Exception
  {
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.getPort() + path))
      .method(method, HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
  }

  private String get(String path) throws Exception { return http("GET", path, "").body(); }

  static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

  /** The view's page loads its JS from the module's resources. */
  private void assertViewOpens(String path, String view, String js) throws Exception
  {
    String page = get("/view?ord=" + enc("station:|slot:" + path) + "&view=" + view);
    assertTrue(page, page.contains("js:\"/module/oasModbusUtilitiesCore/rc/widgets/" + js + "\""));
    assertEquals(200, http("GET", "/module/oasModbusUtilitiesCore/rc/widgets/" + js, "").statusCode());
  }

  /** The component's slot as the views read it. */
  private JSONObject slot(String path, String name) throws Exception
  {
    JSONArray slots = new JSONObject(get("/api/component?ord=" + enc(path) + "&_=1")).getJSONArray("slots");
    for (int i = 0; i < slots.length(); i++) if (slots.getJSONObject(i).getString("name").equals(name)) return slots.getJSONObject(i);
    throw new AssertionError("no slot " + name + " in " + path);
  }

  @Test
  public void pointViewsOpenOnTheirPointsWithLiveValues() throws Exception
  {
    serve();
    for (String p : new String[] { "ai", "ao", "ao3", "di", "do" })
    {
      String type = p.substring(0, 1).toUpperCase() + p.substring(1);
      s.run("add /Drivers " + p + " oasModbusUtilitiesCore:" + type + "Point");
      assertViewOpens("/Drivers/" + p, "oasModbusUtilitiesCore:" + type + "PointConfig", "point/" + p + "PointConfig.js");
      assertViewOpens("/Drivers/" + p, "oasModbusUtilitiesCore:" + type + "PointStatus", "point/" + p + "PointStatus.js");
    }
    s.run("set /Drivers/ai activeRawInput 5000");
    assertEquals("50 {ok}", slot("/Drivers/ai", "outValue").getString("value"));
    for (String f : new String[] { "/npm/jquery/dist/jquery.min.js", "/npm/requirejs/require.js", "/stubs-web/boot.js", "/stubs-web/baja.js", "/stubs-web/bajaux/Widget.js" })
      assertEquals(f, 200, http("GET", f, "").statusCode());
  }

  @Test
  public void configViewSetPointEditAndActionReachThePoint() throws Exception
  {
    s.run("add /Drivers ai oasModbusUtilitiesCore:AiPoint");
    serve();
    BAiPoint p = (BAiPoint) s.station.lookup("/Drivers/ai");
    assertEquals("{\"ok\":true}", http("POST", "/api/set?ord=/Drivers/ai&slot=setPointCharacteristicValue", "pt100").body());
    assertEquals(BOasPointCharacteristic.pt100, p.getSetPointCharacteristicValue());
    http("POST", "/api/invoke?ord=/Drivers/ai&action=setMaxInValue", "80");
    assertEquals(80.0, p.getMaxIn(), 0);
  }

  @Test
  public void refusesReadonlySlotsForeignHandlersAndUnknownViews() throws Exception
  {
    s.run("add /Drivers ai oasModbusUtilitiesCore:AiPoint");
    serve();
    HttpResponse<String> r = http("POST", "/api/set?ord=/Drivers/ai&slot=outValue", "7 {ok}");
    assertEquals(400, r.statusCode());
    assertEquals("outValue is readonly", new JSONObject(r.body()).getString("error"));
    r = http("POST", "/api/call?ord=/Drivers/ai&handler=oasModbusUtilitiesCore:OasServerSideCallHandler&method=getStationName", "");
    assertTrue(r.body(), r.body().contains("is no server-side call handler on oasModbusUtilitiesCore:AiPoint"));
    assertEquals(404, http("GET", "/view?ord=/Drivers/ai&view=oasModbusUtilitiesCore:DoPointConfig", "").statusCode());
    assertEquals(404, http("GET", "/module/oasModbusUtilitiesCore/../module-include.xml", "").statusCode());
  }
}
