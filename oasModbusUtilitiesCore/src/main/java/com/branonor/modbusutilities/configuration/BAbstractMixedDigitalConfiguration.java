/*
 * Holds the Niagara configuration of a module with four digital outputs, four digital inputs, and
 * paired values for LEDs, on-side switch, save position, switch logic and bounce protection.
 * Values read back from the device sit in read-only transient "active" properties, and what the
 * user wants written sits in persisted "setPoint" properties. The automatic command is written by
 * doWriteAutoCmd, which is reached through the hidden writeAutoCmd action from a periodic
 * minWriteTime ticket, a one-shot startup ticket, and a status change from down to ok. A write
 * lock guarded by autoCmdMutex is released through the hidden resetAutoCmdLock action, fired by
 * either the lock ticket or the max-send ticket. After the release, a write follows only when
 * automaticCmd and feedbackValue differ.
 */
package com.branonor.modbusutilities.configuration;

import com.branonor.modbusutilities.configuration.point.BDiPoint;
import com.branonor.modbusutilities.configuration.point.BDoPoint;
import com.branonor.modbusutilities.configuration.support.AutoCmdSupport;
import com.branonor.modbusutilities.configuration.support.BounceProtectionSupport;
import com.branonor.modbusutilities.configuration.support.LedSupport;
import com.branonor.modbusutilities.configuration.support.OnSideSwitchSupport;
import com.branonor.modbusutilities.configuration.support.SavePositionSupport;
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
 * The annotations describe the same slots that the static Property and Action fields below create
 * by hand. Keep both in step when a slot is added, renamed or given new flags or facets, or the
 * declared slots and the real ones will disagree.
 */
@NiagaraType

