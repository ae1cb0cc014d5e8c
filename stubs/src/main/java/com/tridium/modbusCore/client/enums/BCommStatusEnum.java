/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package com.tridium.modbusCore.client.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Modbus answer codes: ok, the slave's exception 4, and no response (11). */
@NiagaraEnum(range = { @Range(ordinal = 0, value = "ok"), @Range(ordinal = 4, value = "slaveDeviceFailure"), @Range(ordinal = 11, value = "noResponse") })
public final class BCommStatusEnum extends BFrozenEnum
{
  public static final BCommStatusEnum ok = new BCommStatusEnum(0);
  public static final BCommStatusEnum slaveDeviceFailure = new BCommStatusEnum(4);
  public static final BCommStatusEnum noResponse = new BCommStatusEnum(11);
  public static final BCommStatusEnum DEFAULT = ok;

  private BCommStatusEnum(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCommStatusEnum.class);
}
