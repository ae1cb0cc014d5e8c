/* Stand-in for Niagara (written for this project, not the real framework): only the members this project calls. */
package javax.baja.sys;

/**
 * Slot flags as single-bit masks, which can be combined with OR; each test masks the flags a
 * complex holds for a slot.
 */
public final class Flags
{
  private Flags() {}
  public static final int READONLY     = 0x00000001;
  public static final int TRANSIENT    = 0x00000002;
  public static final int HIDDEN       = 0x00000004;
  public static final int SUMMARY      = 0x00000008;
  public static final int ASYNC        = 0x00000010;
  public static final int NO_RUN       = 0x00000020;
  public static final int DEFAULT_ON_CLONE = 0x00000040;
  public static final int CONFIRM_REQUIRED = 0x00000080;
  public static final int OPERATOR     = 0x00000100;
  public static final int EXECUTE_ON_CLIENT = 0x00000200;
  public static final int NO_AUDIT     = 0x00000400;
  public static final int USER_DEFINED_1 = 0x00100000;

  public static boolean isReadonly(BComplex c, Slot s) { return (c.getFlags(s) & READONLY) != 0; }
  public static boolean isHidden(BComplex c, Slot s) { return (c.getFlags(s) & HIDDEN) != 0; }
}
