package com.branonor.modbusutilities.tcp.configuration;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.configuration.BConfigurationStatus;
import com.branonor.modbusutilities.enums.BOasAutobauding;
import com.branonor.modbusutilities.enums.BOasBaudrate;
import com.branonor.modbusutilities.enums.BOasModuleCmd;
import com.branonor.modbusutilities.enums.BOasStatusLed;
import com.branonor.modbusutilities.tcp.utils.TcpLinkUtils;
import com.branonor.modbusutilities.utils.LinkUtils;
import com.tridium.modbusCore.client.datatypes.BCommStatus;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegister;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegisters;
import com.tridium.modbusCore.client.enums.BCommStatusEnum;
import com.tridium.modbusTcp.BModbusTcpDevice;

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

/**
 * Static helpers that connect a Modbus TCP device's registers and presets to a configuration
 * component and write values back through the presets.
 */
public class TcpBasicConfiguration {

  /**
   * Every message is built in a supplier, so no formatting happens unless that level is enabled.
   */
  private static final Logger LOG = Logger.getLogger("oasModbusUtilities");
  private static final String LOG_PREFIX = TcpBasicConfiguration.class.getSimpleName();
  private static final String PROP_OUT = "out";

  private TcpBasicConfiguration() {}

  /**
   * Update register to write back to OKAD dongle thru preset links.
   *
   * @param reg  The Register to hold the command value
   * @param pres The preset to write
   * @param cmd  The module command to set
   */
  public static void doWriteModuleCmd(BComponent reg, BComponent pres, BOasModuleCmd cmd) {

    // The two halves are independent. A non-numeric register is skipped silently but the preset is
    // still written. A wrong preset type is logged but the register is still set.
    if (reg instanceof BNumericWritable) {
      final BNumericWritable moduleCmd = (BNumericWritable) reg;
      // The command is stored as its enum ordinal.
      moduleCmd.doSet(BDouble.make(cmd.getOrdinal()));
    }

    if (pres instanceof BModbusClientPresetRegisters) {
      final BModbusClientPresetRegisters moduleCmdPreset = (BModbusClientPresetRegisters) pres;
      moduleCmdPreset.doWrite();
    } else {
      LOG.warning(
          () -> MessageFormat.format(
              "{0}.doWriteModuleCmd(): Object was not of type BModbusClientPresetRegisters",
              LOG_PREFIX));
    }
  }

  /**
   * Update register to write back to OKAD dongle thru preset link.
   * 
   * @param reg The preset register to write
   * @param value The new Autobauding value
   */
  public static void writeAutobauding(BComponent reg, BOasAutobauding value) {
    // The value is used only in the log message. The preset writes whatever it currently holds.
    if (reg instanceof BModbusClientPresetRegisters) {
      LOG.finer(() -> MessageFormat.format("{0}.writeAutobauding(): update to {1}", LOG_PREFIX,
          Integer.valueOf(value.getOrdinal())));
      final BModbusClientPresetRegisters autobauding = (BModbusClientPresetRegisters) reg;

      autobauding.doWrite();
    } else {
      LOG.warning(
          () -> MessageFormat.format(
              "{0}.writeAutobauding(): Object was not of type BModbusClientPresetRegisters",
              LOG_PREFIX));
    }
  }

  /**
   * Update register to write back to OKAD dongle thru preset link.
   * 
   * @param reg The preset register to write
   * @param value The new Baudrate value
   */
  public static void writeBaudrate(BComponent reg, BOasBaudrate value) {
    // As with autobauding, the value is used only for logging.
    if (reg instanceof BModbusClientPresetRegisters) {
      LOG.finer(() -> MessageFormat.format("{0}.updateBaudrate(): update to {1}", LOG_PREFIX,
          Integer.valueOf(value.getOrdinal())));
      final BModbusClientPresetRegisters baudrate = (BModbusClientPresetRegisters) reg;

      baudrate.doWrite();
    } else {
      LOG.warning(
          () -> MessageFormat.format(
              "{0}.writeBaudrate(): Object was not of type BModbusClientPresetRegisters",
              LOG_PREFIX));
    }
  }

