/*
 * Builds Niagara Modbus client objects set up for holding registers: numeric points whose proxy
 * extension reads or writes one register, and preset-register containers holding named preset
 * values. Each point builder creates a fresh point and attaches a proxy extension from the private
 * helpers. Those helpers pass the address string as a decimal-format flex address and fix the
 * register type to holding, with data type integer or signed integer. Preset builders chain their
 * overloads down to makePresetRegisters, then add one makePresetRegister child per name.
 */
package com.branonor.modbusutilities.register;

import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegister;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegisters;
import com.tridium.modbusCore.client.point.BModbusClientNumericProxyExt;
import com.tridium.modbusCore.datatypes.BFlexAddress;
import com.tridium.modbusCore.enums.BAddressFormatEnum;
import com.tridium.modbusCore.enums.BDataTypeEnum;
import com.tridium.modbusCore.enums.BRegisterTypeEnum;

import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.status.BStatusNumeric;

public class AsyncRegisterFactory {

    /**
     * No instances; every member is static.
     */
    private AsyncRegisterFactory() {}

    /**
     * The poll frequency stays at the proxy extension's own default, since this path never calls
     * setPollFrequency.
     */
    public static BNumericWritable makeNumericWritableRegister(String address) {
        BNumericWritable typeRegister = new BNumericWritable();
        typeRegister.setProxyExt(makeIntHoldingProxyExt(makeDecimalRegisterAddress(address)));
        return typeRegister ;
    }

    /**
     * Same as the one-argument form, but the proxy's poll frequency is set to the given value.
     */
    public static BNumericWritable makeNumericWritableRegister(String address, BPollFrequency frequency) {
        BNumericWritable typeRegister = new BNumericWritable();
        typeRegister.setProxyExt(makeIntHoldingProxyExt(makeDecimalRegisterAddress(address), frequency));
        return typeRegister ;
    }

    public static BNumericWritable makeNumericWritableRegister(String address, BPollFrequency frequency, double value) {
        BNumericWritable typeRegister = new BNumericWritable();
        // The plain double becomes the point's fallback, e.g. 5.0 is wrapped as a BStatusNumeric
        // of 5.0 before the register proxy is attached.
        typeRegister.setFallback(new BStatusNumeric(value));
        typeRegister.setProxyExt(makeIntHoldingProxyExt(makeDecimalRegisterAddress(address), frequency));
        return typeRegister ;
    }

    /**
     * Gets no proxy extension, so the point is bound to no register address.
     */
    public static BNumericWritable makeNumericWritableInterface() {
        return new BNumericWritable();
    }

    /**
     * Read-only counterpart of makeNumericWritableRegister, with the same integer holding-register
     * proxy and default poll frequency.
     */
    public static BNumericPoint makeNumericPointRegister(String address) {
        BNumericPoint typeRegister = new BNumericPoint();
        typeRegister.setProxyExt(makeIntHoldingProxyExt(makeDecimalRegisterAddress(address)));
        return typeRegister ;
    }

    public static BNumericPoint makeNumericPointRegister(String address, BPollFrequency frequency) {
        BNumericPoint typeRegister = new BNumericPoint();
        typeRegister.setProxyExt(makeIntHoldingProxyExt(makeDecimalRegisterAddress(address), frequency));
        return typeRegister ;
    }

    /**
     * Uses the signedInteger data type instead of integerType, so the same holding register is
     * configured as signed.
     */
    public static BNumericPoint makeSignedNumericPointRegister(String address, BPollFrequency frequency) {
        BNumericPoint typeRegister = new BNumericPoint();
        typeRegister.setProxyExt(makeSignedIntHoldingProxyExt(makeDecimalRegisterAddress(address), frequency));
        return typeRegister ;
    }

    /**
     * Creates one container at the decimal starting address, then adds one preset child per name,
     * each starting at defaultValue. For example, names "a" and "b" with 3.0 give children a and
     * b, both 3.0. With no names the container is returned empty.
     */
    public static BModbusClientPresetRegisters makeMultiIntegerPresets(String address, boolean writeOnChange, float defaultValue, String... names) {
        final BModbusClientPresetRegisters presets = makePresetRegisters(address, BDataTypeEnum.integerType, writeOnChange);
        for (String name : names) {
            presets.add(name, makePresetRegister(defaultValue));
        }
        return presets;
    }

    /**
     * Like the overload above, but each preset starts at 0.0 through makePresetRegister().
     */
    public static BModbusClientPresetRegisters makeMultiIntegerPresets(String address, boolean writeOnChange, String... names) {
        final BModbusClientPresetRegisters presets = makePresetRegisters(address, BDataTypeEnum.integerType, writeOnChange);
        for (String name : names) {
            presets.add(name, makePresetRegister());
        }
        return presets;
    }

