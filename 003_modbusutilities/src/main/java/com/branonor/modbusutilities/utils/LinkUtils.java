/*
 * Builds Niagara links between two component slots, choosing a converter from the kinds of value
 * at each end so numeric, enum and integer slots can be wired together. The component-based
 * createLink resolves the slots, takes the source's handle ord, picks a converter and delegates to
 * the ord-based overload, which builds either a conversion link or a plain link. Links are created
 * active but only returned, not added to any component here. A null result means the source ord or
 * a slot was missing.
 */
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

public class LinkUtils
{
  /**
   * Protected, so the class isn't instantiated from outside its package but can still be
   * subclassed.
   */
  protected LinkUtils()
  {
  }
  
  protected static String LOG_PREFIX = LinkUtils.class.getSimpleName(); //$NON-NLS-1$
  protected static final Logger LOG = Logger.getLogger("oasModbusUtilities"); 
  
  public static BLink createLink (BComponent srcComp, Property srcProp, BComponent destComp, Property destProp)
  {
    // Slots are found by the properties' names, so a slot of that name must exist on each
    // component. All four arguments must be non-null, since they are dereferenced here and in the
    // log call before any check.
    final Slot srcSlot = srcComp.getSlot(srcProp.getName());
    final Slot destSlot = destComp.getSlot(destProp.getName());
    final BOrd srcOrd = srcComp.getHandleOrd();
    LOG.fine(MessageFormat.format("{0}.createLink() {1}[{2}].{3}[{4}] to {5}[{6}].{7}[{8}]",LOG_PREFIX, srcComp.getName(), srcComp.getType().getTypeName(), srcProp.getName(), srcProp.getType().getTypeName(), destComp.getName(), destComp.getType().getTypeName(), destProp.getName(),destProp.getType().getTypeName())); //$NON-NLS-1$
    if ((null != srcOrd) && (null != srcSlot) && (null != destSlot))
    {
      // Branches are tried in order and the numeric source test comes first, so a BNumericWritable
      // source always lands here. A branch whose destination matches no case falls through to a
      // link without a converter.
      if ((srcComp instanceof BNumericWritable) || srcComp.get(srcProp) instanceof BStatusNumeric)
      {
        LOG.finer(MessageFormat.format("{0}.createLink() found numeric source component",LOG_PREFIX)); //$NON-NLS-1$
        if ((destComp instanceof BEnumWritable) || destComp.get(destProp) instanceof BFrozenEnum)
        {
          LOG.finer(MessageFormat.format("{0}.createLink() found enum destination component",LOG_PREFIX)); //$NON-NLS-1$
          return LinkUtils.createLink(srcOrd, srcSlot.getName(), destSlot.getName(), true, new BStatusNumericToFrozenEnum());
        }
        else if (destComp.get(destProp) instanceof BFloat || destComp.get(destProp) instanceof BInteger  )
        {
          LOG.finer(MessageFormat.format("{0}.createLink() found Number destination component",LOG_PREFIX)); //$NON-NLS-1$
          return LinkUtils.createLink(srcOrd, srcSlot.getName(), destSlot.getName(), true, new BStatusNumericToNumber());
        }
      }
      else if ((srcComp instanceof BEnumWritable) || srcComp.get(srcProp) instanceof BFrozenEnum)
      {
        LOG.finer(MessageFormat.format("{0}.createLink() found enum source component",LOG_PREFIX)); //$NON-NLS-1$
        if ((destComp instanceof BNumericWritable) || destComp.get(destProp) instanceof BStatusNumeric)
        {
          LOG.finer(MessageFormat.format("{0}.createLink() found numeric destination component",LOG_PREFIX)); //$NON-NLS-1$
          return LinkUtils.createLink(srcOrd, srcSlot.getName(), destSlot.getName(), true, new BEnumToStatusNumeric());
        }
        else if (destProp.getType().getTypeName().equalsIgnoreCase("Float"))
        {
          return LinkUtils.createLink(srcOrd, srcSlot.getName(), destSlot.getName(), true, new BEnumToNumber());
        }
        
      }
      else if (srcComp.get(srcProp) instanceof BInteger )
      {
        LOG.finer(MessageFormat.format("{0}.createLink() found int source component",LOG_PREFIX)); //$NON-NLS-1$
        if ((destComp instanceof BNumericWritable) || destComp.get(destProp) instanceof BStatusNumeric)
        {
          LOG.finer(MessageFormat.format("{0}.createLink() found numeric destination component",LOG_PREFIX)); //$NON-NLS-1$
          return LinkUtils.createLink(srcOrd, srcSlot.getName(), destSlot.getName(), true, new BNumberToStatusNumeric());
        }
      }
      LOG.finer(MessageFormat.format("{0}.createLink() no convertion nedded",LOG_PREFIX)); //$NON-NLS-1$
      // Reached both when no conversion is needed and when a source branch found no matching
      // destination, e.g. an enum source linked to a String slot.
      return LinkUtils.createLink(srcOrd, srcSlot.getName(), destSlot.getName(), true, null);
    }
    else
    {
      LOG.finer("coudn't link beause srcOrd is "+((null == srcOrd)?"null":srcOrd.toString()));
      LOG.finer("coudn't link beause srcSlot is "+((null == srcSlot)?"null":srcSlot.getName()));
      LOG.finer("coudn't link beause destSlot is "+((null == destSlot)?"null":destSlot.getName()));
    }
    return null;
  }
  
  public static BLink createLink (BOrd srcOrd, String srcSlot, String destSlot, final boolean activated, final BConverter  converter)
  {
    // A non-null converter selects BConversionLink so values are converted as they flow; null
    // gives an ordinary BLink.
    if (null != converter)
    {
      return new BConversionLink(srcOrd, srcSlot, destSlot,activated,converter);
    }
    else
    {
      return new BLink(srcOrd, srcSlot, destSlot, activated);
    }
  }
  
}
