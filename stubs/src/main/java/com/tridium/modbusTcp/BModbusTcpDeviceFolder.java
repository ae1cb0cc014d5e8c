/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package com.tridium.modbusTcp;

import com.tridium.modbusCore.BModbusDeviceFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The Modbus TCP device folder. */
public class BModbusTcpDeviceFolder extends BModbusDeviceFolder
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModbusTcpDeviceFolder.class);
}
