/*
 * Defines a frozen Niagara enum of shutter status codes whose ordinals are the raw numeric codes
 * rather than consecutive positions, so values run 0, 16 to 18, 65 to 66 and 128 to 130. The
 * @NiagaraEnum annotation ties each tag to one of the int constants, and each static instance is
 * built from that same constant, so tag, ordinal and instance stay in step. Lookups by ordinal or
 * by tag go through the range reached from NormalOperation, which is also the annotated default
 * and the value of DEFAULT.
 */
package com.branonor.modbusutilities.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
/**
 *  0 = Normal Operation
 * 16 = Manual Pause
 * 17 = Manual Opening
 * 18 = Manual Closing
 * 65 = Switching On Delay
 * 66 = Change Over Delay
 */
@NiagaraEnum (
        range = {
                @Range (
                        value = "NormalOperation",
                        ordinal = BOasShutterStatus.NORMAL_OPERATION
                ), @Range (
                value = "ManualPause",
                ordinal = BOasShutterStatus.MANUAL_PAUSE
        ), @Range (
                value = "ManualOpening",
                ordinal = BOasShutterStatus.MANUAL_OPENING
        ), @Range (
                value = "ManualClosing",
                ordinal = BOasShutterStatus.MANUAL_CLOSING
        ), @Range (
                value = "SwitchOnDelay",
                ordinal = BOasShutterStatus.SWITCH_ON_DELAY
        ), @Range (
                value = "ChangeOverDelay",
                ordinal = BOasShutterStatus.CHANGE_OVER_DELAY
        ), @Range (
                value = "InitialRunActive",
                ordinal = BOasShutterStatus.INITIAL_RUN_ACTIVE
        ), @Range (
                value = "InitialRunZero",
                ordinal = BOasShutterStatus.INITIAL_RUN_ZERO
        ), @Range (
                value = "InitialRunHundred",
                ordinal = BOasShutterStatus.INITIAL_RUN_HUNDRED
        )

        }, defaultValue = "NormalOperation"
)
public final class BOasShutterStatus
        extends BFrozenEnum
{

    /**
     * Normal Operation
     */
    public static final int NORMAL_OPERATION = 0;
    /**
     * Manual Pause
     */
    public static final int MANUAL_PAUSE = 16;
    /**
     * Manual Opening
     */
    public static final int MANUAL_OPENING = 17;
    /**
     * Manual Closing
     */
    public static final int MANUAL_CLOSING = 18;
    /**
     * Switching On Delay
     */
    public static final int SWITCH_ON_DELAY = 65;
    /**
     * Change Over Delay
     */
    public static final int CHANGE_OVER_DELAY = 66;
    /**
     * Initial Run - Active
     */
    public static final int INITIAL_RUN_ACTIVE = 128;
    /**
     * Initial Run - Starting From 0
     */
    public static final int INITIAL_RUN_ZERO = 129;
    /**
     * Initial Run - Starting From 100
     */
    public static final int INITIAL_RUN_HUNDRED = 130;

    // One shared instance per status code; the constructor is private and is called only here, so
    // these nine objects are the only values of the enum.
    public static final BOasShutterStatus NormalOperation      = new BOasShutterStatus(NORMAL_OPERATION);
    public static final BOasShutterStatus ManualPause          = new BOasShutterStatus(MANUAL_PAUSE);
    public static final BOasShutterStatus ManualOpening        = new BOasShutterStatus(MANUAL_OPENING);
    public static final BOasShutterStatus ManualClosing        = new BOasShutterStatus(MANUAL_CLOSING);
    public static final BOasShutterStatus SwitchOnDelay        = new BOasShutterStatus(SWITCH_ON_DELAY);
    public static final BOasShutterStatus ChangeOverDelay      = new BOasShutterStatus(CHANGE_OVER_DELAY);
    public static final BOasShutterStatus InitialRunActive     = new BOasShutterStatus(INITIAL_RUN_ACTIVE);
    public static final BOasShutterStatus InitialRunZero       = new BOasShutterStatus(INITIAL_RUN_ZERO);
    public static final BOasShutterStatus InitialRunHundred    = new BOasShutterStatus(INITIAL_RUN_HUNDRED);

    /**
     * Get the value for the specified ordinal or throw exception
     */
    public static BOasShutterStatus make(int ordinal)
    {
        // Looks up by ordinal value, not by position: make(17) returns ManualOpening, while an
        // ordinal such as 1 matches no entry in the range.
        return (BOasShutterStatus) NormalOperation.getRange().get(ordinal, false);
    }

    /**
     * Get the value for the specified tag or throw exception
     */
    public static BOasShutterStatus make(String tag)
    {
        // The tag must match a range value from the annotation exactly, for example "ManualPause"
        // rather than the constant name MANUAL_PAUSE.
        return (BOasShutterStatus) NormalOperation.getRange().get(tag);
    }

    /**
     * Private constructor.
     */
    private BOasShutterStatus(int ordinal)
    {
        // Passes the raw status code to BFrozenEnum as the ordinal.
        super(ordinal);
    }

    /**
     * Returns the default value for this enum
     */
    public static final BOasShutterStatus DEFAULT = NormalOperation;

    // Returns the type registered through Sys.loadType below, so every status reports the same
    // Niagara type.
    @Override
    public Type getType()
    {
        return TYPE;
    }

    /**
     * BOasShutterStatus Type
     */
    public static final Type TYPE = Sys.loadType(BOasShutterStatus.class);

    /**
     * Icon.
     */
    @Override
    public BIcon getIcon()
    {
        return icon;
    }

    // A single icon shared by every status value, taken from the standard enum point image.
    private static final BIcon icon = BIcon.std("control/enumPoint.png");
}