    public static BModbusClientPresetRegisters makeSingleIntegerPresets(String address, boolean writeOnChange, float defaultValue) {
        // Uses the fixed child name "ModbusClientPresetRegister", the same name
        // AsyncLinkUtils.linkToPresets looks up when no preset name is given.
        return makeSingleIntegerPresets(address, writeOnChange, defaultValue, "ModbusClientPresetRegister");
    }

    public static BModbusClientPresetRegisters makeSingleIntegerPresets(String address, boolean writeOnChange, float defaultValue,String presetName) {
        return makeMultiIntegerPresets(address, writeOnChange, defaultValue, presetName);
    }

    public static BModbusClientPresetRegisters makeSingleIntegerPresets(String address, boolean writeOnChange) {
        return makeSingleIntegerPresets(address, writeOnChange, "ModbusClientPresetRegister");
    }

    public static BModbusClientPresetRegisters makeSingleIntegerPresets(String address, boolean writeOnChange, String presetName) {
        return makeMultiIntegerPresets(address, writeOnChange, presetName);
    }

    /**
     * Returns an integer container with no preset children; the caller adds them.
     */
    public static BModbusClientPresetRegisters makeIntegerPresetRegisters(String address, boolean writeOnChange) {
        return makePresetRegisters(address, BDataTypeEnum.integerType, writeOnChange);
    }

    /**
     * The shared base of every preset builder: it sets the decimal starting address, the
     * write-on-input-change flag and the data type, and adds no children.
     */
    public static BModbusClientPresetRegisters makePresetRegisters(String address, BDataTypeEnum dataType, boolean writeOnChange) {
        final BModbusClientPresetRegisters presets = new BModbusClientPresetRegisters();
        presets.setStartingAddress(makeDecimalRegisterAddress(address));
        presets.setWriteOnInputChange(writeOnChange);
        presets.setDataType(dataType);
        return presets;
    }

    public static BModbusClientPresetRegister makePresetRegister(){
        // The default value is 0.0f.
        return makePresetRegister(0.0f);
    }

    public static BModbusClientPresetRegister makePresetRegister(float defaultValue){
        final BModbusClientPresetRegister preset = new BModbusClientPresetRegister();
        preset.setValue(defaultValue);
        return preset;
    }

    /**
     * Every public builder parses addresses as decimal through this method, handing the string to
     * BFlexAddress unchanged.
     */
    private static BFlexAddress makeDecimalRegisterAddress(String address) {
        return makeRegisterAddress(BAddressFormatEnum.decimal, address);
    }

    private static BFlexAddress makeRegisterAddress(BAddressFormatEnum fromat, String address) {
        return new BFlexAddress(fromat, address);
    }

    private static BModbusClientNumericProxyExt makeIntHoldingProxyExt(BFlexAddress address) {
        return makeProxyExt(address, BRegisterTypeEnum.holding, BDataTypeEnum.integerType);
    }

    /**
     * Same as the overload above, plus an explicit poll frequency.
     */
    private static BModbusClientNumericProxyExt makeIntHoldingProxyExt(BFlexAddress address, BPollFrequency frequency) {
        return makeProxyExt(address, BRegisterTypeEnum.holding, BDataTypeEnum.integerType, frequency);
    }

    private static BModbusClientNumericProxyExt makeSignedIntHoldingProxyExt(BFlexAddress address, BPollFrequency frequency) {
        return makeProxyExt(address, BRegisterTypeEnum.holding, BDataTypeEnum.signedInteger, frequency);
    }

    /**
     * Takes the address format explicitly instead of assuming decimal.
     */
    private static BModbusClientNumericProxyExt makeIntHoldingProxyExt(BAddressFormatEnum format, String address) {
        return makeProxyExt(format, address, BRegisterTypeEnum.holding, BDataTypeEnum.integerType);
    }

    private static BModbusClientNumericProxyExt makeProxyExt(BAddressFormatEnum fromat, String address, BRegisterTypeEnum regType, BDataTypeEnum dataType ) {
        return makeProxyExt(makeRegisterAddress(fromat,address), regType, dataType);
    }

    /**
     * Sets address, register type and data type but leaves poll frequency untouched.
     */
    private static BModbusClientNumericProxyExt makeProxyExt(BFlexAddress address, BRegisterTypeEnum regType, BDataTypeEnum dataType ) {
        final BModbusClientNumericProxyExt proxyExt = new BModbusClientNumericProxyExt();
        proxyExt.setDataAddress(address);
        proxyExt.setRegType(regType);
        proxyExt.setDataType(dataType);
        return proxyExt;
    }

    /**
     * Identical to the three-argument form apart from the added setPollFrequency call.
     */
    private static BModbusClientNumericProxyExt makeProxyExt(BFlexAddress address, BRegisterTypeEnum regType, BDataTypeEnum dataType, BPollFrequency frequency ) {
        final BModbusClientNumericProxyExt proxyExt = new BModbusClientNumericProxyExt();
        proxyExt.setDataAddress(address);
        proxyExt.setRegType(regType);
        proxyExt.setDataType(dataType);
        proxyExt.setPollFrequency(frequency);
        return proxyExt;
    }
}
