/*
 * Defines an immutable Niagara bit-string value that records a Modbus module's configuration state
 * as OR-ed flag bits plus optional facets. All creation goes through the static make overloads.
 * Values without facets and with bits below 256 are cached in a lookup table, and all other values
 * are interned. The flag constants are bit masks, not 0..n indexes: getBit, getInstance and
 * getDisplayTag take masks, and the static support table maps each mask to its tag. Static fields
 * are initialised in text order, so the lookup table must exist before the shared constants are
 * built, and DEFAULT must be set before support is created.
 */
package com.branonor.modbusutilities.configuration;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.data.BIDataValue;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBitString;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.sys.TypeNotFoundException;
import javax.baja.util.Lexicon;

/**
 * ConfigurationStatus is a bit string
 *
 */
@NiagaraType
public final class BConfigurationStatus extends BBitString {

  /**
   * Stays null when the "baja" lexicon has no "Status.disabled.fg" key or the gx:Color type cannot
   * be loaded.
   */
  public static BSimple disabledFg = null;
  public static BSimple disabledBg = null;
  /**
   * Indexed by the bit value and filled lazily by the private make, so each facet-less value from
   * 0 to 255 gets one shared instance. It must be declared above the constants below, because they
   * call make during class initialisation.
   */
  public static BConfigurationStatus[] nullLookupTable = new BConfigurationStatus[256];

  /**
   * Each value is a single-bit mask and can be combined with OR, except OK, which is the empty
   * set.
   */
  public final static int OK = 0x0000;
  public final static int MODIFIED = 0x0001;
  public final static int WRONG_MODULE_TYPE = 0X0002;
  public final static int AUTOBAUDING_MODIFIED = 0x0004;
  public final static int BAUDRATE_MODIFIED = 0X0008;
  public final static int TIMEOUT_MODIFIED = 0X0010;
  public final static int OFFLINE = 0X0020;
  public final static int CONFIG_FAILURE = 0X0040;

  static public final BConfigurationStatus ok = make(OK);
  static public final BConfigurationStatus modified = make(MODIFIED);
  static public final BConfigurationStatus wrongModuleType = make(WRONG_MODULE_TYPE);
  static public final BConfigurationStatus autobaudingModified = make(AUTOBAUDING_MODIFIED);
  static public final BConfigurationStatus baudrateModified = make(BAUDRATE_MODIFIED);
  static public final BConfigurationStatus timeoutModified = make(TIMEOUT_MODIFIED);
  static public final BConfigurationStatus offline = make(OFFLINE);
  static public final BConfigurationStatus configFailure = make(CONFIG_FAILURE);

  public static BConfigurationStatus make(int bits) {
    return make(bits, BFacets.NULL);
  }

  /**
   * Returns orig itself when the bits are unchanged, and keeps orig's facets otherwise.
   */
  public static BConfigurationStatus make(BConfigurationStatus orig, int bits) {
    if (orig.bits == bits) {
      return orig;
    }
    return make(bits, orig.facets);
  }

  /**
   * Chooses between the shared cache slot and interning. For example, bits 0x11 with null facets
   * land in slot 17 and return that one instance on every call.
   */
  private static BConfigurationStatus make(int bits, BFacets facets) {
    if ((null == facets || facets.isNull()) && bits < nullLookupTable.length) {
      if (null == nullLookupTable[bits]) {
        nullLookupTable[bits] = new BConfigurationStatus(bits, BFacets.NULL);
      }
      return nullLookupTable[bits];
    }
    return (BConfigurationStatus) new BConfigurationStatus(bits, facets).intern();
  }

  /**
   * Sets or clears the given mask on orig. For example, orig 0x01 with TIMEOUT_MODIFIED (0x10) set
   * gives 0x11. Clearing MODIFIED from 0x01 with no facets gives 0 and returns the shared ok
   * constant.
   */
  public static BConfigurationStatus make(BConfigurationStatus orig, int bits, boolean bitState) {
    int newBits = bitState ? orig.bits | bits
            : orig.bits & ~bits;
    if (newBits == 0 && orig.facets.isNull()) {
      return ok;
    }
    if (orig.bits == newBits) {
      return orig;
    }
    return make(newBits, orig.facets);
  }

  public static BConfigurationStatus makeModified(BConfigurationStatus orig, boolean state) {
    return make(orig, MODIFIED, state);
  }

