/*
 * Drives the seven Modbus TCP module kinds in an example station, where a simulated I/O module
 * answers each device's register reads and writes. Most tests call module to build a network and a
 * module at address 1 with a seeded type, then let virtual time run, invoke configuration actions
 * and read registers back with reg. The asserts fix which register each setting lands in, when the
 * periodic check writes or reports mismatches, how status LED register 210 follows the check, and
 * how automatic commands are throttled and resent.
 */
package com.branonor.modbusutilities.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.configuration.BConfigurationStatus;
import com.branonor.modbusutilities.enums.BOasModuleTypes;
import javax.baja.sys.BComponent;
import org.junit.Test;

/** The seven Modbus TCP module kinds in a station, driven through the simulated OAS I/O modules. */
public class TcpModuleTest
{
  /**
   * Turns the shared logger off; the static field keeps the logger, and so its level, from being
   * reclaimed.
   */
  private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("oasModbusUtilities");
  static { LOG.setLevel(java.util.logging.Level.OFF); }

  /**
   * JUnit makes a new instance for each test method, so each test gets a fresh station.
   */
  private final StationTestSupport s = new StationTestSupport();

  /** Adds module kind k as /Drivers/net/m at address 1 holding module type t. */
  private BAbstractConfiguration module(String k, int t)
  {
    // The network is added here as well, so module is called once per test; the 2-second wait lets
    // the first polls read the seeded type.
    s.run("add /Drivers net oasModbusUtilitiesTcp:OasModbusTcpNetwork", "add /Drivers/net m oasModbusUtilitiesTcp:Tcp" + k + "Module",
      "module /Drivers/net/m reg 10 " + t, "wait 2");
    return config();
  }

  private BAbstractConfiguration config() { return (BAbstractConfiguration) s.station.lookup("/Drivers/net/m/configuration"); }

  private int reg(int n)
  {
    String out = s.run("module /Drivers/net/m reg " + n);
    // Keeps the digits after the last "= " in the printed register line and parses them.
    return Integer.parseInt(out.replaceAll("(?s).*= (\\d+).*", "$1"));
  }

  @Test
  public void everyKindBuildsItsPointsAndLinksThemToItsConfiguration()
  {
    s.run("add /Drivers net oasModbusUtilitiesTcp:OasModbusTcpNetwork");
    for (String k : new String[] { "Ai", "Ao", "Ao3", "Di", "Do", "4Do", "MixedDigital" })
    {
      s.run("add /Drivers/net " + k + " oasModbusUtilitiesTcp:Tcp" + k + "Module");
      BComponent points = s.station.lookup("/Drivers/net/" + k + "/points/Points");
      for (String p : new String[] { "ModuleType", "FirmwareVersion", "statusLed", "moduleCmdPreset" }) assertNotNull(k + " " + p, points.get(p));
      assertNotNull(k, points.lookup("autobaudingPreset/ModbusClientPresetRegister").get("presetLink"));
      BAbstractConfiguration c = (BAbstractConfiguration) s.station.lookup("/Drivers/net/" + k + "/configuration");
      // Each configuration must report itself linked right after its module is added.
      assertTrue(k, c.isLinked());
      assertNotNull(k, c.get("moduleTypeLink"));
      assertNotNull(k, c.get("addressLink"));
    }
  }

  @Test
  public void pollsAndPingBringTheModuleToTheConfiguration()
  {
    s.run("add /Drivers net oasModbusUtilitiesTcp:OasModbusTcpNetwork", "add /Drivers/net m oasModbusUtilitiesTcp:TcpAiModule",
      "module /Drivers/net/m reg 10 5308", "module /Drivers/net/m reg 12 105", "wait 1");
    BAbstractConfiguration c = config();
    assertEquals(BOasModuleTypes.sbs_iom_1021, c.getActiveModuleType());
    assertEquals(105, c.getDisplayFirmware().getValue(), 0);
    assertEquals(1, c.getDisplayAddress().getValue(), 0);
    assertEquals(BConfigurationStatus.offline, c.getStatus());
    assertEquals(255, reg(3));
    assertEquals(300, reg(4));
    assertEquals(2, reg(2));
    // After 30 s the timeout read back from register 4 shows as the active timeout.
    s.run("wait 30");
    assertEquals(300, c.getActiveTimeout().getValue(), 0);
    // A new address makes the configuration check the module there, and the status turns ok at
    // once.
    s.run("set /Drivers/net/m deviceAddress 2");
    assertEquals(BConfigurationStatus.ok, c.getStatus());
    assertEquals(2, c.getDisplayAddress().getValue(), 0);
    s.run("set /Drivers/net/m enabled false");
    assertEquals(BConfigurationStatus.offline, c.getStatus());
  }

