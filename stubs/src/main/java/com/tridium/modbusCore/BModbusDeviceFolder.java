/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package com.tridium.modbusCore;

import javax.baja.driver.BDeviceFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A folder of Modbus devices (the base of the Tcp and Async device folders). */
public class BModbusDeviceFolder extends BDeviceFolder
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModbusDeviceFolder.class);
}
