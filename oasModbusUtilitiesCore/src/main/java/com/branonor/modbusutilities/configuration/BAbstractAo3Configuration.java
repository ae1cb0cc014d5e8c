package com.branonor.modbusutilities.configuration;

import com.branonor.modbusutilities.configuration.point.BAo3Point;
import com.branonor.modbusutilities.configuration.point.BDiPoint;
import com.branonor.modbusutilities.configuration.support.AutoCmdSupport;
import com.branonor.modbusutilities.configuration.support.BounceProtectionSupport;
import com.branonor.modbusutilities.configuration.support.LedSupport;
import com.branonor.modbusutilities.configuration.support.OnSideSwitchSupport;
import com.branonor.modbusutilities.configuration.support.SwitchLogicSupport;
import com.branonor.modbusutilities.enums.BOasModuleTypes;

import java.text.MessageFormat;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Base configuration for AO3 modules.
 *
 */
@NiagaraType
@NiagaraProperties({
        // These annotations are the source for the generated block below, so change them and
        // regenerate rather than editing that block. setPointModuleType overrides the inherited
        // slot's default and flags only, so no accessors are generated for it here. The active
        // slots are readonly and transient, so they are shown but not persisted, while the
        // matching setPoint slots are persisted and editable. minWriteTime and maxWriteTime each
        // accept 1 s to 1 h, and nothing here keeps minWriteTime below maxWriteTime.
        @NiagaraProperty(
                name = "setPointModuleType",
                type = "BOasModuleTypes",
                defaultValue = "BOasModuleTypes.sbs_iomr_1025",
                override = true,
                flags = 9
        ),
        @NiagaraProperty(
                name = "minWriteTime",
                type = "baja:RelTime",
                defaultValue = "BRelTime.makeSeconds(2)",
                facets = {
                        @Facet(name = "BFacets.SHOW_SECONDS", value = "BBoolean.TRUE"),
                        @Facet(name = "BFacets.MIN", value = "BRelTime.makeSeconds(1)"),
                        @Facet(name = "BFacets.MAX", value = "BRelTime.makeHours(1)")
                }
        ),
        @NiagaraProperty(
                name = "maxWriteTime",
                type = "baja:RelTime",
                defaultValue = "BRelTime.makeSeconds(60)",
                facets = {
                        @Facet(name = "BFacets.SHOW_SECONDS", value = "BBoolean.TRUE"),
                        @Facet(name = "BFacets.MIN", value = "BRelTime.makeSeconds(1)"),
                        @Facet(name = "BFacets.MAX", value = "BRelTime.makeHours(1)")
                }
        ),
        @NiagaraProperty(
                name = "activeOnSideSwitchStatus",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = Flags.READONLY | Flags.TRANSIENT
        ),
        @NiagaraProperty(
                name = "activeOnSideSwitchValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = Flags.READONLY | Flags.TRANSIENT
        ),
        @NiagaraProperty(
                name = "activeLedRedValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = Flags.READONLY | Flags.TRANSIENT
        ),
        @NiagaraProperty(
                name = "setPointLedRedValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)"
        ),
        @NiagaraProperty(
                name = "activeLedGreenValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = Flags.READONLY | Flags.TRANSIENT
        ),
        @NiagaraProperty(
                name = "setPointLedGreenValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)"
        ),
        @NiagaraProperty(
                name = "activeSwitchLogicValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = Flags.READONLY | Flags.TRANSIENT
        ),
        @NiagaraProperty(
                name = "setPointSwitchLogicValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)"
        ),
        @NiagaraProperty(
                name = "activeBounceProtectionValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = Flags.READONLY | Flags.TRANSIENT
        ),
        @NiagaraProperty(
                name = "setPointBounceProtectionValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)"
        ),
        @NiagaraProperty(
                name = "activeEnableChannels",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = Flags.READONLY | Flags.TRANSIENT
        ),
        @NiagaraProperty(
                name = "setPointEnableChannels",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)"
        ),
        @NiagaraProperty(
                name = "Input",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = Flags.READONLY | Flags.TRANSIENT
        ),
        @NiagaraProperty(
                name = "ao3p01",
                type = "BAo3Point",
                defaultValue = "new BAo3Point()"
        ),
        @NiagaraProperty(
                name = "ao3p02",
                type = "BAo3Point",
                defaultValue = "new BAo3Point()"
        ),
        @NiagaraProperty(
                name = "di01",
                type = "BDiPoint",
                defaultValue = "new BDiPoint()"
        ),
        @NiagaraProperty(
                name = "di02",
                type = "BDiPoint",
                defaultValue = "new BDiPoint()"
        ),
        @NiagaraProperty(
                name = "di03",
                type = "BDiPoint",
                defaultValue = "new BDiPoint()"
        ),
        @NiagaraProperty(
                name = "di04",
                type = "BDiPoint",
                defaultValue = "new BDiPoint()"
        )
})
@NiagaraActions({
        // writeAutoCmd and resetAutoCmdLock are hidden because Clock tickets invoke them. The four
        // channel actions are visible and dispatch to the abstract doChannel methods below.
        @NiagaraAction(
                name = "writeAutoCmd",
                flags = Flags.HIDDEN
        ),
        @NiagaraAction(
                name = "resetAutoCmdLock",
                flags = Flags.HIDDEN
        ),
        @NiagaraAction(
                name = "channel1InitialRun100"
        ),
        @NiagaraAction(
                name = "channel1InitialRun0"
        ),
        @NiagaraAction(
                name = "channel2InitialRun100"
        ),
        @NiagaraAction(
                name = "channel2InitialRun0"
        )
})
public abstract class BAbstractAo3Configuration
        extends BAbstractConfiguration
        implements LedSupport, SwitchLogicSupport, BounceProtectionSupport, AutoCmdSupport, OnSideSwitchSupport {
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/



////////////////////////////////////////////////////////////////
// Property "setPointModuleType"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code setPointModuleType} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getSetPointModuleType
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setSetPointModuleType
     */
    public static final Property setPointModuleType = newProperty(9, BOasModuleTypes.sbs_iomr_1025, null);

////////////////////////////////////////////////////////////////
// Property "minWriteTime"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code minWriteTime} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getMinWriteTime
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setMinWriteTime
     */
    public static final Property minWriteTime = newProperty(0, BRelTime.makeSeconds(2), BFacets.make(BFacets.make(BFacets.make(BFacets.SHOW_SECONDS, BBoolean.TRUE), BFacets.make(BFacets.MIN, BRelTime.makeSeconds(1))), BFacets.make(BFacets.MAX, BRelTime.makeHours(1))));
    
    /**
     * Get the {@code minWriteTime} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#minWriteTime
     */
    public BRelTime getMinWriteTime() { return (BRelTime)get(minWriteTime); }
    
    /**
     * Set the {@code minWriteTime} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#minWriteTime
     */
    public void setMinWriteTime(BRelTime v) { set(minWriteTime, v, null); }

////////////////////////////////////////////////////////////////
// Property "maxWriteTime"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code maxWriteTime} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getMaxWriteTime
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setMaxWriteTime
     */
    public static final Property maxWriteTime = newProperty(0, BRelTime.makeSeconds(60), BFacets.make(BFacets.make(BFacets.make(BFacets.SHOW_SECONDS, BBoolean.TRUE), BFacets.make(BFacets.MIN, BRelTime.makeSeconds(1))), BFacets.make(BFacets.MAX, BRelTime.makeHours(1))));
    
    /**
     * Get the {@code maxWriteTime} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#maxWriteTime
     */
    public BRelTime getMaxWriteTime() { return (BRelTime)get(maxWriteTime); }
    
    /**
     * Set the {@code maxWriteTime} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#maxWriteTime
     */
    public void setMaxWriteTime(BRelTime v) { set(maxWriteTime, v, null); }

////////////////////////////////////////////////////////////////
// Property "activeOnSideSwitchStatus"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code activeOnSideSwitchStatus} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getActiveOnSideSwitchStatus
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setActiveOnSideSwitchStatus
     */
    public static final Property activeOnSideSwitchStatus = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0), null);
    
    /**
     * Get the {@code activeOnSideSwitchStatus} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#activeOnSideSwitchStatus
     */
    public BStatusNumeric getActiveOnSideSwitchStatus() { return (BStatusNumeric)get(activeOnSideSwitchStatus); }
    
    /**
     * Set the {@code activeOnSideSwitchStatus} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#activeOnSideSwitchStatus
     */
    public void setActiveOnSideSwitchStatus(BStatusNumeric v) { set(activeOnSideSwitchStatus, v, null); }

