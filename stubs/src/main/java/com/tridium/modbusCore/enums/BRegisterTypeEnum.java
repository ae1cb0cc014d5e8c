/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package com.tridium.modbusCore.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The kind of Modbus register: holding. */
@NiagaraEnum(range = { @Range(ordinal = 0, value = "holding") })
public final class BRegisterTypeEnum extends BFrozenEnum
{
  public static final BRegisterTypeEnum holding = new BRegisterTypeEnum(0);
  public static final BRegisterTypeEnum DEFAULT = holding;

  private BRegisterTypeEnum(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRegisterTypeEnum.class);
}
