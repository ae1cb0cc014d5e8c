/*
 * Checks the Modbus TCP network's licence rules and placement in an example station. Demo mode
 * lasts one virtual hour, after which the network is disabled with a fault and its devices and
 * configurations go offline. The device limit counts configurations across every TCP network in
 * the station, and a module may sit under the network or a device folder, but a configuration may
 * not sit directly under the network.
 */
package com.branonor.modbusutilities.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branonor.modbusutilities.tcp.network.BOasModbusTcpNetwork;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import javax.baja.status.BStatus;
import org.junit.Test;

/** The Modbus TCP network in a station: licence demo mode, device limit, legal parents. */
public class TcpNetworkTest
{
  private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("oasModbusUtilities");
  static { LOG.setLevel(java.util.logging.Level.OFF); }

  /**
   * JUnit makes a new instance for each test method, so each test gets a fresh station.
   */
  private final StationTestSupport s = new StationTestSupport();

  private BOasModbusTcpNetwork net(String name)
  {
    s.run("add /Drivers " + name + " oasModbusUtilitiesTcp:OasModbusTcpNetwork");
    return (BOasModbusTcpNetwork) s.station.lookup("/Drivers/" + name);
  }

  @Test
  public void demoModeEndsAfterOneVirtualHour()
  {
    BOasModbusTcpNetwork n = net("net");
    s.run("add /Drivers/net ai oasModbusUtilitiesTcp:TcpAiModule");
    assertTrue(n.getFaultCause().startsWith("Demo mode"));
    // One second short of the hour, the network is still enabled.
    s.run("wait 3599");
    assertTrue(n.getEnabled());
    s.run("wait 1");
    assertFalse(n.getEnabled());
    assertEquals(BStatus.fault, n.getStatus());
    assertEquals("No valid licence for psModbusUtilities", n.getFaultCause());
    assertTrue(s.run("show /Drivers/net/ai").contains("status = disabled"));
    assertTrue(s.run("show /Drivers/net/ai/configuration").contains("{Offline}"));
  }

  @Test
  public void sixteenConfigurationsStationWideNotifyOnceAndVetoTheSeventeenth()
  {
    net("net");
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The limit notice is printed to standard output, so it is captured here and restored in
    // finally.
    System.setOut(new PrintStream(printed, true));
    try
    {
      for (int i = 1; i <= 16; i++) s.run("add /Drivers/net m" + i + " oasModbusUtilitiesTcp:TcpDiModule");
    }
    finally
    {
      System.setOut(stdout);
    }
    // Counts occurrences of the notice: exactly one for sixteen configurations.
    assertEquals(1, printed.toString().split("NOTIFICATION Supported Device Limit reached", -1).length - 1);
    // A second network still hits the limit, since the count spans the whole station.
    net("net2");
    assertEquals("ERROR: The licensed device limit is exceeded\n", s.run("add /Drivers/net2 m17 oasModbusUtilitiesTcp:TcpAiModule"));
    assertTrue(s.run("show /Drivers/net2/m17").startsWith("ERROR: no component"));
  }

  @Test
  public void modulesAndConfigurationsGoOnlyUnderTheirNetworkOrFolder()
  {
    net("net");
    s.run("add /Drivers/net f modbusTcp:ModbusTcpDeviceFolder", "add /Drivers/net/f ao oasModbusUtilitiesTcp:TcpAoModule");
    // A module under a device folder still builds its points.
    assertTrue(s.station.lookup("/Drivers/net/f/ao/points/Points/ModuleType") != null);
    assertTrue(s.run("add /Drivers ai oasModbusUtilitiesTcp:TcpAiModule").startsWith("ERROR: oasModbusUtilitiesTcp:TcpAiModule may not be placed under"));
    assertTrue(s.run("add /Drivers/net cfg oasModbusUtilitiesTcp:TcpDiConfiguration").startsWith("ERROR"));
  }
}
