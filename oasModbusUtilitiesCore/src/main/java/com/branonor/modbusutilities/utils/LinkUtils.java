package com.branonor.modbusutilities.utils;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericWritable;
import javax.baja.converters.BEnumToNumber;
import javax.baja.converters.BEnumToStatusNumeric;
import javax.baja.converters.BNumberToStatusNumeric;
import javax.baja.converters.BStatusNumericToFrozenEnum;
import javax.baja.converters.BStatusNumericToNumber;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.BConversionLink;
import javax.baja.sys.BFloat;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.util.BConverter;

/**
 * Stateless static helpers for building links between component slots; the links are only
 * constructed, never added to a component.
 */
public class LinkUtils {

    /**
     * Private so the class cannot be instantiated.
     */
    private LinkUtils() {
    }

    private static final String LOG_PREFIX = LinkUtils.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger("oasModbusUtilities");

    /**
     * Creates a new link between the specified properties or slots of the components specified
     * Creates either an {@code BLink} or a {@code BConversionLink}, depending on type of the involved properties via
     * {@link #createLink(BOrd, String, String, boolean, BConverter)}.
     *
     * {@code BStatusNumeric} <--> "primitive" {@code BFloat} and "primitive" {@code BInteger} links are
     * supported, and links between {@code BStatusNumeric} and writable numerics too. Enumerated types are supported
     * as well.
     *
     * @param srcComp  the source component
     * @param srcProp  the property in srcComp the starting point of the link refers to
     * @param destComp the destination component
     * @param destProp the property in destComp the end point of the link refers to
     * @return a {@code BLink} or {@code BConversionLink}, according to the types of the properties
     */
    public static BLink createLink(BComponent srcComp, Property srcProp, BComponent destComp, Property destProp) {
        // Slots are looked up by property name on each component, so either lookup yields null
        // when that component has no such slot.
        Slot srcSlot = srcComp.getSlot(srcProp.getName());
        Slot destSlot = destComp.getSlot(destProp.getName());
        // Only the source ord goes into the link; the caller must add the returned link to
        // destComp for it to take effect.
        BOrd srcOrd = srcComp.getHandleOrd();
        // The supplier form builds the message only when FINER logging is enabled.
        LOG.finer(() -> MessageFormat.format("{0}.createLink() {1}[{2}].{3}[{4}] to {5}[{6}].{7}[{8}]",
                LOG_PREFIX, srcComp.getName(), srcComp.getType().getTypeName(), srcProp.getName(), srcProp.getType().getTypeName(),
                destComp.getName(), destComp.getType().getTypeName(), destProp.getName(), destProp.getType().getTypeName()));
        // If any of the ord or slots is missing, the method returns null instead of a link.
        if (null != srcOrd && null != srcSlot && null != destSlot) {
            // numeric source type
            if ((srcComp instanceof BNumericWritable) || (srcComp.get(srcProp) instanceof BStatusNumeric)) {
                LOG.finer(() -> MessageFormat.format("{0}.createLink() found numeric source component", LOG_PREFIX));
                // Enum destinations are tested before number destinations.
                if ((destComp instanceof BEnumWritable) || (destComp.get(destProp) instanceof BFrozenEnum)) {
                    // enumerated destination type
                    LOG.finer(() -> MessageFormat.format("{0}.createLink() found enum destination component", LOG_PREFIX));
                    return createLink(srcOrd, srcSlot.getName(), destSlot.getName(), true, new BStatusNumericToFrozenEnum());
                } else if ((destComp.get(destProp) instanceof BFloat) || (destComp.get(destProp) instanceof BInteger)) {
                    // Numeric (int or float) destination type
                    LOG.finer(() -> MessageFormat.format("{0}.createLink() found Number destination component", LOG_PREFIX));
                    return createLink(srcOrd, srcSlot.getName(), destSlot.getName(), true, new BStatusNumericToNumber());
                }
            } else if ((srcComp instanceof BEnumWritable) || (srcComp.get(srcProp) instanceof BFrozenEnum)) {
                LOG.finer(() -> MessageFormat.format("{0}.createLink() found enum source component", LOG_PREFIX));
                // enumerated source type
                if ((destComp instanceof BNumericWritable) || (destComp.get(destProp) instanceof BStatusNumeric)) {
                    // numeric destination type
                    LOG.finer(() -> MessageFormat.format("{0}.createLink() found numeric destination component", LOG_PREFIX));
                    return createLink(srcOrd, srcSlot.getName(), destSlot.getName(), true, new BEnumToStatusNumeric());
                } else if (destProp.getType().getTypeName().equalsIgnoreCase("Float")) {
                    return createLink(srcOrd, srcSlot.getName(), destSlot.getName(), true, new BEnumToNumber());
                }
            } else if (srcComp.get(srcProp) instanceof BInteger) {
                LOG.finer(() -> MessageFormat.format("{0}.createLink() found int source component", LOG_PREFIX));
                if ((destComp instanceof BNumericWritable) || (destComp.get(destProp) instanceof BStatusNumeric)) {
                    // numeric destination type
                    LOG.finer(() -> MessageFormat.format("{0}.createLink() found numeric destination component", LOG_PREFIX));
                    return createLink(srcOrd, srcSlot.getName(), destSlot.getName(), true, new BNumberToStatusNumeric());
                }
            }
            // Reached by every source/destination pair not matched above, which yields an
            // unconverted BLink.
            LOG.finer(() -> MessageFormat.format("{0}.createLink() no conversion needed", LOG_PREFIX));
            // no conversion or not yet supported conversion needed
            return createLink(srcOrd, srcSlot.getName(), destSlot.getName(), true, null);
        } else {
            // All three values are logged, not just the one that was null.
            LOG.finer(() -> "couldn't link because srcOrd is " + (null == srcOrd ? "null" : srcOrd.toString()));
            LOG.finer(() -> "couldn't link because srcSlot is " + (null == srcSlot ? "null" : srcSlot.getName()));
            LOG.finer(() -> "couldn't link because destSlot is " + (null == destSlot ? "null" : destSlot.getName()));
        }
        return null;
    }

    /**
     * Wrapper to create a link. Given a conversion link is needed, the way to call the constructor is:
     *
     * <code>
     *     new BConversionLink (
     *             srcOrd,
     *             srcSlot,
     *             destSlot,
     *             activated,
     *             converter
     *     );
     * </code>
     *
     * @param srcOrd    the ord of the source component
     * @param srcSlot   the starting point of the link, relative to srcOrd
     * @param destSlot  the end point of the link, relative to the ord of the destination component that is not specified via parameter
     * @param activated the status of the link
     * @param converter the converter for the link
     * @return a {@code BLink} if no converter is specified ({@code null} for parameter), or a {@code BConversionLink} else
     */
    public static BLink createLink(BOrd srcOrd, String srcSlot, String destSlot, boolean activated, BConverter converter) {
        // A null converter means a plain BLink; any converter gives a BConversionLink.
        if (null != converter) {
            return new BConversionLink(srcOrd, srcSlot, destSlot, activated, converter);
        }
        return new BLink(srcOrd, srcSlot, destSlot, activated);
    }
}
