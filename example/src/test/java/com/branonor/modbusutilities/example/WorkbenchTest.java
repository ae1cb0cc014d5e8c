package com.branonor.modbusutilities.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branonor.modbusutilities.configuration.BConfigurationStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import org.junit.Test;

/** The Workbench part: the ConfigurationStatus field editor in a property sheet, the network menu agent. */
public class WorkbenchTest
{
  private final StationTestSupport s = new StationTestSupport();

  private BComponent drivers()
  {
    s.run("add /Drivers status oasModbusUtilitiesCore:ConfigurationStatus", "set /Drivers status 21");
    return s.station.lookup("/Drivers");
  }

  @Test
  public void editableStatusShowsOneCheckBoxPerFlagAndSavesTheBoxes()
  {
    BComponent d = drivers();
    assertTrue(s.run("sheet /Drivers").contains("c1 [x] Modified  c2 [ ] Wrong Module Type"));
    s.run("set /Drivers status 38");
    assertTrue(s.run("sheet /Drivers").contains("c1 [ ] Modified  c2 [ ] Wrong Module Type  c3 [ ] Autobauding Modified  c4 [x] Baudrate Modified  c5 [x] Timeout Modified  c6 [x] Offline"));
    assertEquals("status = {Modified, Baudrate Modified, Offline}  (saved)\n", s.run("sheet /Drivers status c1 c5"));
    assertEquals(BConfigurationStatus.make(0x29), d.get("status"));
  }

  @Test
  public void readonlyStatusShowsItsTextAndRefusesASave()
  {
    BComponent d = drivers();
    d.setFlags(d.getProperty("status"), Flags.READONLY);
    assertTrue(s.run("sheet /Drivers").contains("  status: [{Modified, Offline}                     ]  [readonly]"));
    assertEquals("ERROR: status is read-only\n", s.run("sheet /Drivers status c1"));
  }
}
