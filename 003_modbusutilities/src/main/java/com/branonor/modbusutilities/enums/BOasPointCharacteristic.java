/*
 * Defines a fixed Niagara enum of eleven input characteristics: a voltage range, two resistance
 * ranges and several named sensor types. The tags and ordinals come from the annotation, and the
 * int constants and static instances must agree with it. The make methods look up instances by
 * ordinal or tag in the range the framework builds for the type. getDisplayTag turns a tag into
 * the text shown to users.
 */
package com.branonor.modbusutilities.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraEnum (
  range = {
    @Range (
      value = "zeroToTenVolt",
      ordinal = BOasPointCharacteristic.ZERO_TO_TEN_VOLT
    ),
    @Range (
      value = "zeroToFiveOhm",
      ordinal = BOasPointCharacteristic.ZERO_TO_FIVE_OHM
    ),
    @Range (
      value = "zeroToFifteenOhm",
      ordinal = BOasPointCharacteristic.ZERO_TO_FIFTEEN_OHM
    ),
    @Range (
      value = "pt100",
      ordinal = BOasPointCharacteristic.PT_100
    ),
    @Range (
      value = "pt1000",
      ordinal = BOasPointCharacteristic.PT_1000
    ),
    @Range (
      value = "ni1000",
      ordinal = BOasPointCharacteristic.NI_1000
    ),
    @Range (
      value = "ni1000LnG",
      ordinal = BOasPointCharacteristic.NI_1000LN_G
    ),
    @Range (
      value = "kty81110",
      ordinal = BOasPointCharacteristic.KTY_81110
    ),
    @Range (
      value = "kty81210",
      ordinal = BOasPointCharacteristic.KTY_81210
    ),
    @Range (
      value = "ntc20k",
      ordinal = BOasPointCharacteristic.NTC_20K
    ),
    @Range (
      value = "ntc10k",
      ordinal = BOasPointCharacteristic.NTC_10K
    )
  }
)
public final class BOasPointCharacteristic extends BFrozenEnum {

  /*- class initialization constants -*/
  public static final int ZERO_TO_TEN_VOLT = 0;
  // Ordinals are not contiguous, since 1 and 4 have no value, so make(1) or make(4) has no member
  // to return; a new value must use an unused ordinal and also be added to the annotation.
  public static final int ZERO_TO_FIVE_OHM = 2;
  public static final int ZERO_TO_FIFTEEN_OHM = 3;
  public static final int PT_100 = 5;
  public static final int PT_1000 = 6;
  public static final int NI_1000 = 7;
  public static final int NI_1000LN_G = 8;
  public static final int KTY_81110 = 9;
  public static final int KTY_81210 = 10;
  public static final int NTC_20K = 11;
  public static final int NTC_10K = 12;
  
  /*- enum declarations -*/
  public static final BOasPointCharacteristic zeroToTenVolt = new BOasPointCharacteristic(0);
  // Each instance passes a literal ordinal that must match the constant of the same name, e.g.
  // zeroToFiveOhm uses 2 like ZERO_TO_FIVE_OHM.
  public static final BOasPointCharacteristic zeroToFiveOhm = new BOasPointCharacteristic(2);
  public static final BOasPointCharacteristic zeroToFifteenOhm = new BOasPointCharacteristic(3);
  public static final BOasPointCharacteristic pt100 = new BOasPointCharacteristic(5);
  public static final BOasPointCharacteristic pt1000 = new BOasPointCharacteristic(6);
  public static final BOasPointCharacteristic ni1000 = new BOasPointCharacteristic(7);
  public static final BOasPointCharacteristic ni1000LnG = new BOasPointCharacteristic(8);
  public static final BOasPointCharacteristic kty81110 = new BOasPointCharacteristic(9);
  public static final BOasPointCharacteristic kty81210 = new BOasPointCharacteristic(10);
  public static final BOasPointCharacteristic ntc20k = new BOasPointCharacteristic(11);
  public static final BOasPointCharacteristic ntc10k = new BOasPointCharacteristic(12);
  
  public static BOasPointCharacteristic make(int ordinal) 
  { 
    // Any instance's range would do here, because all instances of a frozen enum type share the
    // one range built from the annotation.
    return (BOasPointCharacteristic)zeroToTenVolt.getRange().get(ordinal, false);
  }

  public static BOasPointCharacteristic make(String tag) 
  { 
    // Matches the annotation tags such as "pt1000", not the text from getDisplayTag, so "PT1000"
    // or "0...10V" won't match a member.
    return (BOasPointCharacteristic)zeroToTenVolt.getRange().get(tag); 
  }
  
  /**
   * Private constructor
   */
  private BOasPointCharacteristic(int ordinal) { super(ordinal); }

  /**
   * Return the default value for this enum.
   */
  public static final BOasPointCharacteristic DEFAULT = zeroToTenVolt;

  @Override
  public Type getType()
  {
    return TYPE;
  }
  
  /**
   * The BOasPointCharacteristic Type
   */
  public static final Type TYPE = Sys.loadType(BOasPointCharacteristic.class);
  
  @Override
  public String getDisplayTag(final Context cx)
  {
    // Compares tags rather than ordinals and ignores the context, so the result doesn't vary with
    // locale. The three range values get fixed text and every other tag is uppercased, e.g.
    // "ni1000LnG" becomes "NI1000LNG".
    String tag = getTag();
    if (tag.equals(BOasPointCharacteristic.zeroToTenVolt.getTag()))
    {
      return "0...10V";
    }
    else if (tag.equals(BOasPointCharacteristic.zeroToFiveOhm.getTag()))
    {
      return "0..5Ohm";
    }
    else if (tag.equals(BOasPointCharacteristic.zeroToFifteenOhm.getTag()))
    {
      return "0..15Ohm";
    }
    else
    {
      return tag.toUpperCase();
    }
  } 
}
