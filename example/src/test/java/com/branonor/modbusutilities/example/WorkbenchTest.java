/*
 * Drives the Workbench side of the example station through console commands: property sheets that
 * show and save a ConfigurationStatus, and the Async network's action menu with its Copy Page
 * Header dialog. Each test gets a fresh station support and a temporary folder set as
 * station.home, where the copy writes px/PageHeader.px. input() feeds several lines through one
 * reader, so a dialog opened by one line reads its answer from the next. That differs from s.run,
 * which the other tests use.
 */
package com.branonor.modbusutilities.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branonor.modbusutilities.configuration.BConfigurationStatus;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Workbench part: the ConfigurationStatus field editor in a property sheet, the Async network's menu. */
public class WorkbenchTest
{
  private final StationTestSupport s = new StationTestSupport();
  /**
   * JUnit creates and deletes this folder around each test, so copied files never carry over.
   */
  @Rule public TemporaryFolder home = new TemporaryFolder();

  /**
   * Set before each test and cleared after, so station.home points only at this test's folder.
   */
  @Before public void stationHome() { System.setProperty("station.home", home.getRoot().getPath()); }
  @After public void clearHome() { System.clearProperty("station.home"); }

  /** Runs input lines as the console does, so a dialog reads its answer from the next line. */
  private String input(String... lines) throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // One reader over all the lines lets a dialog consume the line after its command as its
    // answer. The auto-flushing stream puts each answer into bytes.
    s.station.run(new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(bytes, true));
    return bytes.toString();
  }

  @Test
  public void readonlyStatusShowsItsTextAndRefusesASave()
  {
    s.run("add /Drivers net oasModbusUtilitiesAsync:OasModbusAsyncNetwork", "add /Drivers/net ai oasModbusUtilitiesAsync:AsyncAiModule");
    // The sheet pads the status text to a fixed width and marks the field read-only.
    assertTrue(s.run("sheet /Drivers/net/ai/configuration").contains("\n  status: [{Offline}                               ]  [readonly]\n"));
    s.run("set /Drivers/net/ai/configuration status 3");
    assertTrue(s.run("sheet /Drivers/net/ai/configuration").contains("  status: [{Modified, Wrong Module Type}           ]  [readonly]"));
    // Saving checkbox c1 on a read-only status is refused with an error line.
    assertEquals("ERROR: status is read-only\n", s.run("sheet /Drivers/net/ai/configuration status c1"));
  }

  @Test
  public void editableStatusShowsOneCheckBoxPerFlagAndSavesTheBoxes()
  {
    s.run("add /Drivers status oasModbusUtilitiesCore:ConfigurationStatus", "set /Drivers status 21");
    assertTrue(s.run("sheet /Drivers").contains("c1 [x] Modified  c2 [ ] Wrong Module Type"));
    s.run("set /Drivers status 38");
    // c1 to c6 follow the flag bits 0x01 to 0x20, so 38 has boxes c4, c5 and c6 ticked.
    assertTrue(s.run("sheet /Drivers").contains("c1 [ ] Modified  c2 [ ] Wrong Module Type  c3 [ ] Autobauding Modified  c4 [x] Baudrate Modified  c5 [x] Timeout Modified  c6 [x] Offline"));
    // Naming boxes toggles them: 0x38 with c1 set and c5 cleared is 0x29.
    assertEquals("status = {Modified, Baudrate Modified, Offline}  (saved)\n", s.run("sheet /Drivers status c1 c5"));
    assertEquals(BConfigurationStatus.make(0x29), s.station.lookup("/Drivers").get("status"));
  }

  @Test
  public void asyncNetworkMenuListsCopyPageHeader()
  {
    s.run("add /Drivers net oasModbusUtilitiesAsync:OasModbusAsyncNetwork");
    // Copy Page Header follows Ping as the last action.
    assertTrue(s.run("menu /Drivers/net").endsWith("  Actions\n    Ping\n    Copy Page Header\n"));
  }

  @Test
  public void copyPageHeaderAsksAndOkCopiesTheHeader() throws Exception
  {
    String out = input("add /Drivers net oasModbusUtilitiesAsync:OasModbusAsyncNetwork", "menu /Drivers/net Copy Page Header", "OK");
    assertTrue(out.contains("dialog Copy Page Header: Copy PageHeader.px into the station's px folder? An existing PageHeader.px is overwritten.  OK / Cancel\n"));
    // The expected bytes are the module resource on the test classpath, compared byte for byte
    // with the copy.
    byte[] header = getClass().getClassLoader().getResourceAsStream("oasModbusUtilitiesAsync/res/px/PageHeader.px").readAllBytes();
    assertArrayEquals(header, Files.readAllBytes(new File(home.getRoot(), "px/PageHeader.px").toPath()));
  }

  @Test
  public void copyPageHeaderCancelCopiesNothing() throws Exception
  {
    // Answering Cancel still runs the action but copies nothing, so no px folder is created.
    assertTrue(input("add /Drivers net oasModbusUtilitiesAsync:OasModbusAsyncNetwork", "menu /Drivers/net Copy Page Header", "Cancel").endsWith("answer: Cancel\nran Copy Page Header\n"));
    assertFalse(new File(home.getRoot(), "px").exists());
  }
}
