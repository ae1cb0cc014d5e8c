/*
 * Static helpers that push configuration values to a Modbus async device and wire a configuration
 * component to that device's registers. The write methods take registers and presets as plain
 * BComponents and check their types. Some first set a numeric writable, and each then calls
 * doWrite on the preset so the preset's current values go out. createLinksToRegister links each
 * register's out slot and the device address into the configuration and hands the presets to
 * AsyncLinkUtils. checkPresetWriteStatus later reads the presets' write results back into the
 * configuration's status, and the remaining getters read device state, most of them null-checked.
 */
package com.branonor.modbusutilities.configuration;

import com.branonor.modbusutilities.enums.BOasAutobauding;
import com.branonor.modbusutilities.enums.BOasBaudrate;
import com.branonor.modbusutilities.enums.BOasModuleCmd;
import com.branonor.modbusutilities.enums.BOasStatusLed;
import com.branonor.modbusutilities.utils.AsyncLinkUtils;
import com.branonor.modbusutilities.utils.LinkUtils;
import com.tridium.modbusAsync.BModbusAsyncDevice;
import com.tridium.modbusCore.client.datatypes.BCommStatus;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegister;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegisters;
import com.tridium.modbusCore.client.enums.BCommStatusEnum;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.control.BNumericWritable;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BLink;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

public class AsyncBasicConfiguration {
	/**
	 * One shared logger; every message is built with MessageFormat and passes LOG_PREFIX as
	 * argument {0}.
	 */
	private static final Logger LOG = Logger.getLogger("oasModbusUtilities");
	private static final String LOG_PREFIX = AsyncBasicConfiguration.class.getSimpleName();

	/**
	 * Every member is static, so the private constructor keeps the class from being instantiated
	 * elsewhere.
	 */
	private AsyncBasicConfiguration() {
	};

	/**
	 * Sets the command register to the command's ordinal, then writes the preset so the device
	 * receives it; for example, an ordinal of 2 sets the register to 2.0 before the write. The two
	 * type checks are independent. If reg is not a BNumericWritable it is skipped without a log
	 * and the preset is still written with whatever it holds. Only a wrong preset type is logged.
	 */
	public static void doWriteModuleCmd(BComponent reg, BComponent preset, BOasModuleCmd cmd) {

		if (reg instanceof BNumericWritable)
		{
			BNumericWritable moduleCmd = (BNumericWritable) reg;
			moduleCmd.doSet(BDouble.make(cmd.getOrdinal()));
		}

		if (preset instanceof BModbusClientPresetRegisters) {
			BModbusClientPresetRegisters moduleCmdPreset = (BModbusClientPresetRegisters) preset;
			moduleCmdPreset.doWrite();
		} else {
			LOG.warning(MessageFormat.format("{0}.doWriteModuleCmd(): Object was not of type "
					+ "BModbusClientPresetRegisters", LOG_PREFIX));
		}
	}
	
	/**
	 * Only triggers the write of the autobauding preset. value is used for the log line alone, so
	 * what reaches the device is whatever the preset's entries hold at the moment of doWrite.
	 */
	public static void writeAutobinding(BComponent reg,
			BOasAutobauding value) {
		if (reg instanceof BModbusClientPresetRegisters) {
			LOG.info(MessageFormat.format("{0}.updateAutobinding(): upate to {1}", LOG_PREFIX, value.getOrdinal()));
			BModbusClientPresetRegisters autobauding = (BModbusClientPresetRegisters) reg;
			autobauding.doWrite();
		} else {
			LOG.warning(MessageFormat.format("{0}.writeAutobinding(): Object was not of type "
					+ "BModbusClientPresetRegisters", LOG_PREFIX));
		}
	}