////////////////////////////////////////////////////////////////
// Property "activeOnSideSwitchValue"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code activeOnSideSwitchValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getActiveOnSideSwitchValue
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setActiveOnSideSwitchValue
     */
    public static final Property activeOnSideSwitchValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0), null);
    
    /**
     * Get the {@code activeOnSideSwitchValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#activeOnSideSwitchValue
     */
    public BStatusNumeric getActiveOnSideSwitchValue() { return (BStatusNumeric)get(activeOnSideSwitchValue); }
    
    /**
     * Set the {@code activeOnSideSwitchValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#activeOnSideSwitchValue
     */
    public void setActiveOnSideSwitchValue(BStatusNumeric v) { set(activeOnSideSwitchValue, v, null); }

////////////////////////////////////////////////////////////////
// Property "activeLedRedValue"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code activeLedRedValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getActiveLedRedValue
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setActiveLedRedValue
     */
    public static final Property activeLedRedValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0), null);
    
    /**
     * Get the {@code activeLedRedValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#activeLedRedValue
     */
    public BStatusNumeric getActiveLedRedValue() { return (BStatusNumeric)get(activeLedRedValue); }
    
    /**
     * Set the {@code activeLedRedValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#activeLedRedValue
     */
    public void setActiveLedRedValue(BStatusNumeric v) { set(activeLedRedValue, v, null); }

