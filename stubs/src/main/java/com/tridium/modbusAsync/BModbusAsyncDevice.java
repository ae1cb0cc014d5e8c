/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package com.tridium.modbusAsync;

import com.tridium.modbusCore.BModbusDevice;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The Modbus Async (serial) device. */
public class BModbusAsyncDevice extends BModbusDevice
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModbusAsyncDevice.class);
}
