/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

import javax.baja.naming.BOrd;
import javax.baja.util.BConverter;

/** A link whose value passes through its converter. */
public class BConversionLink extends BLink
{
  public static final Property converter = newProperty(0, new Identity(), null);

  /** The converter that hands the value on as it is. */
  public static final class Identity extends BConverter
  {
    public BObject convert(BObject from, BObject to, Context cx) { return from; }
  }

  public BConverter getConverter() { return (BConverter) get(converter); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BConversionLink.class);

  public BConversionLink() {}

  public BConversionLink(BOrd source, String sourceSlot, String targetSlot, boolean enabled, BConverter c)
  {
    super(source, sourceSlot, targetSlot, enabled);
    set(converter, c, null);
  }

  @Override
  protected BValue convert(BValue from, BValue to)
  {
    return (BValue) getConverter().convert(from, to, null);
  }
}