////////////////////////////////////////////////////////////////
// Property "setPointLedRedValue"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code setPointLedRedValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getSetPointLedRedValue
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setSetPointLedRedValue
     */
    public static final Property setPointLedRedValue = newProperty(0, new BStatusNumeric(0), null);
    
    /**
     * Get the {@code setPointLedRedValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setPointLedRedValue
     */
    public BStatusNumeric getSetPointLedRedValue() { return (BStatusNumeric)get(setPointLedRedValue); }
    
    /**
     * Set the {@code setPointLedRedValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setPointLedRedValue
     */
    public void setSetPointLedRedValue(BStatusNumeric v) { set(setPointLedRedValue, v, null); }

////////////////////////////////////////////////////////////////
// Property "activeLedGreenValue"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code activeLedGreenValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getActiveLedGreenValue
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setActiveLedGreenValue
     */
    public static final Property activeLedGreenValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0), null);
    
    /**
     * Get the {@code activeLedGreenValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#activeLedGreenValue
     */
    public BStatusNumeric getActiveLedGreenValue() { return (BStatusNumeric)get(activeLedGreenValue); }
    
    /**
     * Set the {@code activeLedGreenValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#activeLedGreenValue
     */
    public void setActiveLedGreenValue(BStatusNumeric v) { set(activeLedGreenValue, v, null); }

////////////////////////////////////////////////////////////////
// Property "setPointLedGreenValue"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code setPointLedGreenValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getSetPointLedGreenValue
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setSetPointLedGreenValue
     */
    public static final Property setPointLedGreenValue = newProperty(0, new BStatusNumeric(0), null);
    
    /**
     * Get the {@code setPointLedGreenValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setPointLedGreenValue
     */
    public BStatusNumeric getSetPointLedGreenValue() { return (BStatusNumeric)get(setPointLedGreenValue); }
    
    /**
     * Set the {@code setPointLedGreenValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setPointLedGreenValue
     */
    public void setSetPointLedGreenValue(BStatusNumeric v) { set(setPointLedGreenValue, v, null); }

