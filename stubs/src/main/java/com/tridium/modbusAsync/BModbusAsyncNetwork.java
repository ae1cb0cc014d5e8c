/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package com.tridium.modbusAsync;

import com.tridium.modbusCore.BModbusNetwork;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The Modbus Async (serial) network. */
public class BModbusAsyncNetwork extends BModbusNetwork
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModbusAsyncNetwork.class);
}
