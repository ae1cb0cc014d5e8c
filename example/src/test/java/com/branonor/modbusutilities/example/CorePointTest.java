/*
 * Adds a bare Ai point under /Drivers, with no network, and checks how it turns raw input into an
 * output value, how its range and characteristic actions behave, and that unknown types and paths
 * each print one error.
 */
package com.branonor.modbusutilities.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branonor.modbusutilities.configuration.point.BAiPoint;
import com.branonor.modbusutilities.enums.BOasPointCharacteristic;
import org.junit.Test;

/** Core points in a station, without a network. */
public class CorePointTest
{
  private final StationTestSupport s = new StationTestSupport();

  private BAiPoint ai()
  {
    s.run("add /Drivers ai oasModbusUtilitiesCore:AiPoint");
    return (BAiPoint) s.station.lookup("/Drivers/ai");
  }

  @Test
  public void aiPointScalesRawInputByCharacteristic()
  {
    BAiPoint p = ai();
    s.run("set /Drivers/ai activeRawInput 5000");
    // With the default characteristic, raw 5000 reads as 50.0, one hundredth of the raw value.
    assertEquals(50.0, p.getOutValue().getValue(), 1e-9);
    p.setActiveCharacteristicValue(BOasPointCharacteristic.pt100);
    // Under pt100, with offset -0.5 set before the last input, raw 216 gives 21.6 - 0.5 = 21.1.
    s.run("set /Drivers/ai activeRawInput 215", "invoke /Drivers/ai setOffsetValue -0.5", "set /Drivers/ai activeRawInput 216");
    assertEquals(21.1, p.getOutValue().getValue(), 1e-9);
  }

  @Test
  public void rangeActionsKeepMinBelowMax()
  {
    BAiPoint p = ai();
    s.run("invoke /Drivers/ai setMinInValue 150");
    // 150 is not kept: min ends at 100.
    assertEquals(100.0, p.getMinIn(), 0);
    s.run("invoke /Drivers/ai setMinInValue 0", "invoke /Drivers/ai setMaxInValue 80", "invoke /Drivers/ai setMinOutValue 4",
      "invoke /Drivers/ai setMaxOutValue 20", "set /Drivers/ai activeRawInput 2000");
    // Raw 2000 is input 20 on 0..80, a quarter of the range, mapped to 4 + 0.25 × 16 = 8.
    assertEquals(8.0, p.getOutValue().getValue(), 1e-9);
    s.run("set /Drivers/ai activeRawInput 9000");
    // Raw 9000 is input 90, above max 80, and clamps to maxOut 20.
    assertEquals(20.0, p.getOutValue().getValue(), 1e-9);
    s.run("invoke /Drivers/ai setMinInValue 80");
    // With min raised to 80, equal to max, the output falls to minOut 4.
    assertEquals(4.0, p.getOutValue().getValue(), 1e-9);
  }

  @Test
  public void setCharacteristicActionWritesSetPoint()
  {
    BAiPoint p = ai();
    s.run("invoke /Drivers/ai setCharacteristic ni1000");
    assertEquals(BOasPointCharacteristic.ni1000, p.getSetPointCharacteristicValue());
  }

  @Test
  public void unknownTypeAndMissingPathPrintOneErrorLine()
  {
    String out = s.run("add /Drivers x foo:Bar", "show /nowhere");
    // Each failing command prints exactly one line.
    assertEquals(2, out.split("\n").length);
    assertTrue(out.startsWith("ERROR: type not found: foo:Bar"));
  }
}