////////////////////////////////////////////////////////////////
// Property "activeSwitchLogicValue"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code activeSwitchLogicValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getActiveSwitchLogicValue
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setActiveSwitchLogicValue
     */
    public static final Property activeSwitchLogicValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0), null);
    
    /**
     * Get the {@code activeSwitchLogicValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#activeSwitchLogicValue
     */
    public BStatusNumeric getActiveSwitchLogicValue() { return (BStatusNumeric)get(activeSwitchLogicValue); }
    
    /**
     * Set the {@code activeSwitchLogicValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#activeSwitchLogicValue
     */
    public void setActiveSwitchLogicValue(BStatusNumeric v) { set(activeSwitchLogicValue, v, null); }

////////////////////////////////////////////////////////////////
// Property "setPointSwitchLogicValue"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code setPointSwitchLogicValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getSetPointSwitchLogicValue
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setSetPointSwitchLogicValue
     */
    public static final Property setPointSwitchLogicValue = newProperty(0, new BStatusNumeric(0), null);
    
    /**
     * Get the {@code setPointSwitchLogicValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setPointSwitchLogicValue
     */
    public BStatusNumeric getSetPointSwitchLogicValue() { return (BStatusNumeric)get(setPointSwitchLogicValue); }
    
    /**
     * Set the {@code setPointSwitchLogicValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setPointSwitchLogicValue
     */
    public void setSetPointSwitchLogicValue(BStatusNumeric v) { set(setPointSwitchLogicValue, v, null); }

////////////////////////////////////////////////////////////////
// Property "activeBounceProtectionValue"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code activeBounceProtectionValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getActiveBounceProtectionValue
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setActiveBounceProtectionValue
     */
    public static final Property activeBounceProtectionValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0), null);
    
    /**
     * Get the {@code activeBounceProtectionValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#activeBounceProtectionValue
     */
    public BStatusNumeric getActiveBounceProtectionValue() { return (BStatusNumeric)get(activeBounceProtectionValue); }
    
    /**
     * Set the {@code activeBounceProtectionValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#activeBounceProtectionValue
     */
    public void setActiveBounceProtectionValue(BStatusNumeric v) { set(activeBounceProtectionValue, v, null); }

////////////////////////////////////////////////////////////////
// Property "setPointBounceProtectionValue"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code setPointBounceProtectionValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getSetPointBounceProtectionValue
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setSetPointBounceProtectionValue
     */
    public static final Property setPointBounceProtectionValue = newProperty(0, new BStatusNumeric(0), null);
    
    /**
     * Get the {@code setPointBounceProtectionValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setPointBounceProtectionValue
     */
    public BStatusNumeric getSetPointBounceProtectionValue() { return (BStatusNumeric)get(setPointBounceProtectionValue); }
    
    /**
     * Set the {@code setPointBounceProtectionValue} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setPointBounceProtectionValue
     */
    public void setSetPointBounceProtectionValue(BStatusNumeric v) { set(setPointBounceProtectionValue, v, null); }

////////////////////////////////////////////////////////////////
// Property "activeEnableChannels"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code activeEnableChannels} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getActiveEnableChannels
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setActiveEnableChannels
     */
    public static final Property activeEnableChannels = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0), null);
    
    /**
     * Get the {@code activeEnableChannels} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#activeEnableChannels
     */
    public BStatusNumeric getActiveEnableChannels() { return (BStatusNumeric)get(activeEnableChannels); }
    
    /**
     * Set the {@code activeEnableChannels} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#activeEnableChannels
     */
    public void setActiveEnableChannels(BStatusNumeric v) { set(activeEnableChannels, v, null); }

////////////////////////////////////////////////////////////////
// Property "setPointEnableChannels"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code setPointEnableChannels} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getSetPointEnableChannels
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setSetPointEnableChannels
     */
    public static final Property setPointEnableChannels = newProperty(0, new BStatusNumeric(0), null);
    
    /**
     * Get the {@code setPointEnableChannels} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setPointEnableChannels
     */
    public BStatusNumeric getSetPointEnableChannels() { return (BStatusNumeric)get(setPointEnableChannels); }
    
    /**
     * Set the {@code setPointEnableChannels} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setPointEnableChannels
     */
    public void setSetPointEnableChannels(BStatusNumeric v) { set(setPointEnableChannels, v, null); }

