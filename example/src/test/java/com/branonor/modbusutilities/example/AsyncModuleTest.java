/*
 * Builds Modbus Async networks in an example station, adds the five module kinds and drives them
 * with the station's command lines: add, set, invoke, show, module reg (read or seed a register of
 * the simulated I/O module) and wait (advance virtual time in seconds). Each test seeds registers,
 * lets virtual time pass so polls and periodic checks run, then reads configuration status and
 * module registers back. The add helper creates the network on first use, so it runs before any
 * lookup under /Drivers/net; regs and show parse the printed command output with regular
 * expressions.
 */
package com.branonor.modbusutilities.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.configuration.BConfigurationStatus;
import javax.baja.sys.BComponent;
import org.junit.Test;

/** The five Modbus Async module kinds in a station, driven through the simulated OAS I/O modules. */
public class AsyncModuleTest
{
  /**
   * Turns the shared logger off for these tests; keeping it in a static field holds a strong
   * reference, so the logging manager cannot drop the logger and with it the OFF level.
   */
  private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("oasModbusUtilities");
  static { LOG.setLevel(java.util.logging.Level.OFF); }

  /**
   * JUnit creates a new instance for each test method, so every test starts with its own fresh
   * station.
   */
  private final StationTestSupport s = new StationTestSupport();

  /** The module kinds and the module type each one expects. */
  private static final String[] kinds = { "Ai", "Ao", "Ao3", "Di", "Do" };
  /**
   * Paired with kinds by index: Ai expects 5308 and Do expects 5508; tests that want a wrong type
   * pass another kind's entry.
   */
  private static final int[] types = { 5308, 5208, 5514, 5116, 5508 };

  /** Adds module kind k as /Drivers/net/name at the address, its module holding module type t. */
  private BAbstractConfiguration add(String k, String name, int address, int t)
  {
    // The network is added only on the first call, so later calls in the same test put their
    // modules on the same network.
    if (s.station.getStation().lookup("/Drivers/net") == null) s.run("add /Drivers net oasModbusUtilitiesAsync:OasModbusAsyncNetwork");
    // Register 10 of the simulated module is seeded with the module type, which the configuration
    // later reads back as its active module type.
    s.run("add /Drivers/net " + name + " oasModbusUtilitiesAsync:Async" + k + "Module", "set /Drivers/net/" + name + " deviceAddress " + address,
      "module /Drivers/net/" + name + " reg 10 " + t);
    return (BAbstractConfiguration) s.station.lookup("/Drivers/net/" + name + "/configuration");
  }

  /** Registers of the module of device name, as "n=v n=v". */
  private String regs(String name, int... n)
  {
    StringBuilder b = new StringBuilder();
    // Each read prints a line ending in "= value"; the greedy regex keeps only the digits after
    // the last "= ", so reading 3 and 2 builds " 3=255 2=2".
    for (int r : n) b.append(' ').append(r).append('=').append(s.run("module /Drivers/net/" + name + " reg " + r).replaceAll("(?s).*= (\\d+).*", "$1"));
    // Drops the leading space; at least one register must be passed, as substring(1) of an empty
    // builder throws.
    return b.substring(1);
  }

  private String show(String path, String property)
  {
    // Keeps the text after "  property = " on its line and drops an optional suffix that starts
    // with two spaces and "[", so "activeEnableChannels = 2 {ok}" yields "2 {ok}"; if the property
    // is absent, nothing matches and the whole output comes back.
    return s.run("show " + path).replaceAll("(?s).*\\n  " + property + " = ([^\\n]*?)(  \\[.*)?\\n.*", "$1");
  }

  @Test
  public void everyKindBuildsItsRegistersLinksThemAndTakesItsModuleIn()
  {
    // Module i sits at address i + 1, so Ai is at 1 and Do at 5.
    for (int i = 0; i < kinds.length; i++) add(kinds[i], kinds[i], i + 1, types[i]);
    // Register 12 is seeded with the firmware that later shows as display firmware 105; 31 virtual
    // seconds give the polls and the first automatic check time to run.
    s.run("module /Drivers/net/Ai reg 12 105", "wait 31");
    for (int i = 0; i < kinds.length; i++)
    {
      String k = kinds[i];
      BComponent points = s.station.lookup("/Drivers/net/" + k + "/points/Points");
      for (String p : new String[] { "ModuleType", "FirmwareVersion", "TimeoutSecs", "statusLed", "moduleCmdPreset" }) assertNotNull(k + " " + p, points.get(p));
      assertNotNull(k, points.lookup("timeoutSecPreset/ModbusClientPresetRegister").get("presetLink"));
      BAbstractConfiguration c = (BAbstractConfiguration) s.station.lookup("/Drivers/net/" + k + "/configuration");
      assertNotNull(k, c.get("moduleTypeLink"));
      assertEquals(k, types[i], c.getActiveModuleType().getOrdinal());
      assertEquals(k, i + 1, c.getDisplayAddress().getValue(), 0);
      // The simulated registers started at zero, so 255, 2 and 300 show the check wrote them;
      // register 4 is the timeout that shows as active timeout 300.
      assertEquals(k, "3=255 2=2 4=300", regs(k, 3, 2, 4));
      assertEquals(k, 300, c.getActiveTimeout().getValue(), 0);
      // The check invoked after the automatic one finds nothing left to write, hence ok.
      s.run("invoke /Drivers/net/" + k + "/configuration check");
      assertEquals(k, BConfigurationStatus.ok, c.getStatus());
    }
    assertEquals(105, ((BAbstractConfiguration) s.station.lookup("/Drivers/net/Ai/configuration")).getDisplayFirmware().getValue(), 0);
  }

