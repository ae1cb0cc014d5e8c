package com.branonor.modbusutilities.tcp.Register;

import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegister;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegisters;
import com.tridium.modbusCore.client.point.BModbusClientNumericProxyExt;
import com.tridium.modbusCore.datatypes.BFlexAddress;
import com.tridium.modbusCore.enums.BAddressFormatEnum;
import com.tridium.modbusCore.enums.BDataTypeEnum;
import com.tridium.modbusCore.enums.BRegisterTypeEnum;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BDouble;
import javax.baja.sys.BNumber;
import javax.baja.sys.Sys;
import javax.baja.util.Version;

/**
 * @apiNote This TcpRegisterFactory is a container class to make numeric and presets for modbus registers for data
 * points on a device point agent.
 * @implNote For TCP registers it serves numericWritables, numericPoints, and presetRegisters.
 */
public class TcpRegisterFactory
{
  /**
   * Minimalistic utility class instantiation prevention.
   */
  private TcpRegisterFactory() { }
  /************************************************
   * @apiNote logger / Logger -> for debug and trace
   ************************************************/
  /**
   * Modbus Utilities Logger -> reference to the oasModbusUtilities Logger in the TcpRegisterFactory
   */
  private static final Logger LOG = Logger.getLogger("oasModbusUtilities");

  /**
   * Log message prefix String value that displays the simple name of the {@link TcpRegisterFactory}
   */
  private static final String LOG_PREFIX = TcpRegisterFactory.class.getSimpleName();

  /************************************************
   * @apiNote Write Target Facilities
   ************************************************/

  public static BNumericWritable makeNumericWritableRegister(final String address)
  {
    final BNumericWritable typeRegister = new BNumericWritable();
    // The proxy reads a holding register as integerType at a decimal address. No poll frequency is
    // set, so the proxy keeps its own default.
    typeRegister.setProxyExt(makeIntHoldingProxyExt(makeDecimalRegisterAddress(address)));

    return typeRegister;
  }

  public static BNumericWritable makeNumericWritableRegister(final String address,
                                                             final BPollFrequency frequency)
  {
    final BNumericWritable typeRegister = new BNumericWritable();
    // This is the same as the address-only form, except that the poll frequency is applied to the
    // proxy.
    typeRegister.setProxyExt(makeIntHoldingProxyExt(makeDecimalRegisterAddress(address), frequency));

    return typeRegister;
  }

  public static BNumericWritable makeNumericWritableRegister(final String address,
                                                             final BPollFrequency frequency,
                                                             final double value)
  {
    final BNumericWritable typeRegister = new BNumericWritable();
    // The given value becomes the writable's fallback; it is not written to the register here.
    typeRegister.setFallback(new BStatusNumeric(value));
    typeRegister.setProxyExt(makeIntHoldingProxyExt(makeDecimalRegisterAddress(address), frequency));

    return typeRegister;
  }

  public static BNumericWritable makeNumericWritableInterface()
  {
    // The writable has no proxy extension, so it is not tied to any register.
    return new BNumericWritable();
  }

  /************************************************
   * @apiNote Write and Read Target Facilities
   ************************************************/

  public static BNumericPoint makeNumericPointRegister(final String address)
  {
    final BNumericPoint typeRegister = new BNumericPoint();
    // This is a read point on the same holding/integerType proxy that the writables use, with the
    // proxy's default poll frequency.
    typeRegister.setProxyExt(makeIntHoldingProxyExt(makeDecimalRegisterAddress(address)));

    return typeRegister;
  }

  public static BNumericPoint makeNumericPointRegister(final String address, final BPollFrequency frequency)
  {
    final BNumericPoint typeRegister = new BNumericPoint();
    typeRegister.setProxyExt(makeIntHoldingProxyExt(makeDecimalRegisterAddress(address), frequency));

    return typeRegister;
  }

  /************************************************
   * @apiNote Write Target Signed Numeric Facilities
   ************************************************/
  public static BNumericPoint makeSignedNumericPointRegister(final String address, final BPollFrequency frequency)
  {
    final BNumericPoint typeRegister = new BNumericPoint();
    // This is the only point factory that uses signedInteger; everything else here is integerType.
    typeRegister.setProxyExt(makeSignedIntHoldingProxyExt(makeDecimalRegisterAddress(address), frequency));

    return typeRegister;
  }

