package com.branonor.modbusutilities.tcp.configuration;

import com.branonor.modbusutilities.configuration.BAbstractDoConfiguration;
import com.branonor.modbusutilities.configuration.BConfigurationStatus;
import com.branonor.modbusutilities.enums.BOasAutobauding;
import com.branonor.modbusutilities.enums.BOasBaudrate;
import com.branonor.modbusutilities.enums.BOasLedColor;
import com.branonor.modbusutilities.enums.BOasModuleCmd;
import com.branonor.modbusutilities.tcp.utils.TcpLinkUtils;
import com.branonor.modbusutilities.utils.LinkUtils;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegisters;
import com.tridium.modbusTcp.BModbusTcpDevice;
import com.tridium.modbusTcp.BModbusTcpDeviceFolder;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BLink;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The BTcpDoConfiguration is the Configuration of the OAS Digital Output (DO) Module.
 *
 */

@NiagaraType
public class BTcpDoConfiguration extends BAbstractDoConfiguration implements TcpConfiguration {
	/*+ ------------ BEGIN TYPE INFO ------------ +*/
	public Type getType() { return TYPE; }
	/**
	 * The eight outputs Do01 to Do08 map to bits 0 to 7 of every packed register value. This holds
	 * both when splitting feedback and on-side switch data and when building set points.
	 */
	public static final Type TYPE = Sys.loadType(BTcpDoConfiguration.class);
	/*+ ------------ END TYPE INFO ------------ +*/

	// --------------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------------

	private static final Logger LOG = Logger.getLogger("oasModbusUtilities");
	private static final String LOG_PREFIX = BTcpDoConfiguration.class.getSimpleName();
	/**
	 * This is the source slot read from every register when it is linked into an active property.
	 */
	private static final String PROP_OUT = "out";

	// --------------------------------------------------------------------------
	// Parent Check
	// --------------------------------------------------------------------------

	/**
	 * This component can only be added under BModbusTcpDeviceFolder
	 * or BModbusTcpDevice.
	 *
	 * @param parent the BComponent, that wants to have this Object as child.
	 * @return true if correct parents, otherwise false.
	 * @see #TYPE
	 */
	public boolean isParentLegal(BComponent parent) {
		// Under a folder parent, getDevice() returns null, while every device-based helper expects
		// a BModbusTcpDevice parent.
		return parent instanceof BModbusTcpDeviceFolder || parent instanceof BModbusTcpDevice;
	}

	/**
	 * Called at steady state for this component
	 * <p>Initialize the automatic command from the device address.</p>
	 *
	 * @throws Exception
	 */
	@Override
	public void atSteadyState() throws Exception {
		super.atSteadyState();
		final BModbusTcpDevice device = getDevice();
		if (device == null) return;
		final int deviceAddress = device.getDeviceAddress();
		// The register offset is the zero-based device address: address 1 gives 0 and address 5
		// gives 4. The multiplier of one leaves the value unchanged.
		final int register = (deviceAddress - 1) * 1;
		initializeAutomaticCommand(register);
	}

	/**
	 * Responsible for updating the Points wherever they needs.
	 *
	 * @param property the changed property
	 * @param cx       the context
	 */
	@Override
	public void changed(Property property, Context cx) {
		super.changed(property, cx);
		// Changes before the component is running are ignored here, so descendantsStarted()
		// performs the initial recompute instead.
		if (!isRunning()) return;

		// A change to either the value or the status register recomputes the combined on-side
		// switch state from both current values. The summary therefore follows whichever of the
		// two arrived last.
		if (property.equals(activeOnSideSwitchValue)) {
			updateActiveOnSideSwitchValue();
			final Double onSideSwitchValue = getActiveOnSideSwitchValue().getValue();
			final Double onSideSwitchStatus = getActiveOnSideSwitchStatus().getValue();
			if (isOnSideSwitchConfigured(onSideSwitchValue.intValue(), onSideSwitchStatus.intValue())) {
				setOnSideSwitchStatusOn();
			} else
				setOnSideSwitchStatusOff();
		} else if (property.equals(activeOnSideSwitchStatus)) {
			updateActiveOnSideSwitchStatus();
			final Double onSideSwitchValue = getActiveOnSideSwitchValue().getValue();
			final Double onSideSwitchStatus = getActiveOnSideSwitchStatus().getValue();
			if (isOnSideSwitchConfigured(onSideSwitchValue.intValue(), onSideSwitchStatus.intValue())) {
				setOnSideSwitchStatusOn();
			} else
				setOnSideSwitchStatusOff();
		} else if (property.equals(feedbackValue)) {
			updateFeedbackValue();
		} else if (property.equals(maxWriteTime)) {
			BModbusTcpDevice device = getDevice();
			// The max send ticket restarts only while the device is enabled. A minWriteTime change
			// restarts its ticket regardless of the device state.
			if (device != null && device.getEnabled()) {
				restartMaxSendTicket();
			}
		} else if (property.equals(minWriteTime)) {
			restartMinWriteTicked();
		}
	}

	/**
	 * Called on descendants started for this component
	 * <p>Updates the the Points, wherever they needs. </p>
	 *
	 * @throws Exception
	 * @see #changed(Property, Context)
	 */
	@Override
	public void descendantsStarted() throws Exception {
		// changed() ignores property changes until the component is running. Set points, feedback
		// and the automatic command are therefore rebuilt here from the current output values
		// before the max send ticket is restarted.
		super.descendantsStarted();
		updateSetPointLedColors();
		updateSetPointSavePositionStatus();
		updateSetPointSavePositionValue();
		updateFeedbackValue();
		updateAutomaticCmd();
		restartMaxSendTicket();
	}

