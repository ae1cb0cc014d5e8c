/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package com.tridium.modbusCore;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A Modbus network (the base of the Tcp and Async networks). */
public class BModbusNetwork extends BDeviceNetwork
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModbusNetwork.class);
}