@NiagaraProperties(
        {
                // override = true means a module-type slot of this name already exists higher up.
                // Here it is pinned read-only to sbs_iomr_1031 and marked SUMMARY.
                @NiagaraProperty(
                        name = "setPointModuleType",
                        type = "BOasModuleTypes",
                        defaultValue = "BOasModuleTypes.sbs_iomr_1031",
                        override = true,
                        flags = Flags.SUMMARY | Flags.READONLY
                ),
                @NiagaraProperty(
                        name = "minWriteTime",
                        type = "baja:RelTime",
                        defaultValue = "BRelTime.makeMinutes(5)",
                        facets = {
                                @Facet(name = "BFacets.SHOW_SECONDS", value = "BBoolean.TRUE"),
                                @Facet(name = "BFacets.MIN", value = "BRelTime.makeSeconds(1)"),
                                @Facet(name = "BFacets.MAX", value = "BRelTime.makeHours(1)")
                        }
                ),
                @NiagaraProperty(
                        name = "maxWriteTime",
                        type = "baja:RelTime",
                        defaultValue = "BRelTime.makeSeconds(1)",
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
                        name = "activeSavePositionStatus",
                        type = "BStatusNumeric",
                        defaultValue = "new BStatusNumeric(0)",
                        flags = Flags.READONLY | Flags.TRANSIENT
                ),
                @NiagaraProperty(
                        name = "setPointSavePositionStatus",
                        type = "BStatusNumeric",
                        defaultValue = "new BStatusNumeric(0)"
                ),
                @NiagaraProperty(
                        name = "activeSavePositionValue",
                        type = "BStatusNumeric",
                        defaultValue = "new BStatusNumeric(0)",
                        flags = Flags.READONLY | Flags.TRANSIENT
                ),
                @NiagaraProperty(
                        name = "setPointSavePositionValue",
                        type = "BStatusNumeric",
                        defaultValue = "new BStatusNumeric(0)"
                ),
                @NiagaraProperty(
                        name = "feedbackValue",
                        type = "BStatusNumeric",
                        defaultValue = "new BStatusNumeric(0)",
                        flags = Flags.READONLY | Flags.TRANSIENT
                ),
                @NiagaraProperty(
                        name = "automaticCmd",
                        type = "BStatusNumeric",
                        defaultValue = "new BStatusNumeric(0)",
                        flags = Flags.TRANSIENT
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
                        name = "Input",
                        type = "BStatusNumeric",
                        defaultValue = "new BStatusNumeric(0)",
                        flags = Flags.READONLY | Flags.TRANSIENT
                ),
                @NiagaraProperty(
                        name = "do01",
                        type = "BDoPoint",
                        defaultValue = "new BDoPoint()"
                ),
                @NiagaraProperty(
                        name = "do02",
                        type = "BDoPoint",
                        defaultValue = "new BDoPoint()"
                ),
                @NiagaraProperty(
                        name = "do03",
                        type = "BDoPoint",
                        defaultValue = "new BDoPoint()"
                ),
                @NiagaraProperty(
                        name = "do04",
                        type = "BDoPoint",
                        defaultValue = "new BDoPoint()"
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
        }
)

@NiagaraActions(
        {
                // Both actions are hidden from users and are driven by the clock tickets scheduled
                // further down.
                @NiagaraAction(
                        name = "writeAutoCmd",
                        flags = Flags.HIDDEN
                ),
                @NiagaraAction(
                        name = "resetAutoCmdLock",
                        flags = Flags.HIDDEN
                )
        }
)

public abstract class BAbstractMixedDigitalConfiguration extends BAbstractConfiguration
        implements AutoCmdSupport, LedSupport, OnSideSwitchSupport, SavePositionSupport, SwitchLogicSupport, BounceProtectionSupport {

    // Only the default, flags and facets of the inherited module-type slot change here. That is
    // why no getter or setter follows it.
    public static final Property setPointModuleType = newProperty(Flags.SUMMARY | Flags.READONLY, BOasModuleTypes.sbs_iomr_1031, null);

    // minWriteTime is both the period of the repeating writeAutoCmd ticket and the delay before a
    // write lock is released. The default is 5 minutes, and the facets give a 1 second to 1 hour
    // range shown with seconds.
    public static final Property minWriteTime = newProperty(0, BRelTime.makeMinutes(5),
            BFacets.make(BFacets.make(BFacets.make(BFacets.SHOW_SECONDS, BBoolean.TRUE), BFacets.make(BFacets.MIN, BRelTime.makeSeconds(1))), BFacets.make(BFacets.MAX, BRelTime.makeHours(1))));

    public BRelTime getMinWriteTime() {
        return (BRelTime) get(minWriteTime);
    }

    public void setMinWriteTime(BRelTime v) {
        set(minWriteTime, v, null);
    }

    // maxWriteTime is the delay of the one-shot maxSendTicket that releases the write lock early.
    // The default is 1 second, with the same 1 second to 1 hour facet range as minWriteTime.
    public static final Property maxWriteTime = newProperty(0, BRelTime.makeSeconds(1),
            BFacets.make(BFacets.make(BFacets.make(BFacets.SHOW_SECONDS, BBoolean.TRUE), BFacets.make(BFacets.MIN, BRelTime.makeSeconds(1))), BFacets.make(BFacets.MAX, BRelTime.makeHours(1))));

    public BRelTime getMaxWriteTime() {
        return (BRelTime) get(maxWriteTime);
    }

    public void setMaxWriteTime(BRelTime v) {
        set(maxWriteTime, v, null);
    }

    // The "active" properties are READONLY and TRANSIENT. Users cannot edit them and they are not
    // saved, so after a station restart they start again at the default of 0 until new device
    // values are set.
    public static final Property activeOnSideSwitchStatus = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0d), null);

    public BStatusNumeric getActiveOnSideSwitchStatus() {
        return (BStatusNumeric) get(activeOnSideSwitchStatus);
    }

    public void setActiveOnSideSwitchStatus(BStatusNumeric v) {
        set(activeOnSideSwitchStatus, v, null);
    }

    public static final Property activeOnSideSwitchValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0d), null);

    public BStatusNumeric getActiveOnSideSwitchValue() {
        return (BStatusNumeric) get(activeOnSideSwitchValue);
    }

    public void setActiveOnSideSwitchValue(BStatusNumeric v) {
        set(activeOnSideSwitchValue, v, null);
    }

    public static final Property activeLedRedValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0d), null);

    public BStatusNumeric getActiveLedRedValue() {
        return (BStatusNumeric) get(activeLedRedValue);
    }

    public void setActiveLedRedValue(BStatusNumeric v) {
        set(activeLedRedValue, v, null);
    }

    // The "setPoint" properties carry no flags, so they are editable and persisted. Each one pairs
    // with the "active" property of the same feature that holds the read-back value.
    public static final Property setPointLedRedValue = newProperty(0, new BStatusNumeric(0d), null);

    public BStatusNumeric getSetPointLedRedValue() {
        return (BStatusNumeric) get(setPointLedRedValue);
    }

    public void setSetPointLedRedValue(BStatusNumeric v) {
        set(setPointLedRedValue, v, null);
    }

    public static final Property activeLedGreenValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0d), null);

    public BStatusNumeric getActiveLedGreenValue() {
        return (BStatusNumeric) get(activeLedGreenValue);
    }

    public void setActiveLedGreenValue(BStatusNumeric v) {
        set(activeLedGreenValue, v, null);
    }

    public static final Property setPointLedGreenValue = newProperty(0, new BStatusNumeric(0d), null);

    public BStatusNumeric getSetPointLedGreenValue() {
        return (BStatusNumeric) get(setPointLedGreenValue);
    }

    public void setSetPointLedGreenValue(BStatusNumeric v) {
        set(setPointLedGreenValue, v, null);
    }

    public static final Property activeSavePositionStatus = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0d), null);

    public BStatusNumeric getActiveSavePositionStatus() {
        return (BStatusNumeric) get(activeSavePositionStatus);
    }

    public void setActiveSavePositionStatus(BStatusNumeric v) {
        set(activeSavePositionStatus, v, null);
    }

    public static final Property setPointSavePositionStatus = newProperty(0, new BStatusNumeric(0d), null);

    public BStatusNumeric getSetPointSavePositionStatus() {
        return (BStatusNumeric) get(setPointSavePositionStatus);
    }

    public void setSetPointSavePositionStatus(BStatusNumeric v) {
        set(setPointSavePositionStatus, v, null);
    }

    public static final Property activeSavePositionValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0d), null);

    public BStatusNumeric getActiveSavePositionValue() {
        return (BStatusNumeric) get(activeSavePositionValue);
    }

    public void setActiveSavePositionValue(BStatusNumeric v) {
        set(activeSavePositionValue, v, null);
    }

    public static final Property setPointSavePositionValue = newProperty(0, new BStatusNumeric(0d), null);

    public BStatusNumeric getSetPointSavePositionValue() {
        return (BStatusNumeric) get(setPointSavePositionValue);
    }

    public void setSetPointSavePositionValue(BStatusNumeric v) {
        set(setPointSavePositionValue, v, null);
    }

    // feedbackValue is the device's reported state. doResetAutoCmdLock compares it against
    // automaticCmd to decide whether a rewrite is needed.
    public static final Property feedbackValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0d), null);

    public BStatusNumeric getFeedbackValue() {
        return (BStatusNumeric) get(feedbackValue);
    }

    public void setFeedbackValue(BStatusNumeric v) {
        set(feedbackValue, v, null);
    }

    // automaticCmd is TRANSIENT but not READONLY, so it can be written at runtime yet is not
    // saved. It starts at 0 after a restart until something writes it.
    public static final Property automaticCmd = newProperty(Flags.TRANSIENT, new BStatusNumeric(0d), null);

    public BStatusNumeric getAutomaticCmd() {
        return (BStatusNumeric) get(automaticCmd);
    }

    public void setAutomaticCmd(BStatusNumeric v) {
        set(automaticCmd, v, null);
    }

    public static final Property activeSwitchLogicValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0d), null);

    public BStatusNumeric getActiveSwitchLogicValue() {
        return (BStatusNumeric) get(activeSwitchLogicValue);
    }

    public void setActiveSwitchLogicValue(BStatusNumeric v) {
        set(activeSwitchLogicValue, v, null);
    }

    public static final Property setPointSwitchLogicValue = newProperty(0, new BStatusNumeric(0d), null);

    public BStatusNumeric getSetPointSwitchLogicValue() {
        return (BStatusNumeric) get(setPointSwitchLogicValue);
    }

    public void setSetPointSwitchLogicValue(BStatusNumeric v) {
        set(setPointSwitchLogicValue, v, null);
    }

    public static final Property activeBounceProtectionValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0d), null);

    public BStatusNumeric getActiveBounceProtectionValue() {
        return (BStatusNumeric) get(activeBounceProtectionValue);
    }

    public void setActiveBounceProtectionValue(BStatusNumeric v) {
        set(activeBounceProtectionValue, v, null);
    }

    public static final Property setPointBounceProtectionValue = newProperty(0, new BStatusNumeric(0d), null);

    public BStatusNumeric getSetPointBounceProtectionValue() {
        return (BStatusNumeric) get(setPointBounceProtectionValue);
    }

    public void setSetPointBounceProtectionValue(BStatusNumeric v) {
        set(setPointBounceProtectionValue, v, null);
    }

    // The slot name starts with a capital letter, unlike the others. The Property field, the
    // annotation entry and the getInput/setInput accessors all rely on that exact name.
    public static final Property Input = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0d), null);

    public BStatusNumeric getInput() {
        return (BStatusNumeric) get(Input);
    }

    public void setInput(BStatusNumeric v) {
        set(Input, v, null);
    }

    // The four BDoPoint children do01 to do04 are persisted child components with their own
    // default instances. They are not transient status values.
    public static final Property do01 = newProperty(0, new BDoPoint(), null);

    public BDoPoint getDo01() {
        return (BDoPoint) get(do01);
    }

    public void setDo01(BDoPoint v) {
        set(do01, v, null);
    }

    public static final Property do02 = newProperty(0, new BDoPoint(), null);

    public BDoPoint getDo02() {
        return (BDoPoint) get(do02);
    }

    public void setDo02(BDoPoint v) {
        set(do02, v, null);
    }

    public static final Property do03 = newProperty(0, new BDoPoint(), null);

    public BDoPoint getDo03() {
        return (BDoPoint) get(do03);
    }

    public void setDo03(BDoPoint v) {
        set(do03, v, null);
    }

    public static final Property do04 = newProperty(0, new BDoPoint(), null);

    public BDoPoint getDo04() {
        return (BDoPoint) get(do04);
    }

    public void setDo04(BDoPoint v) {
        set(do04, v, null);
    }

    // The four BDiPoint children di01 to di04 mirror the output points and are persisted in the
    // same way.
    public static final Property di01 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi01() {
        return (BDiPoint) get(di01);
    }

    public void setDi01(BDiPoint v) {
        set(di01, v, null);
    }

    public static final Property di02 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi02() {
        return (BDiPoint) get(di02);
    }

    public void setDi02(BDiPoint v) {
        set(di02, v, null);
    }

    public static final Property di03 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi03() {
        return (BDiPoint) get(di03);
    }

    public void setDi03(BDiPoint v) {
        set(di03, v, null);
    }

    public static final Property di04 = newProperty(0, new BDiPoint(), null);

    public BDiPoint getDi04() {
        return (BDiPoint) get(di04);
    }

    public void setDi04(BDiPoint v) {
        set(di04, v, null);
    }

    // Invoked periodically by minSendTicket and once by initializeAutomaticCommand. By Niagara's
    // action convention, invoking it runs doWriteAutoCmd on this component.
    public static final Action writeAutoCmd = newAction(Flags.HIDDEN, null);

    public void writeAutoCmd() {
        invoke(writeAutoCmd, null, null);
    }

    // The target of both autoCmdWriteLockTicket and maxSendTicket. Invoking it runs
    // doResetAutoCmdLock, so a release can come from either timer.
    public static final Action resetAutoCmdLock = newAction(Flags.HIDDEN, null);

    public void resetAutoCmdLock() {
        invoke(resetAutoCmdLock, null, null);
    }

    @Override
    public Type getType() {
        return TYPE;
    }

    // The Niagara type registry loads this class's Type here, and getType returns it.
    public static final Type TYPE = Sys.loadType(BAbstractMixedDigitalConfiguration.class);

    /*
    Member variables
     */
    private static final String LOG_PREFIX = BAbstractMixedDigitalConfiguration.class.getSimpleName();

    // maxSendTicket is the one-shot early release scheduled by restartMaxSendTicket, after
    // maxWriteTime.
    protected Clock.Ticket maxSendTicket = null;
    // minSendTicket is the repeating writeAutoCmd ticket owned by restartMinWriteTicked. Only the
    // latest one is kept, so that restart can cancel it.
    protected Clock.Ticket minSendTicket = null;
    // lastAutoCmdWrite is neither read nor written in this class, so its meaning is set wherever
    // it is assigned.
    protected BAbsTime lastAutoCmdWrite = null;
    // autoCmdWriteLockTicket is the one-shot release scheduled by lockAutoCmdWrite. Once set it
    // stays non-null, and lockAutoCmdWrite uses that to decide whether to cancel maxSendTicket.
    protected Clock.Ticket autoCmdWriteLockTicket = null;
    // autoCmdWriteLock is true from lockAutoCmdWrite until doResetAutoCmdLock runs. Read or change
    // it only inside synchronized (autoCmdMutex).
    private boolean autoCmdWriteLock = false;
    // autoCmdMutex is the single monitor for autoCmdWriteLock and for the ticket swap in
    // lockAutoCmdWrite. It is final so every thread synchronizes on the same object.
    protected final Object autoCmdMutex = new Object();

    // Returns newStatus unchanged and only adds side effects. For example, a transition from down
    // to ok triggers an immediate auto-command write, while ok to ok or fault to ok does not.
    @Override
    public BStatus handleStatusChanged(BStatus newStatus, BStatus lastStatus) {

        if (newStatus.isOk()) {
            /*
            When device comes back up from down,
            write autoCmd to device
             */
            if (lastStatus.isDown()) {
                // The write runs directly on the caller's thread rather than through the
                // writeAutoCmd action. It happens as soon as the device is seen back up, without
                // waiting for the next periodic tick.
                doWriteAutoCmd();
            }

        } else if (newStatus.isDisabled()) {
            // A disabled status marks this configuration offline. Any other non-ok status, such as
            // down or fault, falls through with no extra action.
            setStatus(BConfigurationStatus.offline);
        }

        return newStatus;
    }

    // Runs when either release timer fires. The lock is cleared before any write, so the write
    // that may follow does not find the lock still set.
    public void doResetAutoCmdLock() {
        synchronized (autoCmdMutex) {
            // The supplier lambda builds the message only when fine logging is enabled. The text
            // names the max write timer, but the lock ticket reaches this method too.
            LOG.fine(() -> MessageFormat.format("{0}.doResetAutoCmdLock() MaxWriteTimer expired; reset lock and write AutoCmd", LOG_PREFIX));
            autoCmdWriteLock = false;
        }
        // The comparison is an exact double compare, made after the mutex is released. For
        // example, automaticCmd 1.0 against feedbackValue 0.0 triggers doWriteAutoCmd, while 1.0
        // against 1.0 writes nothing and leaves the lock off.
        if (getAutomaticCmd().getValue() != getFeedbackValue().getValue()) {
            doWriteAutoCmd();
        }
    }

    // Reads under the mutex so a caller sees a lock change made by another thread, such as a clock
    // callback.
    public boolean isAutoCmdWriteLocked() {
        synchronized (autoCmdMutex) {
            return autoCmdWriteLock;
        }
    }

    // Sets the lock and restarts the full minWriteTime wait each time it is called. With the 5
    // minute default, locking at minute 0 and again at minute 2 moves the release to minute 7.
    public void lockAutoCmdWrite() {
        synchronized (autoCmdMutex) {
            autoCmdWriteLock = true;
            /*
            Stop the MaxSend ticket if a lock ticket was already scheduled,
            then schedule the lock reset after the min write time.
             */
            if (null != autoCmdWriteLockTicket && null != maxSendTicket) { maxSendTicket.cancel(); }
            // The lock is released only when resetAutoCmdLock fires, minWriteTime after locking
            // (default 5 min). The earlier value of autoCmdWriteLockTicket is cancelled first. The
            // maxSendTicket is cancelled only if some earlier call already set
            // autoCmdWriteLockTicket, and this class never sets that field back to null.
            if (null != autoCmdWriteLockTicket) { autoCmdWriteLockTicket.cancel(); }
            // The delay is read from minWriteTime when this line runs. A later change to that
            // property affects only locks taken after it.
            autoCmdWriteLockTicket = Clock.schedule(this, getMinWriteTime(), resetAutoCmdLock, null);
        }
    }

    // Cancels any previous repeating ticket first, so that only one periodic writer runs. With a 5
    // minute minWriteTime, writes then fire 5, 10, 15 minutes and so on after the call. This
    // method does not take autoCmdMutex.
    public void restartMinWriteTicked() {
        if (null != minSendTicket) { minSendTicket.cancel(); }
        minSendTicket = Clock.schedulePeriodically(this, getMinWriteTime(), writeAutoCmd, null);
    }

    public void restartMaxSendTicket() {
        cancelMaxSendTicket();
        if (null != maxSendTicket) { maxSendTicket.cancel(); }
        // Replaces maxSendTicket with a one-shot resetAutoCmdLock after maxWriteTime. With the 1
        // second default, a lock is released about one second later unless the ticket is cancelled
        // first.
        maxSendTicket = Clock.schedule(this, getMaxWriteTime(), resetAutoCmdLock, null);
    }

    // Cancels the ticket but leaves the field set. Later null checks, such as the one in
    // lockAutoCmdWrite, still see a ticket.
    public void cancelMaxSendTicket() {
        if (maxSendTicket != null) {
            maxSendTicket.cancel();
        }
    }

    // Schedules one writeAutoCmd after BASE_INIT_DELAY plus delay seconds; for example, delay 2
    // waits BASE_INIT_DELAY + 2 seconds. The returned ticket is not stored, so none of the cancel
    // methods here can stop this write.
    @Override
    public void initializeAutomaticCommand(int delay) {
        Clock.schedule(this, BRelTime.makeSeconds(BASE_INIT_DELAY + delay), writeAutoCmd, null);
    }
}
