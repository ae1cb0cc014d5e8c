/*
 * Links a named property of any component to the "value" property of a Modbus preset register, so
 * the component's property feeds the preset. Both entry points first resolve the source slot, then
 * the destination "value" slot. If a lookup fails they log a warning and return without linking.
 * Otherwise the link built by LinkUtils.createLink is added as a child slot of the preset
 * register. linkToPresets first finds the named preset inside a container.
 */
package com.branonor.modbusutilities.utils;

import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegister;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegisters;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class AsyncLinkUtils {

    private AsyncLinkUtils() {}

    /**
     * Prefix used in every log message so entries name this class.
     */
    private static final String LOG_PREFIX = AsyncLinkUtils.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger("oasModbusUtilities");

    /**
     * Works on a preset register already in hand. The link's slot name comes from the preset's
     * name, e.g. a preset named "speed" gets a child link "speedlink".
     */
    public static void linkToPreset(BModbusClientPresetRegister preset, BComponent comp, String prop ) {
        final Property srcSlot = comp.getProperty(prop);

        if (null == srcSlot){
            LOG.warning(MessageFormat.format("{0}.linkInterToPreset() Property >>{1}<< of {2} could not be found", LOG_PREFIX, prop, comp.getName()));
            return;
        }
        // The destination is always the preset's "value" property; no other target slot is
        // supported.
        final Property destSlot = preset.getProperty("value");

        if (null == destSlot) {
            LOG.warning(MessageFormat.format("{0}.linkInterToPreset() Property >>Value<< of {1} could not be found", LOG_PREFIX, preset.getName()));
            return;
        }

        LOG.fine(MessageFormat.format( "{0}.linkInterToPreset() create Link from {1}.{2} to {3}", LOG_PREFIX,comp.getName(), srcSlot.getName(), destSlot.getName()));

        // The link lives on the destination preset, not on the source component.
        preset.add(preset.getName()+"link", LinkUtils.createLink(comp, srcSlot, preset, destSlot ));
    }

    public static void linkToPresets( BModbusClientPresetRegisters presets, BComponent comp, String prop ) {
        // Defaults the preset name to the one makeSingleIntegerPresets gives its only child.
        linkToPresets(presets, "ModbusClientPresetRegister",comp,prop);
    }

    public static void linkToPresets( BModbusClientPresetRegisters presets, String presetName, BComponent comp, String prop ) {
        final Property srcSlot = comp.getProperty(prop);

        if (null == srcSlot){
            LOG.warning(MessageFormat.format("{0}.linkInterToPreset() Property >>{1}<< of {2} could not be found", LOG_PREFIX, prop, comp.getName()));
            return;
        }

        final Property presetRegProp = presets.getProperty(presetName);

        if (null == presetRegProp) {
            LOG.warning(MessageFormat.format("{0}.linkInterToPreset() Property >>ModbusClientPresetRegister<< of {1} is not present", LOG_PREFIX, presets.getName()));
            return;
        }

        // The cast assumes the named slot holds a BModbusClientPresetRegister; any other type
        // throws ClassCastException here.
        final BModbusClientPresetRegister presetRegister = (BModbusClientPresetRegister)presets.get(presetRegProp);

        if (null == presetRegister) {
            LOG.warning(MessageFormat.format("{0}.linkInterToPreset() Property >>ModbusClientPresetRegister<< of {1} could not be found", LOG_PREFIX, presets.getName()));
            return;
        }
        // Loads the register's slots before its "value" property is looked up.
        presetRegister.loadSlots();
        final Property destSlot = presetRegister.getProperty("value");

        if (null == destSlot) {
            LOG.warning(MessageFormat.format("{0}.linkInterToPreset() Property >>Value<< of {1} could not be found", LOG_PREFIX, presetRegister.getName()));
            return;
        }

        LOG.fine(MessageFormat.format( "{0}.linkInterToPreset() create Link from {1}.{2} to {3}", LOG_PREFIX,comp.getName(), srcSlot.getName(), destSlot.getName()));

        // Unlike linkToPreset, the link slot name is the fixed "presetLink" whatever the preset is
        // called.
        presetRegister.add( "presetLink", LinkUtils.createLink(comp, srcSlot, presetRegister, destSlot ));

    }
}
