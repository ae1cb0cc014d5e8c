/*
 * Lists the supported module types as a Niagara frozen enum, with none as the default. Each
 * ordinal is a fixed numeric code rather than a position, so the values are not consecutive.
 * Display text is just the tag in upper case.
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
                @Range(ordinal = BOasModuleTypes.NONE, value = "none"),
                @Range(ordinal = BOasModuleTypes.SBS_IOM_1023, value = "sbs_iom_1023"),
                @Range(ordinal = BOasModuleTypes.SBS_IOMR_1022, value = "sbs_iomr_1022"),
                @Range(ordinal = BOasModuleTypes.SBS_IOM_1021, value = "sbs_iom_1021"),
                @Range(ordinal = BOasModuleTypes.SBS_IOMR_1026, value = "sbs_iomr_1026"),
                @Range(ordinal = BOasModuleTypes.SBS_IOMR_1031, value = "sbs_iomr_1031"),
                @Range(ordinal = BOasModuleTypes.SBS_IOMR_1024, value = "sbs_iomr_1024"),
                @Range(ordinal = BOasModuleTypes.SBS_IOMR_1025, value = "sbs_iomr_1025")
        }
)
public final class BOasModuleTypes extends BFrozenEnum {
    // none uses -1, which keeps it apart from the positive codes of the real module types.
    public static final int NONE = -1;
    // These codes have gaps between them, so ordinal lookups must use these exact values and not a
    // running index.
    public static final int SBS_IOM_1023 = 5116;
    public static final int SBS_IOMR_1022 = 5208;
    public static final int SBS_IOM_1021 = 5308;
    public static final int SBS_IOMR_1026 = 5404;
    public static final int SBS_IOMR_1031 = 5504;
    public static final int SBS_IOMR_1024 = 5508;
    public static final int SBS_IOMR_1025 = 5514;

    public static final BOasModuleTypes none = new BOasModuleTypes(NONE);
    public static final BOasModuleTypes sbs_iom_1023 = new BOasModuleTypes(SBS_IOM_1023);
    public static final BOasModuleTypes sbs_iomr_1022 = new BOasModuleTypes(SBS_IOMR_1022);
    public static final BOasModuleTypes sbs_iom_1021 = new BOasModuleTypes(SBS_IOM_1021);
    public static final BOasModuleTypes sbs_iomr_1026 = new BOasModuleTypes(SBS_IOMR_1026);
    public static final BOasModuleTypes sbs_iomr_1031 = new BOasModuleTypes(SBS_IOMR_1031);
    public static final BOasModuleTypes sbs_iomr_1024 = new BOasModuleTypes(SBS_IOMR_1024);
    public static final BOasModuleTypes sbs_iomr_1025 = new BOasModuleTypes(SBS_IOMR_1025);

    
    public static BOasModuleTypes make(int ordinal) {
        // Looks up through none's range, which every constant shares.
        return (BOasModuleTypes) none.getRange().get(ordinal, false);
    }

    public static BOasModuleTypes make(String tag) {
        return (BOasModuleTypes) none.getRange().get(tag);
    }

    private BOasModuleTypes(int ordinal) {
        super(ordinal);
    }

    // DEFAULT is none, the entry that names no module.
    public static final BOasModuleTypes DEFAULT = none;

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BOasModuleTypes.class);


    @Override
    public String getDisplayTag(Context cx) {
        // For example, sbs_iomr_1022 shows as "SBS_IOMR_1022"; String.toUpperCase() without an
        // argument follows the JVM's default locale.
        return getTag().toUpperCase();
    }
}
