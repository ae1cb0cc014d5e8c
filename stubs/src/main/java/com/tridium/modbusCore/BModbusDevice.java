/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package com.tridium.modbusCore;

import com.tridium.modbusCore.client.point.BModbusClientNumericProxyExt;
import com.tridium.modbusCore.client.point.BModbusClientPointDeviceExt;
import com.tridium.modbusCore.datatypes.BFlexAddress;
import com.tridium.modbusCore.enums.BAddressFormatEnum;
import javax.baja.driver.BDevice;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import oasio.OasIoModules;

/**
 * A Modbus device (the base of the Tcp and Async devices): its module sits at deviceAddress on its
 * network. A ping reads pingAddress; a poll reads each proxy point's register into the point.
 */
public class BModbusDevice extends BDevice
{
  public static final Property deviceAddress = newProperty(0, 1, null);
  public static final Property pingAddress = newProperty(0, new BFlexAddress(BAddressFormatEnum.decimal, "0"), null);
  public static final Property points = newProperty(0, new BModbusClientPointDeviceExt(), null);

  public int getDeviceAddress() { return getInt(deviceAddress); }
  public void setDeviceAddress(int v) { setInt(deviceAddress, v, null); }
  public BFlexAddress getPingAddress() { return (BFlexAddress) get(pingAddress); }
  public void setPingAddress(BFlexAddress v) { set(pingAddress, v, null); }
  public BModbusClientPointDeviceExt getPoints() { return (BModbusClientPointDeviceExt) get(points); }
  public BPointDeviceExt getPointDeviceExt() { return getPoints(); }

  /** Reads a holding register of this device's module: unsigned, or null when nothing answers. */
  public Integer readRegister(int register) { return OasIoModules.read(getNetwork(), getDeviceAddress(), register); }

  /** Writes a holding register of this device's module; false when nothing answers. */
  public boolean writeRegister(int register, int value) { return OasIoModules.write(getNetwork(), getDeviceAddress(), register, value); }

  protected boolean pingDevice() { return readRegister(getPingAddress().getRegister()) != null; }

  protected void poll(long second, boolean all) { poll(getPoints(), second, all); }

  private void poll(BComponent c, long second, boolean all)
  {
    for (BComponent child : c.getChildComponents())
    {
      Object ext = child.get("proxyExt");
      if (ext instanceof BModbusClientNumericProxyExt)
      {
        BModbusClientNumericProxyExt p = (BModbusClientNumericProxyExt) ext;
        if (all || second % p.getPollFrequency().getSeconds() == 0) p.read(this);
      }
      else poll(child, second, all);
    }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModbusDevice.class);
}