////////////////////////////////////////////////////////////////
// Property "Input"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code Input} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getInput
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setInput
     */
    public static final Property Input = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0), null);
    
    /**
     * Get the {@code Input} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#Input
     */
    public BStatusNumeric getInput() { return (BStatusNumeric)get(Input); }
    
    /**
     * Set the {@code Input} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#Input
     */
    public void setInput(BStatusNumeric v) { set(Input, v, null); }

////////////////////////////////////////////////////////////////
// Property "ao3p01"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code ao3p01} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getAo3p01
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setAo3p01
     */
    public static final Property ao3p01 = newProperty(0, new BAo3Point(), null);
    
    /**
     * Get the {@code ao3p01} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#ao3p01
     */
    public BAo3Point getAo3p01() { return (BAo3Point)get(ao3p01); }
    
    /**
     * Set the {@code ao3p01} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#ao3p01
     */
    public void setAo3p01(BAo3Point v) { set(ao3p01, v, null); }

////////////////////////////////////////////////////////////////
// Property "ao3p02"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code ao3p02} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getAo3p02
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setAo3p02
     */
    public static final Property ao3p02 = newProperty(0, new BAo3Point(), null);
    
    /**
     * Get the {@code ao3p02} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#ao3p02
     */
    public BAo3Point getAo3p02() { return (BAo3Point)get(ao3p02); }
    
    /**
     * Set the {@code ao3p02} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#ao3p02
     */
    public void setAo3p02(BAo3Point v) { set(ao3p02, v, null); }

////////////////////////////////////////////////////////////////
// Property "di01"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code di01} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getDi01
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setDi01
     */
    public static final Property di01 = newProperty(0, new BDiPoint(), null);
    
    /**
     * Get the {@code di01} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#di01
     */
    public BDiPoint getDi01() { return (BDiPoint)get(di01); }
    
    /**
     * Set the {@code di01} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#di01
     */
    public void setDi01(BDiPoint v) { set(di01, v, null); }

////////////////////////////////////////////////////////////////
// Property "di02"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code di02} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getDi02
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setDi02
     */
    public static final Property di02 = newProperty(0, new BDiPoint(), null);
    
    /**
     * Get the {@code di02} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#di02
     */
    public BDiPoint getDi02() { return (BDiPoint)get(di02); }
    
    /**
     * Set the {@code di02} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#di02
     */
    public void setDi02(BDiPoint v) { set(di02, v, null); }

////////////////////////////////////////////////////////////////
// Property "di03"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code di03} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getDi03
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setDi03
     */
    public static final Property di03 = newProperty(0, new BDiPoint(), null);
    
    /**
     * Get the {@code di03} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#di03
     */
    public BDiPoint getDi03() { return (BDiPoint)get(di03); }
    
    /**
     * Set the {@code di03} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#di03
     */
    public void setDi03(BDiPoint v) { set(di03, v, null); }

////////////////////////////////////////////////////////////////
// Property "di04"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code di04} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#getDi04
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#setDi04
     */
    public static final Property di04 = newProperty(0, new BDiPoint(), null);
    
    /**
     * Get the {@code di04} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#di04
     */
    public BDiPoint getDi04() { return (BDiPoint)get(di04); }
    
    /**
     * Set the {@code di04} property.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#di04
     */
    public void setDi04(BDiPoint v) { set(di04, v, null); }

////////////////////////////////////////////////////////////////
// Action "writeAutoCmd"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code writeAutoCmd} action.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#writeAutoCmd()
     */
    public static final Action writeAutoCmd = newAction(Flags.HIDDEN, null);
    
    /**
     * Invoke the {@code writeAutoCmd} action.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#writeAutoCmd
     */
    public void writeAutoCmd() { invoke(writeAutoCmd, null, null); }

////////////////////////////////////////////////////////////////
// Action "resetAutoCmdLock"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code resetAutoCmdLock} action.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#resetAutoCmdLock()
     */
    public static final Action resetAutoCmdLock = newAction(Flags.HIDDEN, null);
    
    /**
     * Invoke the {@code resetAutoCmdLock} action.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#resetAutoCmdLock
     */
    public void resetAutoCmdLock() { invoke(resetAutoCmdLock, null, null); }

