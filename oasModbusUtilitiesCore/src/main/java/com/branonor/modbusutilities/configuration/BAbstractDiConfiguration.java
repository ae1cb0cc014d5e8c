/*
 * Describes the settings of a digital-input module: sixteen BDiPoint slots, an Input value, and
 * paired active and set-point values for the red LED, green LED, switch logic and bounce
 * protection. Every property is a plain slot with a typed getter and setter. Each setter goes
 * through the component's set call, so the usual change handling applies. Unlike the analog-output
 * configuration, this class keeps no timers and makes no automatic writes. Its status handling
 * only maps a disabled status to the offline configuration status, and the module type defaults to
 * sbs_iom_1023.
 */
package com.branonor.modbusutilities.configuration;

import com.branonor.modbusutilities.configuration.point.BDiPoint;
import com.branonor.modbusutilities.configuration.support.BounceProtectionSupport;
import com.branonor.modbusutilities.configuration.support.LedSupport;
import com.branonor.modbusutilities.configuration.support.SwitchLogicSupport;
import com.branonor.modbusutilities.enums.BOasModuleTypes;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Configuration Object for DI Devices
 */
@NiagaraType
@NiagaraProperties({
        // override = true re-declares the inherited setPointModuleType with sbs_iom_1023 as its
        // default; the static field below repeats this with flags 9.
        @NiagaraProperty(name = "setPointModuleType",
            type = "BOasModuleTypes",
            defaultValue = "BOasModuleTypes.sbs_iom_1023",
            flags = 9,
            override = true),

        @NiagaraProperty(name = "activeLedRedValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = 3),

        @NiagaraProperty(name = "setPointLedRedValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)"),

        @NiagaraProperty(name = "activeLedGreenValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = 3),

        @NiagaraProperty(name = "setPointLedGreenValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)"),

        @NiagaraProperty(name = "activeSwitchLogicValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = 3),

        @NiagaraProperty(name = "setPointSwitchLogicValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)"),

        @NiagaraProperty(name = "activeBounceProtectionValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = 3),

        @NiagaraProperty(name = "setPointBounceProtectionValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)"),
        
        @NiagaraProperty(name = "Input",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = 3),
        @NiagaraProperty(name = "di01", type = "BDiPoint", defaultValue = "new BDiPoint()"),
        @NiagaraProperty(name = "di02", type = "BDiPoint", defaultValue = "new BDiPoint()"),
        @NiagaraProperty(name = "di03", type = "BDiPoint", defaultValue = "new BDiPoint()"),
        @NiagaraProperty(name = "di04", type = "BDiPoint", defaultValue = "new BDiPoint()"),
        @NiagaraProperty(name = "di05", type = "BDiPoint", defaultValue = "new BDiPoint()"),
        @NiagaraProperty(name = "di06", type = "BDiPoint", defaultValue = "new BDiPoint()"),
        @NiagaraProperty(name = "di07", type = "BDiPoint", defaultValue = "new BDiPoint()"),
        @NiagaraProperty(name = "di08", type = "BDiPoint", defaultValue = "new BDiPoint()"),
        @NiagaraProperty(name = "di09", type = "BDiPoint", defaultValue = "new BDiPoint()"),
        @NiagaraProperty(name = "di10", type = "BDiPoint", defaultValue = "new BDiPoint()"),
        @NiagaraProperty(name = "di11", type = "BDiPoint", defaultValue = "new BDiPoint()"),
        @NiagaraProperty(name = "di12", type = "BDiPoint", defaultValue = "new BDiPoint()"),
        @NiagaraProperty(name = "di13", type = "BDiPoint", defaultValue = "new BDiPoint()"),
        @NiagaraProperty(name = "di14", type = "BDiPoint", defaultValue = "new BDiPoint()"),
        @NiagaraProperty(name = "di15", type = "BDiPoint", defaultValue = "new BDiPoint()"),
        @NiagaraProperty(name = "di16", type = "BDiPoint", defaultValue = "new BDiPoint()")
})
public abstract class BAbstractDiConfiguration extends BAbstractConfiguration implements LedSupport, SwitchLogicSupport, BounceProtectionSupport {
    /* ----------------------------------------------------------------
     * Properties
     * ---------------------------------------------------------------- */
    /* setPointModuleType */
    public static final Property setPointModuleType = newProperty(9, BOasModuleTypes.sbs_iom_1023, null);

    /* activeLedRedValue */
    public static final Property activeLedRedValue = newProperty(3, new BStatusNumeric(0.0), null);

    /**
     * Get the {@code activeLedRedValue} property.
     * @see #activeLedRedValue
     */
    public BStatusNumeric getActiveLedRedValue() {
        // Each active value in this class is declared with flags 3 and each set-point value with
        // flags 0. The getters cast to BStatusNumeric because every one of these slots was created
        // with a BStatusNumeric default of 0.
        return (BStatusNumeric)get(activeLedRedValue);
    }

    /**
     * Set the {@code activeLedRedValue} property.
     * @see #activeLedRedValue
     */
    public void setActiveLedRedValue(BStatusNumeric v) {
        set(activeLedRedValue, v, null);
    }

    /* setPointLedRedValue */
    public static final Property setPointLedRedValue = newProperty(0, new BStatusNumeric(0.0), null);

    /**
     * Get the {@code setPointLedRedValue} property.
     * @see #setPointLedRedValue
     */
    public BStatusNumeric getSetPointLedRedValue() {
        // The set-point counterpart of activeLedRedValue; it starts at 0 and keeps whatever value
        // is last passed to setSetPointLedRedValue.
        return (BStatusNumeric)get(setPointLedRedValue);
    }

    /**
     * Set the {@code setPointLedRedValue} property.
     * @see #setPointLedRedValue
     */
    public void setSetPointLedRedValue(BStatusNumeric v) {
        set(setPointLedRedValue, v, null);
    }

    /* activeLedGreenValue */
    public static final Property activeLedGreenValue = newProperty(3, new BStatusNumeric(0.0), null);

    /**
     * Get the {@code activeLedGreenValue} property.
     * @see #activeLedGreenValue
     */
    public BStatusNumeric getActiveLedGreenValue() {
        // The green LED pair follows the red one: this active value carries flags 3, and its
        // set-point partner below carries flags 0.
        return (BStatusNumeric)get(activeLedGreenValue);
    }

    /**
     * Set the {@code activeLedGreenValue} property.
     * @see #activeLedGreenValue
     */
    public void setActiveLedGreenValue(BStatusNumeric v) {
        set(activeLedGreenValue, v, null);
    }

    /* setPointLedGreenValue */
    public static final Property setPointLedGreenValue = newProperty(0, new BStatusNumeric(0.0), null);

    /**
     * Get the {@code setPointLedGreenValue} property.
     * @see #setPointLedGreenValue
     */
    public BStatusNumeric getSetPointLedGreenValue() {
        // The cast matches the BStatusNumeric default of this slot, so it holds as long as only
        // BStatusNumeric values are set.
        return (BStatusNumeric)get(setPointLedGreenValue);
    }

    /**
     * Set the {@code setPointLedGreenValue} property.
     * @see #setPointLedGreenValue
     */
    public void setSetPointLedGreenValue(BStatusNumeric v) {
        set(setPointLedGreenValue, v, null);
    }

    /* activeSwitchLogicValue */
    public static final Property activeSwitchLogicValue = newProperty(3, new BStatusNumeric(0.0), null);

    /**
     * Get the {@code activeSwitchLogicValue} property.
     * @see #activeSwitchLogicValue
     */
    public BStatusNumeric getActiveSwitchLogicValue() {
        // The switch logic pair has the same layout as the LED pairs, with an active value and a
        // set-point value both starting at 0.
        return (BStatusNumeric)get(activeSwitchLogicValue);
    }

    /**
     * Set the {@code activeSwitchLogicValue} property.
     * @see #activeSwitchLogicValue
     */
    public void setActiveSwitchLogicValue(BStatusNumeric v) {
        set(activeSwitchLogicValue, v, null);
    }

    /* setPointSwitchLogicValue */
    public static final Property setPointSwitchLogicValue = newProperty(0, new BStatusNumeric(0.0), null);

    /**
     * Get the {@code setPointSwitchLogicValue} property.
     * @see #setPointSwitchLogicValue
     */
    public BStatusNumeric getSetPointSwitchLogicValue() {
        // Only setSetPointSwitchLogicValue or a direct property write changes this value; nothing
        // in this class derives it from the active value.
        return (BStatusNumeric)get(setPointSwitchLogicValue);
    }

    /**
     * Set the {@code setPointSwitchLogicValue} property.
     * @see #setPointSwitchLogicValue
     */
    public void setSetPointSwitchLogicValue(BStatusNumeric v) {
        set(setPointSwitchLogicValue, v, null);
    }

    /* activeBounceProtectionValue */
    public static final Property activeBounceProtectionValue = newProperty(3, new BStatusNumeric(0.0), null);

    /**
     * Get the {@code activeBounceProtectionValue} property.
     * @see #activeBounceProtectionValue
     */
    public BStatusNumeric getActiveBounceProtectionValue() {
        // The bounce protection pair repeats the same active and set-point layout.
        return (BStatusNumeric)get(activeBounceProtectionValue);
    }

    /**
     * Set the {@code activeBounceProtectionValue} property.
     * @see #activeBounceProtectionValue
     */
    public void setActiveBounceProtectionValue(BStatusNumeric v) {
        set(activeBounceProtectionValue, v, null);
    }

    /* setPointBounceProtectionValue */
    public static final Property setPointBounceProtectionValue = newProperty(0, new BStatusNumeric(0.0), null);

    /**
     * Get the {@code setPointBounceProtectionValue} property.
     * @see #setPointBounceProtectionValue
     */
    public BStatusNumeric getSetPointBounceProtectionValue() {
        // Starts at 0 like every other status value here, and reads back whatever
        // setSetPointBounceProtectionValue last stored.
        return (BStatusNumeric)get(setPointBounceProtectionValue);
    }

    /**
     * Set the {@code setPointBounceProtectionValue} property.
     * @see #setPointBounceProtectionValue
     */
    public void setSetPointBounceProtectionValue(BStatusNumeric v) {
        set(setPointBounceProtectionValue, v, null);
    }
    
    /* Input */
    public static final Property Input = newProperty(3, new BStatusNumeric(0.0), null);
    
    /**
     * Get the {@code Input} property.
     * @see #Input
     */
    public BStatusNumeric getInput() {
    	// Input is named with a capital letter, so its static field is Input and its accessors are
    	// getInput and setInput. It defaults to 0 and carries flags 3, like the active values.
    	return (BStatusNumeric)get(Input);
    }
    
    /**
     * Set the {@code Input} property.
     * @see #Input
     */
    public void setInput(BStatusNumeric v) {
    	set(Input, v, null);
    }
    
    // The sixteen point slots di01 to di16 share one pattern: a property with its own BDiPoint
    // default, a getter that casts the stored value, and a setter that goes through set.
    public static final Property di01 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi01() {
        // The cast matches the BDiPoint default given to the slot.
        return (BDiPoint)get(di01);
    }

    // Replacing a point through set runs the same change handling as any other property write.
    public void setDi01(BDiPoint v) {
        set(di01, v, null);
    }

    public static final Property di02 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi02() {
        return (BDiPoint)get(di02);
    }

    public void setDi02(BDiPoint v) {
        set(di02, v, null);
    }

    public static final Property di03 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi03() {
        return (BDiPoint)get(di03);
    }

    public void setDi03(BDiPoint v) {
        set(di03, v, null);
    }

    public static final Property di04 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi04() {
        return (BDiPoint)get(di04);
    }

    public void setDi04(BDiPoint v) {
        set(di04, v, null);
    }
    

    // di05 to di16 continue the pattern, each addressing its own slot.
    public static final Property di05 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi05() {
        return (BDiPoint)get(di05);
    }

    public void setDi05(BDiPoint v) {
        set(di05, v, null);
    }

    public static final Property di06 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi06() {
        return (BDiPoint)get(di06);
    }

    public void setDi06(BDiPoint v) {
        set(di06, v, null);
    }

    public static final Property di07 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi07() {
        return (BDiPoint)get(di07);
    }

    public void setDi07(BDiPoint v) {
        set(di07, v, null);
    }

    public static final Property di08 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi08() {
        return (BDiPoint)get(di08);
    }

    public void setDi08(BDiPoint v) {
        set(di08, v, null);
    }

    public static final Property di09 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi09() {
        return (BDiPoint)get(di09);
    }

    public void setDi09(BDiPoint v) {
        set(di09, v, null);
    }

    public static final Property di10 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi10() {
        return (BDiPoint)get(di10);
    }

    public void setDi10(BDiPoint v) {
        set(di10, v, null);
    }

    public static final Property di11 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi11() {
        return (BDiPoint)get(di11);
    }

    public void setDi11(BDiPoint v) {
        set(di11, v, null);
    }

    public static final Property di12 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi12() {
        return (BDiPoint)get(di12);
    }

    public void setDi12(BDiPoint v) {
        set(di12, v, null);
    }

    public static final Property di13 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi13() {
        return (BDiPoint)get(di13);
    }

    public void setDi13(BDiPoint v) {
        set(di13, v, null);
    }

    public static final Property di14 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi14() {
        return (BDiPoint)get(di14);
    }

    public void setDi14(BDiPoint v) {
        set(di14, v, null);
    }

    public static final Property di15 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi15() {
        return (BDiPoint)get(di15);
    }

    public void setDi15(BDiPoint v) {
        set(di15, v, null);
    }

    // di16 is the last of the sixteen point slots.
    public static final Property di16 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi16() {
        return (BDiPoint)get(di16);
    }

    public void setDi16(BDiPoint v) {
        set(di16, v, null);
    }

    /* ----------------------------------------------------------------
     * Type
     * ---------------------------------------------------------------- */
    @Override
    public Type getType() { return TYPE; }

    // Registers the class with the Niagara type system; getType returns this TYPE.
    public static final Type TYPE = Sys.loadType(BAbstractDiConfiguration.class);

    /* ----------------------------------------------------------------
     * Abstract Method Implementations
     * ---------------------------------------------------------------- */
    /**
     * Handle Status Change.
     * @param value The new Status
     */
    @Override
    public BStatus handleStatusChanged(BStatus value, BStatus oldStatus){
        // Only a disabled status has an effect here, and oldStatus is not consulted. Every other
        // status passes through with no side effect and, unlike in the AO configuration, triggers
        // no automatic-command write.
        if(value.isDisabled()){
            // Maps the disabled status to the offline configuration status.
            setStatus(BConfigurationStatus.offline);
        }

        // The incoming status is returned unchanged even after offline was set; for example, a
        // disabled value comes back as disabled.
        return value;
    }
}
