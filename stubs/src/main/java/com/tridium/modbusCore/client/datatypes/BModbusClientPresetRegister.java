/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package com.tridium.modbusCore.client.datatypes;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFloat;
import javax.baja.sys.BNumber;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** One register value of a preset group; a change writes the group when it writes on input change. */
public class BModbusClientPresetRegister extends BComponent
{
  public static final Property value = newProperty(0, 0.0f, null);
  public static final Property writeStatus = newProperty(Flags.READONLY | Flags.TRANSIENT, BCommStatus.DEFAULT, null);

  public BNumber getValue() { return (BNumber) get(value); }
  public void setValue(BNumber v) { set(value, BFloat.make(v.getFloat()), null); }
  public void setValue(float v) { set(value, BFloat.make(v), null); }
  public BCommStatus getWriteStatus() { return (BCommStatus) get(writeStatus); }
  public void setWriteStatus(BCommStatus v) { set(writeStatus, v, null); }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (p == value && getParent() instanceof BModbusClientPresetRegisters && ((BModbusClientPresetRegisters) getParent()).getWriteOnInputChange())
      ((BModbusClientPresetRegisters) getParent()).write();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModbusClientPresetRegister.class);
}
