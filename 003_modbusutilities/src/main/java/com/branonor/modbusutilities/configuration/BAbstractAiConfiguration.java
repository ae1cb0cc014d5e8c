package com.branonor.modbusutilities.configuration;

import com.branonor.modbusutilities.configuration.point.BAiPoint;
import com.branonor.modbusutilities.configuration.support.CharacteristicSupport;
import com.branonor.modbusutilities.enums.BOasModuleTypes;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Abstract base for configurations that hold eight analog input points, ai01 through ai08, plus
 * the module type exposed through CharacteristicSupport. Being abstract, it is only instantiated
 * through concrete subclasses, and each of those declares its own TYPE.
 */
@NiagaraType
@NiagaraProperties({
        // The flags value 9 must stay equal to the first argument of the setPointModuleType
        // newProperty call below. The annotation and that call describe the same slot, so changing
        // only one leaves them out of step.
        @NiagaraProperty(
                name = "setPointModuleType",
                type = "BOasModuleTypes",
                defaultValue = "BOasModuleTypes.sbs_iom_1021",
                flags = 9
        ),
        @NiagaraProperty(
                name = "ai01",
                type = "BAiPoint",
                defaultValue = "new BAiPoint()"
        ),
        @NiagaraProperty(
                name = "ai02",
                type = "BAiPoint",
                defaultValue = "new BAiPoint()"
        ),
        @NiagaraProperty(
                name = "ai03",
                type = "BAiPoint",
                defaultValue = "new BAiPoint()"
        ),
        @NiagaraProperty(
                name = "ai04",
                type = "BAiPoint",
                defaultValue = "new BAiPoint()"
        ),
        @NiagaraProperty(
                name = "ai05",
                type = "BAiPoint",
                defaultValue = "new BAiPoint()"
        ),
        @NiagaraProperty(
                name = "ai06",
                type = "BAiPoint",
                defaultValue = "new BAiPoint()"
        ),
        @NiagaraProperty(
                name = "ai07",
                type = "BAiPoint",
                defaultValue = "new BAiPoint()"
        ),
        @NiagaraProperty(
                name = "ai08",
                type = "BAiPoint",
                defaultValue = "new BAiPoint()"
        )
})
public abstract class BAbstractAiConfiguration
        extends BAbstractConfiguration
        implements CharacteristicSupport
{
/*- Properties -*/
    @Override
    public BOasModuleTypes getSetPointModuleType()
    {
        // Marked @Override, so this getter fulfils a declaration from a supertype, and callers
        // reach the module type through that contract. The cast holds because the slot is declared
        // with a BOasModuleTypes default.
        return (BOasModuleTypes) get(setPointModuleType);
    }

    // The setter also overrides a supertype declaration. It passes a null context, so the change
    // is a plain set with no caller context attached.
    @Override
    public void setSetPointModuleType(BOasModuleTypes v)
    {
        set(setPointModuleType, v, null);
    }

    // Analog input configurations default to sbs_iom_1021, while the analog output base defaults
    // to sbs_iomr_1022. A subclass that keeps this default therefore reports the input module
    // type.
    public static final Property setPointModuleType = newProperty(
        9,
        BOasModuleTypes.sbs_iom_1021,
        null
    );
/**
 * Get the {@code ai01} property.
 * @see #setAi01
 */
public BAiPoint getAi01() { return (BAiPoint)get(ai01); }

/**
 * Set the {@code ai01} property.
 * @see #getAi01
 */
public void setAi01(BAiPoint v) { set(ai01, v, null); }

////////////////////////////////////////////////////////////////
// Property "ai01"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code ai01} property.
 * @see #getAi01
 * @see #setAi01
 */
public static final Property ai01 = newProperty(0, new BAiPoint(), null);

/**
 * Get the {@code ai02} property.
 * @see #setAi02
 */
public BAiPoint getAi02() { return (BAiPoint)get(ai02); }

/**
 * Set the {@code ai02} property.
 * @see #getAi02
 */
public void setAi02(BAiPoint v) { set(ai02, v, null); }

////////////////////////////////////////////////////////////////
// Property "ai02"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code ai02} property.
 * @see #getAi02
 * @see #setAi02
 */
public static final Property ai02 = newProperty(0, new BAiPoint(), null);

/**
 * Get the {@code ai03} property.
 * @see #setAi03
 */
public BAiPoint getAi03() { return (BAiPoint)get(ai03); }

/**
 * Set the {@code ai03} property.
 * @see #getAi03
 */
public void setAi03(BAiPoint v) { set(ai03, v, null); }

////////////////////////////////////////////////////////////////
// Property "ai03"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code ai03} property.
 * @see #getAi03
 * @see #setAi03
 */
public static final Property ai03 = newProperty(0, new BAiPoint(), null);

/**
 * Get the {@code ai04} property.
 * @see #setAi04
 */
public BAiPoint getAi04() { return (BAiPoint)get(ai04); }

/**
 * Set the {@code ai04} property.
 * @see #getAi04
 */
public void setAi04(BAiPoint v) { set(ai04, v, null); }

////////////////////////////////////////////////////////////////
// Property "ai04"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code ai04} property.
 * @see #getAi04
 * @see #setAi04
 */
public static final Property ai04 = newProperty(0, new BAiPoint(), null);

/**
 * Get the {@code ai05} property.
 * @see #setAi05
 */
public BAiPoint getAi05() { return (BAiPoint)get(ai05); }

/**
 * Set the {@code ai05} property.
 * @see #getAi05
 */
public void setAi05(BAiPoint v) { set(ai05, v, null); }

////////////////////////////////////////////////////////////////
// Property "ai05"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code ai05} property.
 * @see #getAi05
 * @see #setAi05
 */
public static final Property ai05 = newProperty(0, new BAiPoint(), null);

/**
 * Get the {@code ai06} property.
 * @see #setAi06
 */
public BAiPoint getAi06() { return (BAiPoint)get(ai06); }

/**
 * Set the {@code ai06} property.
 * @see #getAi06
 */
public void setAi06(BAiPoint v) { set(ai06, v, null); }

////////////////////////////////////////////////////////////////
// Property "ai06"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code ai06} property.
 * @see #getAi06
 * @see #setAi06
 */
public static final Property ai06 = newProperty(0, new BAiPoint(), null);

/**
 * Get the {@code ai07} property.
 * @see #setAi07
 */
public BAiPoint getAi07() { return (BAiPoint)get(ai07); }

/**
 * Set the {@code ai07} property.
 * @see #getAi07
 */
public void setAi07(BAiPoint v) { set(ai07, v, null); }

////////////////////////////////////////////////////////////////
// Property "ai07"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code ai07} property.
 * @see #getAi07
 * @see #setAi07
 */
public static final Property ai07 = newProperty(0, new BAiPoint(), null);

/**
 * Get the {@code ai08} property.
 * @see #setAi08
 */
public BAiPoint getAi08() { return (BAiPoint)get(ai08); }

/**
 * Set the {@code ai08} property.
 * @see #getAi08
 */
public void setAi08(BAiPoint v) { set(ai08, v, null); }

////////////////////////////////////////////////////////////////
// Property "ai08"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code ai08} property.
 * @see #getAi08
 * @see #setAi08
 */
public static final Property ai08 = newProperty(0, new BAiPoint(), null);

/*- Type -*/
@Override
public Type getType() { return TYPE; }

// getType returns this TYPE. Each Niagara type needs its own static TYPE, so a subclass must
// declare one rather than rely on this one.
public static final Type TYPE = Sys.loadType(BAbstractAiConfiguration.class);}