  /**
   * Same as the other single-flag helpers, here for WRONG_MODULE_TYPE.
   */
  public static BConfigurationStatus makeWringModuleType(BConfigurationStatus orig, boolean state) {
    return make(orig, WRONG_MODULE_TYPE, state);
  }

  public static BConfigurationStatus makeAutobaudingModified(BConfigurationStatus orig, boolean state) {
    return make(orig, AUTOBAUDING_MODIFIED, state);
  }

  public static BConfigurationStatus makeBaudrateModified(BConfigurationStatus orig, boolean state) {
    return make(orig, BAUDRATE_MODIFIED, state);
  }

  public static BConfigurationStatus makeTimeoutModified(BConfigurationStatus orig, boolean state) {
    return make(orig, TIMEOUT_MODIFIED, state);
  }

  public static BConfigurationStatus makeConfigFailure(BConfigurationStatus orig, boolean state) {
    return make(orig, CONFIG_FAILURE, state);
  }

  /**
   * Adds or replaces one facet while keeping the bits. When BFacets.make hands back the same
   * facets instance, orig is returned unchanged.
   */
  public static BConfigurationStatus make(BConfigurationStatus orig, String name, BIDataValue value) {
    BFacets facets = BFacets.make(orig.facets, name, value);
    if (facets == orig.facets) {
      return orig;
    }
    return make(orig.bits, facets);
  }

  public static BConfigurationStatus make(BConfigurationStatus orig, String name, boolean value) {
    return make(orig, name, BBoolean.make(value));
  }

  public static BConfigurationStatus make(BConfigurationStatus orig, String name, int value) {
    return make(orig, name, BInteger.make(value));
  }

  public static BConfigurationStatus make(BConfigurationStatus orig, String name, float value) {
    return make(orig, name, BFloat.make(value));
  }

  public static BConfigurationStatus make(BConfigurationStatus orig, String name, String value) {
    return make(orig, name, BString.make(value));
  }

  //-----------------------------------------------------------------
  // Construction
  //-----------------------------------------------------------------
  private BConfigurationStatus(int bits, BFacets facets) {
    this.bits = bits;
    // A null facets argument is stored as BFacets.NULL, so later code can call facets methods
    // without a null check.
    this.facets = (null != facets)?facets : BFacets.NULL;
  }

  public BConfigurationStatus getStatus() { return this; }

  //-----------------------------------------------------------------
  // Facets
  //-----------------------------------------------------------------
  public BFacets getFacets() {
    return this.facets;
  }

  public BObject get(String name) {
    return this.facets.get(name);
  }

  public boolean getb(String name, boolean def) {
    return this.facets.getb(name, def);
  }

  public int geti(String name, int def) {
    return this.facets.geti(name, def);
  }

  public long getl(String name, long def) {
    return this.facets.getl(name, def);
  }

  public float getf(String name, float def) {
    return this.facets.getf(name, def);
  }

  public String gets(String name, String def) {
    return this.facets.gets(name, def);
  }

  public int getBits() {
    return bits;
  }

  /**
   * The argument is a bit mask, not a position: getBit(0x10) tests TIMEOUT_MODIFIED, and
   * getBit(OK) is always false.
   */
  public boolean getBit(int ordinal) {
    return (0) != (bits & ordinal);
  }

  /**
   * Resolves the tag through the support table, so "offline" maps to 0x20.
   */
  public boolean getBit(String tag) {
    return getBit(tagToOrdinal(tag));
  }

  /**
   * Takes one mask and returns a fixed English label; ctx is not consulted. Any value that is not
   * a single known mask, such as 0x11, falls through to "OK".
   */
  public String getDisplayTag(int ordinal, Context ctx) {
    switch (ordinal) {
      case OK: return "OK";
      case MODIFIED: return "Modified";
      case WRONG_MODULE_TYPE: return "Wrong Module Type";
      case AUTOBAUDING_MODIFIED: return "Autobauding Modified";
      case BAUDRATE_MODIFIED: return "Baudrate Modified";
      case TIMEOUT_MODIFIED: return "Timeout Modified";
      case OFFLINE: return "Offline";
      case CONFIG_FAILURE: return "Config Failure";
    }
    return "OK";
  }

  public String getEmptyTag()
  {
    return "ok";
  }

  /**
   * ORs the given masks into one value and drops any facets. For example, {0x01, 0x20} gives 0x21.
   */
  public BBitString getInstance(int[] ordinals) {
    int mask = 0;
    for (int i = 0; i < ordinals.length; ++i) {
      mask |= ordinals[i];
    }
    return make(mask);
  }

