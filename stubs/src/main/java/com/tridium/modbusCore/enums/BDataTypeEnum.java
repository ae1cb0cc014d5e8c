/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package com.tridium.modbusCore.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** How a register is read: unsigned or signed 16-bit integer. */
@NiagaraEnum(range = { @Range(ordinal = 0, value = "integerType"), @Range(ordinal = 1, value = "signedInteger") })
public final class BDataTypeEnum extends BFrozenEnum
{
  public static final BDataTypeEnum integerType = new BDataTypeEnum(0);
  public static final BDataTypeEnum signedInteger = new BDataTypeEnum(1);
  public static final BDataTypeEnum DEFAULT = integerType;

  private BDataTypeEnum(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDataTypeEnum.class);
}
