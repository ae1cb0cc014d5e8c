/*
 * Tests the alarm extension of an AI point by running console command lines, in which wait
 * advances the clock instead of sleeping, so the delays can be checked to a tenth of a second.
 * point builds the point and its extension, with sensor error as the offnormal algorithm and short
 * circuit as the fault algorithm. after runs lines, then reads the alarm state.
 */
package com.branonor.modbusutilities.example;

import static org.junit.Assert.assertEquals;

import javax.baja.alarm.ext.BAlarmSourceExt;
import javax.baja.alarm.ext.BAlarmState;
import org.junit.Test;

/** Sensor error and short circuit algorithms in the alarm extension of an AI point. */
public class AlarmTest
{
  private final StationTestSupport s = new StationTestSupport();
  private BAlarmSourceExt ext;

  /** An AI point with an alarm extension holding both algorithms and the given delays (ms). */
  private void point(long toAlarm, long toNormal)
  {
    // The last line sets a starting reading of 5000, which each test expects to leave the point
    // normal.
    s.run("add /Drivers ai oasModbusUtilitiesCore:AiPoint", "add /Drivers/ai alarm alarm:AlarmSourceExt",
      "set /Drivers/ai/alarm offnormalAlgorithm oasModbusUtilitiesCore:SensorErrorAlgorithm",
      "set /Drivers/ai/alarm faultAlgorithm oasModbusUtilitiesCore:ShortCircutAlgorithm",
      "set /Drivers/ai/alarm toAlarmTimeDelay " + toAlarm, "set /Drivers/ai/alarm toNormalTimeDelay " + toNormal,
      "set /Drivers/ai activeRawInput 5000");
    ext = (BAlarmSourceExt) s.station.lookup("/Drivers/ai/alarm");
  }

  private BAlarmState after(String... lines)
  {
    s.run(lines);
    return ext.getAlarmState();
  }

  @Test
  public void sensorErrorRaisesOffnormalAndReturnsAfterTheDelays()
  {
    point(5000, 10000);
    // 4.9 s of -20000 is still inside the 5000 ms delay; the next 0.1 s reaches it exactly.
    assertEquals(BAlarmState.normal, after("set /Drivers/ai activeRawInput -20000", "wait 4.9"));
    assertEquals(BAlarmState.offnormal, after("wait 0.1"));
    assertEquals(BAlarmState.offnormal, after("set /Drivers/ai activeRawInput 3000", "wait 9.9"));
    assertEquals(BAlarmState.normal, after("wait 0.1"));
  }

  @Test
  public void shortCircuitRaisesFaultAtOnceAndClearsOnChange()
  {
    point(5000, 10000);
    // A short-circuit reading raises fault at once despite the 5000 ms delay, and any other
    // reading clears it at once.
    assertEquals(BAlarmState.fault, after("set /Drivers/ai activeRawInput -10000"));
    assertEquals(BAlarmState.normal, after("set /Drivers/ai activeRawInput 2000"));
  }

  @Test
  public void otherValuesRaiseNothing()
  {
    point(0, 0);
    // Readings close to, but not equal to, -20000 and -10000 raise nothing, even after 60 s with
    // no delays.
    assertEquals(BAlarmState.normal, after("set /Drivers/ai activeRawInput -19999", "set /Drivers/ai activeRawInput -9999.5", "wait 60"));
  }

  @Test
  public void readingsInsideTheDelaysRestartTheValidation()
  {
    point(5000, 5000);
    // 4 s of -20000 is cut short by a normal reading, so the 10 s that follow start no alarm.
    // After an alarm, 4 s of normal likewise fails to clear it.
    assertEquals(BAlarmState.normal, after("set /Drivers/ai activeRawInput -20000", "wait 4", "set /Drivers/ai activeRawInput 10", "wait 10"));
    s.run("set /Drivers/ai activeRawInput -20000", "wait 5");
    assertEquals(BAlarmState.offnormal, after("set /Drivers/ai activeRawInput 10", "wait 4", "set /Drivers/ai activeRawInput -20000", "wait 10"));
  }

  @Test
  public void withoutDelaysOffnormalComesAndGoesAtOnce()
  {
    point(0, 0);
    assertEquals(BAlarmState.offnormal, after("set /Drivers/ai activeRawInput -20000"));
    assertEquals(BAlarmState.normal, after("set /Drivers/ai activeRawInput 10"));
  }
}
