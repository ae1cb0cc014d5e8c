/*
 * Connects a property of a component to the value slot of a Modbus client preset register by
 * adding a link object to the preset. One method links straight to a given preset register, and
 * two overloads first find the register as a named child of a preset-registers container. Every
 * lookup that fails logs a warning and returns without adding anything; the linking itself is done
 * by LinkUtils.createLink.
 */
package com.branonor.modbusutilities.tcp.utils;

import com.branonor.modbusutilities.utils.LinkUtils;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegister;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegisters;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class TcpLinkUtils {
    private TcpLinkUtils() {
    }

    /**
     * Prefix for log messages, so each message names this class.
     */
    private static final String LOG_PREFIX = TcpLinkUtils.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger("oasModbusUtilities");
    private static final String PROP_VALUE = "value";

    /**
     * Links comp.prop to preset.value. The new link slot is named after the preset, so a preset
     * named "Set1" gets a child "Set1link".
     */
    public static void linkToPreset(BModbusClientPresetRegister preset, BComponent comp, String prop) {
        Property srcSlot = comp.getProperty(prop);
        if (null == srcSlot) {
            LOG.warning(() -> MessageFormat.format("{0}.linkInterToPreset() Property >>{1}<< of {2} could not be found"
                    , LOG_PREFIX, prop, comp.getName()));
            return;
        }
        // The destination is always the slot named "value" on the preset.
        Property destSlot = preset.getProperty(PROP_VALUE);
        if (null == destSlot) {
            LOG.warning(() -> MessageFormat.format("{0}.linkInterToPreset() Property >>Value<< of {1} could not be found"
                    , LOG_PREFIX, preset.getName()));
            return;
        }
        LOG.fine(() -> MessageFormat.format("{0}.linkInterToPreset() create Link from {1}.{2} to {3}"
                , LOG_PREFIX, comp.getName(), srcSlot.getName(), destSlot.getName()));

        preset.add(preset.getName() + "link", LinkUtils.createLink(comp, srcSlot, preset, destSlot));
    }

    /**
     * Uses the default child name "ModbusClientPresetRegister" for the register inside the
     * container.
     */
    public static void linkToPresets(BModbusClientPresetRegisters presets, BComponent comp, String prop) {
        linkToPresets(presets, "ModbusClientPresetRegister", comp, prop);
    }

    /**
     * Resolves the register named presetName inside presets, then links comp.prop to its value
     * slot.
     */
    public static void linkToPresets(BModbusClientPresetRegisters presets, String presetName, BComponent comp, String prop) {
        Property srcSlot = comp.getProperty(prop);
        if (null == srcSlot) {
            LOG.log(Level.WARNING, () -> MessageFormat.format("{0}.linkInterToPreset() Property >>{1}<< of {2} could not be found"
                    , LOG_PREFIX, prop, comp.getName()));
            return;
        }
        // A missing child property leaves the container unchanged.
        Property presetRegProp = presets.getProperty(presetName);
        if (null == presetRegProp) {
            LOG.warning(() -> MessageFormat.format("{0}.linkInterToPreset() Property >>ModbusClientPresetRegister<< of {1} is not present"
                    , LOG_PREFIX, presets.getName()));
            return;
        }
        BModbusClientPresetRegister presetRegister = (BModbusClientPresetRegister) presets.get(presetRegProp);
        if (null == presetRegister) {
            LOG.warning(() -> MessageFormat.format("{0}.linkInterToPreset() Property >>ModbusClientPresetRegister<< of {1} could not be found"
                    , LOG_PREFIX, presets.getName()));
            return;
        }

        // Loads the register's slots before the "value" lookup below.
        presetRegister.loadSlots();

        Property destSlot = presetRegister.getProperty(PROP_VALUE);
        if (null == destSlot) {
            LOG.warning(() -> MessageFormat.format("{0}.linkInterToPreset() Property >>Value<< of {1} could not be found"
                    , LOG_PREFIX, presetRegister.getName()));
            return;
        }
        LOG.fine(() -> MessageFormat.format("{0}.linkInterToPreset() create Link from {1}.{2} to {3}"
                , LOG_PREFIX, comp.getName(), srcSlot.getName(), destSlot.getName()));

        // Unlike linkToPreset, the link slot here always has the fixed name "presetLink".
        presetRegister.add("presetLink", LinkUtils.createLink(comp, srcSlot, presetRegister, destSlot));
    }
}
