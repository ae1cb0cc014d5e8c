/*
 * Lists the selectable point characteristics as a Niagara frozen enum whose ordinals are fixed
 * numeric codes. The codes are not contiguous: 0, 2, 3, then 5 through 12, and finally 50.
 * zeroToTenVolt, with ordinal 0, is the default. There is no getDisplayTag override, so the
 * framework's own rendering of each tag is what users see.
 */
package com.branonor.modbusutilities.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraEnum(
        range = {
                @Range(ordinal = BOasPointCharacteristic.ZERO_TO_TEN_VOLT, value = "zeroToTenVolt"),
                @Range(ordinal = BOasPointCharacteristic.ZERO_TO_FIVE_OHM, value = "zeroToFiveOhm"),
                @Range(ordinal = BOasPointCharacteristic.ZERO_TO_FIFTEEN_OHM, value = "zeroToFifteenOhm"),
                @Range(ordinal = BOasPointCharacteristic.PT_100, value = "pt100"),
                @Range(ordinal = BOasPointCharacteristic.PT_1000, value = "pt1000"),
                @Range(ordinal = BOasPointCharacteristic.NI_1000, value = "ni1000"),
                @Range(ordinal = BOasPointCharacteristic.NI_1000LN_G, value = "ni1000LnG"),
                @Range(ordinal = BOasPointCharacteristic.KTY_81110, value = "kty81110"),
                @Range(ordinal = BOasPointCharacteristic.KTY_81210, value = "kty81210"),
                @Range(ordinal = BOasPointCharacteristic.NTC_20K, value = "ntc20k"),
                @Range(ordinal = BOasPointCharacteristic.NTC_10K, value = "ntc10k"),
                @Range(ordinal = BOasPointCharacteristic.KP_10, value = "kp10")
        }
)
public final class BOasPointCharacteristic extends BFrozenEnum {
    // Ordinal 0 belongs to zeroToTenVolt, which is also the value of DEFAULT.
    public static final int ZERO_TO_TEN_VOLT = 0;
    // No constant has ordinal 1 or 4, so those codes do not appear in the range.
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
    // KP_10 sits far from the 5 to 12 block, and no constant uses the codes from 13 to 49.
    public static final int KP_10 = 50;

    // Each instance pairs a tag from the annotation with the ordinal constant above, so both must
    // be kept in step when a characteristic is changed.
    public static final BOasPointCharacteristic zeroToTenVolt = new BOasPointCharacteristic(ZERO_TO_TEN_VOLT);
    public static final BOasPointCharacteristic zeroToFiveOhm = new BOasPointCharacteristic(ZERO_TO_FIVE_OHM);
    public static final BOasPointCharacteristic zeroToFifteenOhm = new BOasPointCharacteristic(ZERO_TO_FIFTEEN_OHM);
    public static final BOasPointCharacteristic pt100 = new BOasPointCharacteristic(PT_100);
    public static final BOasPointCharacteristic pt1000 = new BOasPointCharacteristic(PT_1000);
    public static final BOasPointCharacteristic ni1000 = new BOasPointCharacteristic(NI_1000);
    public static final BOasPointCharacteristic ni1000LnG = new BOasPointCharacteristic(NI_1000LN_G);
    public static final BOasPointCharacteristic kty81110 = new BOasPointCharacteristic(KTY_81110);
    public static final BOasPointCharacteristic kty81210 = new BOasPointCharacteristic(KTY_81210);
    public static final BOasPointCharacteristic ntc20k = new BOasPointCharacteristic(NTC_20K);
    public static final BOasPointCharacteristic ntc10k = new BOasPointCharacteristic(NTC_10K);
    public static final BOasPointCharacteristic kp10 = new BOasPointCharacteristic(KP_10);


    public static BOasPointCharacteristic make(int ordinal) {
        // Looks up through zeroToTenVolt's range, which every constant shares.
        return (BOasPointCharacteristic) zeroToTenVolt.getRange().get(ordinal, false);
    }

    public static BOasPointCharacteristic make(String tag) {
        // Takes the tag exactly as declared in the annotation, for example "ni1000LnG".
        return (BOasPointCharacteristic) zeroToTenVolt.getRange().get(tag);
    }

    private BOasPointCharacteristic(int ordinal) {
        super(ordinal);
    }

    // DEFAULT is the zero-ordinal entry, zeroToTenVolt.
    public static final BOasPointCharacteristic DEFAULT = zeroToTenVolt;

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BOasPointCharacteristic.class);

}