  @Test
  public void disablingTakesTheConfigurationOfflineAndEnablingRestartsItsCheckTimer()
  {
    BAbstractConfiguration c = add("Di", "m", 1, 5116);
    // A checkInterval of 100000 is 100 virtual seconds, as the 10000 and 10-second step in the
    // periodic-check test shows; 50 s later, disabling makes the status offline.
    s.run("wait 31", "set /Drivers/net/m/configuration checkInterval 100000", "wait 50", "set /Drivers/net/m enabled false");
    assertEquals(BConfigurationStatus.offline, c.getStatus());
    // Had the timer kept running from before disabling, 50 + 20 + 40 seconds would exceed 100 and
    // a check would have turned the status ok; still offline after 40 s means enabling restarted
    // the interval.
    s.run("wait 20", "set /Drivers/net/m enabled true", "wait 40");
    assertEquals(BConfigurationStatus.offline, c.getStatus());
    // 40 + 60 = 100 seconds after enabling, the restarted timer's check turns the status ok.
    s.run("wait 60");
    assertEquals(BConfigurationStatus.ok, c.getStatus());
  }

  @Test
  public void aNewDeviceAddressChecksTheModuleThere()
  {
    BAbstractConfiguration c = add("Ai", "m", 1, 5308);
    // The timeout set point changes first, so the check started by the new address has a mismatch
    // to write: timeoutModified, and register 4 becomes 120.
    s.run("wait 31", "set /Drivers/net/m/configuration setPointTimeout 120", "set /Drivers/net/m deviceAddress 2");
    assertTrue(c.getStatus().isTimeoutModified());
    assertEquals(2, c.getDisplayAddress().getValue(), 0);
    assertEquals("4=120", regs("m", 4));
  }

  @Test
  public void writeConfigurationWritesTheSettingsOfEachKind()
  {
    // Registers each kind writes besides 3, 2 and 4, indexed like kinds; want holds their expected
    // values in the same order.
    int[][] own = { { 1502 }, { 535, 2535, 2521 }, { 1341, 1342, 1100, 1101 }, { 1241, 1242, 1100, 1101 }, { 1341, 1342, 2135, 2121 } };
    String[] want = { "1502=5", "535=255 2535=255 2521=0", "1341=0 1342=240 1100=0 1101=15", "1241=0 1242=65535 1100=0 1101=65535",
      "1341=0 1342=255 2135=0 2121=255" };
    for (int i = 0; i < kinds.length; i++) add(kinds[i], kinds[i], i + 1, types[i]);
    // Setting ai02 to pt100 is why the Ai row expects 1502=5.
    s.run("wait 31", "invoke /Drivers/net/Ai/configuration/ai02 setCharacteristic pt100");
    for (int i = 0; i < kinds.length; i++)
    {
      String k = kinds[i];
      // Every register is first set to 9, so each expected value shows that writeConfiguration
      // wrote it.
      for (int r : new int[] { 3, 2, 4 }) s.run("module /Drivers/net/" + k + " reg " + r + " 9");
      for (int r : own[i]) s.run("module /Drivers/net/" + k + " reg " + r + " 9");
      s.run("invoke /Drivers/net/" + k + "/configuration writeConfiguration");
      assertEquals(k, "3=255 2=2 4=300 " + want[i], regs(k, 3, 2, 4) + " " + regs(k, own[i]));
    }
  }