  /************************************************
   * @apiNote Write Target Presets Facilities
   ************************************************/
  /**
   * @param address           A string value representing the address of the presets
   * @param writeOnChange     A boolean flag indicating whether to write on change
   * @param defaultValue      A float value representing the default value of the presets
   * @param presetRegisterIDs A variable number of strings representing the IDs of the preset registers
   * @return A set of register presets
   * @implNote This method represents the third tier in the behavior hierarchy of creating
   * presetRegisters. This method first passes Data type to the makePresetRegisters.
   * It then iterates through all specified preset register IDs and initializes them with the default value.
   */
  public static BModbusClientPresetRegisters makeMultiIntegerPresets(final String address,
                                                                     final boolean writeOnChange,
                                                                     final float defaultValue,
                                                                     final String... presetRegisterIDs)
  {
      /*
    Prepare the integer register presets collection
     */
    final BModbusClientPresetRegisters presets = makePresetRegisters(address, BDataTypeEnum.integerType, writeOnChange);

      /*
    Add a preset register with the default value under each given ID.
     */
    for (String presetRegisterID : presetRegisterIDs)
    {
      // A new preset register is made on every pass, so no two IDs share one object. With no IDs
      // given, the collection is returned with its starting address, data type and flag set but no
      // registers.
      presets.add(presetRegisterID, makePresetRegister(defaultValue));
    }
    return presets;
  }

  /**
   * @param address           A string value representing the address of the presets
   * @param writeOnChange     A boolean flag indicating whether to write on change
   * @param presetRegisterIDs A variable number of strings representing the IDs of the presetRegisters
   * @return A set of register presets
   * @implNote This method represents the third tier in the behavior hierarchy of creating
   * presetRegisters. This method first passes Data type to the makePresetRegisters.
   * It then iterates through all specified preset register IDs and initializes them with a default value
   * of 0.0f.
   */
  public static BModbusClientPresetRegisters makeMultiIntegerPresets(final String address,
                                                                     final boolean writeOnChange,
                                                                     final String... presetRegisterIDs)
  {
      /*
    Prepare the integer register presets collection
     */
    final BModbusClientPresetRegisters presets = makePresetRegisters(address, BDataTypeEnum.integerType, writeOnChange);

      /*
    Add a preset register with the value 0.0f under each given ID.
     */
    for (String presetRegisterID : presetRegisterIDs)
    {
      // Each ID gets its own register built with 0.0f. An empty ID list yields a collection with
      // no registers.
      presets.add(presetRegisterID, makePresetRegister());
    }
    return presets;
  }

  public static BModbusClientPresetRegisters makeSingleIntegerPresets(final String address,
                                                                      final boolean writeOnChange,
                                                                      final float defaultValue)
  {
    // This supplies the fixed ID "ModbusClientPresetRegister" for callers that do not name the
    // register.
    return makeSingleIntegerPresets(address, writeOnChange, defaultValue, "ModbusClientPresetRegister");
  }

  /**
   * @param address         A string value representing the address of the presets
   * @param writeOnChange   A boolean flag indicating whether to write on change
   * @param defaultValue    A float value representing the default value of the presets
   * @param presetRegister String value representing the ID of the presetRegister
   * @return A set of register presets
   * @implNote This method represents the third tier in the behavior hierarchy of creating
   * presetRegisters. It passes the ID and default value on to makeMultiIntegerPresets,
   * which creates a single Preset Register with that default value.
   */
  public static BModbusClientPresetRegisters makeSingleIntegerPresets(final String address,
                                                                      final boolean writeOnChange,
                                                                      final float defaultValue,
                                                                      final String presetRegister)
  {
    // The single-register form is the multi form called with exactly one ID, so both share the
    // same address and data type handling.
    return makeMultiIntegerPresets(address, writeOnChange, defaultValue,presetRegister);
  }
  /**
   * @param address          A string value representing the address of the presets
   * @param writeOnChange    A boolean flag indicating whether to write on change
   * @return A set of register presets
   * @implNote This method represents the third tier in the behavior hierarchy of creating
   * presetRegisters. It creates a single Preset Register named "ModbusClientPresetRegister"
   * with a default value of 0.0f.
   */
  public static BModbusClientPresetRegisters makeSingleIntegerPresets(final String address,
                                                                      final boolean writeOnChange)
  {
    // This uses the same fixed ID as the other single overloads, and the value comes out as 0.0f.
    return makeSingleIntegerPresets(address, writeOnChange, "ModbusClientPresetRegister");
  }

