/*
 * Represents a Modbus TCP device that can build its own point tree and keeps its configuration
 * component in step with the device. If the component starts inside an already running station
 * while createFromTemplate is still true, it calls createRegister to add a Points folder of read
 * registers, preset registers and writable interfaces. descendantsStarted then clears the flag, so
 * the tree is built only once, and links the configuration to those registers if it is not linked
 * yet. Each ping writes a modified, valid configuration or flags an invalid one, and status and
 * address changes are passed to the configuration while the component runs.
 */
package com.branonor.modbusutilities.tcp.devices;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.modules.OasModbusModule;
import com.branonor.modbusutilities.tcp.Register.TcpRegisterFactory;
import com.branonor.modbusutilities.tcp.configuration.BTcpDiConfiguration;
import com.branonor.modbusutilities.tcp.network.BOasModbusTcpNetwork;
import com.branonor.modbusutilities.tcp.utils.TcpLinkUtils;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegisters;
import com.tridium.modbusCore.client.point.BModbusClientPointDeviceExt;
import com.tridium.modbusCore.client.point.BModbusClientPointFolder;
import com.tridium.modbusCore.datatypes.BFlexAddress;
import com.tridium.modbusCore.enums.BAddressFormatEnum;
import com.tridium.modbusTcp.BModbusTcpDevice;
import com.tridium.modbusTcp.BModbusTcpDeviceFolder;

import javax.baja.control.BNumericWritable;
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
 * pingAddress replaces the inherited default with decimal address 10; createFromTemplate is
 * read-only and hidden, and descendantsStarted is where this class clears it.
 */
@NiagaraType
@NiagaraProperty(name = "pingAddress", type = "BFlexAddress",
  defaultValue = "new BFlexAddress(BAddressFormatEnum.decimal, \"10\")", override = true)
@NiagaraProperty(name = "createFromTemplate", type = "boolean", defaultValue = "true",
  flags = Flags.READONLY | Flags.HIDDEN)
@NiagaraProperty(name = "configuration", type = "BTcpDiConfiguration",
  defaultValue = "new BTcpDiConfiguration()")
public class BTcpDiModule extends BModbusTcpDevice implements OasModbusModule {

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
	 public static final Property configuration = newProperty(0, new BTcpDiConfiguration(), null);

	 /**
	 * Get the {@code configuration} property.
	 * @see #configuration
	 */
	 public BTcpDiConfiguration getConfiguration() { return (BTcpDiConfiguration)get(configuration); }

	 /**
	 * Set the {@code configuration} property.
	 * @see #configuration
	 */
	 public void setConfiguration(BTcpDiConfiguration v) { set(configuration, v, null); }

	 //endregion Property "configuration"

	 //region Type

	 @Override
	 public Type getType() { return TYPE; }
	 public static final Type TYPE = Sys.loadType(BTcpDiModule.class);

	 //endregion Type

	 /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	 /* @formatter:on */

	/**
	 * last status to check if it goes offline.
	 */
	private BStatus lastStatus = BStatus.DEFAULT;

	/**
	 * A single icon shared by every instance, loaded from the oasModbusUtilitiesCore module's
	 * resources.
	 */
	private static final BIcon icon = BIcon.make("module://oasModbusUtilitiesCore/res/icon/module_round.png");

	@Override
	public BIcon getIcon() {
		return icon;
	}
	
	/**
	 * Builds the template only if the station has already started, so a module added at runtime
	 * gets its points while one started during station boot does not; the flag itself is cleared
	 * later, in descendantsStarted.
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

		// Clearing the flag stops a later restart of this component from calling createRegister
		// again, which would try to add a second child named Points.
		if (Sys.isStationStarted()) {
			if (getCreateFromTemplate()) {
				setCreateFromTemplate(false);
			}
		}

		// This part runs on every descendants start, boot included; isLinked keeps the
		// configuration from creating its links to the registers twice.
		final BAbstractConfiguration config = this.getConfiguration();

		if (!config.isLinked()) {
			config.createLinksToRegister();
		}
	}

	/**
	 * Adds configuration sync to the inherited ping: a valid configuration is written only when
	 * modified, an invalid one is never written and sets its invalid status instead, and a valid
	 * unmodified one causes no action.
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

		// Changes reported before the component is running, such as while it loads, are ignored,
		// so the configuration reacts only to live changes.
		if (!this.isRunning()) {
			return;
		}

		final BTcpDiConfiguration config = this.getConfiguration();

		// handleStatusChanged gets the new and the previous status and returns the value kept in
		// lastStatus for the next call, so each status is compared with the one before it.
		if (property.equals(status)) {
			lastStatus = config.handleStatusChanged(getStatus(), lastStatus);
		} else if (property.equals(deviceAddress)) {
			config.doCheck();
		}
	}

	/**
	 * Limits placement to the custom TCP network or a standard TCP device folder.
	 */
	@Override
	public boolean isParentLegal(final BComponent parent) {
		return (parent instanceof BOasModbusTcpNetwork || parent instanceof BModbusTcpDeviceFolder);
	}