  @Test
  public void checkReportsWrongTypeRewritesMismatchesAndRunsPeriodically()
  {
    // A Di configuration on a module that holds the Ai type 5308 gives a wrong module type.
    BAbstractConfiguration c = add("Di", "m", 1, 5308);
    s.run("wait 31", "invoke /Drivers/net/m/configuration check");
    assertEquals(BConfigurationStatus.wrongModuleType, c.getStatus());
    // Registers 4 and 1242 stay at zero: with the wrong type nothing is written.
    assertEquals("4=0 1242=0", regs("m", 4, 1242));
    // Once the type is corrected, the check has to write the timeout and the settings, so both
    // modified flags are set.
    s.run("module /Drivers/net/m reg 10 5116", "wait 30", "invoke /Drivers/net/m/configuration check");
    assertTrue(c.getStatus().isTimeoutModified());
    assertTrue(c.getStatus().isModified());
    // The next periodic check, 30 s later, finds everything already matching.
    s.run("wait 30");
    assertEquals(BConfigurationStatus.ok, c.getStatus());
    // A periodic check finds the tampered 1100, reports modified and writes 0 back.
    s.run("module /Drivers/net/m reg 1100 9", "wait 30");
    assertTrue(c.getStatus().isModified());
    assertEquals("1100=0", regs("m", 1100));
    // With checkInterval 10000, no check has run 9 s later, so register 4 still holds 300; at 10 s
    // the check writes the new set point 120.
    s.run("set /Drivers/net/m/configuration checkInterval 10000", "set /Drivers/net/m/configuration setPointTimeout 120", "wait 9");
    assertEquals("4=300", regs("m", 4));
    s.run("wait 1");
    assertEquals("4=120", regs("m", 4));
    assertTrue(c.getStatus().isTimeoutModified());
  }

  @Test
  public void statusLedFollowsTheCheckEveryFiveSecondsUntilDisabled()
  {
    add("Di", "m", 1, 5308);
    StringBuilder led = new StringBuilder();
    // Module steps are not sampled; after each other step, register 210 is read three times, 5 s
    // apart.
    for (String p : new String[] { "wait 31", "module /Drivers/net/m reg 10 5116", "wait 60", "module /Drivers/net/m reg 1100 9", "wait 30",
      "set /Drivers/net/m enabled false" })
    {
      s.run(p);
      if (p.startsWith("module")) continue;
      // The wait sits in the loop's update, so it also runs after the third sample and each group
      // spans 15 s; substring(4) cuts "210=" and leaves the LED value.
      for (int tick = 0; tick < 3; tick++, s.run("wait 5")) led.append(regs("m", 210).substring(4));
      led.append(' ');
    }
    // red (wrong type), green (ok), yellow (modified) from the next check on, each held steady;
    // frozen while disabled
    assertEquals("222 111 133 333 ", led.toString());
  }

  @Test
  public void moduleCommandsWriteRegisterSix()
  {
    add("Ao", "m", 1, 5208);
    s.run("wait 1");
    String[] cmds = { "resetWatchdog", "shortLampTest", "longLampTest", "resetMasks", "resetCounter", "resetMemory", "resetMasksAndMemory",
      "resetCounterAndMemory", "resetModule" };
    StringBuilder got = new StringBuilder();
    // With (?s) the greedy .* swallows the invoke output, so each pair of commands collapses to
    // register 6's value and a space.
    for (String c : cmds) got.append(s.run("invoke /Drivers/net/m/configuration " + c, "module /Drivers/net/m reg 6").replaceAll("(?s).*= (\\d+)\\n", "$1 "));
    assertEquals("1 10 11 20 30 255 275 285 306 ", got.toString());
  }

  @Test
  public void automaticCommandsAreWrittenOncePerLock()
  {
    add("Ao", "ao", 1, 5208);
    add("Do", "do", 2, 5508);
    add("Ao3", "a3", 3, 5514);
    // The second value, set in the same instant, is held by the lock: 522 shows only 42, written
    // as 420, ten times the command.
    s.run("wait 2", "set /Drivers/net/ao/configuration/ao02 inAutomaticCmd 42", "set /Drivers/net/ao/configuration/ao02 inAutomaticCmd 50");
    assertEquals("522=420", regs("ao", 522));
    // A second later the held 50 goes out as 500, alongside ao03's 7 as 70 in 523; Ao point n maps
    // to register 520 + n.
    s.run("wait 1", "set /Drivers/net/ao/configuration/ao03 inAutomaticCmd 7");
    assertEquals("522=500 523=70", regs("ao", 522, 523));
    s.run("invoke /Drivers/net/do/configuration/do03 setAutoCommandValue true", "set /Drivers/net/a3/configuration/ao3p02 automaticCmd 30");
    // do03 is bit 2 of register 121, hence 4.
    assertEquals("121=4", regs("do", 121));
    // Ao3 channel 2's command lands in 1801 without scaling, while channel 1's register 1800 stays
    // 0.
    assertEquals("1800=0 1801=30", regs("a3", 1800, 1801));
  }