	/**
	 * Same pattern as writeAutobinding: value only appears in the log, and doWrite sends the
	 * preset's current contents.
	 */
	public static void writeBaudreate(BComponent reg, BOasBaudrate value) {
		if (reg instanceof BModbusClientPresetRegisters) {
			LOG.info(MessageFormat.format("{0}.updateBaudreate(): upate to {1}", LOG_PREFIX, value.getOrdinal()));
			BModbusClientPresetRegisters baudrate = (BModbusClientPresetRegisters) reg;
			baudrate.doWrite();
		} else {
			LOG.warning(MessageFormat.format("{0}.writeBaudreate(): Object was not of type "
					+ "BModbusClientPresetRegisters", LOG_PREFIX));
		}
	}
	/**
	 * Takes no value at all; whatever the timeout preset holds is written, and a wrong type is
	 * only logged.
	 */
	public static void writeTimeout(BComponent reg) {
		if (reg instanceof BModbusClientPresetRegisters) {
			BModbusClientPresetRegisters timeoutSecs = (BModbusClientPresetRegisters) reg;
			timeoutSecs.doWrite();
		} else {
			LOG.warning(MessageFormat.format("{0}.writeTimeout(): Object was not of type "
					+ "BModbusClientPresetRegisters", LOG_PREFIX));
		}
	}
	