  @Test
  public void checkReportsWrongTypeAndModifiedAndRewritesPeriodically()
  {
    BAbstractConfiguration c = module("Di", 5308);
    s.run("invoke /Drivers/net/m/configuration check");
    assertEquals(BConfigurationStatus.wrongModuleType, c.getStatus());
    // With the type corrected, the first check has to write the settings and the timeout, so both
    // modified flags are set.
    s.run("module /Drivers/net/m reg 10 5116", "wait 30", "invoke /Drivers/net/m/configuration check");
    assertTrue(c.getStatus().isModified());
    assertTrue(c.getStatus().isTimeoutModified());
    assertEquals(300, reg(4));
    s.run("wait 30", "invoke /Drivers/net/m/configuration check");
    assertEquals(BConfigurationStatus.ok, c.getStatus());
    // After disabling and re-enabling, the status stays offline for 200 s and turns ok by 300 s,
    // so the periodic check restarts on enabling.
    s.run("set /Drivers/net/m enabled false", "set /Drivers/net/m enabled true", "wait 200");
    assertEquals(BConfigurationStatus.offline, c.getStatus());
    s.run("wait 100");
    assertEquals(BConfigurationStatus.ok, c.getStatus());
  }

  @Test
  public void writeConfigurationWritesEverySetting()
  {
    module("Di", 5116);
    s.run("set /Drivers/net/m/configuration/di01 switchLogic true", "set /Drivers/net/m/configuration/di02 bounceProtection false",
      "set /Drivers/net/m/configuration/di03 ledColor red", "invoke /Drivers/net/m/configuration writeConfiguration");
    assertEquals(255, reg(3));
    assertEquals(2, reg(2));
    assertEquals(300, reg(4));
    // The values are bit masks with di01 as bit 0: 4 sets and 0xFFFB clears bit 2, 1 sets bit 0
    // and 0xFFFD clears bit 1, one bit for each changed input.
    assertEquals(4, reg(1241));
    assertEquals(0xFFFB, reg(1242));
    assertEquals(1, reg(1100));
    assertEquals(0xFFFD, reg(1101));
  }

  @Test
  public void statusLedFollowsTheCheckEveryFiveSeconds()
  {
    module("Ai", 5116);
    s.run("invoke /Drivers/net/m/configuration check", "wait 5");
    // Sampled 5 s after the check and again 5 s later, to show the red value 2 holds.
    int red = reg(210);
    s.run("wait 5");
    int stillRed = reg(210);
    s.run("module /Drivers/net/m reg 10 5308", "wait 30", "invoke /Drivers/net/m/configuration check", "wait 5");
    // the check that found the right module type still had to write the timeout: yellow
    assertEquals("2 2 3", red + " " + stillRed + " " + reg(210));
  }

  @Test
  public void statusLedStaysYellowAfterAnAutobaudingMismatch()
  {
    module("Di", 5116);
    // Register 3 is zeroed after the first write, so the next check finds the autobauding setting
    // mismatched and rewrites it, leaving the LED at 3.
    s.run("wait 28", "module /Drivers/net/m reg 3 0", "wait 30", "invoke /Drivers/net/m/configuration check", "wait 5");
    assertEquals(3, reg(210));
  }

  @Test
  public void moduleCommandsWriteRegisterSix()
  {
    module("Ao", 5208);
    String[] cmds = { "resetWatchdog", "shortLampTest", "longLampTest", "resetMasks", "resetCounter", "resetMemory", "resetModule" };
    // Codes are indexed like cmds.
    int[] codes = { 1, 10, 11, 20, 30, 255, 306 };
    for (int i = 0; i < cmds.length; i++)
    {
      s.run("invoke /Drivers/net/m/configuration " + cmds[i]);
      assertEquals(cmds[i], codes[i], reg(6));
    }
  }

  @Test
  public void automaticCommandsAreWrittenOncePerLockAndAgainByTheTimer()
  {
    module("Ao", 5208);
    s.run("invoke /Drivers/net/m/configuration/ao01 setAutoCmdValue 50", "invoke /Drivers/net/m/configuration/ao01 setAutoCmdValue 60");
    // Ten times the command: 50 gives 500, and 60, set in the same instant, is held.
    assertEquals(500, reg(521));
    s.run("wait 1");
    // Unlike the Async network, one second does not release the held value here.
    assertEquals(500, reg(521));
    s.run("wait 300");
    // Within 300 s the timer writes the held 60 as 600.
    assertEquals(600, reg(521));
  }