  @Test
  public void aoAutomaticCommandsGoOutAtStartUpAndByTheMinWriteTimer()
  {
    add("Ao", "ao", 4, 5208);
    // late gets its command value before its module type is seeded, and 521=350 shows it was
    // written once the module answered; ao02's value, held behind ao01 by the lock, goes out
    // within the 20 s because minWriteTime 10000 resends it.
    s.run("add /Drivers/net late oasModbusUtilitiesAsync:AsyncAoModule", "set /Drivers/net/late deviceAddress 6",
      "invoke /Drivers/net/late/configuration/ao01 setAutoCmdValue 35", "module /Drivers/net/late reg 10 5208", "wait 31",
      "invoke /Drivers/net/ao/configuration/ao01 setAutoCmdValue 40", "invoke /Drivers/net/ao/configuration/ao02 setAutoCmdValue 60",
      "set /Drivers/net/ao/configuration minWriteTime 10000", "wait 20");
    assertEquals("522=600", regs("ao", 522));
    assertEquals("521=350", regs("late", 521));
  }

  @Test
  public void ao3EnableChannelsRegisterReachesTheConfiguration()
  {
    add("Ao3", "m", 5, 5514);
    // Register 1900 read from the module shows up as activeEnableChannels.
    s.run("module /Drivers/net/m reg 1900 2", "wait 31");
    assertEquals("2 {ok}", show("/Drivers/net/m/configuration", "activeEnableChannels"));
    // Disabling channel 2 writes 1900 = 1, which the next poll reads back.
    s.run("set /Drivers/net/m/configuration/ao3p02 channelEnabled false", "wait 31");
    assertEquals("1 {ok}", show("/Drivers/net/m/configuration", "activeEnableChannels"));
  }

  @Test
  public void ao3InitialRunsAndEnabledChannelsReachTheModule()
  {
    add("Ao3", "m", 1, 5514);
    // Initial runs go to 1820 and 1821, one register per channel: the 100 action writes 130 and
    // the 0 action 129.
    s.run("wait 2", "invoke /Drivers/net/m/configuration channel1InitialRun100", "invoke /Drivers/net/m/configuration channel2InitialRun0",
      "set /Drivers/net/m/configuration/ao3p02 channelEnabled false");
    // 1900 holds one bit per enabled channel: channel 1 alone gives 1, and channel 2 alone gives
    // 2, as the next step shows.
    assertEquals("1820=130 1821=129 1900=1", regs("m", 1820, 1821, 1900));
    s.run("invoke /Drivers/net/m/configuration channel1InitialRun0", "set /Drivers/net/m/configuration/ao3p01 channelEnabled false",
      "set /Drivers/net/m/configuration/ao3p02 channelEnabled true");
    assertEquals("1820=129 1900=2", regs("m", 1820, 1900));
  }

  @Test
  public void moduleInputsAreSplitIntoThePoints()
  {
    add("Di", "di", 1, 5116);
    add("Do", "do", 2, 5508);
    add("Ao", "ao", 3, 5208);
    add("Ai", "ai", 4, 5308);
    add("Ao3", "a3", 5, 5514);
    // The 30 s wait lets the polls read these raw registers into the points.
    s.run("wait 31", "module /Drivers/net/di reg 101 5", "module /Drivers/net/do reg 111 2", "module /Drivers/net/ao reg 511 555",
      "module /Drivers/net/ai reg 501 -20000", "module /Drivers/net/a3 reg 101 48", "module /Drivers/net/ao reg 2535 384",
      "module /Drivers/net/a3 reg 135 2", "wait 30");
    String c = "/Drivers/net/%s/configuration/%s";
    StringBuilder got = new StringBuilder();
    for (String p : new String[] { "di di01", "di di02", "di di03", "a3 di01", "a3 di02", "a3 di03" })
      got.append(show(String.format(c, (Object[]) p.split(" ")), "Input")).append(", ");
    for (String p : new String[] { "do do01", "do do02" }) got.append(show(String.format(c, (Object[]) p.split(" ")), "feedbackValue")).append(", ");
    got.append(show(String.format(c, "ao", "ao01"), "outFeedback")).append(", ").append(show(String.format(c, "ai", "ai01"), "activeRawInput"));
    for (String p : new String[] { "ao ao07", "ao ao08" }) got.append(", ").append(show(String.format(c, (Object[]) p.split(" ")), "activeSavePositionStatus"));
    for (String p : new String[] { "a3 ao3p01", "a3 ao3p02" }) got.append(", ").append(show(String.format(c, (Object[]) p.split(" ")), "activeOnSideSwitchStatus"));
    // Di 101=5, Ao3 101=48 (bits 4..7), Do 111=2, Ao 511/10, Ai signed, Ao save position 384 (bit 7 is AO08), Ao3 on-site status 2
    assertEquals("true, false, true, true, true, false, false, true, 55.5, -20000, false, true, false, true", got.toString().replace(" {ok}", ""));
  }
}
