package com.branonor.modbusutilities.configuration.point;

import com.branonor.modbusutilities.alarms.BSensorErrorAlgorithm;
import com.branonor.modbusutilities.alarms.BShortCircutAlgorithm;
import com.branonor.modbusutilities.configuration.BAbstractAiConfiguration;
import com.branonor.modbusutilities.enums.BOasPointCharacteristic;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.alarm.ext.BAlarmSourceExt;
import javax.baja.alarm.ext.BFaultAlgorithm;
import javax.baja.alarm.ext.BOffnormalAlgorithm;
import javax.baja.control.BControlPoint;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BDouble;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({
  // This property is read-only and transient, so it is not saved and must be set again at runtime.
  // It is what drives the calculation, unlike setPointCharacteristicValue.
  @NiagaraProperty(name = "activeCharacteristicValue", type = "BOasPointCharacteristic", defaultValue = "BOasPointCharacteristic.DEFAULT", flags = Flags.READONLY | Flags.TRANSIENT),
  @NiagaraProperty(name = "setPointCharacteristicValue", type = "BOasPointCharacteristic", defaultValue = "BOasPointCharacteristic.DEFAULT"),
  @NiagaraProperty(name = "activeRawInput", type = "BStatusNumeric", defaultValue = "new BStatusNumeric()", flags = Flags.READONLY | Flags.TRANSIENT),
  @NiagaraProperty(name = "outValue", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(0)", flags = Flags.READONLY | Flags.TRANSIENT),
  @NiagaraProperty(name = "minIn", type = "double", defaultValue = "0.0", flags = Flags.HIDDEN),
  @NiagaraProperty(name = "maxIn", type = "double", defaultValue = "100.0", flags = Flags.HIDDEN),
  @NiagaraProperty(name = "minOut", type = "double", defaultValue = "0.0", flags = Flags.HIDDEN),
  @NiagaraProperty(name = "maxOut", type = "double", defaultValue = "100.0", flags = Flags.HIDDEN),
  @NiagaraProperty(name = "offset", type = "double", defaultValue = "0.0", flags = Flags.HIDDEN)
})
@NiagaraActions({
  @NiagaraAction(name = "setCharacteristic", parameterType = "oasModbusUtilities:OasPointCharacteristic", defaultValue = "BOasPointCharacteristic.DEFAULT", flags = Flags.OPERATOR),
  @NiagaraAction(name = "setMinInValue", parameterType = "baja:Double", defaultValue = "BDouble.make(0)", flags = Flags.OPERATOR),
  @NiagaraAction(name = "setMaxInValue", parameterType = "baja:Double", defaultValue = "BDouble.make(0)", flags = Flags.OPERATOR),
  @NiagaraAction(name = "setMinOutValue", parameterType = "baja:Double", defaultValue = "BDouble.make(0)", flags = Flags.OPERATOR),
  @NiagaraAction(name = "setMaxOutValue", parameterType = "baja:Double", defaultValue = "BDouble.make(0)", flags = Flags.OPERATOR),
  @NiagaraAction(name = "setOffsetValue", parameterType = "baja:Double", defaultValue = "BDouble.make(0)", flags = Flags.OPERATOR)
})
public class BAiPoint
  extends BControlPoint
  {
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.branonor.modbusutilities.configuration.point.BAiPoint(2979906276)1.0$ @*/

//region Property "activeCharacteristicValue"

  /**
   * Slot for the {@code activeCharacteristicValue} property.
   * @see #getActiveCharacteristicValue
   * @see #setActiveCharacteristicValue
   */
  public static final Property activeCharacteristicValue = newProperty(Flags.READONLY | Flags.TRANSIENT, BOasPointCharacteristic.DEFAULT, null);
  
  /**
   * Get the {@code activeCharacteristicValue} property.
   * @see #activeCharacteristicValue
   */
  public BOasPointCharacteristic getActiveCharacteristicValue() { return (BOasPointCharacteristic)get(activeCharacteristicValue); }
  
  /**
   * Set the {@code activeCharacteristicValue} property.
   * @see #activeCharacteristicValue
   */
  public void setActiveCharacteristicValue(BOasPointCharacteristic v) { set(activeCharacteristicValue, v, null); }

//endregion Property "activeCharacteristicValue"

//region Property "setPointCharacteristicValue"

  /**
   * Slot for the {@code setPointCharacteristicValue} property.
   * @see #getSetPointCharacteristicValue
   * @see #setSetPointCharacteristicValue
   */
  public static final Property setPointCharacteristicValue = newProperty(0, BOasPointCharacteristic.DEFAULT, null);
  
  /**
   * Get the {@code setPointCharacteristicValue} property.
   * @see #setPointCharacteristicValue
   */
  public BOasPointCharacteristic getSetPointCharacteristicValue() { return (BOasPointCharacteristic)get(setPointCharacteristicValue); }
  
  /**
   * Set the {@code setPointCharacteristicValue} property.
   * @see #setPointCharacteristicValue
   */
  public void setSetPointCharacteristicValue(BOasPointCharacteristic v) { set(setPointCharacteristicValue, v, null); }

//endregion Property "setPointCharacteristicValue"

//region Property "activeRawInput"

  /**
   * Slot for the {@code activeRawInput} property.
   * @see #getActiveRawInput
   * @see #setActiveRawInput
   */
  public static final Property activeRawInput = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(), null);
  
  /**
   * Get the {@code activeRawInput} property.
   * @see #activeRawInput
   */
  public BStatusNumeric getActiveRawInput() { return (BStatusNumeric)get(activeRawInput); }
  
  /**
   * Set the {@code activeRawInput} property.
   * @see #activeRawInput
   */
  public void setActiveRawInput(BStatusNumeric v) { set(activeRawInput, v, null); }

//endregion Property "activeRawInput"

//region Property "outValue"

  /**
   * Slot for the {@code outValue} property.
   * @see #getOutValue
   * @see #setOutValue
   */
  public static final Property outValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0.0), null);
  
  /**
   * Get the {@code outValue} property.
   * @see #outValue
   */
  public BStatusNumeric getOutValue() { return (BStatusNumeric)get(outValue); }
  
  /**
   * Set the {@code outValue} property.
   * @see #outValue
   */
  public void setOutValue(BStatusNumeric v) { set(outValue, v, null); }

