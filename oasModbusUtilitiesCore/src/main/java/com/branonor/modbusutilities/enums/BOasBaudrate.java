/*
 * Fixed set of four serial baud rates as a Niagara frozen enum, with 38400 as the default.
 * Ordinals run from 1 for the fastest rate to 4 for the slowest, and getDisplayTag shows each rate
 * as a plain number instead of its tag.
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
@NiagaraEnum(
        range = {
                @Range(value = "Bd57600", ordinal = BOasBaudrate.BD_57600),
                @Range(value = "Bd38400", ordinal = BOasBaudrate.BD_38400),
                @Range(value = "Bd19200", ordinal = BOasBaudrate.BD_19200),
                @Range(value = "Bd9600", ordinal = BOasBaudrate.BD_9600),
        },
        defaultValue = "Bd38400"
)
public final class BOasBaudrate extends BFrozenEnum {
    // Ordinals start at 1, so no constant has ordinal 0.
    public static final int BD_57600 = 1;
    public static final int BD_38400 = 2;
    public static final int BD_19200 = 3;
    public static final int BD_9600 = 4;

    public static final BOasBaudrate Bd57600 = new BOasBaudrate(BD_57600);
    public static final BOasBaudrate Bd38400 = new BOasBaudrate(BD_38400);
    public static final BOasBaudrate Bd19200 = new BOasBaudrate(BD_19200);
    public static final BOasBaudrate Bd9600 = new BOasBaudrate(BD_9600);


    public static BOasBaudrate make(int ordinal) {
        // Every constant shares one range, so the lookup could go through any of them.
        return (BOasBaudrate) Bd57600.getRange().get(ordinal, false);
    }

    public static BOasBaudrate make(String tag) {
        return (BOasBaudrate) Bd57600.getRange().get(tag);
    }

    private BOasBaudrate(int ordinal) {
        super(ordinal);
    }

    public static final BOasBaudrate DEFAULT = Bd38400;

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BOasBaudrate.class);


    @Override
    public String getDisplayTag(Context cx) {
        String tag = getTag();
        // Matches by tag; for example Bd19200 has the tag "Bd19200" and is displayed as "19200".
        if (tag.equals(Bd57600.getTag())) return "57600";
        if (tag.equals(Bd38400.getTag())) return "38400";
        if (tag.equals(Bd19200.getTag())) return "19200";
        if (tag.equals(Bd9600.getTag())) return "9600";
        // Falls back to the framework's display text for any tag not matched above.
        return super.getDisplayTag(cx);
    }
}
