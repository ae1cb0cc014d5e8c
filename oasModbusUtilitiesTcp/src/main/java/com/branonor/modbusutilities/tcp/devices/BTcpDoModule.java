/*
 * Represents a Modbus TCP device that can build its own point tree and keeps its configuration
 * component in step with the device. While createFromTemplate is still true, a start inside a
 * running station calls createRegister to add a Points folder of writable registers, presets and
 * writable interfaces; descendantsStarted clears the flag and links the configuration to the
 * registers if needed. Pings write a modified, valid configuration or flag an invalid one. While
 * the component runs, status, address and enabled changes are passed to the configuration, and an
 * enabled change restarts or cancels its max-send ticket.
 */
package com.branonor.modbusutilities.tcp.devices;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.modules.OasModbusModule;
import com.branonor.modbusutilities.tcp.Register.TcpRegisterFactory;
import com.branonor.modbusutilities.tcp.configuration.BTcpDoConfiguration;
import com.branonor.modbusutilities.tcp.network.BOasModbusTcpNetwork;
import com.branonor.modbusutilities.tcp.utils.TcpLinkUtils;
import com.tridium.modbusCore.client.point.BModbusClientPointFolder;
import com.tridium.modbusCore.datatypes.BFlexAddress;
import com.tridium.modbusCore.enums.BAddressFormatEnum;
import com.tridium.modbusTcp.BModbusTcpDevice;
import com.tridium.modbusTcp.BModbusTcpDeviceFolder;

import javax.baja.driver.util.BPollFrequency;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * pingAddress defaults to decimal address 10 instead of the inherited value; createFromTemplate is
 * read-only and hidden and is cleared by descendantsStarted once the template exists.
 */
@NiagaraType
@NiagaraProperty(name = "pingAddress", type = "BFlexAddress",
  defaultValue = "new BFlexAddress(BAddressFormatEnum.decimal, \"10\")", override = true)
@NiagaraProperty(name = "createFromTemplate", type = "boolean", defaultValue = "true",
  flags = Flags.READONLY | Flags.HIDDEN)
@NiagaraProperty(name = "configuration", type = "BTcpDoConfiguration",
  defaultValue = "new BTcpDoConfiguration()")
public class BTcpDoModule extends BModbusTcpDevice implements OasModbusModule {

	/* @formatter:off */
	 /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
	 //region Property "pingAddress"

	 /**
	 * Slot for the {@code pingAddress} property.
	 * @see #getPingAddress
	 * @see #setPingAddress
	 */
	 public static final Property pingAddress = newProperty(0, new BFlexAddress(BAddressFormatEnum.decimal, "10"), null);

	 //endregion Property "pingAddress"

	 //region Property "createFromTemplate"

	 /**
	 * Slot for the {@code createFromTemplate} property.
	 * @see #getCreateFromTemplate
	 * @see #setCreateFromTemplate
	 */
	 public static final Property createFromTemplate = newProperty(Flags.READONLY | Flags.HIDDEN, true, null);

	 /**
	 * Get the {@code createFromTemplate} property.
	 * @see #createFromTemplate
	 */
	 public boolean getCreateFromTemplate() { return getBoolean(createFromTemplate); }

	 /**
	 * Set the {@code createFromTemplate} property.
	 * @see #createFromTemplate
	 */
	 public void setCreateFromTemplate(boolean v) { setBoolean(createFromTemplate, v, null); }

	 //endregion Property "createFromTemplate"

	 //region Property "configuration"

	 /**
	 * Slot for the {@code configuration} property.
	 * @see #getConfiguration
	 * @see #setConfiguration
	 */
	 public static final Property configuration = newProperty(0, new BTcpDoConfiguration(), null);

	 /**
	 * Get the {@code configuration} property.
	 * @see #configuration
	 */
	 public BTcpDoConfiguration getConfiguration() { return (BTcpDoConfiguration)get(configuration); }

	 /**
	 * Set the {@code configuration} property.
	 * @see #configuration
	 */
	 public void setConfiguration(BTcpDoConfiguration v) { set(configuration, v, null); }

	 //endregion Property "configuration"

	 //region Type

	 @Override
	 public Type getType() { return TYPE; }
	 public static final Type TYPE = Sys.loadType(BTcpDoModule.class);

	 //endregion Type

	 /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	 /* @formatter:on */

	/**
	 * last status to check if it goes offline.
	 */
	private BStatus lastStatus = BStatus.DEFAULT;

	/**
	 * One icon shared by every instance, loaded from the oasModbusUtilitiesCore module's
	 * resources.
	 */
	private static final BIcon icon = BIcon.make("module://oasModbusUtilitiesCore/res/icon/module_round.png");

	@Override
	public BIcon getIcon() {
		return icon;
	}

	/**
	 * At station boot Sys.isStationStarted is false, so only a module added to a running station
	 * builds its template here; the flag stays true until descendantsStarted.
	 */
	@Override
	public void started() throws Exception {
		super.started();

		if (Sys.isStationStarted()) {
			if (getCreateFromTemplate()) {
				createRegister();
			}
		}
	}

	@Override
	public void descendantsStarted() throws Exception {
		super.descendantsStarted();

		// Clearing the flag keeps a later restart from calling createRegister again and trying to
		// add a second Points folder.
		if (Sys.isStationStarted()) {
			if (getCreateFromTemplate()) {
				setCreateFromTemplate(false);
			}
		}

		// Runs at boot too; isLinked stops the configuration from linking itself to the registers
		// more than once.
		BAbstractConfiguration config = this.getConfiguration();

		if (!config.isLinked()) {
			config.createLinksToRegister();
		}
	}

