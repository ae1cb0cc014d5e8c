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
 * Abstract base for configurations that hold eight analog output points, ao01 through ao08, plus
 * status mirrors for on-side switch and save position. It also times AutoCmd writes: a lock flag
 * is held for minWriteTime after each lockAutoCmdWrite, and a forced writeAutoCmd is scheduled
 * maxWriteTime after each restartMaxSendTicket. Concrete subclasses supply
 * updateActiveSavePositionStatus and their own TYPE.
 */
@NiagaraType
@NiagaraProperties({
        // The facet ranges meet at 10 s: minWriteTime runs 1 to 10 s (default 2) and maxWriteTime
        // runs 10 s to 1 h (default 60). While both values stay inside their facets, the lock
        // window can never be longer than the forced-write interval. Facet numbers must match the
        // newProperty calls below.
        @NiagaraProperty(
                name = "setPointModuleType",
                type = "BOasModuleTypes",
                defaultValue = "BOasModuleTypes.sbs_iomr_1022",
                flags = 9
        ),
        @NiagaraProperty(
                name = "minWriteTime",
                type = "baja:RelTime",
                defaultValue = "BRelTime.makeSeconds(2)",
                facets = {
                        @Facet( name = "BFacets.SHOW_SECONDS", value = "BBoolean.TRUE"),
                        @Facet( name = "BFacets.MIN", value="BRelTime.makeSeconds(1)"),
                        @Facet( name = "BFacets.MAX", value="BRelTime.makeSeconds(10)")
                }
        ),
        @NiagaraProperty(
                name = "maxWriteTime",
                type = "baja:RelTime",
                defaultValue = "BRelTime.makeSeconds(60)",
                facets = {
                        @Facet( name = "BFacets.SHOW_SECONDS", value = "BBoolean.TRUE"),
                        @Facet( name = "BFacets.MIN", value="BRelTime.makeSeconds(10)"),
                        @Facet( name = "BFacets.MAX", value="BRelTime.makeHours(1)")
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
                name = "ao01",
                type = "BAoPoint",
                defaultValue = "new BAoPoint()"
        ),
        @NiagaraProperty(
                name = "ao02",
                type = "BAoPoint",
                defaultValue = "new BAoPoint()"
        ),
        @NiagaraProperty(
                name = "ao03",
                type = "BAoPoint",
                defaultValue = "new BAoPoint()"
        ),
        @NiagaraProperty(
                name = "ao04",
                type = "BAoPoint",
                defaultValue = "new BAoPoint()"
        ),
        @NiagaraProperty(
                name = "ao05",
                type = "BAoPoint",
                defaultValue = "new BAoPoint()"
        ),
        @NiagaraProperty(
                name = "ao06",
                type = "BAoPoint",
                defaultValue = "new BAoPoint()"
        ),
        @NiagaraProperty(
                name = "ao07",
                type = "BAoPoint",
                defaultValue = "new BAoPoint()"
        ),
        @NiagaraProperty(
                name = "ao08",
                type = "BAoPoint",
                defaultValue = "new BAoPoint()"
        )
})
@NiagaraActions({
        // Both actions are used as timer targets. lockAutoCmdWrite schedules resetAutoCmdLock, and
        // restartMaxSendTicket schedules writeAutoCmd. The flags value 4 must match the newAction
        // calls below.
        @NiagaraAction(
                name = "writeAutoCmd",
                flags = 4
        ),
        @NiagaraAction(
                name = "resetAutoCmdLock",
                flags = 4
        )
})
public abstract class BAbstractAoConfiguration
        extends BAbstractConfiguration
        implements AutoCmdSupport, OnSideSwitchSupport, SavePositionSupport
{
    // Built from this abstract class, not getClass(), so log lines from every subclass carry the
    // same BAbstractAoConfiguration prefix.
    private static final String LOG_PREFIX = (BAbstractAoConfiguration.class).getSimpleName();

/*- Properties -*/
/**
 * Get the {@code setPointModuleType} property.
 * @see #setSetPointModuleType
 */
@Override
public BOasModuleTypes getSetPointModuleType() { return (BOasModuleTypes)get(setPointModuleType); }

/**
 * Set the {@code setPointModuleType} property.
 * @see #getSetPointModuleType
 */
@Override
public void setSetPointModuleType(BOasModuleTypes v) { set(setPointModuleType, v, null); }

////////////////////////////////////////////////////////////////
// Property "setPointModuleType"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code setPointModuleType} property.
 * @see #getSetPointModuleType
 * @see #setSetPointModuleType
 */
public static final Property setPointModuleType = newProperty(9, BOasModuleTypes.sbs_iomr_1022, null);

/**
 * Get the {@code minWriteTime} property.
 * @see #setMinWriteTime
 */
public BRelTime getMinWriteTime() { return (BRelTime)get(minWriteTime); }

/**
 * Set the {@code minWriteTime} property.
 * @see #getMinWriteTime
 */
public void setMinWriteTime(BRelTime v) { set(minWriteTime, v, null); }

////////////////////////////////////////////////////////////////
// Property "minWriteTime"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code minWriteTime} property.
 * @see #getMinWriteTime
 * @see #setMinWriteTime
 */
public static final Property minWriteTime = newProperty(
    0,
    BRelTime.makeSeconds(2),
    BFacets.make(BFacets.make(BFacets.make(BFacets.SHOW_SECONDS, BBoolean.TRUE),
            BFacets.make(BFacets.MIN, BRelTime.makeSeconds(1))), BFacets.make(BFacets.MAX, BRelTime.makeSeconds(10)))
);

/**
 * Get the {@code maxWriteTime} property.
 * @see #setMaxWriteTime
 */
public BRelTime getMaxWriteTime() { return (BRelTime)get(maxWriteTime); }

/**
 * Set the {@code maxWriteTime} property.
 * @see #getMaxWriteTime
 */
public void setMaxWriteTime(BRelTime v) { set(maxWriteTime, v, null); }

////////////////////////////////////////////////////////////////
// Property "maxWriteTime"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code maxWriteTime} property.
 * @see #getMaxWriteTime
 * @see #setMaxWriteTime
 */
public static final Property maxWriteTime = newProperty(
    0,
    BRelTime.makeSeconds(60),
    BFacets.make(BFacets.make(BFacets.make(BFacets.SHOW_SECONDS, BBoolean.TRUE),
            BFacets.make(BFacets.MIN, BRelTime.makeSeconds(10))), BFacets.make(BFacets.MAX, BRelTime.makeHours(1)))
);

/**
 * Get the {@code activeOnSideSwitchStatus} property.
 * @see #setActiveOnSideSwitchStatus
 */
public BStatusNumeric getActiveOnSideSwitchStatus() { return (BStatusNumeric)get(activeOnSideSwitchStatus); }

/**
 * Set the {@code activeOnSideSwitchStatus} property.
 * @see #getActiveOnSideSwitchStatus
 */
public void setActiveOnSideSwitchStatus(BStatusNumeric v) { set(activeOnSideSwitchStatus, v, null); }

////////////////////////////////////////////////////////////////
// Property "activeOnSideSwitchStatus"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code activeOnSideSwitchStatus} property.
 * @see #getActiveOnSideSwitchStatus
 * @see #setActiveOnSideSwitchStatus
 */
public static final Property activeOnSideSwitchStatus = newProperty(3, new BStatusNumeric(0), null);

/**
 * Get the {@code activeOnSideSwitchValue} property.
 * @see #setActiveOnSideSwitchValue
 */
public BStatusNumeric getActiveOnSideSwitchValue() { return (BStatusNumeric)get(activeOnSideSwitchValue); }

/**
 * Set the {@code activeOnSideSwitchValue} property.
 * @see #getActiveOnSideSwitchValue
 */
public void setActiveOnSideSwitchValue(BStatusNumeric v) { set(activeOnSideSwitchValue, v, null); }

////////////////////////////////////////////////////////////////
// Property "activeOnSideSwitchValue"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code activeOnSideSwitchValue} property.
 * @see #getActiveOnSideSwitchValue
 * @see #setActiveOnSideSwitchValue
 */
public static final Property activeOnSideSwitchValue = newProperty(3, new BStatusNumeric(0), null);

/**
 * Get the {@code activeSavePositionStatus} property.
 * @see #setActiveSavePositionStatus
 */
public BStatusNumeric getActiveSavePositionStatus() { return (BStatusNumeric)get(activeSavePositionStatus); }

/**
 * Set the {@code activeSavePositionStatus} property.
 * @see #getActiveSavePositionStatus
 */
public void setActiveSavePositionStatus(BStatusNumeric v) { set(activeSavePositionStatus, v, null); }

////////////////////////////////////////////////////////////////
// Property "activeSavePositionStatus"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code activeSavePositionStatus} property.
 * @see #getActiveSavePositionStatus
 * @see #setActiveSavePositionStatus
 */
public static final Property activeSavePositionStatus = newProperty(3, new BStatusNumeric(0), null);

/**
 * Get the {@code setPointSavePositionStatus} property.
 * @see #setSetPointSavePositionStatus
 */
public BStatusNumeric getSetPointSavePositionStatus() { return (BStatusNumeric)get(setPointSavePositionStatus); }

/**
 * Set the {@code setPointSavePositionStatus} property.
 * @see #getSetPointSavePositionStatus
 */
public void setSetPointSavePositionStatus(BStatusNumeric v) { set(setPointSavePositionStatus, v, null); }

////////////////////////////////////////////////////////////////
// Property "setPointSavePositionStatus"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code setPointSavePositionStatus} property.
 * @see #getSetPointSavePositionStatus
 * @see #setSetPointSavePositionStatus
 */
public static final Property setPointSavePositionStatus = newProperty(0, new BStatusNumeric(0), null);

/**
 * Get the {@code ao01} property.
 * @see #setAo01
 */
public BAoPoint getAo01() { return (BAoPoint)get(ao01); }

/**
 * Set the {@code ao01} property.
 * @see #getAo01
 */
public void setAo01(BAoPoint v) { set(ao01, v, null); }

////////////////////////////////////////////////////////////////
// Property "ao01"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code ao01} property.
 * @see #getAo01
 * @see #setAo01
 */
public static final Property ao01 = newProperty(0, new BAoPoint(), null);

/**
 * Get the {@code ao02} property.
 * @see #setAo02
 */
public BAoPoint getAo02() { return (BAoPoint)get(ao02); }

/**
 * Set the {@code ao02} property.
 * @see #getAo02
 */
public void setAo02(BAoPoint v) { set(ao02, v, null); }

////////////////////////////////////////////////////////////////
// Property "ao02"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code ao02} property.
 * @see #getAo02
 * @see #setAo02
 */
public static final Property ao02 = newProperty(0, new BAoPoint(), null);

/**
 * Get the {@code ao03} property.
 * @see #setAo03
 */
public BAoPoint getAo03() { return (BAoPoint)get(ao03); }

/**
 * Set the {@code ao03} property.
 * @see #getAo03
 */
public void setAo03(BAoPoint v) { set(ao03, v, null); }

////////////////////////////////////////////////////////////////
// Property "ao03"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code ao03} property.
 * @see #getAo03
 * @see #setAo03
 */
public static final Property ao03 = newProperty(0, new BAoPoint(), null);

/**
 * Get the {@code ao04} property.
 * @see #setAo04
 */
public BAoPoint getAo04() { return (BAoPoint)get(ao04); }

/**
 * Set the {@code ao04} property.
 * @see #getAo04
 */
public void setAo04(BAoPoint v) { set(ao04, v, null); }

////////////////////////////////////////////////////////////////
// Property "ao04"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code ao04} property.
 * @see #getAo04
 * @see #setAo04
 */
public static final Property ao04 = newProperty(0, new BAoPoint(), null);

/**
 * Get the {@code ao05} property.
 * @see #setAo05
 */
public BAoPoint getAo05() { return (BAoPoint)get(ao05); }

/**
 * Set the {@code ao05} property.
 * @see #getAo05
 */
public void setAo05(BAoPoint v) { set(ao05, v, null); }

////////////////////////////////////////////////////////////////
// Property "ao05"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code ao05} property.
 * @see #getAo05
 * @see #setAo05
 */
public static final Property ao05 = newProperty(0, new BAoPoint(), null);

/**
 * Get the {@code ao06} property.
 * @see #setAo06
 */
public BAoPoint getAo06() { return (BAoPoint)get(ao06); }

/**
 * Set the {@code ao06} property.
 * @see #getAo06
 */
public void setAo06(BAoPoint v) { set(ao06, v, null); }

////////////////////////////////////////////////////////////////
// Property "ao06"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code ao06} property.
 * @see #getAo06
 * @see #setAo06
 */
public static final Property ao06 = newProperty(0, new BAoPoint(), null);

/**
 * Get the {@code ao07} property.
 * @see #setAo07
 */
public BAoPoint getAo07() { return (BAoPoint)get(ao07); }

/**
 * Set the {@code ao07} property.
 * @see #getAo07
 */
public void setAo07(BAoPoint v) { set(ao07, v, null); }

////////////////////////////////////////////////////////////////
// Property "ao07"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code ao07} property.
 * @see #getAo07
 * @see #setAo07
 */
public static final Property ao07 = newProperty(0, new BAoPoint(), null);

/**
 * Get the {@code ao08} property.
 * @see #setAo08
 */
public BAoPoint getAo08() { return (BAoPoint)get(ao08); }

/**
 * Set the {@code ao08} property.
 * @see #getAo08
 */
public void setAo08(BAoPoint v) { set(ao08, v, null); }

////////////////////////////////////////////////////////////////
// Property "ao08"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code ao08} property.
 * @see #getAo08
 * @see #setAo08
 */
public static final Property ao08 = newProperty(0, new BAoPoint(), null);

/*- Actions -*/
/**
 * Invoke the {@code writeAutoCmd} action.
 * @see #writeAutoCmd()
 */
public void writeAutoCmd() { invoke(writeAutoCmd, null, null); }

////////////////////////////////////////////////////////////////
// Action "writeAutoCmd"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code writeAutoCmd} action.
 * @see #writeAutoCmd()
 */
public static final Action writeAutoCmd = newAction(4, null);

/**
 * Invoke the {@code resetAutoCmdLock} action.
 * @see #resetAutoCmdLock()
 */
public void resetAutoCmdLock() { invoke(resetAutoCmdLock, null, null); }

////////////////////////////////////////////////////////////////
// Action "resetAutoCmdLock"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code resetAutoCmdLock} action.
 * @see #resetAutoCmdLock()
 */
public static final Action resetAutoCmdLock = newAction(4, null);

/*- Type -*/
@Override
public Type getType() { return TYPE; }

public static final Type TYPE = Sys.loadType(BAbstractAoConfiguration.class);
// Each concrete subclass decides how activeSavePositionStatus is refreshed.
public abstract void updateActiveSavePositionStatus();
// Supports AutoCmd message buffering for MinWriteTime
protected Clock.Ticket maxSendTicket = null;
// Holds the one pending lock release. lockAutoCmdWrite cancels and replaces it, so at most one
// release is pending at a time.
protected Clock.Ticket autoCmdWriteLockTicket = null;
// Set only by lockAutoCmdWrite and cleared only by doResetAutoCmdLock. Nothing else in this class
// changes it.
private boolean autoCmdWriteLock = false;
// Handler for the resetAutoCmdLock action, which runs when the minWriteTime timer fires.
public void doResetAutoCmdLock()
    {
        LOG.info(MessageFormat.format("{0}.doResetAutoCmdLock() MinWriteTimer expired; reset lock and write AutoCmd", LOG_PREFIX));
        // The flag is cleared before writeAutoCmd is invoked. A write path that checks
        // isAutoCmdWriteLocked therefore sees it unlocked and can send the command that was held
        // back.
        autoCmdWriteLock = false;
        writeAutoCmd();
    }
    // Read-only view of the lock flag for callers that decide whether an AutoCmd write may go out
    // now.
    public boolean isAutoCmdWriteLocked() { return autoCmdWriteLock; }
    // Blocks AutoCmd writes until minWriteTime has elapsed
    public void lockAutoCmdWrite() {
        // The flag is set before the release is scheduled, so it is already true when the timer is
        // armed.
        autoCmdWriteLock = true;
        // Cancelling the earlier ticket restarts the window instead of stacking releases. For
        // example, with minWriteTime 2 s, locks at t=0 and t=1.5 s release at 3.5 s, not at 2 s.
        if(null != autoCmdWriteLockTicket) autoCmdWriteLockTicket.cancel();
        // Clock.schedule is one-shot: it invokes resetAutoCmdLock on this component once, after
        // the minWriteTime current at the moment of locking. A later edit to minWriteTime only
        // affects the next lock.
        autoCmdWriteLockTicket =  Clock.schedule(this, getMinWriteTime(), resetAutoCmdLock, null);
    }
    // Forces an AutoCmd write once maxWriteTime has elapsed
    public void restartMaxSendTicket() {
        // Clears any forced write already pending, so each call pushes the forced write to
        // maxWriteTime after the latest call. With the 60 s default, calls at t=0 and t=45 s force
        // a write at 105 s.
        cancelMaxSendTicket();
        if(null != maxSendTicket) maxSendTicket.cancel();
        // One-shot schedule of the writeAutoCmd action after the maxWriteTime current at this
        // call. It does not repeat by itself; another restartMaxSendTicket is needed for a further
        // forced write.
        maxSendTicket =  Clock.schedule(this, getMaxWriteTime(), writeAutoCmd, null);
    }
    // Does nothing when no forced write has been scheduled. After cancelling, the field still
    // refers to the cancelled ticket.
    public void cancelMaxSendTicket() { if(maxSendTicket != null) maxSendTicket.cancel();}
}
