/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package com.tridium.modbusCore.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** How a register address is written: decimal. */
@NiagaraEnum(range = { @Range(ordinal = 0, value = "decimal") })
public final class BAddressFormatEnum extends BFrozenEnum
{
  public static final BAddressFormatEnum decimal = new BAddressFormatEnum(0);
  public static final BAddressFormatEnum DEFAULT = decimal;

  private BAddressFormatEnum(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAddressFormatEnum.class);
}