  /**
   * @param address         A string value representing the address of the presets
   * @param writeOnChange   A boolean flag indicating whether to write on change
   * @param presetRegister String value representing the ID of the presetRegister
   * @return A set of register presets
   * @implNote This method represents the third tier in the behavior hierarchy of creating
   * presetRegisters. It passes the ID on to makeMultiIntegerPresets, which creates a single
   * Preset Register with a default value of 0.0f.
   */
  public static BModbusClientPresetRegisters makeSingleIntegerPresets(final String address,
                                                                      final boolean writeOnChange,
                                                                      final String presetRegister)
  {
    // This delegates to the overload that makes the register with makePresetRegister(), so the
    // value is 0.0f.
    return makeMultiIntegerPresets(address, writeOnChange, presetRegister);
  }

  /**
   * @param address       A string value representing the address of the preset.
   * @param writeOnChange A boolean value indicating whether to write on input change.
   * @return BModbusClientPresetRegisters The created presets with specified parameters.
   * @implNote This method represents the second tier in the behavior hierarchy of creating
   * presetRegisters. This method passes the dataFormat of integerType to
   * the makePresetRegisters method with callers' address and writeOnChange.
   */
  public static BModbusClientPresetRegisters makeIntegerPresetRegisters(
      final String address,
      final boolean writeOnChange)
  {
    // This is equivalent to makePresetRegisters with integerType; no preset registers are added.
    return makePresetRegisters(address, BDataTypeEnum.integerType, writeOnChange);
  }

  /**
   * @param address       A string value representing the address of the presets
   * @param dataType      A BDataTypeEnum value representing the data type of the presets
   * @param writeOnChange A boolean flag indicating whether to write on change
   * @return A set of presets
   * @implNote This method represents the second tier in the behavior hierarchy of creating
   * presetRegisters. This method requires the address, the data type, and
   * whether to write on input change when preparing its presets. This method constructs the set
   * of presetRegisters and passes them upstream for further processing.
   */
  public static BModbusClientPresetRegisters makePresetRegisters(
      final String address,
      final BDataTypeEnum dataType,
      final boolean writeOnChange)
  {
    /*
    Prepare a new collection of register presets object
     */
    final BModbusClientPresetRegisters presets = new BModbusClientPresetRegisters();

    /*
    Use the address as a decimal starting address and apply the write on change flag and the DataType.
     */
    presets.setStartingAddress(makeDecimalRegisterAddress(address));
    presets.setWriteOnInputChange(writeOnChange);
    // The data type is set as passed; the integer helpers always pass integerType.
    presets.setDataType(dataType);
    return presets;
  }

  /**
   * @return BModbusClientPresetRegister The created preset register.
   * @implNote This method represents the first tier in the behavior hierarchy of creating
   * presetRegisters. This method constructs a preset register with a value of 0.0f.
   */
  public static BModbusClientPresetRegister makePresetRegister()
  {
    return makePresetRegister(0.0f);
  }

