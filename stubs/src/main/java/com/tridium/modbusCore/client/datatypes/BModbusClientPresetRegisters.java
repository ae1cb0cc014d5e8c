/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package com.tridium.modbusCore.client.datatypes;

import com.tridium.modbusCore.BModbusDevice;
import com.tridium.modbusCore.datatypes.BFlexAddress;
import com.tridium.modbusCore.enums.BDataTypeEnum;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A group of preset registers: a write sends the value of each child register, in order, to the
 * module's registers from startingAddress on and sets each child's write status.
 */
public class BModbusClientPresetRegisters extends BComponent
{
  public static final Property startingAddress = newProperty(0, BFlexAddress.DEFAULT, null);
  public static final Property writeOnInputChange = newProperty(0, false, null);
  public static final Property dataType = newProperty(0, BDataTypeEnum.integerType, null);
  public static final Action write = newAction(0, null);

  public BFlexAddress getStartingAddress() { return (BFlexAddress) get(startingAddress); }
  public void setStartingAddress(BFlexAddress v) { set(startingAddress, v, null); }
  public boolean getWriteOnInputChange() { return getBoolean(writeOnInputChange); }
  public void setWriteOnInputChange(boolean v) { setBoolean(writeOnInputChange, v, null); }
  public BDataTypeEnum getDataType() { return (BDataTypeEnum) get(dataType); }
  public void setDataType(BDataTypeEnum v) { set(dataType, v, null); }
  public void write() { invoke(write, null, null); }

  public void doWrite()
  {
    BModbusDevice device = null;
    for (BComplex c = getParent(); c != null && device == null; c = c.getParent()) if (c instanceof BModbusDevice) device = (BModbusDevice) c;
    int register = getStartingAddress().getRegister();
    for (BModbusClientPresetRegister r : getChildren(BModbusClientPresetRegister.class))
    {
      boolean sent = device != null && device.isRunning() && !device.getStatus().isDisabled()
        && device.writeRegister(register, Math.round(r.getValue().getFloat()));
      r.setWriteStatus(BCommStatus.make(sent ? 0 : BCommStatus.NO_RESPONSE));
      register++;
    }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModbusClientPresetRegisters.class);
}
