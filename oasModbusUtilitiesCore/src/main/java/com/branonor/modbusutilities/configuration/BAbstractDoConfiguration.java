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

@NiagaraType
@NiagaraProperties({
	// The minWriteTime and maxWriteTime properties are both limited by facets to 1 s through 1 h.
	// Their defaults sit at opposite ends of that range: min defaults to 1 h, max to 1 s.
	@NiagaraProperty(
			name = "setPointModuleType",
			type = "BOasModuleTypes",
			defaultValue = "BOasModuleTypes.sbs_iomr_1024",
			flags = 9,
			override = true
	),
	@NiagaraProperty(
			name = "minWriteTime",
			type = "baja:RelTime",
			defaultValue = "BRelTime.makeHours(1)",
			facets = {
				@Facet(
						name = "BFacets.SHOW_SECONDS",
						value = "BBoolean.TRUE"
				),
				@Facet(
						name = "BFacets.MIN",
						value = "BRelTime.makeSeconds(1)"
				),
				@Facet(
						name = "BFacets.MAX",
						value = "BRelTime.makeHours(1)"
				)
			}
	),
	@NiagaraProperty(
			name = "maxWriteTime",
			type = "baja:RelTime",
			defaultValue = "BRelTime.makeSeconds(1)",
			facets = {
				@Facet(
						name = "BFacets.SHOW_SECONDS",
						value = "BBoolean.TRUE"
				),
				@Facet(
						name = "BFacets.MIN",
						value = "BRelTime.makeSeconds(1)"
				),
				@Facet(
						name = "BFacets.MAX",
						value = "BRelTime.makeHours(1)"
				)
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
	),
	@NiagaraProperty(
			name = "do05",
			type = "BDoPoint",
			defaultValue = "new BDoPoint()"
	),
	@NiagaraProperty(
			name = "do06",
			type = "BDoPoint",
			defaultValue = "new BDoPoint()"
	),
	@NiagaraProperty(
			name = "do07",
			type = "BDoPoint",
			defaultValue = "new BDoPoint()"
	),
	@NiagaraProperty(
			name = "do08",
			type = "BDoPoint",
			defaultValue = "new BDoPoint()"
	)
})
@NiagaraActions({
	// writeAutoCmd is the action the periodic and start-up schedules fire. resetAutoCmdLock is the
	// action fired when a lock or max-send timer expires.
	@NiagaraAction(
			name = "writeAutoCmd",
			flags = 4
	),
	@NiagaraAction(
			name = "resetAutoCmdLock",
			flags = 4
	)
})
public abstract class BAbstractDoConfiguration
	extends BAbstractConfiguration
	implements AutoCmdSupport,
			   LedSupport,
			   OnSideSwitchSupport,
			   SavePositionSupport {
	//region Property "setPointModuleType"

	/**
	 * Slot for the {@code setPointModuleType} property.
	 */
	public static final Property setPointModuleType = newProperty(9, BOasModuleTypes.sbs_iomr_1024, null);

	//endregion Property "setPointModuleType"

	//region Property "minWriteTime"

	/**
	 * Slot for the {@code minWriteTime} property.
	 * @see #getMinWriteTime()
	 * @see #setMinWriteTime()
	 */
	public static final Property minWriteTime = newProperty(0, BRelTime.makeHours(1),
		BFacets.make(
			BFacets.make(
				BFacets.make(BFacets.SHOW_SECONDS, BBoolean.TRUE),
				BFacets.make(BFacets.MIN, BRelTime.makeSeconds(1))
			),
			BFacets.make(BFacets.MAX, BRelTime.makeHours(1))
		)
	);

	// Period of the repeating writeAutoCmd schedule created in restartMinWriteTicked.
	public BRelTime getMinWriteTime()	{ return (BRelTime) get(minWriteTime); }

	public void setMinWriteTime(BRelTime v)	{ set(minWriteTime, v, null); }

	//endregion Property "minWriteTime"

	//region Property "maxWriteTime"

	/**
	 * Slot for the {@code maxWriteTime} property.
	 * @see #getMaxWriteTime()
	 * @see #setMaxWriteTime()
	 */
	public static final Property maxWriteTime = newProperty(0, BRelTime.makeSeconds(1),
		BFacets.make(
			BFacets.make(
				BFacets.make(BFacets.SHOW_SECONDS, BBoolean.TRUE),
				BFacets.make(BFacets.MIN, BRelTime.makeSeconds(1))
			),
			BFacets.make(BFacets.MAX, BRelTime.makeHours(1))
		)
	);

	// Delay before resetAutoCmdLock fires, used by both lockAutoCmdWrite and restartMaxSendTicket.
	public BRelTime getMaxWriteTime()	{ return (BRelTime) get(maxWriteTime); }

	public void setMaxWriteTime(BRelTime v)	{ set(maxWriteTime, v, null); }

	//endregion Property "maxWriteTime"

	//region Property "activeOnSideSwitchStatus"

	/**
	 * Slot for the {@code activeOnSideSwitchStatus} property.
	 * @see #getActiveOnSideSwitchStatus()
	 * @see #setActiveOnSideSwitchStatus()
	 */
	public static final Property activeOnSideSwitchStatus = newProperty(3, new BStatusNumeric(0d), null);

	public BStatusNumeric getActiveOnSideSwitchStatus()	{ return (BStatusNumeric) get(activeOnSideSwitchStatus); }

	public void setActiveOnSideSwitchStatus(BStatusNumeric v)	{ set(activeOnSideSwitchStatus, v, null); }

	//endregion Property "activeOnSideSwitchStatus"

	//region Property "activeOnSideSwitchValue"

	/**
	 * Slot for the {@code activeOnSideSwitchValue} property.
	 * @see #getActiveOnSideSwitchValue()
	 * @see #setActiveOnSideSwitchValue()
	 */
	public static final Property activeOnSideSwitchValue = newProperty(3, new BStatusNumeric(0d), null);

	public BStatusNumeric getActiveOnSideSwitchValue()	{ return (BStatusNumeric) get(activeOnSideSwitchValue); }

	public void setActiveOnSideSwitchValue(BStatusNumeric v)	{ set(activeOnSideSwitchValue, v, null); }

	//endregion Property "activeOnSideSwitchValue"

	//region Property "activeLedRedValue"

	/**
	 * Slot for the {@code activeLedRedValue} property.
	 * @see #getActiveLedRedValue()
	 * @see #setActiveLedRedValue()
	 */
	public static final Property activeLedRedValue = newProperty(3, new BStatusNumeric(0d), null);

	public BStatusNumeric getActiveLedRedValue()	{ return (BStatusNumeric) get(activeLedRedValue); }

	public void setActiveLedRedValue(BStatusNumeric v)	{ set(activeLedRedValue, v, null); }

	//endregion Property "activeLedRedValue"

	//region Property "setPointLedRedValue"

	/**
	 * Slot for the {@code setPointLedRedValue} property.
	 * @see #getSetPointLedRedValue()
	 * @see #setSetPointLedRedValue()
	 */
	public static final Property setPointLedRedValue = newProperty(0, new BStatusNumeric(0d), null);

	public BStatusNumeric getSetPointLedRedValue()	{ return (BStatusNumeric) get(setPointLedRedValue); }

	public void setSetPointLedRedValue(BStatusNumeric v)	{ set(setPointLedRedValue, v, null); }

	//endregion Property "setPointLedRedValue"

	//region Property "activeLedGreenValue"

	/**
	 * Slot for the {@code activeLedGreenValue} property.
	 * @see #getActiveLedGreenValue()
	 * @see #setActiveLedGreenValue()
	 */
	public static final Property activeLedGreenValue = newProperty(3, new BStatusNumeric(0d), null);

	public BStatusNumeric getActiveLedGreenValue()	{ return (BStatusNumeric) get(activeLedGreenValue); }

	public void setActiveLedGreenValue(BStatusNumeric v)	{ set(activeLedGreenValue, v, null); }

	//endregion Property "activeLedGreenValue"

	//region Property "setPointLedGreenValue"

	/**
	 * Slot for the {@code setPointLedGreenValue} property.
	 * @see #getSetPointLedGreenValue()
	 * @see #setSetPointLedGreenValue()
	 */
	public static final Property setPointLedGreenValue = newProperty(0, new BStatusNumeric(0d), null);

	public BStatusNumeric getSetPointLedGreenValue()	{ return (BStatusNumeric) get(setPointLedGreenValue); }

	public void setSetPointLedGreenValue(BStatusNumeric v)	{ set(setPointLedGreenValue, v, null); }

	//endregion Property "setPointLedGreenValue"

	//region Property "activeSavePositionStatus"

	/**
	 * Slot for the {@code activeSavePositionStatus} property.
	 * @see #getActiveSavePositionStatus()
	 * @see #setActiveSavePositionStatus()
	 */
	public static final Property activeSavePositionStatus = newProperty(3, new BStatusNumeric(0d), null);

	public BStatusNumeric getActiveSavePositionStatus()	{ return (BStatusNumeric) get(activeSavePositionStatus); }

	public void setActiveSavePositionStatus(BStatusNumeric v)	{ set(activeSavePositionStatus, v, null); }

	//endregion Property "activeSavePositionStatus"

	//region Property "setPointSavePositionStatus"

	/**
	 * Slot for the {@code setPointSavePositionStatus} property.
	 * @see #getSetPointSavePositionStatus()
	 * @see #setSetPointSavePositionStatus()
	 */
	public static final Property setPointSavePositionStatus = newProperty(0, new BStatusNumeric(0d), null);

	public BStatusNumeric getSetPointSavePositionStatus()	{ return (BStatusNumeric) get(setPointSavePositionStatus); }

	public void setSetPointSavePositionStatus(BStatusNumeric v)	{ set(setPointSavePositionStatus, v, null); }

	//endregion Property "setPointSavePositionStatus"

	//region Property "activeSavePositionValue"

	/**
	 * Slot for the {@code activeSavePositionValue} property.
	 * @see #getActiveSavePositionValue()
	 * @see #setActiveSavePositionValue()
	 */
	public static final Property activeSavePositionValue = newProperty(3, new BStatusNumeric(0d), null);

	public BStatusNumeric getActiveSavePositionValue()	{ return (BStatusNumeric) get(activeSavePositionValue); }

	public void setActiveSavePositionValue(BStatusNumeric v)	{ set(activeSavePositionValue, v, null); }

	//endregion Property "activeSavePositionValue"

	//region Property "setPointSavePositionValue"

	/**
	 * Slot for the {@code setPointSavePositionValue} property.
	 * @see #getSetPointSavePositionValue()
	 * @see #setSetPointSavePositionValue()
	 */
	public static final Property setPointSavePositionValue = newProperty(0, new BStatusNumeric(0d), null);

	public BStatusNumeric getSetPointSavePositionValue()	{ return (BStatusNumeric) get(setPointSavePositionValue); }

	public void setSetPointSavePositionValue(BStatusNumeric v)	{ set(setPointSavePositionValue, v, null); }

	//endregion Property "setPointSavePositionValue"

	//region Property "feedbackValue"

	/**
	 * Slot for the {@code feedbackValue} property.
	 * @see #getFeedbackValue()
	 * @see #setFeedbackValue()
	 */
	public static final Property feedbackValue = newProperty(3, new BStatusNumeric(0d), null);

	public BStatusNumeric getFeedbackValue()	{ return (BStatusNumeric) get(feedbackValue); }

	// This is the value compared with automaticCmd when a write lock is released.
	public void setFeedbackValue(BStatusNumeric v)	{ set(feedbackValue, v, null); }

	//endregion Property "feedbackValue"

	//region Property "automaticCmd"

	/**
	 * Slot for the {@code automaticCmd} property.
	 * @see #getAutomaticCmd()
	 * @see #setAutomaticCmd()
	 */
	public static final Property automaticCmd = newProperty(2, new BStatusNumeric(0d), null);

	public BStatusNumeric getAutomaticCmd()	{ return (BStatusNumeric) get(automaticCmd); }

	// This is the value doResetAutoCmdLock compares against feedbackValue to decide whether to
	// write again.
	public void setAutomaticCmd(BStatusNumeric v)	{ set(automaticCmd, v ,null); }

	//endregion Property "automaticCmd"

	//region Property "do01"

	/**
	 * Slot for the {@code do01} property.
	 * @see #getDo01()
	 * @see #setDo01()
	 */
	public static final Property do01 = newProperty(0, new BDoPoint(), null);

	public BDoPoint getDo01()	{ return (BDoPoint) get(do01); }

	public void setDo01(BDoPoint v)	{ set(do01, v, null); }

	//endregion Property "do01"

	//region Property "do02"

	/**
	 * Slot for the {@code do02} property.
	 * @see #getDo02()
	 * @see #setDo02()
	 */
	public static final Property do02 = newProperty(0, new BDoPoint(), null);

	public BDoPoint getDo02()	{ return (BDoPoint) get(do02); }

	public void setDo02(BDoPoint v)	{ set(do02, v, null); }

	//endregion Property "do02"

	//region Property "do03"

	/**
	 * Slot for the {@code do03} property.
	 * @see #getDo03()
	 * @see #setDo03()
	 */
	public static final Property do03 = newProperty(0, new BDoPoint(), null);

	public BDoPoint getDo03()	{ return (BDoPoint) get(do03); }

	public void setDo03(BDoPoint v)	{ set(do03, v, null); }

	//endregion Property "do03"

	//region Property "do04"

	/**
	 * Slot for the {@code do04} property.
	 * @see #getDo04()
	 * @see #setDo04()
	 */
	public static final Property do04 = newProperty(0, new BDoPoint(), null);

	public BDoPoint getDo04()	{ return (BDoPoint) get(do04); }

	public void setDo04(BDoPoint v)	{ set(do04, v, null); }

	//endregion Property "do04"

	//region Property "do05"

	/**
	 * Slot for the {@code do05} property.
	 * @see #getDo05()
	 * @see #setDo05()
	 */
	public static final Property do05 = newProperty(0, new BDoPoint(), null);

	public BDoPoint getDo05()	{ return (BDoPoint) get(do05); }

	public void setDo05(BDoPoint v)	{ set(do05, v, null); }

	//endregion Property "do05"

	//region Property "do06"

	/**
	 * Slot for the {@code do06} property.
	 * @see #getDo06()
	 * @see #setDo06()
	 */
	public static final Property do06 = newProperty(0, new BDoPoint(), null);

	public BDoPoint getDo06()	{ return (BDoPoint) get(do06); }

	public void setDo06(BDoPoint v)	{ set(do06, v, null); }

	//endregion Property "do06"

	//region Property "do07"

	/**
	 * Slot for the {@code do07} property.
	 * @see #getDo07()
	 * @see #setDo07()
	 */
	public static final Property do07 = newProperty(0, new BDoPoint(), null);

	public BDoPoint getDo07()	{ return (BDoPoint) get(do07); }

	public void setDo07(BDoPoint v)	{ set(do07, v, null); }

	//endregion Property "do07"

	//region Property "do08"

	/**
	 * Slot for the {@code do08} property.
	 * @see #getDo08()
	 * @see #setDo08()
	 */
	public static final Property do08 = newProperty(0, new BDoPoint(), null);

	public BDoPoint getDo08()	{ return (BDoPoint) get(do08); }

	public void setDo08(BDoPoint v)	{ set(do08, v, null); }

	//endregion Property "do08"

	//region Action "writeAutoCmd"

	/**
	 * Slot for the {@code writeAutoCmd} action.
	 * @see #writeAutoCmd()
	 */
	public static final Action writeAutoCmd = newAction(4, null);

	public void writeAutoCmd()	{ invoke(writeAutoCmd, null, null); }

	//endregion Action "writeAutoCmd"

	//region Action "resetAutoCmdLock"

	/**
	 * Slot for the {@code resetAutoCmdLock} action.
	 * @see #resetAutoCmdLock()
	 */
	public static final Action resetAutoCmdLock = newAction(4, null);

	public void resetAutoCmdLock()	{ invoke(resetAutoCmdLock, null, null); }

	//endregion Action "resetAutoCmdLock"

	//region Type

	@Override
	public Type getType() { return TYPE; }

	/**
	 * {@code BAbstractDoConfiguration} {@link Type Type}.
	 */
	@SuppressWarnings("unused")
	public static final Type TYPE = Sys.loadType(BAbstractDoConfiguration.class);

	//endregion Type

	private static final String LOG_PREFIX = BAbstractDoConfiguration.class.getSimpleName();
	// Ticket for the one-shot resetAutoCmdLock scheduled by restartMaxSendTicket. lockAutoCmdWrite
	// may also cancel it.
	protected Clock.Ticket maxSendTicket = null;
	// Ticket for the periodic writeAutoCmd schedule. restartMinWriteTicked replaces it on each
	// call.
	protected Clock.Ticket minSendTicket = null;
	protected BAbsTime lastAutoCmdWrite = null;
	// Ticket for the one-shot reset created by lockAutoCmdWrite. While it is non-null, later lock
	// calls also cancel maxSendTicket.
	protected Clock.Ticket autoCmdWriteLockTicket = null;
	// True from lockAutoCmdWrite until doResetAutoCmdLock runs. The setter side holds this
	// object's monitor, while the reset side holds autoCmdMutex.
	private boolean autoCmdWriteLock = false;
	// Monitor taken by doResetAutoCmdLock around clearing the lock flag.
	protected final Object autoCmdMutex = new Object();

	// Runs on every status change and always returns newStatus unchanged. Only two cases act: a
	// return to ok straight from down, and a change to disabled. Every other transition is passed
	// through with no side effect.
	@Override
	public BStatus handleStatusChanged(BStatus newStatus, BStatus lastStatus) {
		if (newStatus.isOk()) {
			// A device coming back from down has missed any command sent while it was unreachable,
			// so the current automatic command is written again at once. An ok that follows any
			// status other than down writes nothing.
			if (lastStatus.isDown() && (this instanceof AutoCmdSupport)) {
				doWriteAutoCmd();
			}
		} else if (newStatus.isDisabled()) {
			// Disabled is shown as the offline configuration status. Other non-ok statuses leave
			// the configuration status as it is.
			setStatus(BConfigurationStatus.offline);
		}
		return newStatus;
	}

	// Handler for the resetAutoCmdLock action. The max-write tickets scheduled below fire this
	// action once maxWriteTime has elapsed.
	public void doResetAutoCmdLock() {
		// The lock flag is cleared while holding autoCmdMutex. The follow-up write runs after the
		// block, so doWriteAutoCmd is never called with the mutex held.
		synchronized (autoCmdMutex) {
			LOG.fine(()-> MessageFormat.format(
					"{0}.doResetAutoCmdLock({1}) MaxWriteTimer expired; reset lock and write AutoCmd",
					LOG_PREFIX, getDeviceName()
			));
			autoCmdWriteLock = false;
		}

		// The write is skipped when the commanded value already equals the feedback value. For
		// example, automaticCmd 1.0 and feedback 1.0 write nothing, while 1.0 against 0.0 writes
		// again. The values are compared as exact doubles.
		if (getAutomaticCmd().getValue() != getFeedbackValue().getValue()) {
			doWriteAutoCmd();
		}
	}

	// Reads the flag under this object's monitor, not under autoCmdMutex.
	public synchronized boolean isAutoCmdWriteLocked() {
		return autoCmdWriteLock;
	}

	// Sets the write lock and schedules a one-shot resetAutoCmdLock after maxWriteTime. With the
	// default of 1 s, the lock clears about one second later.
	public synchronized void lockAutoCmdWrite() {
		autoCmdWriteLock = true;
		// A pending max-send ticket is cancelled only when a lock ticket has already been created,
		// that is, from the second lock onward. On the first call any max-send ticket stays
		// scheduled.
		if ((null != autoCmdWriteLockTicket) && (null != maxSendTicket)) {
			maxSendTicket.cancel();
		}
		// The new lock ticket replaces the field's previous reference. That earlier ticket is
		// cancelled first.
		if (null != autoCmdWriteLockTicket) {
			autoCmdWriteLockTicket.cancel();
		}
		autoCmdWriteLockTicket = Clock.schedule(this, getMaxWriteTime(), resetAutoCmdLock, null);
	}

	// Keeps at most one periodic writeAutoCmd schedule. The old ticket is cancelled before a new
	// one is made, so repeated calls do not stack periodic writes.
	public void restartMinWriteTicked() {
		if (null != minSendTicket) {
			minSendTicket.cancel();
		}
		// Repeats writeAutoCmd every minWriteTime. With the default of 1 hour and the allowed
		// range of 1 s to 1 h, the command is rewritten at least hourly.
		minSendTicket = Clock.schedulePeriodically(this, getMinWriteTime(), writeAutoCmd, null);
	}

	// Restarts the one-shot max-write timer from now. Each call pushes the lock reset a full
	// maxWriteTime into the future.
	public void restartMaxSendTicket() {
		cancelMaxSendTicket();
		maxSendTicket = Clock.schedule(this, getMaxWriteTime(), resetAutoCmdLock, null);
	}

	// Cancels the pending ticket but leaves the field pointing at it. Later calls cancel the same
	// ticket again until a new one is assigned.
	public void cancelMaxSendTicket() {
		if (maxSendTicket != null) {
			maxSendTicket.cancel();
		}
	}

	@Override
	public void initializeAutomaticCommand(int delay) {
		// Schedules a single writeAutoCmd after a base of 5 s plus delay seconds, for example
		// delay 3 gives 8 s. The ticket is not stored, so none of the cancel methods here can stop
		// it.
		Clock.schedule(this, BRelTime.makeSeconds(BASE_INIT_DELAY+delay), writeAutoCmd, null);
	}
}
