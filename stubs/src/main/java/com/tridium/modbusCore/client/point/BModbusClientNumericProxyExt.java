/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package com.tridium.modbusCore.client.point;

import com.tridium.modbusCore.BModbusDevice;
import com.tridium.modbusCore.datatypes.BFlexAddress;
import com.tridium.modbusCore.enums.BDataTypeEnum;
import com.tridium.modbusCore.enums.BRegisterTypeEnum;
import javax.baja.control.BNumericPoint;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Binds a numeric point to a register of its device's module: a poll reads it into the point's out. */
public class BModbusClientNumericProxyExt extends BComponent
{
  public static final Property dataAddress = newProperty(0, BFlexAddress.DEFAULT, null);
  public static final Property regType = newProperty(0, BRegisterTypeEnum.holding, null);
  public static final Property dataType = newProperty(0, BDataTypeEnum.integerType, null);
  public static final Property pollFrequency = newProperty(0, BPollFrequency.normal, null);

  public BFlexAddress getDataAddress() { return (BFlexAddress) get(dataAddress); }
  public void setDataAddress(BFlexAddress v) { set(dataAddress, v, null); }
  public BRegisterTypeEnum getRegType() { return (BRegisterTypeEnum) get(regType); }
  public void setRegType(BRegisterTypeEnum v) { set(regType, v, null); }
  public BDataTypeEnum getDataType() { return (BDataTypeEnum) get(dataType); }
  public void setDataType(BDataTypeEnum v) { set(dataType, v, null); }
  public BPollFrequency getPollFrequency() { return (BPollFrequency) get(pollFrequency); }
  public void setPollFrequency(BPollFrequency v) { set(pollFrequency, v, null); }

  /** Reads the register into the point's out: ok with the value, or down when nothing answers. */
  public void read(BModbusDevice device)
  {
    if (!(getParent() instanceof BNumericPoint)) return;
    BNumericPoint point = (BNumericPoint) getParent();
    Integer raw = device.readRegister(getDataAddress().getRegister());
    BStatusNumeric old = point.getOut();
    double v = raw == null ? old.getValue() : getDataType() == BDataTypeEnum.signedInteger ? (short) raw.intValue() : raw;
    BStatus s = raw == null ? BStatus.down : BStatus.ok;
    if (v != old.getValue() || s != old.getStatus()) point.setOut(new BStatusNumeric(v, s));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModbusClientNumericProxyExt.class);
}
