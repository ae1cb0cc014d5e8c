/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package com.tridium.modbusCore.datatypes;

import com.tridium.modbusCore.enums.BAddressFormatEnum;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A register address in a format (decimal); its string form is the address, e.g. 10. */
public final class BFlexAddress extends BSimple
{
  public BFlexAddress(BAddressFormatEnum format, String address)
  {
    this.format = format;
    this.address = address.trim();
  }

  private final BAddressFormatEnum format;
  private final String address;

  public BAddressFormatEnum getFormat() { return format; }
  public String getAddress() { return address; }
  /** The register number. */
  public int getRegister() { return Integer.parseInt(address); }

  public String encodeToString() { return address; }
  public BObject decodeFromString(String s) { return new BFlexAddress(BAddressFormatEnum.decimal, s); }
  public boolean equals(Object o) { return o instanceof BFlexAddress && ((BFlexAddress) o).address.equals(address); }
  public int hashCode() { return address.hashCode(); }

  public static final BFlexAddress DEFAULT = new BFlexAddress(BAddressFormatEnum.decimal, "0");
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFlexAddress.class);
}
