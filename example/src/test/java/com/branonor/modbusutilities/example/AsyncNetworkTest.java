/*
 * Checks the Modbus Async network's licence handling and placement rules through station commands.
 * Without a licence the network runs in demo mode for one virtual hour, then disables itself and
 * its devices. Reaching the device limit prints one notice and vetoes further direct devices, and
 * modules and configurations are accepted under their own network or a device folder but refused
 * elsewhere.
 */
package com.branonor.modbusutilities.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branonor.modbusutilities.network.BOasModbusAsyncNetwork;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import javax.baja.status.BStatus;
import org.junit.Test;

/** The Modbus Async network in a station: licence demo mode, device limit, legal parents. */
public class AsyncNetworkTest
{
  private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("oasModbusUtilities");
  static { LOG.setLevel(java.util.logging.Level.OFF); }

  /**
   * JUnit makes a new instance for each test method, so each test gets a fresh station.
   */
  private final StationTestSupport s = new StationTestSupport();

  private BOasModbusAsyncNetwork net()
  {
    s.run("add /Drivers net oasModbusUtilitiesAsync:OasModbusAsyncNetwork");
    return (BOasModbusAsyncNetwork) s.station.lookup("/Drivers/net");
  }

  @Test
  public void demoModeEndsAfterOneVirtualHour()
  {
    BOasModbusAsyncNetwork n = net();
    s.run("add /Drivers/net di oasModbusUtilitiesAsync:AsyncDiModule");
    // Demo mode is reported as the fault cause while the network stays enabled.
    assertTrue(n.getFaultCause().startsWith("Demo mode"));
    // 3599 seconds keep the network enabled; the 3600th second ends demo mode.
    s.run("wait 3599");
    assertTrue(n.getEnabled());
    s.run("wait 1");
    assertFalse(n.getEnabled());
    assertEquals(BStatus.fault, n.getStatus());
    assertEquals("No valid licence for psModbusUtilities", n.getFaultCause());
    assertTrue(s.run("show /Drivers/net/di").contains("status = disabled"));
  }

  @Test
  public void sixteenDirectDevicesNotifyOnceAndVetoTheSeventeenth()
  {
    net();
    s.run("add /Drivers/net f modbusAsync:ModbusAsyncDeviceFolder", "add /Drivers/net/f d modbusAsync:ModbusAsyncDevice");
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The limit notice is printed to standard output, so it is captured here and restored in
    // finally even if a command throws.
    System.setOut(new PrintStream(printed, true));
    int noticeAt = 0;
    try
    {
      for (int i = 1; i <= 16; i++)
      {
        s.run("add /Drivers/net m" + i + " oasModbusUtilitiesAsync:AsyncAiModule");
        // Records the first device count at which anything was printed.
        if (noticeAt == 0 && printed.size() > 0) noticeAt = i;
      }
    }
    finally
    {
      System.setOut(stdout);
    }
    // the device in the folder counts for the notice (all devices) but not for the limit (direct ones)
    assertEquals(15, noticeAt);
    // split with limit -1 keeps trailing empty parts, so the part count minus one is the number of
    // notices: exactly one.
    assertEquals(1, printed.toString().split("NOTIFICATION Supported Device Limit reached", -1).length - 1);
    // A seventeenth direct device is vetoed with an error and is not added.
    assertEquals("ERROR: The licensed device limit is exceeded\n", s.run("add /Drivers/net m17 oasModbusUtilitiesAsync:AsyncDoModule"));
    assertTrue(s.run("show /Drivers/net/m17").startsWith("ERROR: no component"));
  }

  @Test
  public void modulesAndConfigurationsGoOnlyUnderTheirNetworkOrDevice()
  {
    net();
    assertTrue(s.run("add /Drivers ai oasModbusUtilitiesAsync:AsyncAiModule").startsWith("ERROR: oasModbusUtilitiesAsync:AsyncAiModule may not be placed under"));
    assertTrue(s.run("add /Drivers/net cfg oasModbusUtilitiesAsync:AsyncAiConfiguration").startsWith("ERROR"));
    assertTrue(s.run("add /Drivers/net t oasModbusUtilitiesTcp:TcpAiModule").startsWith("ERROR"));
    s.run("add /Drivers/net f modbusAsync:ModbusAsyncDeviceFolder");
    // A device folder accepts the configuration that the network itself refused.
    assertTrue(s.run("add /Drivers/net/f cfg oasModbusUtilitiesAsync:AsyncAiConfiguration").startsWith("added"));
  }
}