  /**
   * Update register to write back to OKAD dongle thru preset link.
   * 
   * @param reg The Register to hold the timeout value
   */
  public static void writeTimeout(BComponent reg) {

    if (reg instanceof BModbusClientPresetRegisters) {
      final BModbusClientPresetRegisters timeoutSecs = (BModbusClientPresetRegisters) reg;
      timeoutSecs.doWrite();
    } else {
      LOG.warning(() -> MessageFormat.format(
          "{0}.writeTimeout(): Object was not of type BModbusClientPresetRegisters", LOG_PREFIX));
    }
  }

  /**
   * Update register to write back to OKAD dongle thru preset link.
   * Status Leds are set by addition of their values: the first LED's value plus the second's.
   *
   * @param reg The Register to hold the status value
   * @param pres The preset to write
   * @param statusLedOneValue The new first LED Status Value
   * @param statusLedTwoValue The new second LED Status Value
   */
  public static void writeLedStatus(BComponent reg, BComponent pres,
      BOasStatusLed statusLedOneValue, BOasStatusLed statusLedTwoValue) {

    if (reg instanceof BNumericWritable) {
      final BNumericWritable statusLed = (BNumericWritable) reg;
      // The register holds the sum of both LED values, so both requested values replace what it
      // currently holds.
      int newLedValue = statusLedOneValue.getOrdinal();
      newLedValue += statusLedTwoValue.getOrdinal();
      statusLed.doSet(BDouble.make(newLedValue));
    }
    // Unlike the other writers, a preset of the wrong type is skipped without a warning.
    if (pres instanceof BModbusClientPresetRegisters) {
      BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) pres;
      preset.doWrite();
    }
  }

  /**
   * Make connections between device's Register output to configuration.
   *
   * @param module The Modbus Module
   * @param config The Link Target
   */
  public static void createLinksToRegister(BModbusTcpDevice module, BAbstractConfiguration config) {
    LOG.fine(() -> MessageFormat.format(
        "{0}.createLinksToRegister({1}) {2}.{3}: create Links to Config Component", LOG_PREFIX,
        config.getDeviceDisplayName(null), config.getDeviceName(), config.getName()));
    BLink autobaudingLink;

    TcpConfiguration tcp = null;

    // Only TcpConfiguration implementations are linked. Any other configuration gets no links at
    // all, including the register links that only need BAbstractConfiguration.
    if (config instanceof TcpConfiguration) {
      tcp = (TcpConfiguration) config;

      // Each register and preset is handled independently. A missing or unlinkable one logs a
      // warning and the rest still get linked.
      final BComponent autobaudingRegister = config.getAutobaudingRegister();
      if (null != autobaudingRegister) {
        final Property srcProp = autobaudingRegister.getProperty(PROP_OUT);
        autobaudingLink = LinkUtils.createLink(autobaudingRegister, srcProp, config,
            (BAbstractConfiguration.activeAutobauding));
        if (autobaudingLink == null) {
          LOG.warning(
              () -> MessageFormat.format(
                  "{0}.createLinksToRegister({1}) could not link to Autobauding", LOG_PREFIX,
                  config.getDeviceDisplayName(null)));
        } else {

          // Each link is stored on the configuration under its own fixed slot name.
          config.add("autobaudingLink", autobaudingLink);
        }
      } else {
        LOG.warning(() -> MessageFormat.format(
            "{0}.createLinksToRegister({1}) could not find Register for Autobauding", LOG_PREFIX,
            config.getDeviceDisplayName(null)));
      }

      // Presets are linked from the configuration's setpoint slot of the same setting. A component
      // of any other type is logged, not linked.
      final BComponent autobaudingPreset = tcp.getAutobaudingPreset();
      if (null != autobaudingPreset) {
        if (autobaudingPreset instanceof BModbusClientPresetRegisters) {
          BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) autobaudingPreset;
          TcpLinkUtils.linkToPresets(preset, config,
              BAbstractConfiguration.setPointAutobauding.getName());
        } else {
          LOG.warning(
              () -> MessageFormat.format(
                  "{0}.createLinksToRegister({1}) could not create link to Autobauding preset {2}",
                  LOG_PREFIX, config.getDeviceDisplayName(null), autobaudingPreset.getName()));
        }
      } else {
        LOG.warning(
            () -> MessageFormat.format(
                "{0}.createLinksToRegister({1}) could not find preset for Autobauding", LOG_PREFIX,
                config.getDeviceDisplayName(null)));
      }

      final BComponent baudrateRegister = config.getBaudrateRegister();
      if (null != baudrateRegister) {
        final Property srcProp = baudrateRegister.getProperty(PROP_OUT);
        final BLink link =
            LinkUtils.createLink(baudrateRegister, srcProp, config,
                BAbstractConfiguration.activeBaudrate);
        if (link == null) {
          LOG.warning(
              () -> MessageFormat.format(
                  "{0}.createLinksToRegister({1}) could not link to Baudrate", LOG_PREFIX,
                  config.getDeviceDisplayName(null)));
        } else {
          config.add("baudrateLink", link);
        }
      } else {
        LOG.warning(() -> MessageFormat.format(
            "{0}.createLinksToRegister({1}) could not find Register for Baudrate", LOG_PREFIX,
            config.getDeviceDisplayName(null)));
      }

      final BComponent baudratePreset = tcp.getBaudratePreset();
      if (null != baudratePreset) {
        if (baudratePreset instanceof BModbusClientPresetRegisters) {
          BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) baudratePreset;
          TcpLinkUtils.linkToPresets(preset, config,
              BAbstractConfiguration.setPointBaudrate.getName());
        } else {
          LOG.warning(
              () -> MessageFormat.format(
                  "{0}.createLinksToRegister({1}) could not create link to Baudrate preset {2}",
                  LOG_PREFIX, config.getDeviceDisplayName(null), baudratePreset.getName()));
        }
      } else {
        LOG.warning(
            () -> MessageFormat.format(
                "{0}.createLinksToRegister({1}) could not find preset for Baudrate", LOG_PREFIX,
                config.getDeviceDisplayName(null)));
      }

      // Module type and firmware version are only read from registers. There is no preset for
      // them.
      final BComponent moduleTypeRegister = config.getModuleTypeRegister();
      if (null != moduleTypeRegister) {
        final Property srcProp = moduleTypeRegister.getProperty(PROP_OUT);
        final BLink link =
            LinkUtils.createLink(moduleTypeRegister, srcProp, config,
                BAbstractConfiguration.activeModuleType);
        if (link == null) {
          LOG.warning(
              () -> MessageFormat.format(
                  "{0}.createLinksToRegister({1}) could not link to ModuleType", LOG_PREFIX,
                  config.getDeviceDisplayName(null)));
        } else {
          config.add("moduleTypeLink", link);
        }
      } else {
        LOG.warning(
            () -> MessageFormat.format(
                "{0}.createLinksToRegister({1}) could not find Register for ModuleType", LOG_PREFIX,
                config.getDeviceDisplayName(null)));
      }

      final BComponent timeoutSecsRegister = config.getTimeoutRegister();
      if (null != timeoutSecsRegister) {
        final Property srcProp = timeoutSecsRegister.getProperty(PROP_OUT);
        final BLink link =
            LinkUtils.createLink(timeoutSecsRegister, srcProp, config,
                BAbstractConfiguration.activeTimeout);
        if (link == null) {
          LOG.warning(
              () -> MessageFormat.format(
                  "{0}.createLinksToRegister({1}) could not link to TimeoutSecs", LOG_PREFIX,
                  config.getDeviceDisplayName(null)));
        } else {
          config.add("timeoutSecsLink", link);
        }
      } else {
        LOG.warning(
            () -> MessageFormat.format(
                "{0}.createLinksToRegister({1}) could not find Register for TimeoutSecs",
                LOG_PREFIX, config.getDeviceDisplayName(null)));
      }

      final BComponent timeoutSecsPreset = tcp.getTimeoutPreset();
      if (null != timeoutSecsPreset) {
        if (timeoutSecsPreset instanceof BModbusClientPresetRegisters) {
          BModbusClientPresetRegisters preset = (BModbusClientPresetRegisters) timeoutSecsPreset;
          TcpLinkUtils.linkToPresets(preset, config,
              BAbstractConfiguration.setPointTimeout.getName());
        } else {
          LOG.warning(
              () -> MessageFormat.format(
                  "{0}.createLinksToRegister({1}) could not create link to timeoutSecs preset {2}",
                  LOG_PREFIX, config.getDeviceDisplayName(null), timeoutSecsPreset.getName()));
        }
      } else {
        LOG.warning(
            () -> MessageFormat.format(
                "{0}.createLinksToRegister({1}) could not find preset for timeoutSecs", LOG_PREFIX,
                config.getDeviceDisplayName(null)));
      }

      final BComponent firmwareVersionRegister = config.getFirmwareVersionRegister();
      if (null != firmwareVersionRegister) {
        final Property srcProp = firmwareVersionRegister.getProperty(PROP_OUT);
        final BLink link =
            LinkUtils.createLink(firmwareVersionRegister, srcProp, config,
                BAbstractConfiguration.displayFirmware);
        if (link == null) {
          LOG.warning(
              () -> MessageFormat.format(
                  "{0}.createLinksToRegister({1}) could not link to FirmwareVersion", LOG_PREFIX,
                  config.getDeviceDisplayName(null)));
        } else {
          config.add("firmwareVersionLink", link);
        }
      } else {
        LOG.warning(() -> MessageFormat.format(
            "{0}.createLinksToRegister({1}) could not find Register for FirmwareVersion", LOG_PREFIX,
            config.getDeviceDisplayName(null)));
      }

      // A null module skips the address link without a warning. The link source is the device's
      // own address property, not a register.
      if (null != module) {
        final Property srcProp = BModbusTcpDevice.deviceAddress;
        final BLink link =
            LinkUtils.createLink(module, srcProp, config, BAbstractConfiguration.displayAddress);
        if (link == null) {
          LOG.warning(
              () -> MessageFormat.format(
                  "{0}.createLinksToRegister({1}) could not link to Address", LOG_PREFIX,
                  config.getDeviceDisplayName(null)));
        } else {
          config.add("addressLink", link);
        }
      }
    } else {
      LOG.warning(
          () -> MessageFormat.format(
              "{0}.createLinksToRegister({1}): {2} does not impl. TcpConfiguration Interface! Linking could not be done",
              LOG_PREFIX, config.getDeviceDisplayName(null), config.getName()));
    }

  }

  /**
   * Returns null when there is no device.
   */
  public static BStatus getDeviceStatus(BModbusTcpDevice device) {
    BStatus deviceStatus = null;

    if (null != device) {
      deviceStatus = device.getStatus();
    }
    return deviceStatus;
  }

  /**
   * A null device counts as disabled.
   */
  public static boolean isDeviceEnabled(BModbusTcpDevice device) {
    boolean isEnabledDevice = false;

    if (null != device) {
      isEnabledDevice = device.getEnabled();
    }
    return isEnabledDevice;
  }

  /**
   * Unlike the other device helpers, this has no null check, so the device must not be null.
   */
  public static boolean isDeviceOk(BModbusTcpDevice device) {
    return device.getStatus()
        .isOk();
  }

  public static String getDeviceName(BModbusTcpDevice device) {
    String deviceName = null;

    if (null != device) {
      deviceName = device.getName();
    }
    return deviceName;
  }

  public static String getDeviceDisplayName(BModbusTcpDevice device, Context ctx) {
    String deviceDisplayName = null;

    if (null != device) {
      deviceDisplayName = device.getDisplayName(ctx);
    }
    return deviceDisplayName;
  }

  /**
   * Returns only the direct children of the point device extension, which need not all be
   * registers. Returns an empty array, never null, when the device or extension is missing.
   */
  public static BComponent[] getRegister(BModbusTcpDevice device) {
    BComponent[] registers = new BComponent[0];
    if (null != device) {
      final BPointDeviceExt pointExt = device.getPointDeviceExt();
      if (null != pointExt) {
        registers = pointExt.getChildComponents();
      }
    }
    return registers;
  }

  /*
   * This will inspect the preset entries to see if there is any sort of returned status errors.
   * 
   * Exception codes:
   * Slave1 	Illegal Function 	Access to the given function code is not allowed.
   * Slave2 	Illegal Data Address 	Requested address is beyond the permitted range.
   * Slave3 	Illegal Data Value 	Out of range check failed.
   * Slave4 	Slave Device Failure 	Failed to write the requested data to the controller/remote.
   * Slave5 	Acknowledge 	Just acknowledge the client that the request has successfully been received.
   * Slave6 	Slave Device Busy 	Remote device busy. It needs to be told to retry.
   * Slave7 	Negative Acknowledge 	Slave cannot perform the programming command, especially requested by a program.
   * Slave8 	Memory Parity Error 	Slave memory has a parity error.
   */

  public static void checkPresetWriteStatus(BModbusClientPresetRegisters presets,
      BAbstractConfiguration config) {
    final BComponent[] presetEntries = presets.getChildComponents();
    // The status is read once, before the loop, so every case works from the value at entry. With
    // several entries, the last entry that calls setStatus decides the result.
    final BConfigurationStatus status = config.getStatus();
    boolean failureDetected = false;

    for (BComponent entry : presetEntries) {

      // Children that are not preset register entries are ignored. The presets argument itself
      // must not be null.
      if (entry instanceof BModbusClientPresetRegister) {
        final BModbusClientPresetRegister pEntry = (BModbusClientPresetRegister) entry;

        final BCommStatus writeStatus = pEntry.getWriteStatus();
        switch (writeStatus.getErrorCode()) {

          case 1: // Illegal Function
            LOG.warning(() -> MessageFormat.format(
                "{0}.checkPresetWriteStatus() detected ILLEGAL_FUNCTION write Status at {1}.{2}",
                LOG_PREFIX, presets.getName(), entry.getName()));
            // BStatus for Config now in config Failure
            config.setStatus(BConfigurationStatus.makeConfigFailure(status, true));
            failureDetected = true;
            break;

          case 2: // Illegal Data Address
            LOG.warning(() -> MessageFormat.format(
                "{0}.checkPresetWriteStatus() detected ILLEGAL_DATA_ADDRESS write Status at {1}.{2}",
                LOG_PREFIX, presets.getName(), entry.getName()));
            // BStatus for Config now in config Failure
            config.setStatus(BConfigurationStatus.makeConfigFailure(status, true));
            failureDetected = true;
            break;

          case 3: // Illegal Data Value
            LOG.warning(() -> MessageFormat.format(
                "{0}.checkPresetWriteStatus() detected ILLEGAL_DATA_VALUE write Status at {1}.{2}",
                LOG_PREFIX, presets.getName(), entry.getName()));
            // BStatus for Config now in config Failure
            config.setStatus(BConfigurationStatus.makeConfigFailure(status, true));
            failureDetected = true;
            break;

          // Device failure and busy are logged as severe but leave the configuration status as it
          // is.
          case 4: // Slave Device Failure
            LOG.severe(
                () -> MessageFormat.format(
                    "{0}.checkPresetWriteStatus() detected {1} Status on {2}.{3}", LOG_PREFIX,
                    BCommStatusEnum.slaveDeviceFailure.getTag(), presets.getName(), entry.getName()));
            // BStatus for Config stays unchanged
            break;

          case 6: // Slave Device Busy
            LOG.severe(
                () -> MessageFormat.format(
                    "{0}.checkPresetWriteStatus() detected SLAVE_DEVICE_BUSY Status on {1}.{2}",
                    LOG_PREFIX, presets.getName(), entry.getName()));
            // BStatus for Config stays unchanged
            break;

          case 7: // Negative Acknowledge
            LOG.warning(() -> MessageFormat.format(
                "{0}.checkPresetWriteStatus() detected NEGATIVE_ACKNOWLEDGE write Status at {1}.{2}",
                LOG_PREFIX, presets.getName(), entry.getName()));
            // BStatus for Config now in config Failure
            config.setStatus(BConfigurationStatus.makeConfigFailure(status, true));
            failureDetected = true;
            break;

          // Codes 0, 5, 8 and anything unlisted land here. Unlike 4 and 6, they can clear the
          // failure bit.
          default:
            LOG.finest(
                () -> MessageFormat.format(
                    "{0}.checkPresetWriteStatus() no status detected which is of concern at {1}.{2}",
                    LOG_PREFIX, presets.getName(), entry.getName()));

            // The check uses the snapshot, so this clears a failure only if it was already present
            // at entry and no earlier entry in this pass reported one. For example, bits 0x41 &
            // ~0x40 give 0x01, and every other bit is kept.
            if (!failureDetected && status.isConfigFailure()) {
              // BStatus for Config no longer in ConfigFailure (clear bit 0x40)
              config.setStatus(
                  BConfigurationStatus.make(status.getBits() & ~BConfigurationStatus.CONFIG_FAILURE));
            }
            break;
        }
      }
    }
  }
}