  public int[] getOrdinals() {
    return support.getOrdinals();
  }

  public String getTag(int ordinal) {
    return support.getTag(ordinal);
  }

  public boolean isEmpty() {
    return 0 == bits;
  }


  public boolean isOrdinal(int ordinal) {
    return support.isOrdinal(ordinal);
  }

  public boolean isTag(String tag) {
    return support.isTag(tag);
  }

  public boolean isOk() {
    return 0 == bits;
  }

  /**
   * Only the wrong-module-type bit makes a status invalid; offline or a config failure still count
   * as valid.
   */
  public boolean isValid() {
    return !isWrongModuleType();
  }

  /**
   * Any of the four modified bits counts. So a status with only BAUDRATE_MODIFIED set is both
   * modified and baudrate-modified.
   */
  public boolean isModified() {
    return 0 != (bits & MODIFIED) || isAutobaudingModified() || isBaudrateModified() || isTimeoutModified();
  }

  public boolean isWrongModuleType() {
    return 0 != (bits & WRONG_MODULE_TYPE);
  }

  public boolean isAutobaudingModified() {
    return 0 != (bits & AUTOBAUDING_MODIFIED);
  }

  public boolean isBaudrateModified() {
    return 0 != (bits & BAUDRATE_MODIFIED);
  }

  public boolean isTimeoutModified() {
    return 0 != (bits & TIMEOUT_MODIFIED);
  }

  public boolean isOffline() {
    return 0 != (bits & OFFLINE);
  }

  public boolean isConfigFailure() {
    return 0 != (bits & CONFIG_FAILURE);
  }

  public int tagToOrdinal(String tag) {
    return support.tagToOrdinal(tag);
  }

  //-----------------------------------------------------------------
  // Encoding
  //-----------------------------------------------------------------
  public BObject decode(DataInput in) throws IOException {
    // Reads the binary form written by encode: an int, then the facets string, which encode always
    // writes, even for empty facets.
    return make(in.readInt(), (BFacets) BFacets.NULL.decodeFromString(in.readUTF()) );
  }

  /**
   * Accepts hex bits, optionally followed by ';' and an encoded facets string. For example, "11"
   * gives 0x11, and "21;..." gives 0x21 plus facets. Any parse failure, including a null or
   * non-hex string, is reported as IOException.
   */
  public BObject decodeFromString(String s) throws IOException {
    try {
      int semicolon = s.indexOf(';');
      if (semicolon<0) {
        return make(Integer.parseInt(s, 16));
      }
      return make(Integer.parseInt(s.substring(0, semicolon), 16), (BFacets) BFacets.NULL.decodeFromString(s.substring(semicolon+1)) );
    }
    catch (Exception e) {
      throw new IOException("Invalid bits: " + s);
    }
  }

  public void encode(DataOutput out) throws IOException {
    out.writeInt(bits);
    out.writeUTF(facets.encodeToString());
  }

  public String encodeToString() throws IOException {
    // Written as hex without a prefix, so 0x21 becomes "21", which is what decodeFromString
    // expects.
    String result = Integer.toHexString(bits);
    if (this.facets.isNull()) {
      return result;
    }
    return result + ";" + this.facets.encodeToString();
  }

  public boolean equals(Object obj) {
    if (obj instanceof BConfigurationStatus) {
      BConfigurationStatus other = (BConfigurationStatus) obj;
      // Facets are compared by content, so two statuses are equal if they hold equal facets.
      return other.bits == bits && other.facets.equals(this.facets);
    }
    return false;
  }

  public int hashCode() {
    // Computed lazily, with -1 as the "not yet computed" marker. Shift binds tighter than XOR, so
    // this is (bits << 13) ^ facets.hashCode().
    if (-1 == hashCode) {
      hashCode = bits << 13 ^ facets.hashCode();
    }
    return hashCode;
  }

  //-----------------------------------------------------------------
  // Strings
  //-----------------------------------------------------------------

