/*
 * Stores the settings of an analog-output module: eight BAoPoint slots, active and set-point
 * status values for on-side switching and save position, and two intervals that time
 * automatic-command writes. Three Clock tickets share that timing. minSendTicket fires the
 * writeAutoCmd action repeatedly every minWriteTime, while maxSendTicket and
 * autoCmdWriteLockTicket each fire resetAutoCmdLock once after maxWriteTime. lockAutoCmdWrite
 * raises the autoCmdWriteLock flag, the resetAutoCmdLock action clears it, and
 * isAutoCmdWriteLocked reports it. A status change from down to ok triggers an immediate write,
 * and initializeAutomaticCommand schedules the first write after a start delay.
 */
package com.branonor.modbusutilities.configuration;

import com.branonor.modbusutilities.configuration.point.BAoPoint;
import com.branonor.modbusutilities.configuration.support.AutoCmdSupport;
import com.branonor.modbusutilities.configuration.support.OnSideSwitchSupport;
import com.branonor.modbusutilities.configuration.support.SavePositionSupport;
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
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Configuration Object for AO Devices
 */
@NiagaraType
@NiagaraProperties({
        // override = true re-declares the inherited setPointModuleType so that analog-output
        // configurations default to sbs_iomr_1022; the static field below repeats this default
        // with flags 9.
        @NiagaraProperty(name = "setPointModuleType",
                type = "BOasModuleTypes",
                defaultValue = "BOasModuleTypes.sbs_iomr_1022",
                flags = 9,
                override = true),

        @NiagaraProperty(name = "minWriteTime",
                type = "baja:RelTime",
                defaultValue = "BRelTime.makeMinutes(5)",
                facets = {
                        @Facet(name = "BFacets.SHOW_SECONDS", value = "BBoolean.TRUE"),
                        @Facet(name = "BFacets.MIN", value = "BRelTime.makeSeconds(1)"),
                        @Facet(name = "BFacets.MAX", value = "BRelTime.makeHours(1)")
                }),

        @NiagaraProperty(name = "maxWriteTime",
                type = "baja:RelTime",
                defaultValue = "BRelTime.makeSeconds(1)",
                facets = {
                        @Facet(name = "BFacets.SHOW_SECONDS", value = "BBoolean.TRUE"),
                        @Facet(name = "BFacets.MIN", value = "BRelTime.makeSeconds(1)"),
                        @Facet(name = "BFacets.MAX", value = "BRelTime.makeHours(1)")
                }),

        @NiagaraProperty(name = "activeOnSideSwitchStatus",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = 3),

        @NiagaraProperty(name = "activeOnSideSwitchValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = 3),

        @NiagaraProperty(name = "activeSavePositionStatus",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = 3),

        @NiagaraProperty(name = "setPointSavePositionStatus",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)"),

        @NiagaraProperty(name = "ao01", type = "BAoPoint", defaultValue = "new BAoPoint()"),
        @NiagaraProperty(name = "ao02", type = "BAoPoint", defaultValue = "new BAoPoint()"),
        @NiagaraProperty(name = "ao03", type = "BAoPoint", defaultValue = "new BAoPoint()"),
        @NiagaraProperty(name = "ao04", type = "BAoPoint", defaultValue = "new BAoPoint()"),
        @NiagaraProperty(name = "ao05", type = "BAoPoint", defaultValue = "new BAoPoint()"),
        @NiagaraProperty(name = "ao06", type = "BAoPoint", defaultValue = "new BAoPoint()"),
        @NiagaraProperty(name = "ao07", type = "BAoPoint", defaultValue = "new BAoPoint()"),
        @NiagaraProperty(name = "ao08", type = "BAoPoint", defaultValue = "new BAoPoint()")
})
@NiagaraActions({
        // Neither action takes an argument. writeAutoCmd is the target of the periodic and
        // start-up schedules below, and resetAutoCmdLock is the target of the one-shot lock and
        // max-write schedules.
        @NiagaraAction(name = "writeAutoCmd", flags = 4),
        @NiagaraAction(name = "resetAutoCmdLock", flags = 4)
})
public abstract class BAbstractAoConfiguration extends BAbstractConfiguration implements AutoCmdSupport, OnSideSwitchSupport, SavePositionSupport {
    /* ----------------------------------------------------------------
     * Properties
     * ---------------------------------------------------------------- */
    /* setPointModuleType */
    public static final Property setPointModuleType = newProperty(9, BOasModuleTypes.sbs_iomr_1022, null);

    /* minWriteTime */
    public static final Property minWriteTime = newProperty(0, BRelTime.makeMinutes(5),
            BFacets.make(BFacets.make(BFacets.make("showSeconds", BBoolean.TRUE),
                    BFacets.make("min", BRelTime.makeSeconds(1))), BFacets.make("max", BRelTime.makeHours(1))));

    /**
     * Get the {@code minWriteTime} property.
     * @see #minWriteTime
     */
    public BRelTime getMinWriteTime() {
        // Interval of the repeating writeAutoCmd schedule set up in restartMinWriteTicked. It
        // defaults to 5 minutes, and its facets give a range of 1 second to 1 hour.
        return (BRelTime)get(minWriteTime);
    }

    /**
     * Set the {@code minWriteTime} property.
     * @see #minWriteTime
     */
    public void setMinWriteTime(BRelTime v) {
        set(minWriteTime, v, null);
    }

    /* maxWriteTime */
    public static final Property maxWriteTime = newProperty(0, BRelTime.makeSeconds(1),
            BFacets.make(BFacets.make(BFacets.make("showSeconds", BBoolean.TRUE),
                    BFacets.make("min", BRelTime.makeSeconds(1))), BFacets.make("max", BRelTime.makeHours(1))));

    /**
     * Get the {@code maxWriteTime} property.
     * @see #maxWriteTime
     */
    public BRelTime getMaxWriteTime() {
        // Delay of the one-shot resetAutoCmdLock schedules in lockAutoCmdWrite and
        // restartMaxSendTicket. It defaults to 1 second and has the same 1 second to 1 hour facet
        // range as minWriteTime.
        return (BRelTime)get(maxWriteTime);
    }

    /**
     * Set the {@code maxWriteTime} property.
     * @see #maxWriteTime
     */
    public void setMaxWriteTime(BRelTime v) {
        set(maxWriteTime, v, null);
    }

    /* activeOnSideSwitchStatus */
    public static final Property activeOnSideSwitchStatus = newProperty(3, new BStatusNumeric(0.0), null);

    /**
     * Get the {@code activeOnSideSwitchStatus} property.
     * @see #activeOnSideSwitchStatus
     */
    public BStatusNumeric getActiveOnSideSwitchStatus() {
        // Declared with flags 3, like the other active values, whereas setPointSavePositionStatus
        // and the ao slots use flags 0.
        return (BStatusNumeric)get(activeOnSideSwitchStatus);
    }

    /**
     * Set the {@code activeOnSideSwitchStatus} property.
     * @see #activeOnSideSwitchStatus
     */
    public void setActiveOnSideSwitchStatus(BStatusNumeric v) {
        set(activeOnSideSwitchStatus, v, null);
    }

    /* activeOnSideSwitchValue */
    public static final Property activeOnSideSwitchValue = newProperty(3, new BStatusNumeric(0.0), null);

    /**
     * Get the {@code activeOnSideSwitchValue} property.
     * @see #activeOnSideSwitchValue
     */
    public BStatusNumeric getActiveOnSideSwitchValue() {
        return (BStatusNumeric)get(activeOnSideSwitchValue);
    }

    /**
     * Set the {@code activeOnSideSwitchValue} property.
     * @see #activeOnSideSwitchValue
     */
    public void setActiveOnSideSwitchValue(BStatusNumeric v) {
        set(activeOnSideSwitchValue, v, null);
    }

    /* activeSavePositionStatus */
    public static final Property activeSavePositionStatus = newProperty(3, new BStatusNumeric(0.0), null);

    /**
     * Get the {@code activeSavePositionStatus} property.
     * @see #activeSavePositionStatus
     */
    public BStatusNumeric getActiveSavePositionStatus() {
        return (BStatusNumeric)get(activeSavePositionStatus);
    }

    /**
     * Set the {@code activeSavePositionStatus} property.
     * @see #activeSavePositionStatus
     */
    public void setActiveSavePositionStatus(BStatusNumeric v) {
        set(activeSavePositionStatus, v, null);
    }

    /* setPointSavePositionStatus */
    public static final Property setPointSavePositionStatus = newProperty(0, new BStatusNumeric(0.0), null);

    /**
     * Get the {@code setPointSavePositionStatus} property.
     * @see #setPointSavePositionStatus
     */
    public BStatusNumeric getSetPointSavePositionStatus() {
        return (BStatusNumeric)get(setPointSavePositionStatus);
    }

    /**
     * Set the {@code setPointSavePositionStatus} property.
     * @see #setPointSavePositionStatus
     */
    public void setSetPointSavePositionStatus(BStatusNumeric v) {
        set(setPointSavePositionStatus, v, null);
    }

    // The eight point slots ao01 to ao08 share one pattern: a property with its own BAoPoint
    // default, plus a typed getter and setter.
    public static final Property ao01 = newProperty(0, new BAoPoint(), null);

    public BAoPoint getAo01() {
        // The cast matches the BAoPoint default the slot was declared with.
        return (BAoPoint)get(ao01);
    }

    // Replacing the point goes through set, so the component's change handling runs as it does for
    // any other property write.
    public void setAo01(BAoPoint v) {
        set(ao01, v, null);
    }

    public static final Property ao02 = newProperty(0, new BAoPoint(), null);

    public BAoPoint getAo02() {
        return (BAoPoint)get(ao02);
    }

    public void setAo02(BAoPoint v) {
        set(ao02, v, null);
    }

    public static final Property ao03 = newProperty(0, new BAoPoint(), null);

    public BAoPoint getAo03() {
        return (BAoPoint)get(ao03);
    }

    public void setAo03(BAoPoint v) {
        set(ao03, v, null);
    }

    public static final Property ao04 = newProperty(0, new BAoPoint(), null);

    public BAoPoint getAo04() {
        return (BAoPoint)get(ao04);
    }

    public void setAo04(BAoPoint v) {
        set(ao04, v, null);
    }

    public static final Property ao05 = newProperty(0, new BAoPoint(), null);

    public BAoPoint getAo05() {
        return (BAoPoint)get(ao05);
    }

    public void setAo05(BAoPoint v) {
        set(ao05, v, null);
    }

    public static final Property ao06 = newProperty(0, new BAoPoint(), null);

    public BAoPoint getAo06() {
        return (BAoPoint)get(ao06);
    }

    public void setAo06(BAoPoint v) {
        set(ao06, v, null);
    }

    public static final Property ao07 = newProperty(0, new BAoPoint(), null);

    public BAoPoint getAo07() {
        return (BAoPoint)get(ao07);
    }

    public void setAo07(BAoPoint v) {
        set(ao07, v, null);
    }

    public static final Property ao08 = newProperty(0, new BAoPoint(), null);

    public BAoPoint getAo08() {
        return (BAoPoint)get(ao08);
    }

    public void setAo08(BAoPoint v) {
        set(ao08, v, null);
    }

    // Invoking this action dispatches to the component's doWriteAutoCmd handler, which
    // handleStatusChanged also calls directly.
    public static final Action writeAutoCmd = newAction(4, null);

    public void writeAutoCmd() { invoke(writeAutoCmd, null, null); }

    // Dispatches to doResetAutoCmdLock, which clears the write lock.
    public static final Action resetAutoCmdLock = newAction(4, null);

    public void resetAutoCmdLock() { invoke(resetAutoCmdLock, null, null); }

    /* ----------------------------------------------------------------
     * Type
     * ---------------------------------------------------------------- */
    @Override
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BAbstractAoConfiguration.class);

    // Simple class name used as the prefix of log messages.
    private final static String LOG_PREFIX = BAbstractAoConfiguration.class.getSimpleName();

    /* ----------------------------------------------------------------
     * Fields
     * ---------------------------------------------------------------- */
    protected Clock.Ticket maxSendTicket = null;
    // Repeating ticket created by restartMinWriteTicked; it is kept so the next restart can cancel
    // it before scheduling a new one.
    protected Clock.Ticket minSendTicket = null;
    // One-shot ticket created by lockAutoCmdWrite that clears the lock after maxWriteTime.
    protected Clock.Ticket autoCmdWriteLockTicket = null;

    // Starts unlocked. lockAutoCmdWrite sets it and doResetAutoCmdLock clears it.
    private boolean autoCmdWriteLock = false;

    // Monitor used by doResetAutoCmdLock; lockAutoCmdWrite synchronizes on the instance instead.
    protected final Object autoCmdMutex = new Object();

    /* ----------------------------------------------------------------
     * Abstract Method Implementations
     * ---------------------------------------------------------------- */
    /**
     * Handle Status Change.
     * @param value The new Status
     */
    @Override
    public BStatus handleStatusChanged(BStatus value, BStatus oldStatus){
        // Only the ok branch can write. For example, a transition from down to ok issues an
        // immediate doWriteAutoCmd, while ok after any other status does nothing.
        if(value.isOk()){
            // The instanceof test holds for every instance because this class implements
            // AutoCmdSupport, so the write depends only on the old status being down.
            if(oldStatus.isDown() && this instanceof AutoCmdSupport){
                doWriteAutoCmd();
            }
        }else{
            // A disabled status moves the configuration status to offline; any other non-ok status
            // passes through without side effects.
            if(value.isDisabled()){
                setStatus(BConfigurationStatus.offline);
            }
        }

        // The incoming status is returned unchanged in every branch.
        return value;
    }

    // Each concrete subclass implements this; nothing in this class calls it.
    public abstract void updateActiveSavePositionStatus();

    /* ----------------------------------------------------------------
     * AbstractAoConfiguration Methods
     * ---------------------------------------------------------------- */
    /**
     * Reset the AutoCmd Locking
     */
    @SuppressWarnings("unused")
    public void doResetAutoCmdLock(){
        // Critical Section
        synchronized (this.autoCmdMutex) {
            // The supplier builds the log text only when fine logging is enabled.
            LOG.fine(() -> MessageFormat.format("{0}.doResetAutoCmdLock() MaxWriteTimer expired; reset lock and write AutoCmd", LOG_PREFIX));

            // Only the flag changes here; no ticket is cancelled or replaced.
            this.autoCmdWriteLock = false;
        }
    }

    /**
     * Is AutoCmd WriteLock active
     * @return The lock state
     */
    public boolean isAutoCmdWriteLocked(){
        return this.autoCmdWriteLock;
    }

    /**
     * Aquire the lock of AutoCmd writes
     */
    public synchronized void lockAutoCmdWrite(){
        this.autoCmdWriteLock = true;

        // When a lock ticket already exists, the pending max-write ticket is cancelled as well, so
        // it cannot fire resetAutoCmdLock ahead of the new lock timeout.
        if(null != this.autoCmdWriteLockTicket && null != this.maxSendTicket){
            this.maxSendTicket.cancel();
        }

        // An earlier lock ticket is cancelled, so only the newest one-shot reset stays pending.
        if(null != this.autoCmdWriteLockTicket){
            this.autoCmdWriteLockTicket.cancel();
        }
        // With the default maxWriteTime of 1 second, the lock clears one second after the latest
        // call.
        this.autoCmdWriteLockTicket = Clock.schedule(this, getMaxWriteTime(), resetAutoCmdLock, null);
    }

    /**
     * Restart the Min-Write-Timer
     */
    public void restartMinWriteTicked(){
        // Cancelling first means this field never holds more than one repeating writeAutoCmd
        // schedule at a time.
        if(null != this.minSendTicket){
            this.minSendTicket.cancel();
        }

        // writeAutoCmd repeats every minWriteTime. With the default of 5 minutes, it fires every 5
        // minutes until the next restart cancels the ticket.
        this.minSendTicket = Clock.schedulePeriodically(this, getMinWriteTime(), writeAutoCmd, null);
    }

    /**
     * Restart the Max-Write-Timer
     */
    public void restartMaxSendTicket(){
        // The old maxSendTicket is cancelled and nulled before a new one-shot resetAutoCmdLock is
        // scheduled after maxWriteTime, so tickets are replaced rather than stacked.
        cancelMaxSendTicket();

        this.maxSendTicket = Clock.schedule(this, getMaxWriteTime(), resetAutoCmdLock, null);
    }

    /**
     * Cancel the Max-Write_Timer
     */
    public void cancelMaxSendTicket(){
        // May be called when no ticket is pending. The field ends up null either way, which the
        // null check in lockAutoCmdWrite relies on.
        if(null != this.maxSendTicket) {
            this.maxSendTicket.cancel();
        }

        this.maxSendTicket = null;
    }

    @Override
    public void initializeAutomaticCommand(int delay) {
        // Schedules a one-shot writeAutoCmd after BASE_INIT_DELAY plus delay seconds; for example,
        // delay 3 gives BASE_INIT_DELAY + 3 seconds. The ticket is not stored in any field, so the
        // cancel methods here do not affect it.
        Clock.schedule(this, BRelTime.makeSeconds(BASE_INIT_DELAY + delay), writeAutoCmd, null);
    }
}
