/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package com.tridium.modbusTcp;

import com.tridium.modbusCore.BModbusDevice;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The Modbus TCP device. */
public class BModbusTcpDevice extends BModbusDevice
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModbusTcpDevice.class);
}
