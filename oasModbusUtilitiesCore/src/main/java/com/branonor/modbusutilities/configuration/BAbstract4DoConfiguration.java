package com.branonor.modbusutilities.configuration;

import com.branonor.modbusutilities.configuration.point.BDoPoint;
import com.branonor.modbusutilities.configuration.support.AutoCmdSupport;
import com.branonor.modbusutilities.configuration.support.LedSupport;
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
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Abstract base for configurations with four digital output points (do01..do04) that also keeps
 * the auto-command, LED, on-side switch and save-position state. Each active* value has flags 3
 * (read-only and transient in javax.baja.sys.Flags), so it is not saved with the station. Each
 * matching setPoint* value has flags 0 and stays writable and persisted.
 */
@NiagaraType
@NiagaraProperties({
        // Overrides the inherited slot default so this family starts as sbs_iomr_1026. Flags 9 are
        // read-only plus summary.
        @NiagaraProperty(
                name = "setPointModuleType",
                type = "BOasModuleTypes",
                defaultValue = "BOasModuleTypes.sbs_iomr_1026",
                flags = 9,
                override = true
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
                flags = 3
        ),
        @NiagaraProperty(
                name = "activeOnSideSwitchValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = 3
        ),
        @NiagaraProperty(
                name = "activeLedRedValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = 3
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
                flags = 3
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
                flags = 3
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
                flags = 3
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
                flags = 3
        ),
        @NiagaraProperty(
                name = "automaticCmd",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = 2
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
        )
})
@NiagaraActions({
        // Both actions have flags 4 (hidden). Clock tickets below fire them through the static
        // Action slots, so renaming or removing either one stops the scheduled writes and lock
        // releases.
        @NiagaraAction(
                name = "writeAutoCmd",
                flags = 4
        ),
        @NiagaraAction(
                name = "resetAutoCmdLock",
                flags = 4
        )
})
public abstract class BAbstract4DoConfiguration
extends BAbstractConfiguration
implements AutoCmdSupport, LedSupport, OnSideSwitchSupport, SavePositionSupport {

    /*- setPointModuleType property -*/
    /**
     * Slot for the {@code setPointModuleType} property.
     */
    public static final Property setPointModuleType = newProperty(9, BOasModuleTypes.sbs_iomr_1026, null);

    /*- minWriteTime property -*/
    /**
     * Slot for the {@code minWriteTime} property.
     * @see #getMinWriteTime
     * @see #setMinWriteTime
     */
    public static final Property minWriteTime = newProperty(0, 
        BRelTime.makeMinutes(5), //default value
        BFacets.make(
            BFacets.make(
                BFacets.make(BFacets.SHOW_SECONDS, BBoolean.TRUE),
                BFacets.make(BFacets.MIN, BRelTime.makeSeconds(1))
            ),
            BFacets.make(BFacets.MAX, BRelTime.makeHours(1))
        )
    );

    /**
     * Get the {@code minWriteTime} property.
     * @see #minWriteTime
     */
    public BRelTime getMinWriteTime() { return (BRelTime) get(minWriteTime); }

    /**
     * Set the {@code minWriteTime} property.
     * @see #minWriteTime
     */
    public void setMinWriteTime(BRelTime v) { set(minWriteTime, v, null); }

    /*- maxWriteTime property -*/
    /**
     * Slot for the {@code maxWriteTime} property.
     * @see #getMaxWriteTime
     * @see #setMaxWriteTime
     */
    public static final Property maxWriteTime = newProperty(0, 
        BRelTime.makeSeconds(1), //default value
        BFacets.make(
            BFacets.make(
                BFacets.make(BFacets.SHOW_SECONDS, BBoolean.TRUE),
                BFacets.make(BFacets.MIN, BRelTime.makeSeconds(1))
            ),
            BFacets.make(BFacets.MAX, BRelTime.makeHours(1))
        )
    );

    /**
     * Get the {@code maxWriteTime} property.
     * @see #maxWriteTime
     */
    public BRelTime getMaxWriteTime() { return (BRelTime) get(maxWriteTime); }

    /**
     * Set the {@code maxWriteTime} property.
     * @see #maxWriteTime
     */
    public void setMaxWriteTime(BRelTime v) { set(maxWriteTime, v, null); }

    /*- activeOnSideSwitchStatus property -*/
    /**
     * Slot for the {@code activeOnSideSwitchStatus} property.
     * @see #getActiveOnSideSwitchStatus
     * @see #setActiveOnSideSwitchStatus
     */
    public static final Property activeOnSideSwitchStatus = newProperty(3, new BStatusNumeric(0), null);

    /**
     * Get the {@code activeOnSideSwitchStatus} property.
     * @see #activeOnSideSwitchStatus
     */
    public BStatusNumeric getActiveOnSideSwitchStatus() { return (BStatusNumeric) get(activeOnSideSwitchStatus); }

    /**
     * Set the {@code activeOnSideSwitchStatus} property.
     * @see #activeOnSideSwitchStatus
     */
    public void setActiveOnSideSwitchStatus(BStatusNumeric v) { set(activeOnSideSwitchStatus, v, null); }

    /*- activeOnSideSwitchValue property -*/
    /**
     * Slot for the {@code activeOnSideSwitchValue} property.
     * @see #getActiveOnSideSwitchValue
     * @see #setActiveOnSideSwitchValue
     */
    public static final Property activeOnSideSwitchValue = newProperty(3, new BStatusNumeric(0), null);

    /**
     * Get the {@code activeOnSideSwitchValue} property.
     * @see #activeOnSideSwitchValue
     */
    public BStatusNumeric getActiveOnSideSwitchValue() { return (BStatusNumeric) get(activeOnSideSwitchValue); }

    /**
     * Set the {@code activeOnSideSwitchValue} property.
     * @see #activeOnSideSwitchValue
     */
    public void setActiveOnSideSwitchValue(BStatusNumeric v) { set(activeOnSideSwitchValue, v, null); }

    /*- activeLedRedValue property -*/
    /**
     * Slot for the {@code activeLedRedValue} property.
     * @see #getActiveLedRedValue
     * @see #setActiveLedRedValue
     */
    public static final Property activeLedRedValue = newProperty(3, new BStatusNumeric(0), null);

    /**
     * Get the {@code activeLedRedValue} property.
     * @see #activeLedRedValue
     */
    public BStatusNumeric getActiveLedRedValue() { return (BStatusNumeric) get(activeLedRedValue); }

    /**
     * Set the {@code activeLedRedValue} property.
     * @see #activeLedRedValue
     */
    public void setActiveLedRedValue(BStatusNumeric v) { set(activeLedRedValue, v, null); }

    /*- setPointLedRedValue property -*/
    /**
     * Slot for the {@code setPointLedRedValue} property.
     * @see #getSetPointLedRedValue
     * @see #setSetPointLedRedValue
     */
    public static final Property setPointLedRedValue = newProperty(0, new BStatusNumeric(0), null);

    /**
     * Get the {@code setPointLedRedValue} property.
     * @see #setPointLedRedValue
     */
    public BStatusNumeric getSetPointLedRedValue() { return (BStatusNumeric) get(setPointLedRedValue); }

    /**
     * Set the {@code setPointLedRedValue} property.
     * @see #setPointLedRedValue
     */
    public void setSetPointLedRedValue(BStatusNumeric v) { set(setPointLedRedValue, v, null); }

    /*- activeLedGreenValue property -*/
    /**
     * Slot for the {@code activeLedGreenValue} property.
     * @see #getActiveLedGreenValue
     * @see #setActiveLedGreenValue
     */
    public static final Property activeLedGreenValue = newProperty(3, new BStatusNumeric(0), null);

    /**
     * Get the {@code activeLedGreenValue} property.
     * @see #activeLedGreenValue
     */
    public BStatusNumeric getActiveLedGreenValue() { return (BStatusNumeric) get(activeLedGreenValue); }

    /**
     * Set the {@code activeLedGreenValue} property.
     * @see #activeLedGreenValue
     */
    public void setActiveLedGreenValue(BStatusNumeric v) { set(activeLedGreenValue, v, null); }

    /*- setPointLedGreenValue property -*/
    /**
     * Slot for the {@code setPointLedGreenValue} property.
     * @see #getSetPointLedGreenValue
     * @see #setSetPointLedGreenValue
     */
    public static final Property setPointLedGreenValue = newProperty(0, new BStatusNumeric(0), null);

    /**
     * Get the {@code setPointLedGreenValue} property.
     * @see #setPointLedGreenValue
     */
    public BStatusNumeric getSetPointLedGreenValue() { return (BStatusNumeric) get(setPointLedGreenValue); }

    /**
     * Set the {@code setPointLedGreenValue} property.
     * @see #setPointLedGreenValue
     */
    public void setSetPointLedGreenValue(BStatusNumeric v) { set(setPointLedGreenValue, v, null); }

    /*- activeSavePositionStatus property -*/
    /**
     * Slot for the {@code activeSavePositionStatus} property.
     * @see #getActiveSavePositionStatus
     * @see #setActiveSavePositionStatus
     */
    public static final Property activeSavePositionStatus = newProperty(3, new BStatusNumeric(0), null);

    /**
     * Get the {@code activeSavePositionStatus} property.
     * @see #activeSavePositionStatus
     */
    public BStatusNumeric getActiveSavePositionStatus() { return (BStatusNumeric) get(activeSavePositionStatus); }

    /**
     * Set the {@code activeSavePositionStatus} property.
     * @see #activeSavePositionStatus
     */
    public void setActiveSavePositionStatus(BStatusNumeric v) { set(activeSavePositionStatus, v, null); }

    /*- setPointSavePositionStatus property -*/
    /**
     * Slot for the {@code setPointSavePositionStatus} property.
     * @see #getSetPointSavePositionStatus
     * @see #setSetPointSavePositionStatus
     */
    public static final Property setPointSavePositionStatus = newProperty(0, new BStatusNumeric(0), null);

    /**
     * Get the {@code setPointSavePositionStatus} property.
     * @see #setPointSavePositionStatus
     */
    public BStatusNumeric getSetPointSavePositionStatus() { return (BStatusNumeric) get(setPointSavePositionStatus); }

    /**
     * Set the {@code setPointSavePositionStatus} property.
     * @see #setPointSavePositionStatus
     */
    public void setSetPointSavePositionStatus(BStatusNumeric v) { set(setPointSavePositionStatus, v, null); }

    /*- activeSavePositionValue property -*/
    /**
     * Slot for the {@code activeSavePositionValue} property.
     * @see #getActiveSavePositionValue
     * @see #setActiveSavePositionValue
     */
    public static final Property activeSavePositionValue = newProperty(3, new BStatusNumeric(0), null);

    /**
     * Get the {@code activeSavePositionValue} property.
     * @see #activeSavePositionValue
     */
    public BStatusNumeric getActiveSavePositionValue() { return (BStatusNumeric) get(activeSavePositionValue); }

    /**
     * Set the {@code activeSavePositionValue} property.
     * @see #activeSavePositionValue
     */
    public void setActiveSavePositionValue(BStatusNumeric v) { set(activeSavePositionValue, v, null); }

    /*- setPointSavePositionValue property -*/
    /**
     * Slot for the {@code setPointSavePositionValue} property.
     * @see #getSetPointSavePositionValue
     * @see #setSetPointSavePositionValue
     */
    public static final Property setPointSavePositionValue = newProperty(0, new BStatusNumeric(0), null);

    /**
     * Get the {@code setPointSavePositionValue} property.
     * @see #setPointSavePositionValue
     */
    public BStatusNumeric getSetPointSavePositionValue() { return (BStatusNumeric) get(setPointSavePositionValue); }

    /**
     * Set the {@code setPointSavePositionValue} property.
     * @see #setPointSavePositionValue
     */
    public void setSetPointSavePositionValue(BStatusNumeric v) { set(setPointSavePositionValue, v, null); }    
    
    /*- feedbackValue property -*/
    /**
     * Slot for the {@code feedbackValue} property.
     */
    public static final Property feedbackValue = newProperty(3, new BStatusNumeric(0), null);

    // Last value read back from the device. doResetAutoCmdLock compares it with automaticCmd to
    // decide whether a resend is needed.
    public BStatusNumeric getFeedbackValue() { return (BStatusNumeric) get(feedbackValue); }

    // Transient and read-only, like the other active values, so it is refilled after every restart
    // rather than restored.
    public void setFeedbackValue(BStatusNumeric v) { set(feedbackValue, v, null); }    
    
    /*- automaticCmd property -*/
    /**
     * Slot for the {@code automaticCmd} property.
     * @see #getAutomaticCmd
     * @see #setAutomaticCmd
     */
    public static final Property automaticCmd = newProperty(2, new BStatusNumeric(0), null);

    /**
     * Get the {@code automaticCmd} property.
     * @see #automaticCmd
     */
    public BStatusNumeric getAutomaticCmd() { return (BStatusNumeric) get(automaticCmd); }

    /**
     * Set the {@code automaticCmd} property.
     * @see #automaticCmd
     */
    public void setAutomaticCmd(BStatusNumeric v) { set(automaticCmd, v, null); }    

    /*- do01 property -*/
    /**
     * Slot for the {@code do01} property.
     * @see #getDo01
     * @see #setDo01
     */
    public static final Property do01 = newProperty(0, new BDoPoint(), null);

    /**
     * Get the {@code do01} property.
     * @see #do01
     */
    public BDoPoint getDo01() { return (BDoPoint) get(do01); }

    /**
     * Set the {@code do01} property.
     * @see #do01
     */
    public void setDo01(BDoPoint v) { set(do01, v, null); }

    /*- do02 property -*/
    /**
     * Slot for the {@code do02} property.
     * @see #getDo02
     * @see #setDo02
     */
    public static final Property do02 = newProperty(0, new BDoPoint(), null);

    /**
     * Get the {@code do02} property.
     * @see #do02
     */
    public BDoPoint getDo02() { return (BDoPoint) get(do02); }

    /**
     * Set the {@code do02} property.
     * @see #do02
     */
    public void setDo02(BDoPoint v) { set(do02, v, null); }

    /*- do03 property -*/
    /**
     * Slot for the {@code do03} property.
     * @see #getDo03
     * @see #setDo03
     */
    public static final Property do03 = newProperty(0, new BDoPoint(), null);

    /**
     * Get the {@code do03} property.
     * @see #do03
     */
    public BDoPoint getDo03() { return (BDoPoint) get(do03); }

    /**
     * Set the {@code do03} property.
     * @see #do03
     */
    public void setDo03(BDoPoint v) { set(do03, v, null); }

    /*- do04 property -*/
    /**
     * Slot for the {@code do04} property.
     * @see #getDo04
     * @see #setDo04
     */
    public static final Property do04 = newProperty(0, new BDoPoint(), null);

    /**
     * Get the {@code do04} property.
     * @see #do04
     */
    public BDoPoint getDo04() { return (BDoPoint) get(do04); }

    /**
     * Set the {@code do04} property.
     * @see #do04
     */
    public void setDo04(BDoPoint v) { set(do04, v, null); }
    
    /*- writeAutoCmd action -*/
    /**
     * Slot for the {@code writeAutoCmd} action.
     * @see #writeAutoCmd()
     */
    public static final Action writeAutoCmd = newAction(4, null);
    
    /**
     * Invoke the {@code writeAutoCmd} action.
     * @see #writeAutoCmd
     */
    public void writeAutoCmd() { invoke(writeAutoCmd, null, null); }
    
    /*- resetAutoCmdLock action -*/
    /**
     * Slot for the {@code resetAutoCmdLock} action.
     * @see #resetAutoCmdLock()
     */
    public static final Action resetAutoCmdLock = newAction(4, null);
    
    /**
     * Invoke the {@code resetAutoCmdLock} action.
     * @see #resetAutoCmdLock
     */
    public void resetAutoCmdLock() { invoke(resetAutoCmdLock, null, null); }


    // Must return this class's TYPE so that Niagara resolves the generated slots against it.
    @Override
    public Type getType() { return TYPE; }
    /**
     * Type for this class.
     */
    public static final Type TYPE = Sys.loadType(BAbstract4DoConfiguration.class);
    
    // Static and bound to this class, so log lines from every subclass carry this abstract class's
    // simple name.
    private final static String LOG_PREFIX = BAbstract4DoConfiguration.class.getSimpleName();
    
    // oas:AutoCmdSupport methods
    
    protected Clock.Ticket maxSendTicket = null;
    // Only written or read outside the lines shown here. Nothing in this class sets it.
    protected BAbsTime lastAutoCmdWrite = null;
    // Shared by lockAutoCmdWrite (lock release) and restartMinWriteTicked (delayed write).
    // Whichever of them runs last owns the ticket.
    protected Clock.Ticket autoCmdWriteLockTicket = null;
    // True from lockAutoCmdWrite until the resetAutoCmdLock action runs. Read through
    // isAutoCmdWriteLocked.
    private boolean autoCmdWriteLock = false;
    
    /**
     * Mutex guarding autoCmdWriteLock in doResetAutoCmdLock().
     */
    protected final Object autoCmdMutex = new Object();
    
    // Runs when the resetAutoCmdLock action fires from a ticket. It clears the write lock first,
    // then resends the command only if the device has not yet reached it.
    public void doResetAutoCmdLock() {
        // Only the flag change is inside the mutex. The compare-and-write below runs outside it,
        // so doWriteAutoCmd can take its own locks without being nested in this one.
        synchronized (autoCmdMutex) {
            LOG.fine(() -> MessageFormat.format("{0}.doResetAutoCmdLock() MaxWriteTimer expired; reset lock and write AutoCmd", LOG_PREFIX));
            autoCmdWriteLock = false;
        }
        
        // Both sides are plain double comparisons. Example: command 1.0 with feedback 1.0 sends
        // nothing, while command 1.0 with feedback 0.0 writes again.
        if (getAutomaticCmd().getValue() != getFeedbackValue().getValue()) {
            doWriteAutoCmd();
        }
        
    }
    
    // Synchronized on this object, which is a different monitor from autoCmdMutex.
    public synchronized boolean isAutoCmdWriteLocked() {
        return autoCmdWriteLock;
    }
    
    // Sets the lock and arranges for it to be released by the resetAutoCmdLock action after
    // maxWriteTime (default 1 s).
    public synchronized void lockAutoCmdWrite() {
        autoCmdWriteLock = true;
        
        // The pending max-send ticket is cancelled only when a lock ticket already exists. On the
        // first lock, when autoCmdWriteLockTicket is still null, any scheduled max-send reset
        // keeps running.
        if ((null != autoCmdWriteLockTicket) && (null != maxSendTicket)) {
            maxSendTicket.cancel();
        }
        
        // Cancels any earlier ticket held in this field before replacing the reference.
        if (null != autoCmdWriteLockTicket) {
            autoCmdWriteLockTicket.cancel();
        }
        autoCmdWriteLockTicket = Clock.schedule(this, getMaxWriteTime(), resetAutoCmdLock, null);
    }
    
    // Cancels whatever autoCmdWriteLockTicket currently holds, including a pending lock release
    // from lockAutoCmdWrite, then schedules writeAutoCmd after minWriteTime (default 5 min). Each
    // call therefore pushes the next periodic write back to a full interval.
    public void restartMinWriteTicked() {
        if (null != autoCmdWriteLockTicket) {
            autoCmdWriteLockTicket.cancel();
        }
        
        autoCmdWriteLockTicket = Clock.schedule(this, getMinWriteTime(), writeAutoCmd, null);
    }
    
    // Keeps at most one max-send ticket scheduled from this method. The earlier one is cancelled
    // before resetAutoCmdLock is scheduled again after maxWriteTime.
    public void restartMaxSendTicket() {
        cancelMaxSendTicket();
        maxSendTicket = Clock.schedule(this, getMaxWriteTime(), resetAutoCmdLock, null);
    }
    
    // Cancelling leaves the field set. A second cancel on an already finished ticket is harmless.
    public void cancelMaxSendTicket() {
        if (maxSendTicket != null) {
            maxSendTicket.cancel();
        }
    }
    
    // Returns true when any of the low four status bits is set while the matching value bit is
    // clear. Bits above 3 in status are ignored.
    @Override
    public boolean isOnSideSwitchConfigured(int value, int status) {
        boolean result = false;
        // Example: value 0b0101 and status 0b0111 give ~value & 0b0111 = 0b0010, so the result is
        // true. If status is 0, or every set status bit is also set in value, config is 0 and the
        // result is false.
        int config = ~(value) & (status & 15);
        int bit;
        
        // ORs each bit into the result instead of returning early, so all positions are always
        // visited. This is equivalent to testing config != 0.
        for (int index = 0; index < 5; index++) {
            bit = (config >> index) & 0x01;
            result |= bit == 1; 
        }
        return result;
    }
    
    @Override
    public BStatus handleStatusChanged(BStatus newStatus, BStatus lastStatus) {
        // Only the recovery from down to ok re-sends the automatic command. Ok after any other
        // status, such as stale or fault, sends nothing.
        if (newStatus.isOk()) {
            if (lastStatus.isDown() && (this instanceof AutoCmdSupport)) {
                doWriteAutoCmd();
            }
        } else if (newStatus.isDisabled()) {
            // Disabled forces the configuration to offline. Every other non-ok status passes
            // through without changing the configuration status.
            setStatus(BConfigurationStatus.offline);
        }
        
        // The incoming status is always returned unchanged, whatever branch ran.
        return newStatus;
    }
    
    // Schedules the first automatic write 5 s plus delay after the call. For example, delay 3
    // gives 8 s. Callers can stagger devices by passing different delays.
    @Override
    public void initializeAutomaticCommand(int delay) {
        // The returned ticket is not kept, so this first write cannot be cancelled through
        // cancelMaxSendTicket or restartMinWriteTicked.
        Clock.schedule(this, BRelTime.makeSeconds(BASE_INIT_DELAY + delay), writeAutoCmd, null);
    }
}