	/**
	 * A valid configuration is written only when it is modified; an invalid one is never written
	 * and sets its invalid status; a valid, unmodified one leaves the inherited ping as the only
	 * action.
	 */
	@Override
	public void doPing() {
		super.doPing();

		final BAbstractConfiguration config = this.getConfiguration();

		if (null != config) {
			if (config.isConfigurationValid() && config.isConfigurationModified()) {
				config.writeConfiguration();
			} else if (!config.isConfigurationValid()) {
				config.setConfigInvalidStatus();
			}
		}

	}

	@Override
	public void changed(final Property property, final Context context) {
		super.changed(property, context);

		// Property changes that arrive before the component runs, for example during loading, are
		// dropped so they do not reach the configuration.
		if (!this.isRunning()) {
			return;
		}

		final var config = this.getConfiguration();

		// The returned status replaces lastStatus, so each call compares the new status with the
		// one from the previous call.
		if (property.equals(status)) {
			lastStatus = config.handleStatusChanged(getStatus(), lastStatus);
		} else if (property.equals(deviceAddress)) {
			config.doCheck();
		} else if (property.equals(enabled)) {
			if (getEnabled()) {
				config.restartMaxSendTicket();
			} else {
				config.cancelMaxSendTicket();
			}
		}
	}

	/**
	 * Limits placement to the custom TCP network or a standard TCP device folder.
	 */
	@Override
	public boolean isParentLegal(BComponent parent) {
		return (parent instanceof BOasModbusTcpNetwork || parent instanceof BModbusTcpDeviceFolder);
	}

	/**
	 * All template points go into one new folder named Points under the point extension, and
	 * adding it twice would fail on the duplicate slot name. Several values are numeric writable
	 * registers paired with a single-integer preset on the same address, for example ledRedValue
	 * and ledRedValuePreset on 1341; Autobauding, TimeoutSecs and onSideSwitchStatus are read
	 * points with presets on their own addresses.
	 */
	private final void createRegister() {

		var pointExt = this.getPoints();

		var pointFolder = new BModbusClientPointFolder();

		pointExt.add("Points", pointFolder);

		pointFolder.add("autobaudingPreset", TcpRegisterFactory.makeSingleIntegerPresets("3", false));

		pointFolder.add("Autobauding", TcpRegisterFactory.makeNumericPointRegister("3", BPollFrequency.slow));

		pointFolder.add("baudratePreset", TcpRegisterFactory.makeSingleIntegerPresets("2", false));

		pointFolder.add("Baudrate", TcpRegisterFactory.makeNumericPointRegister("22", BPollFrequency.slow));

		pointFolder.add("ModuleType", TcpRegisterFactory.makeNumericPointRegister("10", BPollFrequency.slow));

		pointFolder.add("FirmwareVersion", TcpRegisterFactory.makeNumericPointRegister("12", BPollFrequency.slow));

		pointFolder.add("timeoutSecPreset", TcpRegisterFactory.makeSingleIntegerPresets("4", false));

		pointFolder.add("TimeoutSecs", TcpRegisterFactory.makeNumericPointRegister("4", BPollFrequency.slow));

		// onSideSwitchValue and feedback are writable registers polled at normal rate and have no
		// preset of their own.
		pointFolder.add("onSideSwitchValue", TcpRegisterFactory
		  .makeNumericWritableRegister("153", BPollFrequency.normal));

		pointFolder.add("onSideSwitchStatus", TcpRegisterFactory.makeNumericPointRegister("135", BPollFrequency.slow));

		// This is the only preset built with a third argument, the float 255.0, passed to a
		// factory overload.
		pointFolder.add("onSideSwitchStatusPreset",
		  TcpRegisterFactory.makeSingleIntegerPresets("135", false, (float) 255.0));

		pointFolder.add("savePositionStatus", TcpRegisterFactory.makeNumericWritableRegister("2135", BPollFrequency.slow));

		pointFolder.add("savePositionStatusPreset", TcpRegisterFactory.makeSingleIntegerPresets("2135", false));

		pointFolder.add("savePositionValue", TcpRegisterFactory.makeNumericWritableRegister("2121", BPollFrequency.slow));

		pointFolder.add("savePositionValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("2121", false));

		pointFolder.add("ledRedValue", TcpRegisterFactory.makeNumericWritableRegister("1341", BPollFrequency.slow));

		pointFolder.add("ledRedValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("1341", false));

		pointFolder.add("ledGreenValue", TcpRegisterFactory.makeNumericWritableRegister("1342", BPollFrequency.slow));

		pointFolder.add("ledGreenValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("1342", false));

		pointFolder.add("feedback", TcpRegisterFactory.makeNumericWritableRegister("111", BPollFrequency.normal));

		// automaticCmdPreset on 121 has no matching register or interface in this folder.
		pointFolder.add("automaticCmdPreset", TcpRegisterFactory.makeSingleIntegerPresets("121", false));

		// statusLed and moduleCmd have no register: each numeric writable interface is added
		// beside its preset on 210 or 6 and then linked to it through its out slot by
		// TcpLinkUtils.linkToPresets.
		final var statusLedPreset = TcpRegisterFactory.makeSingleIntegerPresets("210", false);

		pointFolder.add("statusLedPreset", statusLedPreset);

		final var statusLed = TcpRegisterFactory.makeNumericWritableInterface();

		pointFolder.add("statusLed", statusLed);

		TcpLinkUtils.linkToPresets(statusLedPreset, statusLed, "out");

		final var moduleCmd = TcpRegisterFactory.makeNumericWritableInterface();

		pointFolder.add("moduleCmd", moduleCmd);

		final var moduleCmdPreset = TcpRegisterFactory.makeSingleIntegerPresets("6", false);

		pointFolder.add("moduleCmdPreset", moduleCmdPreset);

		TcpLinkUtils.linkToPresets(moduleCmdPreset, moduleCmd, "out");

	}

}
