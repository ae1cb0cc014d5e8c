package com.branonor.modbusutilities.modules;

/**
 * Marker interface for OAS Modbus modules.
 */
public interface OasModbusModule {
}