	/**
	 * Puts every template point into a new folder named Points under the device's point extension.
	 * Several entries pair a preset register with a slow-polled numeric read point on the same
	 * address, such as timeoutSecPreset and TimeoutSecs on 4; ModuleType and FirmwareVersion are
	 * read points only, and Inputs on 101 is the only fast-polled point.
	 */
	private final void createRegister() {

		BModbusClientPointDeviceExt pointExt = this.getPoints();

		BModbusClientPointFolder pointFolder = new BModbusClientPointFolder();

		// Niagara slot names must be unique within a parent, so this add fails if a Points child
		// already exists; createFromTemplate is what keeps this method from being reached twice.
		pointExt.add("Points", pointFolder);

		pointFolder.add("autobaudingPreset", TcpRegisterFactory.makeSingleIntegerPresets("3", false));

		pointFolder.add("Autobauding", TcpRegisterFactory.makeNumericPointRegister("3", BPollFrequency.slow));

		pointFolder.add("baudratePreset", TcpRegisterFactory.makeSingleIntegerPresets("2", false));
		 
		pointFolder.add("Baudrate", TcpRegisterFactory.makeNumericPointRegister("22", BPollFrequency.slow));

		pointFolder.add("ModuleType", TcpRegisterFactory.makeNumericPointRegister("10", BPollFrequency.slow));

		pointFolder.add("FirmwareVersion", TcpRegisterFactory.makeNumericPointRegister("12", BPollFrequency.slow));

		pointFolder.add("timeoutSecPreset", TcpRegisterFactory.makeSingleIntegerPresets("4", false));

		pointFolder.add("TimeoutSecs", TcpRegisterFactory.makeNumericPointRegister("4", BPollFrequency.slow));

		pointFolder.add("ledRedValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("1241", false));

		pointFolder.add("ledRedValue", TcpRegisterFactory.makeNumericPointRegister("1241", BPollFrequency.slow));

		pointFolder.add("ledGreenValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("1242", false));

		pointFolder.add("ledGreenValue", TcpRegisterFactory.makeNumericPointRegister("1242", BPollFrequency.slow));

		pointFolder.add("Inputs", TcpRegisterFactory.makeNumericPointRegister("101", BPollFrequency.fast));

		pointFolder.add("switchLogicValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("1100", false));

		pointFolder.add("switchLogicValue", TcpRegisterFactory.makeNumericPointRegister("1100", BPollFrequency.slow));

		pointFolder.add("bounceProtectionValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("1101", false));

		pointFolder.add("bounceProtectionValue", TcpRegisterFactory.makeNumericPointRegister("1101", BPollFrequency.slow));

		pointFolder.add("bounceProtectionTimeValuePreset",
		  TcpRegisterFactory.makeSingleIntegerPresets("1111", false));

		pointFolder.add("bounceProtectionTimeValue",
		  TcpRegisterFactory.makeNumericPointRegister("1111", BPollFrequency.slow));

		// statusLed and moduleCmd have no read point: each is a numeric writable added next to its
		// preset on 210 or 6, then linked to that preset through its out slot by
		// TcpLinkUtils.linkToPresets.
		final BModbusClientPresetRegisters statusLedPreset = TcpRegisterFactory.makeSingleIntegerPresets("210",
		  false);

		pointFolder.add("statusLedPreset", statusLedPreset);

		final BNumericWritable statusLed = TcpRegisterFactory.makeNumericWritableInterface();

		pointFolder.add("statusLed", statusLed);

		TcpLinkUtils.linkToPresets(statusLedPreset, statusLed, "out");

		final BNumericWritable moduleCmdInterface = TcpRegisterFactory.makeNumericWritableInterface();

		pointFolder.add("moduleCmd", moduleCmdInterface);

		final BModbusClientPresetRegisters moduleCmdPreset = TcpRegisterFactory.makeSingleIntegerPresets("6", false);

		pointFolder.add("moduleCmdPreset", moduleCmdPreset);

		TcpLinkUtils.linkToPresets(moduleCmdPreset, moduleCmdInterface, "out");

	}
}