//endregion Property "outValue"

//region Property "minIn"

  /**
   * Slot for the {@code minIn} property.
   * @see #getMinIn
   * @see #setMinIn
   */
  public static final Property minIn = newProperty(Flags.HIDDEN, 0.0, null);
  
  /**
   * Get the {@code minIn} property.
   * @see #minIn
   */
  public double getMinIn() { return getDouble(minIn); }
  
  /**
   * Set the {@code minIn} property.
   * @see #minIn
   */
  public void setMinIn(double v) { setDouble(minIn, v, null); }

//endregion Property "minIn"

//region Property "maxIn"

  /**
   * Slot for the {@code maxIn} property.
   * @see #getMaxIn
   * @see #setMaxIn
   */
  public static final Property maxIn = newProperty(Flags.HIDDEN, 100.0, null);
  
  /**
   * Get the {@code maxIn} property.
   * @see #maxIn
   */
  public double getMaxIn() { return getDouble(maxIn); }
  
  /**
   * Set the {@code maxIn} property.
   * @see #maxIn
   */
  public void setMaxIn(double v) { setDouble(maxIn, v, null); }

//endregion Property "maxIn"

//region Property "minOut"

  /**
   * Slot for the {@code minOut} property.
   * @see #getMinOut
   * @see #setMinOut
   */
  public static final Property minOut = newProperty(Flags.HIDDEN, 0.0, null);
  
  /**
   * Get the {@code minOut} property.
   * @see #minOut
   */
  public double getMinOut() { return getDouble(minOut); }
  
  /**
   * Set the {@code minOut} property.
   * @see #minOut
   */
  public void setMinOut(double v) { setDouble(minOut, v, null); }

//endregion Property "minOut"

//region Property "maxOut"

  /**
   * Slot for the {@code maxOut} property.
   * @see #getMaxOut
   * @see #setMaxOut
   */
  public static final Property maxOut = newProperty(Flags.HIDDEN, 100.0, null);
  
  /**
   * Get the {@code maxOut} property.
   * @see #maxOut
   */
  public double getMaxOut() { return getDouble(maxOut); }
  
  /**
   * Set the {@code maxOut} property.
   * @see #maxOut
   */
  public void setMaxOut(double v) { setDouble(maxOut, v, null); }