////////////////////////////////////////////////////////////////
// Action "channel1InitialRun100"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code channel1InitialRun100} action.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#channel1InitialRun100()
     */
    public static final Action channel1InitialRun100 = newAction(0, null);
    
    /**
     * Invoke the {@code channel1InitialRun100} action.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#channel1InitialRun100
     */
    public void channel1InitialRun100() { invoke(channel1InitialRun100, null, null); }

////////////////////////////////////////////////////////////////
// Action "channel1InitialRun0"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code channel1InitialRun0} action.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#channel1InitialRun0()
     */
    public static final Action channel1InitialRun0 = newAction(0, null);
    
    /**
     * Invoke the {@code channel1InitialRun0} action.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#channel1InitialRun0
     */
    public void channel1InitialRun0() { invoke(channel1InitialRun0, null, null); }

////////////////////////////////////////////////////////////////
// Action "channel2InitialRun100"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code channel2InitialRun100} action.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#channel2InitialRun100()
     */
    public static final Action channel2InitialRun100 = newAction(0, null);
    
    /**
     * Invoke the {@code channel2InitialRun100} action.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#channel2InitialRun100
     */
    public void channel2InitialRun100() { invoke(channel2InitialRun100, null, null); }

////////////////////////////////////////////////////////////////
// Action "channel2InitialRun0"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code channel2InitialRun0} action.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#channel2InitialRun0()
     */
    public static final Action channel2InitialRun0 = newAction(0, null);
    
    /**
     * Invoke the {@code channel2InitialRun0} action.
     * @see com.branonor.modbusutilities.configuration.BAbstractAo3Configuration#channel2InitialRun0
     */
    public void channel2InitialRun0() { invoke(channel2InitialRun0, null, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BAbstractAo3Configuration.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
   private static final String LOG_PREFIX = BAbstractAo3Configuration.class.getSimpleName();

   // One-shot ticket that fires resetAutoCmdLock after maxWriteTime; set by restartMaxSendTicket.
   protected Clock.Ticket maxSendTicket = null;
   // Repeating ticket that fires writeAutoCmd every minWriteTime; replaced by
   // restartMinWriteTicked.
   protected Clock.Ticket minSendTicket = null;
   protected BAbsTime lastAutoCmdWrite = null;
   // One-shot ticket set by lockAutoCmdWrite. Whether it is non-null decides if lockAutoCmdWrite
   // cancels maxSendTicket.
   protected Clock.Ticket autoCmdWriteLockTicket = null;

   // True while automatic command writes are locked. It is set only by lockAutoCmdWrite and
   // cleared only by doResetAutoCmdLock; subclasses read it through isAutoCmdWriteLocked.
   private boolean autoCmdWriteLock = false;

    // Guards the lock flag in doResetAutoCmdLock and is open to subclasses. isAutoCmdWriteLocked
    // and lockAutoCmdWrite synchronize on this instead, which is a different monitor, so holding
    // one of them does not exclude the other.
    protected final Object autoCmdMutex = new Object();

   /**
    * Status changed.
    *
    * @param newStatus the new status
    * @param lastStatus the previous status
    * @return the new status
    */
    @Override
    public BStatus handleStatusChanged(BStatus newStatus, BStatus lastStatus)
    {
        // Only the ok and disabled cases act here.
        if (newStatus.isOk())
        {
            // This class implements AutoCmdSupport, so the instanceof check always holds here.
            // Only a change from down to ok triggers a write; ok after any other status does not.
            if (lastStatus.isDown() && this instanceof AutoCmdSupport)
            {
                // Sends the automatic command directly on the calling thread, not through the
                // writeAutoCmd action or a Clock ticket.
                doWriteAutoCmd();
            }
        }
        else if (newStatus.isDisabled())
        {
            // Disabled maps to the offline configuration status. Fault, down and other non-ok
            // statuses leave the configuration status untouched.
            setStatus(BConfigurationStatus.offline);
        }

        // The incoming status is passed through unchanged in every branch.
        return newStatus;
    }

    // Bodies of the visible channel1InitialRun100 to channel2InitialRun0 actions, called when the
    // matching action is invoked.
    public abstract void doChannel1InitialRun100();

    public abstract void doChannel1InitialRun0();

    public abstract void doChannel2InitialRun100();

    public abstract void doChannel2InitialRun0();

    public abstract void enableChannelsChanged();

    // Body of the resetAutoCmdLock action, which the tickets from lockAutoCmdWrite and
    // restartMaxSendTicket fire after maxWriteTime.
    public void doResetAutoCmdLock()
    {
        synchronized (autoCmdMutex)
        {
            LOG.fine(() -> MessageFormat.format("{0}.doResetAutoCmdLock() MaxWriteTimer expired; reset lock and write AutoCmd", LOG_PREFIX));
            // Clears the flag only; no ticket is cancelled or rescheduled here.
            autoCmdWriteLock = false;
        }
    }

    /**
     * Returns the flag that indicates that writing the automatic command is locked.
     * @return {@code true} if locked
     */
    public synchronized boolean isAutoCmdWriteLocked()
    {
        // Reads under the monitor of this, so it waits for a running lockAutoCmdWrite to return.
        // doResetAutoCmdLock does not take this monitor.
        return autoCmdWriteLock;
    }

    /**
     * Sets the flag that indicates that writing the automatic command is locked
     * and schedules its reset after the max write time.
     */
    public synchronized void lockAutoCmdWrite()
    {

        // The lock stays set until resetAutoCmdLock runs; nothing else in this class clears it.
        autoCmdWriteLock = true;

        // maxSendTicket is cancelled only when a lock ticket exists from an earlier call, so the
        // first lock leaves a running maxSendTicket in place. Both tickets fire the same
        // resetAutoCmdLock action.
        if(null != autoCmdWriteLockTicket && null != maxSendTicket)
        {
            maxSendTicket.cancel();
        }

        // Schedules a one-shot resetAutoCmdLock after maxWriteTime (default 60 s), which clears
        // the lock. The previous autoCmdWriteLockTicket is cancelled before being overwritten.
        if(null != autoCmdWriteLockTicket)
        {
            autoCmdWriteLockTicket.cancel();
        }
        autoCmdWriteLockTicket = Clock.schedule(this, getMaxWriteTime(), resetAutoCmdLock, null);
    }

    // Restarts the periodic writeAutoCmd timer using the current minWriteTime.
    public void restartMinWriteTicked()
    {
        // Cancelling first keeps a single periodic ticket. Without it, each call would add another
        // repeating writeAutoCmd.
        if(null != minSendTicket)
        {
            minSendTicket.cancel();
        }

        // Fires writeAutoCmd every minWriteTime (default 2 s, allowed 1 s to 1 h) until cancelled.
        // At the default that is 30 invocations per minute.
        minSendTicket = Clock.schedulePeriodically(this, getMinWriteTime(), writeAutoCmd, null);
    }

    // Restarts the one-shot deadline that clears the write lock after the current maxWriteTime.
    public void restartMaxSendTicket()
    {
        // Drops the pending deadline so only the newest one clears the lock.
        cancelMaxSendTicket();

        // One-shot. With the default 60 s, the lock is cleared a minute after the last restart
        // unless the ticket is restarted again.
        maxSendTicket = Clock.schedule(this, getMaxWriteTime(), resetAutoCmdLock, null);
    }

    // Cancels without clearing the field, so maxSendTicket keeps referring to the cancelled
    // ticket.
    public void cancelMaxSendTicket()
    {
        // Null only until restartMaxSendTicket has run once.
        if(maxSendTicket != null)
        {
            maxSendTicket.cancel();
        }
    }

    // delay is in seconds and is added to a fixed 5 s. For example, delay 3 invokes writeAutoCmd 8
    // s after this call.
    @Override public void initializeAutomaticCommand(int delay)
    {
        // The returned ticket is not kept, so this first write cannot be cancelled through the
        // ticket fields. It runs even if restartMinWriteTicked has started the periodic timer in
        // the meantime.
        Clock.schedule(this, BRelTime.makeSeconds(BASE_INIT_DELAY + delay), writeAutoCmd, null);
    }


}
