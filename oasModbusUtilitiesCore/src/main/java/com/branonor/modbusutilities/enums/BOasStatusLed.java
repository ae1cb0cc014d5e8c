/*
 * Defines a fixed Niagara enum for a status LED with seven states: off, or green, red or yellow on
 * either the left or the right side. The tags and ordinals come from the annotation, and the int
 * constants and instances mirror them. The make methods look instances up by ordinal or tag, and
 * off is the default.
 */
package com.branonor.modbusutilities.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraEnum (
  range = {
    @Range (
      value = "off",
      ordinal = BOasStatusLed.OFF
    ),
    @Range (
      value = "leftGreen",
      ordinal = BOasStatusLed.LEFT_GREEN
    ),
    @Range (
      value = "leftRed",
      ordinal = BOasStatusLed.LEFT_RED
    ),
    @Range (
      value = "leftYellow",
      ordinal = BOasStatusLed.LEFT_YELLOW
    ),
    @Range (
      value = "rightGreen",
      ordinal = BOasStatusLed.RIGHT_GREEN
    ),
    @Range (
      value = "rightRed",
      ordinal = BOasStatusLed.RIGHT_RED
    ),
    @Range (
      value = "rightYellow",
      ordinal = BOasStatusLed.RIGHT_YELLOW
    )
  }
)
public final class BOasStatusLed extends BFrozenEnum {

  /*- class initialization constants -*/
  public static final int OFF = 0;
  public static final int LEFT_GREEN = 1;
  public static final int LEFT_RED = 2;
  public static final int LEFT_YELLOW = 3;
  public static final int RIGHT_GREEN = 4;
  // Left values use ordinals 1 to 3, and right values use the same codes shifted left by two bits
  // (4, 8, 12), so the two sides sit in separate bit pairs. A combined ordinal such as 5 has no
  // member, so make(5) has nothing to return.
  public static final int RIGHT_RED = 8;
  public static final int RIGHT_YELLOW = 12;
  
  /*- enum declarations -*/
  public static final BOasStatusLed off = new BOasStatusLed(OFF);
  public static final BOasStatusLed leftGreen = new BOasStatusLed(LEFT_GREEN);
  public static final BOasStatusLed leftRed = new BOasStatusLed(LEFT_RED);
  public static final BOasStatusLed leftYellow = new BOasStatusLed(LEFT_YELLOW);
  public static final BOasStatusLed rightGreen = new BOasStatusLed(RIGHT_GREEN);
  public static final BOasStatusLed rightRed = new BOasStatusLed(RIGHT_RED);
  public static final BOasStatusLed rightYellow = new BOasStatusLed(RIGHT_YELLOW);
  
  public static BOasStatusLed make(int ordinal) 
  { 
    // Looks up through off's range, which every instance of this frozen enum shares, so any
    // instance would give the same result.
    return (BOasStatusLed)off.getRange().get(ordinal, false);
  }

  public static BOasStatusLed make(String tag) 
  { 
    return (BOasStatusLed)off.getRange().get(tag); 
  }
  
  /**
   * Private constructor
   */
  private BOasStatusLed(int ordinal) { super(ordinal); }

  /**
   * Return the default value for this enum.
   */
  public static final BOasStatusLed DEFAULT = off;

  @Override
  public Type getType()
  {
    return TYPE;
  }
  
  /**
   * The BOasStatusLed Type
   */
  public static final Type TYPE = Sys.loadType(BOasStatusLed.class);
}