//endregion Property "maxOut"

//region Property "offset"

  /**
   * Slot for the {@code offset} property.
   * @see #getOffset
   * @see #setOffset
   */
  public static final Property offset = newProperty(Flags.HIDDEN, 0.0, null);
  
  /**
   * Get the {@code offset} property.
   * @see #offset
   */
  public double getOffset() { return getDouble(offset); }
  
  /**
   * Set the {@code offset} property.
   * @see #offset
   */
  public void setOffset(double v) { setDouble(offset, v, null); }

//endregion Property "offset"

//region Action "setCharacteristic"

  /**
   * Slot for the {@code setCharacteristic} action.
   * @see #setCharacteristic(BOasPointCharacteristic parameter)
   */
  public static final Action setCharacteristic = newAction(Flags.OPERATOR, BOasPointCharacteristic.DEFAULT, null);
  
  /**
   * Invoke the {@code setCharacteristic} action.
   * @see #setCharacteristic
   */
  public void setCharacteristic(BOasPointCharacteristic parameter) { invoke(setCharacteristic, parameter, null); }

//endregion Action "setCharacteristic"

//region Action "setMinInValue"

  /**
   * Slot for the {@code setMinInValue} action.
   * @see #setMinInValue(BDouble parameter)
   */
  public static final Action setMinInValue = newAction(Flags.OPERATOR, BDouble.make(0), null);
  
  /**
   * Invoke the {@code setMinInValue} action.
   * @see #setMinInValue
   */
  public void setMinInValue(BDouble parameter) { invoke(setMinInValue, parameter, null); }

//endregion Action "setMinInValue"

//region Action "setMaxInValue"

  /**
   * Slot for the {@code setMaxInValue} action.
   * @see #setMaxInValue(BDouble parameter)
   */
  public static final Action setMaxInValue = newAction(Flags.OPERATOR, BDouble.make(0), null);
  
  /**
   * Invoke the {@code setMaxInValue} action.
   * @see #setMaxInValue
   */
  public void setMaxInValue(BDouble parameter) { invoke(setMaxInValue, parameter, null); }

//endregion Action "setMaxInValue"

//region Action "setMinOutValue"

  /**
   * Slot for the {@code setMinOutValue} action.
   * @see #setMinOutValue(BDouble parameter)
   */
  public static final Action setMinOutValue = newAction(Flags.OPERATOR, BDouble.make(0), null);
  
  /**
   * Invoke the {@code setMinOutValue} action.
   * @see #setMinOutValue
   */
  public void setMinOutValue(BDouble parameter) { invoke(setMinOutValue, parameter, null); }

//endregion Action "setMinOutValue"

//region Action "setMaxOutValue"

  /**
   * Slot for the {@code setMaxOutValue} action.
   * @see #setMaxOutValue(BDouble parameter)
   */
  public static final Action setMaxOutValue = newAction(Flags.OPERATOR, BDouble.make(0), null);
  
  /**
   * Invoke the {@code setMaxOutValue} action.
   * @see #setMaxOutValue
   */
  public void setMaxOutValue(BDouble parameter) { invoke(setMaxOutValue, parameter, null); }

//endregion Action "setMaxOutValue"

//region Action "setOffsetValue"

  /**
   * Slot for the {@code setOffsetValue} action.
   * @see #setOffsetValue(BDouble parameter)
   */
  public static final Action setOffsetValue = newAction(Flags.OPERATOR, BDouble.make(0), null);
  
  /**
   * Invoke the {@code setOffsetValue} action.
   * @see #setOffsetValue
   */
  public void setOffsetValue(BDouble parameter) { invoke(setOffsetValue, parameter, null); }

//endregion Action "setOffsetValue"

//region Type

  @Override
  public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BAiPoint.class);

//endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE ------------ +*/

  private static final Logger LOG = Logger.getLogger("oasModbusUtilities");
  private static final String LOG_PREFIX = BAiPoint.class.getSimpleName();
  // This holds the last computed result. It is copied into out on normal execution and reused as
  // the "last value" when the raw input equals an error value.
  private BStatusNumeric internalOut = new BStatusNumeric();

  private static final int CHARACTERISTIC_100 = 100; // divisor for percentage inputs
  // For example, a raw value of 215 becomes 21.5.
  private static final int CHARACTERISTIC_10 = 10;   // divisor for tenth-unit inputs



  @Override
  public void started() throws Exception
    {
    super.started();
    // The persisted out value is taken as the last known result before any calculation runs. This
    // way error solution 0 has a value to fall back on right after start.
    internalOut = new BStatusNumeric(getOutValue().getValue(), getOutValue().getStatus());
    changed(outValue, null);
    }

  @Override
  public void changed(Property property, Context context)
    {
    super.changed(property, context);
    // Changes are ignored until the component is running. started() fires the first change itself
    // once the point is running.
    if (!this.isRunning())
      {
      return;
      }

    LOG.finest(MessageFormat.format("{0}.changed() Property {1} has changed ", LOG_PREFIX, property.getName()));

    // A change of the active characteristic only asks the parent configuration to re-check its
    // points. Because this branch comes first, the output is not recomputed here.
    if (property.equals(activeCharacteristicValue))
      {
      BAbstractAiConfiguration config = getConfigParent();
      if (null != config)
        {
        config.doCheck(); //points have changed recheck
        }
      }
    else if (property.equals(activeRawInput) || property.equals(activeCharacteristicValue))
      {
      internalOut = calculateOutValue();
      this.execute();
      }
    else if (property.equals(minIn) || property.equals(maxIn) || property.equals(minOut) || property.equals(maxOut))
      {
      internalOut = calculateOutValue();
      this.execute();
      }
    else if (property.equals(outValue))
      {
      // The output is recomputed only while its status is alarm or fault. Other changes to
      // outValue, including the one that started() fires, do nothing here.
      if (getOutValue().getStatus().isAlarm() || getOutValue().getStatus().isFault())
        {
        internalOut = calculateOutValue();
        this.execute();
        }
      }
    }

  private BStatusNumeric calculateOutValue()
    {
    BAbstractAiConfiguration config = getConfigParent();
    BOasPointCharacteristic activeCharacteristic = getActiveCharacteristicValue();
    int activeCharOrd = activeCharacteristic.getOrdinal();
    Double activeRawInputValue = getActiveRawInput().getValue();
    BStatus status = getActiveRawInput().getStatus();
    double value = 0;

    try
      {
      // The configuration parent may be missing when the point is not placed under a
      // BAbstractAiConfiguration. The NullPointerException is caught so these log lines cannot
      // abort the calculation.
      LOG.finer(MessageFormat.format("{0}.calculateOutValue({1}) ====================================", LOG_PREFIX, config.getDeviceName()));
      LOG.finer(MessageFormat.format("{0}.calculateOutValue({1}) Raw Input {2}", LOG_PREFIX, config.getDeviceName(), getActiveRawInput()));
      LOG.finer(MessageFormat.format("{0}.calculateOutValue({1}) Curr. Out {2}", LOG_PREFIX, config.getDeviceName(), getOutValue()));
      LOG.finer(MessageFormat.format("{0}.calculateOutValue({1}) Last  Out {2}", LOG_PREFIX, config.getDeviceName(), internalOut));
      }
    catch(NullPointerException npe)
      {
      LOG.warning(MessageFormat.format("{0}.calculateOutValue() missing config! could not read information ", LOG_PREFIX));
      }

    if((isOffnormalValue(activeRawInputValue)) || (isFaultValue(activeRawInputValue)))
      {
      // A raw reading equal to a configured error value skips the calculation on purpose.
      // internalOut is returned unchanged, so it still holds the last good result, and onExecute
      // uses it for error solution 0 ("last value"). The caller then assigns it back and runs
      // execute() a second time.
      this.execute();//the logic is in onExecute
      return internalOut;
      }

    // Ordinal 0 is treated as a percentage and scaled. Ordinals 2 and 5 to 12 are divided by 10,
    // and ordinal 3 passes through unchanged. Any other ordinal leaves value at 0. For example,
    // ordinal 2 with raw 215 gives 21.5.
    if (activeCharOrd == 0)
      {
      // The raw value is first divided by 100, then clamped and mapped from [minIn, maxIn] onto
      // [minOut, maxOut]. For example, raw 5000 becomes 50. With an input range of 0 to 100 and an
      // output range of 4 to 20, that gives 16 * 0.5 + 4 = 12.
      value = scaleValue(activeRawInputValue/CHARACTERISTIC_100, getMinOut(), getMaxOut(), getMinIn(), getMaxIn()); //Percentage
      }
    else if (activeCharOrd == 2)
      {
      value = (double)activeRawInputValue/CHARACTERISTIC_10;
      }
    else if (activeCharOrd == 3)
      {
      value = activeRawInputValue;
      }
    else if (activeCharOrd >= 5 && activeCharOrd <= 12)
      {
      value = (double)activeRawInputValue/CHARACTERISTIC_10;
      }

    // The offset is added only for ordinals 2 to 12, never to the scaled percentage of ordinal 0.
    // For example, 21.5 with an offset of -0.5 gives 21.0.
    if (activeCharOrd >= 2 && activeCharOrd <= 12)
      {
      LOG.info(MessageFormat.format("{0}.calculateOutValue({1}) need to add offset of {2} to value {3}", LOG_PREFIX, configDeviceName(), getOffset(), value));
      value = value + getOffset();
      }

    LOG.info(MessageFormat.format("{0}.calculateOutValue({1}) new value = {2}", LOG_PREFIX, configDeviceName(), value));
    // The new value carries the raw input's status, so a stale or faulty raw reading makes out
    // stale or faulty too.
    return new BStatusNumeric(value, status);
    }

  public void doSetCharacteristic(BOasPointCharacteristic characteristic)
    {
    // This writes only setPointCharacteristicValue. The calculation reads
    // activeCharacteristicValue, which this action never changes.
    this.setSetPointCharacteristicValue(characteristic);
    }

  public void doSetMinInValue(BDouble value)
    {
    // This keeps minIn <= maxIn. A requested value above maxIn is clamped to maxIn; for example,
    // with maxIn 100 a request of 150 sets minIn to 100. Calling setMinIn directly bypasses this
    // check.
    if (value.getDouble() <= this.getMaxIn())
      {
      this.setMinIn(value.getDouble());
      }
    else
      {
      this.setMinIn(this.getMaxIn());
      }
    }

  public void doSetMaxInValue(BDouble value)
    {
    // This keeps maxIn >= minIn. A requested value below minIn is clamped to minIn.
    if (value.getDouble() >= this.getMinIn())
      {
      this.setMaxIn(value.getDouble());
      }
    else
      {
      this.setMaxIn(this.getMinIn());
      }
    }

  public void doSetMinOutValue(BDouble value)
    {
    // This keeps minOut <= maxOut. A requested value above maxOut is clamped to maxOut.
    if (value.getDouble() <= this.getMaxOut())
      {
      this.setMinOut(value.getDouble());
      }
    else
      {
      this.setMinOut(this.getMaxOut());
      }
    }

  public void doSetMaxOutValue(BDouble value)
    {
    // This keeps maxOut >= minOut. A requested value below minOut is clamped to minOut.
    if (value.getDouble() >= this.getMinOut())
      {
      this.setMaxOut(value.getDouble());
      }
    else
      {
      this.setMaxOut(this.getMinOut());
      }
    }

  public void doSetOffsetValue(BDouble value)
    {
    // The offset is accepted without bounds. It is applied only on the next recomputation.
    this.setOffset(value.getDouble());
    }

  @Override
  public BValue getActionParameterDefault(Action action)
    {
    // Each action dialog is pre-filled with the property's current value instead of the static
    // default of 0 declared for the action slot.
    if(action.equals(setCharacteristic))
      {
      return this.getSetPointCharacteristicValue();
      }
    if(action.equals(setMinInValue))
      {
      return BDouble.make(this.getMinIn());
      }
    if(action.equals(setMaxInValue))
      {
      return BDouble.make(this.getMaxIn());
      }
    if(action.equals(setMinOutValue))
      {
      return BDouble.make(this.getMinOut());
      }
    if(action.equals(setMaxOutValue))
      {
      return BDouble.make(this.getMaxOut());
      }
    if(action.equals(setOffsetValue))
      {
      return BDouble.make(this.getOffset());
      }
    return super.getActionParameterDefault(action);
    }

  /// ===========================
  /// Helpermethods
  private BAbstractAiConfiguration getConfigParent()
    {
    BComplex parent = this.getParent();
    if( parent instanceof  BAbstractAiConfiguration)
      {
      return (BAbstractAiConfiguration) parent;
      }
    return null;
    }

  private Object configDeviceName()
    {
    BAbstractAiConfiguration config = getConfigParent();
    return null != config ? config.getDeviceName() : null;
    }

  private double scaleValue(double rawIn, double minOut, double maxOut, double minIn, double maxIn)
    {
    // clamp the input to [minIn, maxIn] and map it linearly onto [minOut, maxOut]
    if (rawIn < minIn)
      {
      rawIn = minIn;
      }
    else if (rawIn > maxIn)
      {
      rawIn = maxIn;
      }
    // Worked example: minOut 4, maxOut 20, minIn 0, maxIn 100, rawIn 150. rawIn is clamped to 100,
    // so fact = 1 and value = 20.
    if (maxIn == minIn)
      {
      return minOut;
      }
    double range = maxOut - minOut;
    double fact = (rawIn - minIn)/(maxIn - minIn);
    double value = range*fact + minOut;
    return value;
    }

  ///  END: Helpermethods

  public BStatusValue getOutStatusValue()
    {
    // This points the control point's output at outValue, so the out passed to onExecute is
    // outValue itself.
    return this.getOutValue();
    }

  public void onExecute(BStatusValue out, Context context)
    {
    if (!this.isRunning())
      {
      return;
      }

    BAbstractAiConfiguration config = getConfigParent();
    BAlarmSourceExt alarmExt = getAlarmExtension();
    if (null != alarmExt)
      {
      BStatus status = getOutValue().getStatus();
      LOG.finer(MessageFormat.format("{0}.onExecute({1}) ====================================", LOG_PREFIX, config.getDeviceName()));
      LOG.finer(MessageFormat.format("{0}.onExecute({1}) statusBits {2}", LOG_PREFIX, config.getDeviceName(), status.getBits()));
      LOG.finer(MessageFormat.format("{0}.onExecute({1}) out in alarm? {2}", LOG_PREFIX, config.getDeviceName(), status.getBit(BStatus.ALARM)));
      LOG.finer(MessageFormat.format("{0}.onExecute({1}) alarmstate is: {2}", LOG_PREFIX, config.getDeviceName(), alarmExt.getAlarmState()));

      // The offnormal check runs before the fault check, so a raw value matching both error values
      // is handled as offnormal. Without any alarm extension, out always receives the computed
      // value and status.
      if (isOffnormalValue(this.getActiveRawInput().getNumeric()))
        {
        LOG.info(MessageFormat.format("{0}.onExecute({1}) handle Offnormal Algorithmus", LOG_PREFIX, config.getDeviceName()));
        BOffnormalAlgorithm offnormalAlgorithm = alarmExt.getOffnormalAlgorithm();
        if (offnormalAlgorithm instanceof BSensorErrorAlgorithm)
          {
          BSensorErrorAlgorithm sensorError = (BSensorErrorAlgorithm)offnormalAlgorithm;
          // error solution: 0 = last value, 1 = alternative value, 2 = null
          switch (sensorError.getErrorSolution().getOrdinal())
            {
            // The error paths return before the trailing copy of internalOut, so out keeps its
            // current status. Only its value changes, or in case 2 its null bit is added to the
            // existing bits.
            case 0: ((BStatusNumeric)out).setValue(internalOut.getValue());                                         LOG.finer(MessageFormat.format("{0}.onExecute({1}) handle Alarm Value with last Value {2}"       , LOG_PREFIX, config.getDeviceName(), out)); break;
            case 1: ((BStatusNumeric)out).setValue(sensorError.getAlternativeValue());                              LOG.finer(MessageFormat.format("{0}.onExecute({1}) handle Alarm Value with alternativ Value {2}" , LOG_PREFIX, config.getDeviceName(), out)); break;
            case 2: ((BStatusNumeric)out).setStatus(BStatus.makeNull(out.getStatus(), true));                       LOG.finer(MessageFormat.format("{0}.onExecute({1}) handle Alarm Value with null Value {2}"        , LOG_PREFIX, config.getDeviceName(), out)); break;
            default: break;
            }
          }
        return;
        }
      else if (isFaultValue(this.getActiveRawInput().getNumeric()))
        {
          LOG.info(MessageFormat.format("{0}.onExecute({1}) handle Fault Algorithmus", LOG_PREFIX, config.getDeviceName()));
          BFaultAlgorithm faultAlgorithm = alarmExt.getFaultAlgorithm();
          if (faultAlgorithm instanceof BShortCircutAlgorithm)
            {
            BShortCircutAlgorithm sensorError = (BShortCircutAlgorithm)faultAlgorithm;
            // error solution: 0 = last value, 1 = alternative value, 2 = null
            switch (sensorError.getErrorSolution().getOrdinal())
              {
              case 0: ((BStatusNumeric)out).setValue(internalOut.getValue());                                         LOG.finer(MessageFormat.format("{0}.onExecute({1}) handle Alarm Value with last Value {2}"       , LOG_PREFIX, config.getDeviceName(), out)); break;
              case 1: ((BStatusNumeric)out).setValue(sensorError.getAlternativeValue());                              LOG.finer(MessageFormat.format("{0}.onExecute({1}) handle Alarm Value with alternativ Value {2}" , LOG_PREFIX, config.getDeviceName(), out)); break;
              case 2: ((BStatusNumeric)out).setStatus(BStatus.makeNull(out.getStatus(), true));                       LOG.finer(MessageFormat.format("{0}.onExecute({1}) handle Alarm Value with null Value {2}"        , LOG_PREFIX, config.getDeviceName(), out)); break;
              default: break;
              }
            }
          return;
        }
      }

    ((BStatusNumeric)out).setValue(internalOut.getValue());
    ((BStatusNumeric)out).setStatus(internalOut.getStatus());
    LOG.finer(MessageFormat.format("{0}.onExecute({1}) set last value to {2}", LOG_PREFIX, configDeviceName(), out));
    }

  private BAlarmSourceExt getAlarmExtension()
    {
    // Only the first alarm source extension among the children is consulted. Any further ones are
    // ignored by the error handling.
    BAlarmSourceExt[] alarmExts = (BAlarmSourceExt[])this.getChildren(BAlarmSourceExt.class);
    if (alarmExts.length > 0)
      {
      return alarmExts[0];
      }
    return null;
    }

  private BOffnormalAlgorithm getOffnormalAlarmAlgorithm()
    {
    BAlarmSourceExt ext = getAlarmExtension();
    if (null != ext)
      {
      return ext.getOffnormalAlgorithm();
      }
    return null;
    }

  private BFaultAlgorithm getFaultalarmAlgorithm()
    {
    BAlarmSourceExt ext = getAlarmExtension();
    if (null != ext)
      {
      return ext.getFaultAlgorithm();
      }
    return null;
    }

  private boolean isOffnormalValue(Double value)
    {
    BOffnormalAlgorithm offnormal = this.getOffnormalAlarmAlgorithm();
    // Only a BSensorErrorAlgorithm defines an offnormal error value. Any other offnormal
    // algorithm, or none, means the reading is never treated as offnormal here.
    if (offnormal instanceof BSensorErrorAlgorithm)
      {
      BSensorErrorAlgorithm sensorError = (BSensorErrorAlgorithm)offnormal;
      LOG.finer(MessageFormat.format("{0}.isOffnormalValue({1}) is Offnormal Case? {2} ?= {3}", LOG_PREFIX, configDeviceName(), value, sensorError.getSensorErrorValue()));
      // The Double is unboxed and compared exactly, so only a raw reading that is bit-for-bit
      // equal to the configured error value counts. A reading that is merely close to it does not.
      return value == sensorError.getSensorErrorValue();
      }
    return false; //no sensor error algorithm
    }

  private boolean isFaultValue(Double value)
    {
    BFaultAlgorithm fault = this.getFaultalarmAlgorithm();
    // Only a BShortCircutAlgorithm defines a fault error value. Any other fault algorithm, or
    // none, means the reading is never treated as a fault here.
    if (fault instanceof BShortCircutAlgorithm)
      {
      BShortCircutAlgorithm sensorError = (BShortCircutAlgorithm)fault;
      LOG.finer(MessageFormat.format("{0}.isFaultValue({1}) is Fault Case? {2} ?= {3}", LOG_PREFIX, configDeviceName(), value, sensorError.getSensorErrorValue()));
      return value == sensorError.getSensorErrorValue();
      }
    return false; //no short circuit algorithm
    }
  }