  @Test
  public void doAndAo3AutomaticCommandsAndInitialRuns()
  {
    module("Do", 5508);
    s.run("invoke /Drivers/net/m/configuration/do03 setAutoCommandValue true", "wait 1");
    // do03 is bit 2 of register 121, hence 4.
    assertEquals(4, reg(121));
    s.run("add /Drivers/net a3 oasModbusUtilitiesTcp:TcpAo3Module", "set /Drivers/net/a3 deviceAddress 3", "module /Drivers/net/a3 reg 10 5514",
      "wait 2", "invoke /Drivers/net/a3/configuration/ao3p01 setAutoCmdValue 70",
      "invoke /Drivers/net/a3/configuration channel1InitialRun100", "invoke /Drivers/net/a3/configuration channel2InitialRun0");
    String regs = s.run("module /Drivers/net/a3 reg 1800", "module /Drivers/net/a3 reg 1820", "module /Drivers/net/a3 reg 1821");
    // The full expected text also fixes the command's output format: each command echoed, followed
    // by "= value".
    assertEquals("module /Drivers/net/a3 reg 1800 = 70\nmodule /Drivers/net/a3 reg 1820 = 130\nmodule /Drivers/net/a3 reg 1821 = 129\n", regs);
  }

  @Test
  public void moduleInputsAreSplitIntoThePoints()
  {
    module("Di", 5116);
    s.run("module /Drivers/net/m reg 101 5", "wait 1");
    // The regex reduces each show output to its Input value, one per point.
    assertEquals("true false true", s.run("show /Drivers/net/m/configuration/di01", "show /Drivers/net/m/configuration/di02",
      "show /Drivers/net/m/configuration/di03").replaceAll("(?s)[^\\n]*Input = (\\w+)[^\\n]*|[^\\n]*\\n", "$1 ").trim().replaceAll("\\s+", " "));
    s.run("add /Drivers/net ai oasModbusUtilitiesTcp:TcpAiModule", "set /Drivers/net/ai deviceAddress 2", "module /Drivers/net/ai reg 501 -20000",
      "add /Drivers/net ao oasModbusUtilitiesTcp:TcpAoModule", "set /Drivers/net/ao deviceAddress 3", "module /Drivers/net/ao reg 511 40",
      "add /Drivers/net do oasModbusUtilitiesTcp:TcpDoModule", "set /Drivers/net/do deviceAddress 4", "module /Drivers/net/do reg 111 2", "wait 5");
    assertTrue(s.run("show /Drivers/net/ai/configuration/ai01").contains("activeRawInput = -20000 {ok}"));
    assertTrue(s.run("show /Drivers/net/ao/configuration/ao01").contains("inFeedback = 40 {ok}"));
    String d = s.run("show /Drivers/net/do/configuration/do01", "show /Drivers/net/do/configuration/do02");
    // indexOf order checks that do01 is false and do02 true, from 111 = 2, which has bit 1 set.
    assertTrue(d, d.indexOf("feedbackValue = false") < d.indexOf("feedbackValue = true"));
  }

