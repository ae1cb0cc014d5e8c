package com.branonor.modbusutilities.configuration;

import com.branonor.modbusutilities.configuration.point.BAiPoint;
import com.branonor.modbusutilities.configuration.support.CharacteristicSupport;
import com.branonor.modbusutilities.enums.BOasModuleTypes;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Abstract base for configurations with eight analog input points (ai01..ai08). It adds
 * characteristic support and has no auto-command or output handling.
 */
@NiagaraType
@NiagaraProperties({
        // Overrides the inherited slot default so analog-input configurations start as
        // sbs_iom_1021. Flags 9 are read-only plus summary.
        @NiagaraProperty(
                name = "setPointModuleType",
                type = "BOasModuleTypes",
                defaultValue = "BOasModuleTypes.sbs_iom_1021",
                flags = 9,
                override = true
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
implements CharacteristicSupport {

    /*- setPointModuleType property -*/
    /**
     * Slot for the {@code setPointModuleType} property.
     */
    public static final Property setPointModuleType = newProperty(9, BOasModuleTypes.sbs_iom_1021, null);
    
    /*- ai01 property -*/
    /**
     * Slot for the {@code ai01} property.
     * @see #getAi01
     * @see #setAi01
     */
    public static final Property ai01 = newProperty(0, new BAiPoint(), null);

    /**
     * Get the {@code ai01} property.
     * @see #ai01
     */
    public BAiPoint getAi01() { return (BAiPoint) get(ai01); }

    /**
     * Set the {@code ai01} property.
     * @see #ai01
     */
    public void setAi01(BAiPoint v) { set(ai01, v, null); }

    /*- ai02 property -*/
    /**
     * Slot for the {@code ai02} property.
     * @see #getAi02
     * @see #setAi02
     */
    public static final Property ai02 = newProperty(0, new BAiPoint(), null);

    /**
     * Get the {@code ai02} property.
     * @see #ai02
     */
    public BAiPoint getAi02() { return (BAiPoint) get(ai02); }

    /**
     * Set the {@code ai02} property.
     * @see #ai02
     */
    public void setAi02(BAiPoint v) { set(ai02, v, null); }

    /*- ai03 property -*/
    /**
     * Slot for the {@code ai03} property.
     * @see #getAi03
     * @see #setAi03
     */
    public static final Property ai03 = newProperty(0, new BAiPoint(), null);

    /**
     * Get the {@code ai03} property.
     * @see #ai03
     */
    public BAiPoint getAi03() { return (BAiPoint) get(ai03); }

    /**
     * Set the {@code ai03} property.
     * @see #ai03
     */
    public void setAi03(BAiPoint v) { set(ai03, v, null); }

    /*- ai04 property -*/
    /**
     * Slot for the {@code ai04} property.
     * @see #getAi04
     * @see #setAi04
     */
    public static final Property ai04 = newProperty(0, new BAiPoint(), null);

    /**
     * Get the {@code ai04} property.
     * @see #ai04
     */
    public BAiPoint getAi04() { return (BAiPoint) get(ai04); }

    /**
     * Set the {@code ai04} property.
     * @see #ai04
     */
    public void setAi04(BAiPoint v) { set(ai04, v, null); }

    /*- ai05 property -*/
    /**
     * Slot for the {@code ai05} property.
     * @see #getAi05
     * @see #setAi05
     */
    public static final Property ai05 = newProperty(0, new BAiPoint(), null);

    /**
     * Get the {@code ai05} property.
     * @see #ai05
     */
    public BAiPoint getAi05() { return (BAiPoint) get(ai05); }

    /**
     * Set the {@code ai05} property.
     * @see #ai05
     */
    public void setAi05(BAiPoint v) { set(ai05, v, null); }

    /*- ai06 property -*/
    /**
     * Slot for the {@code ai06} property.
     * @see #getAi06
     * @see #setAi06
     */
    public static final Property ai06 = newProperty(0, new BAiPoint(), null);

    /**
     * Get the {@code ai06} property.
     * @see #ai06
     */
    public BAiPoint getAi06() { return (BAiPoint) get(ai06); }

    /**
     * Set the {@code ai06} property.
     * @see #ai06
     */
    public void setAi06(BAiPoint v) { set(ai06, v, null); }

    /*- ai07 property -*/
    /**
     * Slot for the {@code ai07} property.
     * @see #getAi07
     * @see #setAi07
     */
    public static final Property ai07 = newProperty(0, new BAiPoint(), null);

    /**
     * Get the {@code ai07} property.
     * @see #ai07
     */
    public BAiPoint getAi07() { return (BAiPoint) get(ai07); }

    /**
     * Set the {@code ai07} property.
     * @see #ai07
     */
    public void setAi07(BAiPoint v) { set(ai07, v, null); }

    /*- ai08 property -*/
    /**
     * Slot for the {@code ai08} property.
     * @see #getAi08
     * @see #setAi08
     */
    public static final Property ai08 = newProperty(0, new BAiPoint(), null);

    /**
     * Get the {@code ai08} property.
     * @see #ai08
     */
    public BAiPoint getAi08() { return (BAiPoint) get(ai08); }

    /**
     * Set the {@code ai08} property.
     * @see #ai08
     */
    public void setAi08(BAiPoint v) { set(ai08, v, null); }
   
    
    // Must return this class's TYPE so that Niagara resolves the eight generated point slots
    // against it.
    @Override
    public Type getType() { return TYPE; }
    /**
     * Type for this class.
     */
    public static final Type TYPE = Sys.loadType(BAbstractAiConfiguration.class);

    // Unlike the digital-output variant, there is no command to resend on recovery. Only the
    // disabled status is acted on here.
    @Override
    public BStatus handleStatusChanged(BStatus newStatus, BStatus lastStatus) {
        if (newStatus.isDisabled()) {
            // Disabled forces the configuration to offline. Ok, down and all other statuses leave
            // the configuration status as it is.
            setStatus(BConfigurationStatus.offline);
        }
        
        // The incoming status is always returned unchanged.
        return newStatus;
    }
}