  public String flagsToString(Context ctx) {
    if (0 == bits) {
      // The empty case uses the localized "Status.ok" text from the baja lexicon instead of the
      // English labels below.
      return Lexicon.make(Sys.getBajaModule(), ctx).getText("Status.ok");
    }
    StringBuilder result = new StringBuilder();
    // Because isModified also covers the other modified bits, bits 0x08 render as "Modified,
    // Baudrate Modified".
    if (this.isModified()) {
      result.append(getDisplayTag(MODIFIED, ctx)).append(", ");
    }
    if (this.isWrongModuleType()) {
      result.append(getDisplayTag(WRONG_MODULE_TYPE, ctx)).append(", ");
    }
    if (this.isAutobaudingModified()) {
      result.append(getDisplayTag(AUTOBAUDING_MODIFIED, ctx)).append(", ");
    }
    if (this.isBaudrateModified()) {
      result.append(getDisplayTag(BAUDRATE_MODIFIED, ctx)).append(", ");
    }
    if (this.isTimeoutModified()) {
      result.append(getDisplayTag(TIMEOUT_MODIFIED, ctx)).append(", ");
    }
    if (this.isOffline()) {
      result.append(getDisplayTag(OFFLINE, ctx)).append(", ");
    }
    if (this.isConfigFailure()) {
      result.append(getDisplayTag(CONFIG_FAILURE, ctx)).append(", ");      
    }
    // Removes the trailing ", " left by the last appended label.
    if (result.length() > 0) {
      result.setLength(result.length() - 2);
    }
    return result.toString();
  }

  public String toString(Context ctx) {
    StringBuilder result = new StringBuilder();
    result.append( '{').append(flagsToString(ctx)).append('}');
    if (!this.facets.isNull()) {
      String[] keys = facets.list();
      for (String key : keys) {
        final BObject val = facets.get(key);
        if (key.equals(ACTIVE_LEVEL)) {
          result.append("@").append(val);
        } else {
          // Identity comparison against the BBoolean.TRUE singleton, which facets built through
          // BBoolean.make return for true.
          if (BBoolean.TRUE == val) {
            result.append(" ").append(key);
          } else {
            result.append(" ").append(key).append("=").append(val);
          }
        }
      }
    }
    return result.toString();
  }

  /**
   * If you are using a custom status that should have custom colors,
   * override getForgroundColor and getBackgroundColor to return the
   * appropriate colors. Defaults colors are returned if not refined.
   */
  public BSimple getForgroundColor(BSimple defaultColor) {
    return defaultColor;
  }

  /**
   * @see #getForgroundColor
   */
  public BSimple getBackgroundColor(BSimple defaultColor) {
    return defaultColor;
  }

  /**
   * Returns null when the lexicon has no entry for key; otherwise parses the entry with the
   * prototype's string decoder.
   */
  static BSimple color(Lexicon lex, BSimple proto, String key) throws IOException {
    String val = lex.get(key, null);
    if (val == null) {
      return null;
    }
    return (BSimple) proto.decodeFromString(val);
  }


  public static final String ACTIVE_LEVEL = "activeLevel";

  private int bits;
  private BFacets facets;
  private int hashCode = -1; // computed only when requested

  // initialize static data
  static
  {
    // Runs once at class load. A missing gx:Color type leaves both colours null silently, and
    // other failures are only printed, so class loading still succeeds.
    try
    {
      // grab the disabled status colors
      Lexicon lex = Lexicon.make("baja");
      BSimple proto = (BSimple)Sys.getType("gx:Color").getInstance();
      disabledFg = color(lex, proto, "Status.disabled.fg");
      disabledBg = color(lex, proto, "Status.disabled.bg");
    }
    catch(TypeNotFoundException e)
    {
      // nothing to do if colors not found
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public static final BConfigurationStatus DEFAULT = ok;

  /**
   * Must follow DEFAULT, because static fields initialise in text order and the support table is
   * built with it. The block below registers each mask with the tag used by getTag, isTag and
   * tagToOrdinal.
   */
  private static BBitString.Support support = new BBitString.Support(DEFAULT);
    static {
        support.add(OK, "ok");
        support.add(MODIFIED, "modified");
        support.add(WRONG_MODULE_TYPE, "wrongModuleType");
        support.add(AUTOBAUDING_MODIFIED, "autobaudingModified");
        support.add(BAUDRATE_MODIFIED, "baudrateModified");
        support.add(TIMEOUT_MODIFIED, "timeoutModified");
        support.add(OFFLINE, "offline");
        support.add(CONFIG_FAILURE, "configFailure");
    }

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  /**
   * Registers the class with the Niagara type system. getType returns this for every instance.
   */
  public static final Type TYPE = Sys.loadType(BConfigurationStatus.class);
}