  /**
   * @param defaultValue A float used as the value of the register
   * @return BModbusClientPresetRegister A preset with the register value
   * @implNote This method represents the first tier in the behavior hierarchy of creating
   * presetRegisters. This method creates a register object and sets its value through reflection,
   * choosing the setValue signature by the Niagara minor version. Failures are logged as warnings.
   */
  public static BModbusClientPresetRegister makePresetRegister(float defaultValue)
  {
    final BModbusClientPresetRegister preset = new BModbusClientPresetRegister();
    final Version v = Sys.getBajaVersion();
    // Only the minor component of the framework version picks the setValue signature. For example,
    // minor 14 takes the BNumber path and minor 13 takes the float path.
    if (v.minor() > 13)
    { //We are using a later version
      try
      {
        // setValue is looked up by reflection because its parameter type differs between framework
        // versions. A direct call compiled against one signature would fail to link on a runtime
        // that only has the other.
        Method m = BModbusClientPresetRegister.class.getMethod("setValue", BNumber.class);
        // The float is widened to double inside BDouble, so 0.1f is stored as 0.10000000149011612,
        // not 0.1.
        m.invoke(preset, BDouble.make(defaultValue));
      }
      catch (NoSuchMethodException | SecurityException | IllegalArgumentException | IllegalAccessException
             | InvocationTargetException e)
      {
        // A failed setValue is only logged. The preset is still returned, holding whatever value
        // its constructor gave it. The supplier lambda defers formatting until WARNING is enabled.
        LOG.warning(() -> MessageFormat.format("{0}.makePresetRegister() could not call setValue for Niagara Version beyond 4.13  on Preset because {1}", LOG_PREFIX, e));
      }
    }
    else if (v.minor() <= 13)
    { //We are an earlier version
      try
      {
        Method m = BModbusClientPresetRegister.class.getMethod("setValue", float.class);
        // invoke boxes the float to a Float, and reflection unboxes it for the primitive float
        // parameter.
        m.invoke(preset, defaultValue);
      }
      catch (NoSuchMethodException | SecurityException | IllegalArgumentException | IllegalAccessException
             | InvocationTargetException e)
      {
        // As in the other branch, a failure is logged and the preset is returned unchanged.
        LOG.warning(() -> MessageFormat.format("{0}.makePresetRegister() could not call setValue for Niagara Version below 4.13 on Preset because {1}", LOG_PREFIX, e));
      }
    }
    // This is always reached, whether or not setValue succeeded, so callers cannot tell from the
    // result that the value was applied.
    return preset;
  }


  /************************************************
   * @apiNote Utility Methods
   ************************************************/
  private static BFlexAddress makeDecimalRegisterAddress(String address)
  {
    // Every public factory routes addresses through here, so the address text is always read in
    // decimal format.
    return makeRegisterAddress(BAddressFormatEnum.decimal, address);
  }

  private static BFlexAddress makeRegisterAddress(BAddressFormatEnum format, String address)
  {
    return new BFlexAddress(format, address);
  }

  private static BModbusClientNumericProxyExt makeIntHoldingProxyExt(BFlexAddress address)
  {
    return makeProxyExt(address, BRegisterTypeEnum.holding, BDataTypeEnum.integerType);
  }

  private static BModbusClientNumericProxyExt makeIntHoldingProxyExt(BFlexAddress address, BPollFrequency frequency)
  {
    return makeProxyExt(address, BRegisterTypeEnum.holding, BDataTypeEnum.integerType, frequency);
  }

  /**************************************************
   * @apiNote Signed Numeric Private Methods
   **************************************************/
  private static BModbusClientNumericProxyExt makeSignedIntHoldingProxyExt(BFlexAddress address, BPollFrequency frequency)
  {
    return makeProxyExt(address, BRegisterTypeEnum.holding, BDataTypeEnum.signedInteger, frequency);
  }

  /**
   * Unlike the other helpers, this lets the caller choose the address format instead of fixing it
   * to decimal.
   */
  private static BModbusClientNumericProxyExt makeIntHoldingProxyExt(BAddressFormatEnum format, String address)
  {
    return makeProxyExt(format, address, BRegisterTypeEnum.holding, BDataTypeEnum.integerType);
  }

  private static BModbusClientNumericProxyExt makeProxyExt(BAddressFormatEnum format, String address,
                                                           BRegisterTypeEnum regType, BDataTypeEnum dataType)
  {
    return makeProxyExt(makeRegisterAddress(format, address), regType, dataType);
  }

  private static BModbusClientNumericProxyExt makeProxyExt(BFlexAddress address,
                                                           BRegisterTypeEnum regType,
                                                           BDataTypeEnum dataType)
  {
    // The poll frequency is left at the proxy's default; only the four-argument overload sets it.
    final BModbusClientNumericProxyExt proxyExt = new BModbusClientNumericProxyExt();
    proxyExt.setDataAddress(address);
    proxyExt.setRegType(regType);
    proxyExt.setDataType(dataType);

    return proxyExt;
  }

  private static BModbusClientNumericProxyExt makeProxyExt(BFlexAddress address,
                                                           BRegisterTypeEnum regType,
                                                           BDataTypeEnum dataType,
                                                           BPollFrequency frequency)
  {
    final BModbusClientNumericProxyExt proxyExt = new BModbusClientNumericProxyExt();
    proxyExt.setDataAddress(address);
    proxyExt.setRegType(regType);
    proxyExt.setDataType(dataType);
    // This is the only place a poll frequency is applied; it is passed through as given.
    proxyExt.setPollFrequency(frequency);

    return proxyExt;
  }
}