  @Test
  public void pointActionsAndSetPointsReachTheModuleThroughTheConfiguration()
  {
    module("Ai", 5308);
    s.run("invoke /Drivers/net/m/configuration/ai02 setCharacteristic pt100", "invoke /Drivers/net/m/configuration check");
    assertEquals(5, reg(1502));
    s.run("add /Drivers/net ao oasModbusUtilitiesTcp:TcpAoModule", "set /Drivers/net/ao deviceAddress 2", "module /Drivers/net/ao reg 10 5208",
      "wait 2", "invoke /Drivers/net/ao/configuration/ao01 setSavePositionValue 30",
      "set /Drivers/net/ao/configuration/ao02 setPointSavePositionStatus false", "invoke /Drivers/net/ao/configuration check",
      "add /Drivers/net a3 oasModbusUtilitiesTcp:TcpAo3Module", "set /Drivers/net/a3 deviceAddress 3", "module /Drivers/net/a3 reg 10 5514",
      "wait 2", "set /Drivers/net/a3/configuration/ao3p02 channelEnabled false", "invoke /Drivers/net/a3/configuration check",
      "add /Drivers/net do oasModbusUtilitiesTcp:TcpDoModule", "set /Drivers/net/do deviceAddress 4", "module /Drivers/net/do reg 10 5508",
      "wait 2", "set /Drivers/net/do/configuration/do01 ledColor yellow", "set /Drivers/net/do/configuration/do02 savePositionStatus true",
      "invoke /Drivers/net/do/configuration check");
    String regs = s.run("module /Drivers/net/ao reg 2521", "module /Drivers/net/ao reg 2535", "module /Drivers/net/a3 reg 1900",
      "module /Drivers/net/do reg 1341", "module /Drivers/net/do reg 1342", "module /Drivers/net/do reg 2135");
    // Worked values: save position 30 becomes 300 in 2521; ao02's status false clears bit 1 of
    // 2535, 255 - 2 = 253; disabling channel 2 leaves 1900 = 1; do01 yellow gives 1341 = 1 and
    // 1342 = 255; do02's status true sets bit 1 of 2135, giving 2.
    assertEquals("300 253 1 1 255 2", regs.replaceAll("module \\S+ reg \\d+ = (\\d+)\\n", "$1 ").trim());
  }
  @Test
  public void fourDoResendsItsAutomaticCommandWhenTheModuleAnswersAgain()
  {
    s.run("add /Drivers net oasModbusUtilitiesTcp:OasModbusTcpNetwork", "add /Drivers/net m oasModbusUtilitiesTcp:Tcp4DoModule",
      "set /Drivers/net/m deviceAddress 250", "set /Drivers/net/m/configuration/do01 automaticCmd true", "wait 1");
    assertTrue(s.run("show /Drivers/net/m").contains("status = down"));
    s.run("set /Drivers/net/m deviceAddress 6", "module /Drivers/net/m reg 10 5404", "wait 29");
    assertTrue(s.run("show /Drivers/net/m").contains("status = ok"));
    // Once the module answers at address 6, the pending command goes out: do01 is bit 0 of 121,
    // hence 1.
    assertEquals(1, reg(121));
  }

  @Test
  public void ao3OnSiteSwitchStatusRegisterReachesThePoints()
  {
    module("Ao3", 5514);
    s.run("module /Drivers/net/m reg 135 2", "wait 30");
    String p = s.run("show /Drivers/net/m/configuration/ao3p01", "show /Drivers/net/m/configuration/ao3p02");
    // Both points must show the property exactly once; the split counts occurrences.
    assertEquals(p, 2, p.split("activeOnSideSwitchStatus = ").length - 1);
    // Register 135 = 2 sets only channel 2's bit, so p01 is false and p02 true.
    assertTrue(p, p.indexOf("activeOnSideSwitchStatus = false") < p.indexOf("activeOnSideSwitchStatus = true"));
  }

  @Test
  public void ao3EnableChannelsMismatchMarksTheConfigurationModified()
  {
    module("Ao3", 5514);
    // The second check, 30 s later, finds nothing to write, so the status is ok.
    s.run("invoke /Drivers/net/m/configuration check", "wait 30", "invoke /Drivers/net/m/configuration check");
    assertTrue(config().getStatus().isOk());
    s.run("set /Drivers/net/m/configuration/ao3p02 channelEnabled false");
    // No check is invoked: the change alone marks the configuration modified.
    assertTrue(config().getStatus().isModified());
  }

  @Test
  public void ao3PointTimesReachTheModuleAtOnce()
  {
    module("Ao3", 5514);
    s.run("invoke /Drivers/net/m/configuration/ao3p01 setUpTime 90");
    // The up time reaches register 1920 without a check or writeConfiguration.
    assertEquals(90, reg(1920));
  }

  @Test
  public void ao3RedLedsAreSetOnlyForTheInputs()
  {
    module("Ao3", 5514);
    s.run("invoke /Drivers/net/m/configuration writeConfiguration");
    assertEquals(0, reg(1341));
    s.run("set /Drivers/net/m/configuration/di01 ledColor red", "set /Drivers/net/m/configuration/di02 ledColor yellow",
      "invoke /Drivers/net/m/configuration writeConfiguration");
    // 48 is bits 4 and 5: the Ao3 inputs start at bit 4, as in its input register, and both
    // coloured inputs set their bit.
    assertEquals(48, reg(1341));
  }

  @Test
  public void doWithTheWrongModuleTypeWritesNoLeds()
  {
    BAbstractConfiguration c = module("Do", 5116);
    s.run("invoke /Drivers/net/m/configuration check");
    assertEquals(BConfigurationStatus.wrongModuleType, c.getStatus());
    // With the wrong type no LED register is written, so 1342 keeps its zero.
    assertEquals(0, reg(1342));
    s.run("module /Drivers/net/m reg 10 5508", "wait 30", "invoke /Drivers/net/m/configuration check");
    assertEquals(255, reg(1342));
  }
}
