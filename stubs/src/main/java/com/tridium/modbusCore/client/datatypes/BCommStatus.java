/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package com.tridium.modbusCore.client.datatypes;

import com.tridium.modbusCore.client.enums.BCommStatusEnum;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The answer to the last write: error code 0 when the module took it, 11 when nothing answered. */
public final class BCommStatus extends BSimple
{
  public static final int NO_RESPONSE = 11;
  public static final BCommStatus DEFAULT = new BCommStatus(0);
  public static BCommStatus make(int errorCode) { return errorCode == 0 ? DEFAULT : new BCommStatus(errorCode); }

  private BCommStatus(int errorCode) { this.errorCode = errorCode; }
  private final int errorCode;

  public int getErrorCode() { return errorCode; }

  public String encodeToString()
  {
    return BCommStatusEnum.ok.getRange().isOrdinal(errorCode) ? BCommStatusEnum.ok.getRange().get(errorCode).getTag() : Integer.toString(errorCode);
  }
  public BObject decodeFromString(String s)
  {
    return BCommStatusEnum.ok.getRange().isTag(s) ? make(BCommStatusEnum.ok.getRange().get(s).getOrdinal()) : make(Integer.parseInt(s.trim()));
  }
  public boolean equals(Object o) { return o instanceof BCommStatus && ((BCommStatus) o).errorCode == errorCode; }
  public int hashCode() { return errorCode; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCommStatus.class);
}
