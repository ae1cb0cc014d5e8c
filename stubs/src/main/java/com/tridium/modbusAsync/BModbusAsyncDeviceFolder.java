/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package com.tridium.modbusAsync;

import com.tridium.modbusCore.BModbusDeviceFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The Modbus Async device folder. */
public class BModbusAsyncDeviceFolder extends BModbusDeviceFolder
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModbusAsyncDeviceFolder.class);
}