	//--------------------------------------------------------------------------
	// Write Action
	//--------------------------------------------------------------------------

	/**
	 * Function for doing some work before calling the does-calls of Led Red,
	 * Led Green, SavePositionStatus and SavePositionValue.
	 * call the doWrite Method of the BModbusClientPresetRegisters, if necessary.
	 *
	 * @see #writeRedLedValue ()
	 * @see #writeGreenLedValue()
	 * @see #writeSavePositionStatus()
	 * @see #writeSavePositionValue()
	 * @see #isModuleTypeValid()
	 */
	@Override
	public void doWriteConfiguration() {
		super.doWriteConfiguration();
		// The base write runs even when the component is not running. Only the DO-specific writes
		// below depend on isRunning() and a valid module type.
		if (!isRunning()) return;
		if (isModuleTypeValid()) {
			writeRedLedValue();
			writeGreenLedValue();
			writeSavePositionStatus();
			writeSavePositionValue();
		}
	}

	/**
	 * Function for doing some work before writing the module command.
	 *
	 * @param cmd the desired Module Command
	 */
	public void doWriteModuleCmd(BOasModuleCmd cmd) {
		LOG.fine(() -> MessageFormat.format("{0}.doWriteModuleCmd(): update to {1}", LOG_PREFIX, cmd));
		// The preset must be a BModbusClientPresetRegisters or null. A component of any other type
		// under this name makes the cast throw ClassCastException.
		TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getModuleCmdPreset(), this);
		TcpBasicConfiguration.doWriteModuleCmd(getModuleCmdRegister(), getModuleCmdPreset(), cmd);
	}

	/**
	 * Function for doing work before writing the autobauding value.
	 *
	 * @param value the specified autobauding Command
	 */
	protected void writeAutobauding(BOasAutobauding value) {
		LOG.fine(() -> MessageFormat.format("{0}.writeAutobauding(): update to {1}", LOG_PREFIX, value));
		// The same cast rule as in doWriteModuleCmd() applies to the autobauding preset.
		TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getAutobaudingPreset(), this);
		TcpBasicConfiguration.writeAutobauding(getAutobaudingPreset(), value);
	}

	/**
	 * Function for doing some work before writing the baudrate.
	 *
	 * @param value the specified baudrate command
	 */
	protected void writeBaudrate(BOasBaudrate value) {
		LOG.fine(() -> MessageFormat.format("{0}.writeBaudreate(): update to {1}", LOG_PREFIX, value));
		// The same cast rule as in doWriteModuleCmd() applies to the baudrate preset.
		TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getBaudratePreset(), this);
		TcpBasicConfiguration.writeBaudrate(getBaudratePreset(), value);
	}

	/**
	 * Function for doing some work before writing the timeout.
	 *
	 * @param value the specified Timeout
	 */
	protected void writeTimeout(BDouble value) {
		LOG.fine(() -> MessageFormat.format("{0}.writeTimeout(): update to {1}", LOG_PREFIX, value.getDouble()));
		// The same cast rule as in doWriteModuleCmd() applies to the timeout preset.
		TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getTimeoutPreset(), this);
		TcpBasicConfiguration.writeTimeout(getTimeoutPreset());
	}

	/**
	 * Function for doing work before writing the status led.
	 */
	protected void writeLedStatus() {
		// The same cast rule as in doWriteModuleCmd() applies to the status led preset.
		TcpBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getStatusLedPreset(), this);
		TcpBasicConfiguration.writeLedStatus(getStatusLedRegister(), getStatusLedPreset(), statusLedOneValue, statusLedTwoValue);
	}

	/**
	 * Creates the links between the device registers and presets and this configuration.
	 * Missing registers or presets are logged as warnings.
	 *
	 * @see TcpBasicConfiguration#createLinksToRegister
	 * @see LinkUtils
	 * @see TcpLinkUtils#linkToPresets
	 */
	@Override
	public void createLinksToRegister() {
		// The shared links are created first, and the DO-specific links follow below.
		TcpBasicConfiguration.createLinksToRegister(getDevice(), this);
		LOG.finer(() -> MessageFormat.format("{0}.createLinksToRegister({1}) {2}.{3}:create Links to Config Component", LOG_PREFIX, getDeviceDisplayName(null), getDeviceName(), getName()));

		// get the ActiveLedRedValueRegister to make link between Register and ActiveLedRedValue
		BComponent ledRed = getRedLedValueRegister();
		if (null != ledRed) {
			// Each register is linked from its "out" slot into the matching active property. Any
			// non-null component is accepted as a register, while presets below must be
			// BModbusClientPresetRegisters.
			final Property srcProp = ledRed.getProperty(PROP_OUT);
			BLink activeLedRedValueLink = LinkUtils.createLink(ledRed, srcProp, this, activeLedRedValue);
			// The link is added under a fixed slot name, so that name must stay unique among this
			// component's slots.
			this.add("activeLedRedValueLink", activeLedRedValueLink);
		} else {
			LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedRedValueRegister", LOG_PREFIX, getDeviceDisplayName(null)));
		}

		//getting ActiveLedRedValuePreset
		BComponent ledRedPreset = getLedRedValuePreset();
		if (ledRedPreset instanceof BModbusClientPresetRegisters) {
			BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) ledRedPreset;
			// The string must name a set point property of this configuration. It is the target
			// that linkToPresets() connects the preset to.
			TcpLinkUtils.linkToPresets(preset, this, "setPointLedRedValue");
		} else {
			LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedRedValuePreset", LOG_PREFIX, getDeviceDisplayName(null)));
		}

		// get the ActiveLedGreenValueRegister to make link between Register and ActiveLedGreenValue
		BComponent ledGreen = getGreenLedValueRegister();
		if (null != ledGreen) {
			final Property srcProp = ledGreen.getProperty(PROP_OUT);
			BLink activeLedGreenValueLink = LinkUtils.createLink(ledGreen, srcProp, this, activeLedGreenValue);
			this.add("activeLedGreenValueLink", activeLedGreenValueLink);
		} else {
			LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get LedGreenValueRegister", LOG_PREFIX, getDeviceDisplayName(null)));
		}

		//getting ActiveLedGreenValuePreset
		BComponent ledGreenPreset = getLedGreenValuePreset();
		if (ledGreenPreset instanceof BModbusClientPresetRegisters) {
			BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) ledGreenPreset;
			TcpLinkUtils.linkToPresets(preset, this, "setPointLedGreenValue");
		} else {
			LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedGreenValuePreset", LOG_PREFIX, getDeviceDisplayName(null)));
		}

		// get the ActiveOnSideSwitchStatusRegister to make link between Register and ActiveOnSideSwitchStatus
		BComponent onSideSwitchStatus = getOnSideSwitchStatusRegister();
		if (null != onSideSwitchStatus) {
			final Property srcProp = onSideSwitchStatus.getProperty(PROP_OUT);
			BLink onSideSwitchLink = LinkUtils.createLink(onSideSwitchStatus, srcProp, this, activeOnSideSwitchStatus);
			this.add("activeonSideSwitchLink", onSideSwitchLink);
		} else {
			LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get onSideSwitchStatusRegister", LOG_PREFIX, getDeviceDisplayName(null)));
		}

		// get the ActiveOnSideSwitchValueRegister to make link between Register and ActiveOnSideSwitchValue
		BComponent onSideSwitchValue = getOnSideSwitchValueRegister();
		if (null != onSideSwitchValue) {
			final Property srcProp = onSideSwitchValue.getProperty(PROP_OUT);
			BLink onSideSwitchCfgLink = LinkUtils.createLink(onSideSwitchValue, srcProp, this, activeOnSideSwitchValue);
			this.add("onSideSwitchCfgLink", onSideSwitchCfgLink);
		} else {
			LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get onSideSwitchValueRegister", LOG_PREFIX, getDeviceDisplayName(null)));
		}

		// get the SavePositionCfgStatusRegister to make link between Register and ActiveSavePositionStatus
		BComponent savePositionCfgStatus = getSavePositionStatusRegister();
		if (null != savePositionCfgStatus) {
			final Property srcProp = savePositionCfgStatus.getProperty(PROP_OUT);
			BLink savePositionStatusLink = LinkUtils.createLink(savePositionCfgStatus, srcProp, this, activeSavePositionStatus);
			this.add("savePositionStatusLink", savePositionStatusLink);
		} else {
			LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionCfgStatusRegister", LOG_PREFIX, getDeviceDisplayName(null)));
		}

		//getting ActiveSavePositionCfgStatusPreset
		BComponent savePositionCfgStatusPreset = getActiveSavePositionCfgStatusPreset();
		if (savePositionCfgStatusPreset instanceof BModbusClientPresetRegisters) {
			BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionCfgStatusPreset;
			TcpLinkUtils.linkToPresets(preset, this, "setPointSavePositionStatus");
		} else {
			LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get savePositionCfgStatusPreset", LOG_PREFIX, getDeviceDisplayName(null)));
		}

		// get the SavePositionCfgValueRegister to make link between Register and ActiveSavePositionValue
		BComponent savePositionCfgValue = getSavePositionValueRegister();
		if (null != savePositionCfgValue) {
			final Property srcProp = savePositionCfgValue.getProperty(PROP_OUT);
			BLink savePositionValueLink = LinkUtils.createLink(savePositionCfgValue, srcProp, this, activeSavePositionValue);
			this.add("savePositionValueLink", savePositionValueLink);
		} else {
			LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get SavePositionCfgValueRegister", LOG_PREFIX, getDeviceDisplayName(null)));
		}

		//getting ActiveSavePositionCfgValuePreset
		BComponent savePositionCfgValuePreset = getSavePositionCfgValuePreset();
		if (savePositionCfgValuePreset instanceof BModbusClientPresetRegisters) {
			BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) savePositionCfgValuePreset;
			TcpLinkUtils.linkToPresets(preset, this, "setPointSavePositionValue");
		} else {
			LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get savePositionCfgValuePreset", LOG_PREFIX, getDeviceDisplayName(null)));
		}

		// get the FeedbackRegister to make link between Register and FeedbackValue
		BComponent feedback = getFeedbackRegister();
		if (null != feedback) {
			final Property srcProp = feedback.getProperty(PROP_OUT);
			BLink feedbackLink = LinkUtils.createLink(feedback, srcProp, this, feedbackValue);
			this.add("feedbackLink", feedbackLink);
		} else {
			LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get FeedbackRegister", LOG_PREFIX, getDeviceDisplayName(null)));
		}

		// get the automatic command preset and link it to automaticCmd property
		BComponent automaticCmdPreset = getAutomaticCmdPresets();
		if (automaticCmdPreset instanceof BModbusClientPresetRegisters) {
			BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) automaticCmdPreset;
			// The automaticCmd property is the one filled by updateAutomaticCmd(), so its packed
			// value reaches this preset.
			TcpLinkUtils.linkToPresets(preset, this, "automaticCmd");
		} else {
			LOG.warning(() -> MessageFormat.format("{0}.createLinksToRegister({1}) could not get automaticCmdPreset", LOG_PREFIX, getDeviceDisplayName(null)));
		}
	}

	//--------------------------------------------------------------------------
	// Runtime
	//--------------------------------------------------------------------------

	/**
	 * Checks if the red led, green led, save position status or save position value
	 * is modified, writes the modified ones and sets the output status.
	 *
	 * @return the configuration output status
	 * @see #writeRedLedValue()
	 * @see #writeGreenLedValue()
	 * @see #writeSavePositionStatus()
	 * @see #writeSavePositionValue()
	 */
	@Override
	public BConfigurationStatus checkConfiguration() {
		BConfigurationStatus newStatus = super.checkConfiguration();
		// A disabled or down device is checked before the running state. Both cases give offline
		// without writing anything.
		if (getDeviceStatus().isDisabled() || getDeviceStatus().isDown()) {
			return BConfigurationStatus.offline;
		} else if (!isRunning()) {
			LOG.finest(() -> MessageFormat.format("{0}.checkConfiguration({1}) station is not running", LOG_PREFIX, getDeviceName()));
			return BConfigurationStatus.offline;
		} else if (!isConfigurationValid()) {
			LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) either ModuleType[{2} != {3}] or Baudrate[{4} != {5}] is modified", LOG_PREFIX, getDevice().getName(), getActiveModuleType(), getSetPointModuleType(), getActiveBaudrate(), getSetPointBaudrate()));
			return newStatus;
		} else {
			//redLedValue
			if (isRedLedValueModified()) {
				// Each mismatch is written in this same pass and marks the status modified.
				// Because makeModified() is applied to the running result, a single mismatch is
				// enough to mark the whole result modified.
				LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: Red Led is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null), getActiveLedRedValue(), getSetPointLedRedValue()));
				setConfigModifiedStatus();
				newStatus = BConfigurationStatus.makeModified(newStatus, true);
				writeRedLedValue();
			} else {
				LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) Red Led is up to date", LOG_PREFIX, getDeviceDisplayName(null)));
			}
			//greenLedValue
			if (isGreenLedValueModified()) {
				LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch:  Green Led is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null), getActiveLedGreenValue(), getSetPointLedGreenValue()));
				setConfigModifiedStatus();
				newStatus = BConfigurationStatus.makeModified(newStatus, true);
				writeGreenLedValue();
			} else {
				LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) Green Led is up to date", LOG_PREFIX, getDeviceDisplayName(null)));
			}
			//savePositionStatus
			if (isSavePositionStatusModified()) {
				LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: savePositionStatus is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null), getActiveSavePositionStatus(), getSetPointSavePositionStatus()));
				setConfigModifiedStatus();
				newStatus = BConfigurationStatus.makeModified(newStatus, true);
				writeSavePositionStatus();
			} else {
				LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) Save Position Status is up to date", LOG_PREFIX, getDeviceDisplayName(null)));
			}
			//savePositionValue
			if (isSavePositionValueModified()) {
				LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) configuration mismatch: savePositionValue() is {2} instead of {3}", LOG_PREFIX, getDeviceDisplayName(null), getActiveSavePositionValue(), getSetPointSavePositionValue()));
				writeSavePositionValue();
				newStatus = BConfigurationStatus.makeModified(newStatus, true);
				setConfigModifiedStatus();
			} else {
				LOG.fine(() -> MessageFormat.format("{0}.checkConfiguration({1}) Save Position Value is up to date", LOG_PREFIX, getDeviceDisplayName(null)));
			}
		}
		return newStatus;
	}

	// --------------------------------------------------------------------------
	// Setter
	// --------------------------------------------------------------------------

	/**
	 * Write the Red Led Value.
	 */
	public void writeRedLedValue() {
		// The write happens only when the slot is a BModbusClientPresetRegisters. A missing or
		// differently typed slot is skipped without any log entry.
		BComponent reg = getLedRedValuePreset();
		if (reg instanceof BModbusClientPresetRegisters) {
			BModbusClientPresetRegisters activeLedRed = (BModbusClientPresetRegisters) reg;
			TcpBasicConfiguration.checkPresetWriteStatus(activeLedRed, this);
			activeLedRed.doWrite();
		}
	}

	/**
	 * Write the Green Led Value.
	 */
	public void writeGreenLedValue() {
		BComponent reg = getLedGreenValuePreset();
		if (reg instanceof BModbusClientPresetRegisters) {
			BModbusClientPresetRegisters activeLedGreen = (BModbusClientPresetRegisters) reg;
			TcpBasicConfiguration.checkPresetWriteStatus(activeLedGreen, this);
			activeLedGreen.doWrite();
		}
	}

	/**
	 * Write the Save Position Status.
	 */
	private void writeSavePositionStatus() {
		// Like writeRedLedValue(), a missing or differently typed preset is skipped without any
		// log entry.
		BComponent reg = getActiveSavePositionCfgStatusPreset();
		if (reg instanceof BModbusClientPresetRegisters) {
			BModbusClientPresetRegisters savePositionStatus = (BModbusClientPresetRegisters) reg;
			TcpBasicConfiguration.checkPresetWriteStatus(savePositionStatus, this);
			savePositionStatus.doWrite();
		}
	}

	/**
	 * Write the Save Position Value.
	 */
	private void writeSavePositionValue() {
		// Like writeRedLedValue(), a missing or differently typed preset is skipped without any
		// log entry.
		BComponent reg = getSavePositionCfgValuePreset();
		if (reg instanceof BModbusClientPresetRegisters) {
			BModbusClientPresetRegisters savePositionValue = (BModbusClientPresetRegisters) reg;
			TcpBasicConfiguration.checkPresetWriteStatus(savePositionValue, this);
			savePositionValue.doWrite();
		}
	}

	// --------------------------------------------------------------------------
	// Status Getter
	// --------------------------------------------------------------------------

	/**
	 * Return true if the activeLedRedValue is different fro the SetPointLedRedValue.
	 *
	 * @return true if modified, otherwise false.
	 */
	public boolean isRedLedValueModified() {
		BStatusNumeric active = getActiveLedRedValue();
		BStatusNumeric setPoint = getSetPointLedRedValue();
		// Only the numeric values are compared, so the status of either side plays no part.
		return active.getValue() != setPoint.getValue();
	}

	/**
	 * Return true if the activeLedGreenValue is different fro the SetPointLedGreenValue.
	 *
	 * @return true if modified, otherwise false.
	 */
	public boolean isGreenLedValueModified() {
		BStatusNumeric active = getActiveLedGreenValue();
		BStatusNumeric setPoint = getSetPointLedGreenValue();
		return active.getValue() != setPoint.getValue();
	}

	/**
	 * Return true if the ActiveSavePositionStatus is different fro the SetPointSavePositionStatus.
	 *
	 * @return true if modified, otherwise false.
	 */
	public boolean isSavePositionStatusModified() {
		BStatusNumeric active = getActiveSavePositionStatus();
		BStatusNumeric setPoint = getSetPointSavePositionStatus();
		return active.getValue() != setPoint.getValue();
	}

	/**
	 * Return true if the ActiveSavePositionValue is different from the SetPointSavePositionValue.
	 *
	 * @return true if modified, otherwise false.
	 */
	public boolean isSavePositionValueModified() {
		BStatusNumeric active = getActiveSavePositionValue();
		BStatusNumeric setPoint = getSetPointSavePositionValue();
		return active.getValue() != setPoint.getValue();
	}

	/**
	 * Getting the RedLedValue Register.
	 *
	 * @return the RedLedValue Register.
	 */
	public BComponent getRedLedValueRegister() {
		// The name must match the register slot on the parent device. Callers test the result for
		// null or for its type before use.
		return getRegisterByName("ledRedValue");
	}

	/**
	 * Getting the GreenLedValue Register.
	 *
	 * @return the GreenLedValue Register.
	 */
	public BComponent getGreenLedValueRegister() {
		return getRegisterByName("ledGreenValue");
	}

	/**
	 * Getting the SavePositionStatus Register.
	 *
	 * @return the SavePositionStatus Register.
	 */
	public BComponent getSavePositionStatusRegister() {
		return getRegisterByName("savePositionStatus");
	}

	/**
	 * Getting the SavePositionValue Register.
	 *
	 * @return the SavePositionValue Register.
	 */
	public BComponent getSavePositionValueRegister() {
		return getRegisterByName("savePositionValue");
	}

	/**
	 * Getting the OnSideSwitchValue Register.
	 *
	 * @return the OnSideSwitchValue Register.
	 */
	public BComponent getOnSideSwitchValueRegister() {
		return getRegisterByName("onSideSwitchValue");
	}

	/**
	 * Getting the OnSideSwitchStatus Register.
	 *
	 * @return the OnSideSwitchStatus Register.
	 */
	public BComponent getOnSideSwitchStatusRegister() {
		return getRegisterByName("onSideSwitchStatus");
	}

	/**
	 * Return the Autobauding Preset from the Register.
	 *
	 * @return the Autobauding Preset.
	 */
	@Override
	public BComponent getAutobaudingPreset() {
		return getRegisterByName("autobaudingPreset");
	}

	/**
	 * Return the Baudrate Preset from the Register.
	 *
	 * @return the Baudrate Preset.
	 */
	@Override
	public BComponent getBaudratePreset() {
		return getRegisterByName("baudratePreset");
	}

	/**
	 * Return the Timeout Preset from the Register.
	 *
	 * @return the Timeout Preset.
	 */
	@Override
	public BComponent getTimeoutPreset() {
		return getRegisterByName("timeoutSecPreset");
	}

	/**
	 * Return the Status Led Preset from the Register.
	 *
	 * @return the Status Led Preset.
	 */
	@Override
	public BComponent getStatusLedPreset() {
		return getRegisterByName("statusLedPreset");
	}

	/**
	 * Return the Module Command Preset from the Register.
	 *
	 * @return the Module Command Preset.
	 */
	@Override
	public BComponent getModuleCmdPreset() {
		return getRegisterByName("moduleCmdPreset");
	}

	/**
	 * Return the RedLedValuePreset from the Register.
	 *
	 * @return the RedLedValuePreset.
	 */
	private BComponent getLedRedValuePreset() {
		return getRegisterByName("ledRedValuePreset");
	}

	/**
	 * Return the GreenLedValuePreset from the Register.
	 *
	 * @return the GreenLedValuePreset.
	 */
	private BComponent getLedGreenValuePreset() {
		return getRegisterByName("ledGreenValuePreset");
	}

	/**
	 * Return the ActiveSavePositionCfgStatusPreset from the Register.
	 *
	 * @return the ActiveSavePositionCfgStatusPreset.
	 */
	private BComponent getActiveSavePositionCfgStatusPreset() {
		return getRegisterByName("savePositionStatusPreset");
	}

	/**
	 * Return the SavePositionCfgValuePreset from the Register.
	 *
	 * @return the SavePositionCfgValuePreset.
	 */
	private BComponent getSavePositionCfgValuePreset() {
		return getRegisterByName("savePositionValuePreset");
	}

	/**
	 * Return the Feedback Register
	 *
	 * @return the Feedback Register
	 */
	private BComponent getFeedbackRegister() {
		return getRegisterByName("feedback");
	}

	/**
	 * Return the automaticCmdPreset from the Register.
	 *
	 * @return the automaticCmdPreset.
	 */
	private BComponent getAutomaticCmdPresets() {
		return getRegisterByName("automaticCmdPreset");
	}

	//--------------------------------------------------------------------------
	// SetPoint Update
	//--------------------------------------------------------------------------

	/**
	 * Calculate the green and red led value and update the set point
	 *
	 * @see #calcGreenLedValue()
	 * @see #calcRedLedValue()
	 */
	public void updateSetPointLedColors() {
		final int green = calcGreenLedValue();
		final int red = calcRedLedValue();
		// Both masks come from the same ledColor reads, so an output with ordinal 3 sets its bit
		// in both.
		setSetPointLedGreenValue(new BStatusNumeric(green));
		setSetPointLedRedValue(new BStatusNumeric(red));
	}

	/**
	 * To update the status of the On-Side Switch Values.
	 *
	 * @see #getOnSideSwitchAutoValue(int, int)
	 * @see BAbstractDoInputContainer#setActiveOnSideSwitchValue(BStatusBoolean)
	 */
	public void updateActiveOnSideSwitchValue() {
		final Double onSideSwitchValuePosition = getActiveOnSideSwitchValue().getValue();
		final BStatus status = getActiveOnSideSwitchValue().getStatus();
		// The value is truncated to an int and only bits 0 to 7 are used, as in
		// updateFeedbackValue().
		int bits = onSideSwitchValuePosition.intValue();

		//Setting the on Side Switch Value of current Input
		LOG.finer(() -> MessageFormat.format("{0}.updateActiveOnSideSwitchValue({1}) current Value from {2} | {3}", LOG_PREFIX, getDeviceName(), Integer.toString(bits, 2), bits));
		// Each output stores the inverse of getOnSideSwitchAutoValue() for its bit. The status
		// update below stores its value without inverting it.
		getDo01().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(bits, 0), status));
		getDo02().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(bits, 1), status));
		getDo03().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(bits, 2), status));
		getDo04().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(bits, 3), status));
		getDo05().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(bits, 4), status));
		getDo06().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(bits, 5), status));
		getDo07().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(bits, 6), status));
		getDo08().setActiveOnSideSwitchValue(new BStatusBoolean(!getOnSideSwitchAutoValue(bits, 7), status));
	}

	/**
	 * To update the status of the On-Side Switch Status.
	 *
	 * @see #getOnSideSwitchStatusValue(int, int)
	 * @see BAbstractDoInputContainer#setActiveOnSideSwitchStatus(BStatusBoolean)
	 */
	public void updateActiveOnSideSwitchStatus() {
		final Double onSideSwitchStatusPosition = getActiveOnSideSwitchStatus().getValue();
		final BStatus status = getActiveOnSideSwitchStatus().getStatus();
		// The value is truncated to an int and only bits 0 to 7 are used. The register status is
		// copied to every output.
		int bits = onSideSwitchStatusPosition.intValue();

		//Setting the on side switch status of current input
		LOG.finer(() -> MessageFormat.format("{0}.updateActiveOnSideSwitchStatus({1}) current Value from {2} | {3}", LOG_PREFIX, getDeviceName(), Integer.toString(bits, 2), bits));
		// Unlike the value update above, the flag from getOnSideSwitchStatusValue() is stored as
		// is.
		getDo01().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(bits, 0), status));
		getDo02().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(bits, 1), status));
		getDo03().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(bits, 2), status));
		getDo04().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(bits, 3), status));
		getDo05().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(bits, 4), status));
		getDo06().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(bits, 5), status));
		getDo07().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(bits, 6), status));
		getDo08().setActiveOnSideSwitchStatus(new BStatusBoolean(getOnSideSwitchStatusValue(bits, 7), status));
	}

	/**
	 * To update the status of the Feedback values.
	 *
	 * @see #getBitFromInt(int, int)
	 * @see BAbstractDoInputContainer#setFeedbackValue(BStatusBoolean)
	 */
	public void updateFeedbackValue() {
		final Double feedbackValuePosition = getFeedbackValue().getValue();
		final BStatus status = getFeedbackValue().getStatus();
		// intValue() drops any fraction of the double. Only bits 0 to 7 are read below, so higher
		// bits of the register have no effect. Example: 5 (0b101) sets feedback on Do01 and Do03
		// only.
		int bits = feedbackValuePosition.intValue();
		//Setting the feedback value of current output
		LOG.finer(() -> MessageFormat.format("{0}.updateFeedbackValue({1}) current Value from {2} | {3}", LOG_PREFIX, getDeviceName(), Integer.toString(bits, 2), bits));
		// Every output receives the register's own status, so a bad read shows on all eight at
		// once.
		getDo01().setFeedbackValue(new BStatusBoolean(getBitFromInt(bits, 0), status));
		getDo02().setFeedbackValue(new BStatusBoolean(getBitFromInt(bits, 1), status));
		getDo03().setFeedbackValue(new BStatusBoolean(getBitFromInt(bits, 2), status));
		getDo04().setFeedbackValue(new BStatusBoolean(getBitFromInt(bits, 3), status));
		getDo05().setFeedbackValue(new BStatusBoolean(getBitFromInt(bits, 4), status));
		getDo06().setFeedbackValue(new BStatusBoolean(getBitFromInt(bits, 5), status));
		getDo07().setFeedbackValue(new BStatusBoolean(getBitFromInt(bits, 6), status));
		getDo08().setFeedbackValue(new BStatusBoolean(getBitFromInt(bits, 7), status));
	}

	/**
	 * The reverse of Bitshift.
	 *
	 * @param inInt       Input integer value.
	 * @param bitPosition The bit position.
	 * @return the bit at the specified position.
	 */
	private boolean getBitFromInt(int inInt, int bitPosition) {
		// Example: inInt 6 (0b110) with bitPosition 1 gives (6 >> 1) & 1 = 1, which is true, and
		// with bitPosition 0 it gives false.
		int bit = (inInt >> bitPosition) & 1;
		return bit == 1;
	}

	/**
	 * Update the save position status value with the {@link #calcSavePositionStatus()} output value and clean status.
	 *
	 * @see #calcSavePositionStatus()
	 */
	public void updateSetPointSavePositionStatus() {
		final int temp = calcSavePositionStatus();
		// The set point is created with a fresh value and default status, whatever the status of
		// the output flags.
		setSetPointSavePositionStatus(new BStatusNumeric(temp));
	}

	/**
	 * Update the save position value with the {@link #calcSavePositionValue()} output value and clean status.
	 *
	 * @see #calcSavePositionValue()
	 */
	public void updateSetPointSavePositionValue() {
		final int temp = calcSavePositionValue();
		setSetPointSavePositionValue(new BStatusNumeric(temp));
	}

	/**
	 * Update the automatic command with the {@link #calcAutomaticCmd()} output value and clean status.
	 *
	 * @see #calcAutomaticCmd()
	 */
	public void updateAutomaticCmd() {
		final int temp = calcAutomaticCmd();
		// The value is packed from each output's automaticCmd flag and is linked to the automatic
		// command preset in createLinksToRegister().
		setAutomaticCmd(new BStatusNumeric(temp));
	}

	/**
	 * Calculate the globally green led value with the setValue from each {@link BDoInput}
	 *
	 * @return the details stored in the hex bit
	 * @see BAbstractDoInputContainer#getLedColor()
	 */
	public int calcGreenLedValue() {
		int result = 0;
		// Entry n holds the ledColor ordinal of the output at bit n, so Do01 is bit 0 and Do08 is
		// bit 7. Ordinal 3 sets the bit in both this mask and the red mask, and ordinal 2 or any
		// other value sets neither. Example: Do01 at 3 and Do03 at 1 give 0b101 = 5.
		int[] bits = {getDo01().getLedColor().getOrdinal(), getDo02().getLedColor().getOrdinal(), getDo03().getLedColor().getOrdinal(), getDo04().getLedColor().getOrdinal(), getDo05().getLedColor().getOrdinal(), getDo06().getLedColor().getOrdinal(), getDo07().getLedColor().getOrdinal(), getDo08().getLedColor().getOrdinal()};
		for (int index = 0; index < bits.length; index++) {
			// led color ordinals 1 and 3 set the green led bit
			result |= ((bits[index] == BOasLedColor.GREEN) || (bits[index] == BOasLedColor.YELLOW)) ? 1 << index : 0;
		}
		return result;
	}

	/**
	 * Calculate the globally red led  value with the setValue from each {@link BDoInput}.
	 *
	 * @return the details stored in the hex bit
	 * @see BAbstractDoInputContainer#getLedColor()
	 */
	public int calcRedLedValue() {
		int result = 0;
		// With Do01 at 3, Do02 at 0 and Do03 at 1, the result is 0b011 = 3, because ordinal 1 adds
		// nothing here.
		int[] bits = {getDo01().getLedColor().getOrdinal(), getDo02().getLedColor().getOrdinal(), getDo03().getLedColor().getOrdinal(), getDo04().getLedColor().getOrdinal(), getDo05().getLedColor().getOrdinal(), getDo06().getLedColor().getOrdinal(), getDo07().getLedColor().getOrdinal(), getDo08().getLedColor().getOrdinal()};
		for (int index = 0; index < bits.length; index++) {
			// led color ordinals 0 and 3 set the red led bit
			result |= ((bits[index] == BOasLedColor.RED) || (bits[index] == BOasLedColor.YELLOW)) ? 1 << index : 0;
		}
		return result;
	}

	/**
	 * Calculate the global save position status value with the setValue from each {@link BDoInput}.
	 *
	 * @return the details stored in the hex bit
	 * @see BAbstractDoInputContainer#getSavePositionStatus()
	 */
	public int calcSavePositionStatus() {
		int result = 0;
		// Do01 is bit 0 and Do08 is bit 7, so the result lies between 0 and 255. Example: only
		// Do02 and Do08 true give 2 + 128 = 130.
		boolean[] bits = {getDo01().getSavePositionStatus().getValue(), getDo02().getSavePositionStatus().getValue(), getDo03().getSavePositionStatus().getValue(), getDo04().getSavePositionStatus().getValue(), getDo05().getSavePositionStatus().getValue(), getDo06().getSavePositionStatus().getValue(), getDo07().getSavePositionStatus().getValue(), getDo08().getSavePositionStatus().getValue()};
		for (int index = 0; index < bits.length; index++) {
			result |= bits[index] ? 1 << index : 0;
		}
		return result;
	}

	/**
	 * Calculate the global save position value with the setValue from each {@link BDoInput}.
	 *
	 * @return the details stored in the hex bit
	 * @see BAbstractDoInputContainer#getSavePositionValue()
	 */
	public int calcSavePositionValue() {
		int result = 0;
		// This uses the same bit mapping as calcSavePositionStatus(). With all eight outputs true
		// the result is 255, and with none true it is 0.
		boolean[] bits = {getDo01().getSavePositionValue().getValue(), getDo02().getSavePositionValue().getValue(), getDo03().getSavePositionValue().getValue(), getDo04().getSavePositionValue().getValue(), getDo05().getSavePositionValue().getValue(), getDo06().getSavePositionValue().getValue(), getDo07().getSavePositionValue().getValue(), getDo08().getSavePositionValue().getValue()};
		for (int index = 0; index < bits.length; index++) {
			result |= bits[index] ? 1 << index : 0;
		}
		return result;
	}

	/**
	 * Calculate the global automatic command value with the setValue from each {@link BDoInput}.
	 *
	 * @return the details stored in the hex bit
	 * @see BAbstractDoInputContainer#getAutomaticCmd()
	 */
	private int calcAutomaticCmd() {
		int result = 0;
		// This uses the same bit mapping. Example: only Do01 and Do04 true give 1 + 8 = 9.
		boolean[] bits = {getDo01().getAutomaticCmd().getValue(), getDo02().getAutomaticCmd().getValue(), getDo03().getAutomaticCmd().getValue(), getDo04().getAutomaticCmd().getValue(), getDo05().getAutomaticCmd().getValue(), getDo06().getAutomaticCmd().getValue(), getDo07().getAutomaticCmd().getValue(), getDo08().getAutomaticCmd().getValue()};
		for (int index = 0; index < bits.length; index++) {
			result |= bits[index] ? 1 << index : 0;
		}
		return result;
	}

	// --------------------------------------------------------------------------
	// Helper
	// --------------------------------------------------------------------------

	/**
	 * Get the parent of the Device Config.
	 *
	 * @return the device parent, or null if the parent is no BModbusTcpDevice.
	 */
	public BModbusTcpDevice getDevice() {
		// This returns null when the parent is a BModbusTcpDeviceFolder, which isParentLegal()
		// also accepts. The helpers below hand that null on to TcpBasicConfiguration.
		BComplex parent = getParent();
		if (parent instanceof BModbusTcpDevice) {
			return (BModbusTcpDevice) parent;
		} else return null;
	}

	/**
	 * get the Device Status of the parent Device
	 *
	 * @return the status of the parent Device
	 */
	protected BStatus getDeviceStatus() {
		return TcpBasicConfiguration.getDeviceStatus(getDevice());
	}

	/**
	 * Return true if the parent device of this component is enabled, otherwise false.
	 *
	 * @return true if is enabled, otherwise false.
	 */
	protected boolean isDeviceEnabled() {
		return TcpBasicConfiguration.isDeviceEnabled(getDevice());
	}

	/**
	 * Return true if the parent device is ok, otherwise false.
	 *
	 * @return true if the parent device is ok.
	 */
	protected boolean isDeviceOk() {
		return TcpBasicConfiguration.isDeviceOk(getDevice());
	}

	/**
	 * Get the parent device name.
	 *
	 * @return the parent device name.
	 */
	@Override
	public String getDeviceName() {
		return TcpBasicConfiguration.getDeviceName(getDevice());
	}

	/**
	 * Returns the parent device display name.
	 *
	 * @param cx the BContext
	 * @return the parent device display name.
	 */
	@Override
	public String getDeviceDisplayName(Context cx) {
		return TcpBasicConfiguration.getDeviceDisplayName(getDevice(), cx);
	}

	/**
	 * Get the register array from the parent device
	 *
	 * @return the register array from the parent device
	 */
	protected BComponent[] getRegister() {
		return TcpBasicConfiguration.getRegister(getDevice());
	}

	/**
	 * Writes the AutoCmd presets, if the device is not disabled and the configuration is valid.
	 */
	public void doWriteAutoCmd() {
		// A disabled device or a station that has not started returns silently. An invalid
		// configuration, by contrast, is logged as a warning.
		if (getDeviceStatus().isDisabled() || !Sys.isStationStarted()) {
			return;
		}
		if (!isConfigurationValid()) {
			LOG.warning(() -> MessageFormat.format("{0}.doWriteAutoCmd(): Config was not valid. No write was executed", LOG_PREFIX));
			return;
		}

		BComponent autoCmd = getAutomaticCmdPresets();
		if (autoCmd instanceof BModbusClientPresetRegisters) {
			BModbusClientPresetRegisters autoCmdPresets = (BModbusClientPresetRegisters) autoCmd;
			TcpBasicConfiguration.checkPresetWriteStatus(autoCmdPresets, this);
			LOG.finer(() -> MessageFormat.format("{0}.doWriteAutoCmd({1}) write AutoCmd Presets", LOG_PREFIX, getDeviceName()));
			// restartMaxSendTicket() runs only after a write has been issued. It never runs on the
			// early returns or on the wrong-type branch.
			autoCmdPresets.write();
			restartMaxSendTicket();
		} else {
			LOG.warning(() -> MessageFormat.format("{0}.doWriteAutoCmd(): Object was not of type BModbusClientPresetRegisters", LOG_PREFIX));
		}
	}

	/**
	 * Writes the AutoCmd if the write is not locked, and locks it.
	 */
	public void autoCmdChanged() {
		// The lock test and lockAutoCmdWrite() both run under autoCmdMutex, so two callers cannot
		// both see the write as unlocked. The write itself also runs while the mutex is held.
		synchronized (autoCmdMutex) {
			if (!isAutoCmdWriteLocked()) {
				LOG.finer(() -> MessageFormat.format("{0}.autoCmdChanged({1}) write is unlocked", LOG_PREFIX, getDeviceName()));
				lockAutoCmdWrite();
				doWriteAutoCmd();
			} else {
				// A change that arrives while the write is locked is dropped here, not queued.
				LOG.finer(() -> MessageFormat.format("{0}.autoCmdChanged({1}) write is locked!!", LOG_PREFIX, getDeviceName()));
			}
		}
	}
}