	/**
	 * Two LEDs share one register, which holds the sum of their values: the first LED's ordinal
	 * plus the second LED's.
	 */
	public static void writeLedStatus(BComponent reg, BComponent pres,
			BOasStatusLed statusLedOneValue,BOasStatusLed statusLedTwoValue){
		
		// Assigned and read only inside the numeric-writable branch.
		int newLedValue;
		
		if (reg instanceof BNumericWritable) {
			BNumericWritable statusLed = (BNumericWritable) reg;
			// both requested values replace what the register currently holds
			newLedValue = statusLedOneValue.getOrdinal();
			newLedValue += statusLedTwoValue.getOrdinal();
			// Example: ordinals 1 and 2 give 3, set as 3.0, and the preset is then written.
			// Neither branch logs when its type check fails, and the preset is written even if reg
			// was not a BNumericWritable.
			statusLed.doSet(BDouble.make(newLedValue));
		}
		if (pres instanceof BModbusClientPresetRegisters) {
			BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) pres;
			preset.doWrite();
		}
	}
	
	/**
	 * Wires a configuration to its device so it can show register values and drive the presets.
	 * For autobauding, baudrate, module type, timeout and firmware, the register's out slot is
	 * linked to the matching configuration slot, and the link is added to config under a fixed
	 * name. The autobauding, baudrate and timeout presets also go to AsyncLinkUtils.linkToPresets
	 * with their set-point slot name. Each step logs and moves on when its part is missing, so one
	 * absent register does not stop the rest.
	 */
	public static void createLinksToRegister(BModbusAsyncDevice module,
			BAbstractConfiguration config) {
		
		LOG.fine(MessageFormat.format("{0}.createLinksToRegister({1}) {2}.{3}: "
				+ "create Links to Config Component",
				LOG_PREFIX, config.getDeviceDisplayName(null), config.getDeviceName(),config.getName()));
		
		// Register getters come from BAbstractConfiguration, but preset getters exist only on the
		// AsyncConfiguration view, so the preset steps need this cast.
		AsyncConfiguration async = null;
		Property srcProp;
		BLink link;
		
		if (config instanceof AsyncConfiguration) {
			async = (AsyncConfiguration) config;
			// autobauding --> link status
			BComponent autobaudingRegister = config.getAutobaudingRegister();
			if (null != autobaudingRegister) {
				srcProp = autobaudingRegister.getProperty("out");
				BLink autobaudingLink = LinkUtils.
						createLink(autobaudingRegister, srcProp,
						config, BAbstractConfiguration.activeAutobauding);
				if (autobaudingLink == null) {
					LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) "
							+ "could not link to Autobauding", LOG_PREFIX, 
							config.getDeviceDisplayName(null)));
				}
				else {
					// The link is stored on config as a named slot; the later register links
					// follow the same pattern, each with its own fixed name.
					config.add("autobaudingLink", autobaudingLink);
				}
			}
			else
			{
				LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) "
						+ "could not find Register for Autobauding", LOG_PREFIX,
						config.getDeviceDisplayName(null)));
			}
			// autobauding --> link preset
			BComponent autobauingPreset = async.getAutobaudingPreset();
			if (null != autobauingPreset)	{
				// A preset of any other type is logged by name and left unlinked.
				if(autobauingPreset instanceof BModbusClientPresetRegisters){
					BModbusClientPresetRegisters preset = 
						(BModbusClientPresetRegisters)autobauingPreset;
					AsyncLinkUtils.linkToPresets(preset, config, BAbstractConfiguration.setPointAutobauding.getName());
				}
				else {
					LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) "
							+ "could not create link to Autobauding preset {2}",
							LOG_PREFIX, config.getDeviceDisplayName(null), autobauingPreset.getName()));
				}			
			}
			else
			{
				LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) "
						+ "could not find preset for Autobauding", LOG_PREFIX,
						config.getDeviceDisplayName(null)));
			}

			// baudrate --> link status
			BComponent baudrateRegister = config.getBaudrateRegister();
			if (null != baudrateRegister) {
				srcProp = baudrateRegister.getProperty("out");
				link = LinkUtils.createLink(baudrateRegister,srcProp,
						config, BAbstractConfiguration.activeBaudrate);
				if (link == null) {
					LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) "
							+ "could not link to Baudrate", LOG_PREFIX, 
							config.getDeviceDisplayName(null)));
				}
				else {
					config.add("baudrateLink", link);
				}
			}
			else
			{
				LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) "
						+ "could not find Register for Baudrate", LOG_PREFIX, 
						config.getDeviceDisplayName(null)));
			}
		
			// baudrate --> link preset
			BComponent baudratePreset = async.getBaudratePreset();
			if (null != baudratePreset)	{
				if(baudratePreset instanceof BModbusClientPresetRegisters){
					BModbusClientPresetRegisters preset = 
						(BModbusClientPresetRegisters)baudratePreset;
					AsyncLinkUtils.linkToPresets(preset, config, BAbstractConfiguration.setPointBaudrate.getName());
				} else {
					LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) "
							+ "could not create link to Baudrate preset {2}", LOG_PREFIX, 
							config.getDeviceDisplayName(null), baudratePreset.getName()));
				}			
			} else {
				LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) "
						+ "could not find preset for Baudrate", LOG_PREFIX,
						config.getDeviceDisplayName(null)));
			}

			// ModuleType --> link status
			BComponent moduleTypeRegister = config.getModuleTypeRegister();
			if (null != moduleTypeRegister) {
				srcProp = moduleTypeRegister.getProperty("out");
				link = LinkUtils.createLink(moduleTypeRegister,srcProp,
						config, BAbstractConfiguration.activeModuleType);
				if (link == null) {
					LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) "
							+ "could not link to ModuleType", LOG_PREFIX, 
							config.getDeviceDisplayName(null)));
				}
				else {
					config.add("moduleTypeLink", link);
				}
			}
			else {
				LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) "
						+ "could not find Register for ModuleType", LOG_PREFIX, 
						config.getDeviceDisplayName(null)));
			}
		
			// TimeoutSecs --> link status
			BComponent timeoutSecsRegister = config.getTimeoutRegister();
			if (null != timeoutSecsRegister) {
				srcProp = timeoutSecsRegister.getProperty("out");
				link = LinkUtils.createLink(timeoutSecsRegister,srcProp,
						config, BAbstractConfiguration.activeTimeout);
				if (link == null) {
					LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) "
							+ "could not link to TimeoutSecs", LOG_PREFIX, 
							config.getDeviceDisplayName(null)));
				}
				else {
					config.add("timeoutSecsLink", link);
				}
			}
			else
			{
				LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) "
						+ "could not find Register for TimeoutSecs", LOG_PREFIX, 
						config.getDeviceDisplayName(null)));
			}

		
			// TimeoutSecs --> link preset
			BComponent timeoutSecsPreset = async.getTimeoutPreset();
			if (null != timeoutSecsPreset)	{
				if(timeoutSecsPreset instanceof BModbusClientPresetRegisters){
					BModbusClientPresetRegisters preset = 
						(BModbusClientPresetRegisters)timeoutSecsPreset;
					AsyncLinkUtils.linkToPresets(preset, config, BAbstractConfiguration.setPointTimeout.getName());
				}
				else {
					LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) "
							+ "could not create link to timeoutSecs preset {2}", LOG_PREFIX, 
							config.getDeviceDisplayName(null), timeoutSecsPreset.getName()));
				}			
			}
			else
			{
				LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) "
						+ "could not find preset for timeoutSecs", LOG_PREFIX,
						config.getDeviceDisplayName(null)));
			}

			// FirmwareVersion --> link status
			BComponent firmwareVersionRegister = config.getFirmwareVersionRegister();
			if (null != firmwareVersionRegister) {
				srcProp = firmwareVersionRegister.getProperty("out");
				link = LinkUtils.createLink(firmwareVersionRegister,srcProp,
						config, BAbstractConfiguration.displayFirmware);
				if (link == null) {
					LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) "
							+ "could not link to FirmwareVersion", LOG_PREFIX, 
							config.getDeviceDisplayName(null)));
				}
				else {
					config.add("firmwareVersionLink", link);
				}
			}
			else
			{
				LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) "
						+ "could not find Register for FirmwareVersion", LOG_PREFIX, 
						config.getDeviceDisplayName(null)));
			}

			// Device Address
			if (null != module) {
				srcProp = BModbusAsyncDevice.deviceAddress;
				link = LinkUtils.createLink(module,srcProp,
						config, BAbstractConfiguration.displayAddress);
			
				if (link == null) {
					LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) "
							+ "could not link to Address", LOG_PREFIX, 
							config.getDeviceDisplayName(null)));
				}
				else {
					config.add("addressLink", link);
				}
			}
		}
		else {
			// No link of any kind is created on this path, not even the device address.
			LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}): {2} does not impl. AsyncConfiguration Interface! "
					+ "Linking could not be done", LOG_PREFIX, config.getDeviceDisplayName(null), config.getName()));
		}
	}
	
	// ----------------------------------------------------------------
	// getter for modbusAsyncDevice
	// ----------------------------------------------------------------
	public static BStatus getDeviceStatus(BModbusAsyncDevice device){
		// A null device yields null rather than throwing. getDeviceName and getDeviceDisplayName
		// follow the same rule, and isDeviceEnabeld returns false instead.
		if(null != device) {
			return device.getStatus();
		}
		return null;
	}
	public static boolean isDeviceEnabeld(BModbusAsyncDevice device){
		if(null != device) {
			return device.getEnabled();
		}
		return false;
	}
	public static boolean isDeviceOk(BModbusAsyncDevice device){
		// Needs a non-null device; a null one ends in a NullPointerException.
		return device.getStatus().isOk();
	}
	public static String getDeviceName(BModbusAsyncDevice device){
		if(null != device) {
			return device.getName();
		}
		return null;
	}
	public static String getDeviceDisplayName(BModbusAsyncDevice device,Context ctx){
		if(null != device) {
			return device.getDisplayName(ctx);
		}
		return null;
	}

	/**
	 * Returns the direct child components of the device's point extension. A null device or
	 * extension gives an empty array, so callers can loop over the result without a null check.
	 */
	public static BComponent[] getRegister(BModbusAsyncDevice device) {
		if (null != device) {
			BPointDeviceExt pointExt = device.getPointDeviceExt();
			if (null != pointExt) {
				return pointExt.getChildComponents();
			}
		}
		return new BComponent[0];
	}
	/**
	 * The status is read once before the loop, and every update is derived from that snapshot. The
	 * last entry that changes the status decides the result. If the snapshot already had a config
	 * failure, a later entry with no concerning code clears it, unless an earlier entry in this
	 * loop has set it.
	 */
	public static void checkPresetWriteStatus(BModbusClientPresetRegisters presets, BAbstractConfiguration config){
		// Only direct children are examined, and of those only BModbusClientPresetRegister
		// entries; any other child is skipped silently.
		BComponent[] presetEntries = presets.getChildComponents();
		// Snapshot taken once; every setStatus below derives from it, never from a status set
		// earlier in this loop.
		BConfigurationStatus status = config.getStatus();
		// Records whether this call has already set a failure, so a later clean entry cannot clear
		// it again.
		boolean failureSet = false;
		for(BComponent entry:presetEntries){
			if(entry instanceof BModbusClientPresetRegister) {
				BModbusClientPresetRegister pEntry = (BModbusClientPresetRegister) entry;
				BCommStatus writeStatus = pEntry.getWriteStatus();
				// Modbus exception codes
				switch (writeStatus.getErrorCode()) {
				case 1:
					LOG.warning(MessageFormat.format("{0}.checkPresetWriteStatus() detected "
							+ "ILLEGAL_FUNCTION write Status at {1}.{2}", LOG_PREFIX,presets.getName(),entry.getName()));
					// Built from the snapshot, so repeated failure codes within one call all
					// produce the same status.
					config.setStatus(BConfigurationStatus.makeConfigFailure(status,true));
					failureSet = true;
					break;
				case 2:
					LOG.warning(MessageFormat.format("{0}.checkPresetWriteStatus() detected "
							+ "ILLEGAL_DATA_ADDRESS write Status at {1}.{2}", LOG_PREFIX,presets.getName(),entry.getName()));
					config.setStatus(BConfigurationStatus.makeConfigFailure(status,true));
					failureSet = true;
					break;
				case 3:
					LOG.warning(MessageFormat.format("{0}.checkPresetWriteStatus() detected "
							+ "ILLEGAL_DATA_VALUE write Status at {1}.{2}", LOG_PREFIX,presets.getName(),entry.getName()));
					config.setStatus(BConfigurationStatus.makeConfigFailure(status,true));
					failureSet = true;
					break;
				// Codes 4 and 6 are only logged. They neither change the status nor set
				// failureSet, so a failure set earlier in the loop, or one cleared earlier, stays
				// as it is.
				case 4:
					LOG.severe(MessageFormat.format("{0}.checkPresetWriteStatus() detected "
							+ "{1} Status on {2}.{3}", LOG_PREFIX, BCommStatusEnum.slaveDeviceFailure.getTag(),
							presets.getName(),entry.getName()));
					break;
				case 6:
					LOG.severe(MessageFormat.format("{0}.checkPresetWriteStatus() detected "
							+ "SLAVE_DEVICE_BUSY Status on {1}.{2}", LOG_PREFIX,
							presets.getName(),entry.getName()));
					break;
				case 7:
					LOG.warning(MessageFormat.format("{0}.checkPresetWriteStatus() detected "
							+ "NEGATIVE_ACKNOWLEDGE write Status at {1}.{2}", LOG_PREFIX,presets.getName(),entry.getName()));
					config.setStatus(BConfigurationStatus.makeConfigFailure(status,true));
					failureSet = true;
					break;
				// Any other code, for example 0 or 5, lands here. Worked cases with a snapshot
				// that already has the failure: codes 0 then 2 first clear the bit, then set it
				// again, ending failed. Codes 2 then 0 set it, and the 0 entry skips the clear,
				// also ending failed. A single code 0 entry clears it.
				default:
					LOG.finest(MessageFormat.format("{0}.checkPresetWriteStatus() no status detected which is of concern at {1}.{2}", LOG_PREFIX,presets.getName(),entry.getName()));
					// Without a failure in the snapshot nothing is written, so clean entries never
					// touch a healthy status.
					if(status.isConfigFailure() && !failureSet) {
						// clear the config failure bit
						config.setStatus(BConfigurationStatus.make(status.getBits() & ~BConfigurationStatus.CONFIG_FAILURE));
					}
					break;
				}
			}
		}
	}
}
