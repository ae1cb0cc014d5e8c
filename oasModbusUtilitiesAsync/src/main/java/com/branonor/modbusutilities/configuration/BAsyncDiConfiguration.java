/*
 * Keeps the LED, switch-logic and bounce-protection settings of a sixteen-channel digital-input
 * module in step with the Modbus registers of an async device, and spreads the module's packed
 * input word over sixteen per-channel slots. The per-channel settings in Di01 to Di16 are packed
 * into sixteen-bit set points, with bit 0 for Di01 up to bit 15 for Di16. createLinksToRegister
 * wires each register's out slot to a matching active property and each preset to its set point.
 * checkConfiguration compares each active value with its set point and rewrites the preset for any
 * that differ. While the component runs, changed() reacts to new active values and to the Input
 * word.
 */
package com.branonor.modbusutilities.configuration;

import com.branonor.modbusutilities.enums.BOasAutobauding;
import com.branonor.modbusutilities.enums.BOasBaudrate;
import com.branonor.modbusutilities.enums.BOasLedColor;
import com.branonor.modbusutilities.enums.BOasModuleCmd;
import com.branonor.modbusutilities.utils.AsyncLinkUtils;
import com.branonor.modbusutilities.utils.LinkUtils;
import com.tridium.modbusAsync.BModbusAsyncDevice;
import com.tridium.modbusAsync.BModbusAsyncDeviceFolder;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegisters;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BLink;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/*
 This is the configuration component for the Async DI Modules
 */

@NiagaraType
public class BAsyncDiConfiguration extends BAbstractDiConfiguration implements AsyncConfiguration {


    /**
     * Accepts both an async device folder and an async device as parent, but getDevice resolves a
     * device only when the direct parent is a BModbusAsyncDevice, so under a folder the
     * device-based helpers receive null.
     */
    public boolean isParentLegal(BComponent parent){
        return parent instanceof BModbusAsyncDeviceFolder || parent instanceof BModbusAsyncDevice;
    }
    
    
   @Override
   public Type getType() { return TYPE; } 
   
   /**
    * Niagara type handle for this class, returned by getType so the framework can identify the
    * component's type.
    */
   public static final Type TYPE = Sys.loadType(BAsyncDiConfiguration.class);
    
   /**
    * Shared logger for the module; every message starts with LOG_PREFIX so that entries from this
    * class can be told apart from its siblings.
    */
   private static final Logger LOG = Logger.getLogger("oasModbusUtilities");
   private static final String LOG_PREFIX = BAsyncDiConfiguration.class.getSimpleName();
   
   // ### Life Cycle
   //#############################################################################################
   
   public void changed(Property property, Context context)
   {
      // The superclass handles its own properties first; the reactions below apply only while the
      // component is running, so edits made while it is stopped change values but trigger no reads
      // or checks.
      super.changed(property, context);
      if(!isRunning())
         return;
      
      // A new Input word is split into the sixteen per-channel booleans, while a change in any
      // active value read back from the device triggers check(), so that it can be compared again
      // with its set point.
      if( property.equals(Input) )
         updateInputValues();
      else if( property.equals(activeLedGreenValue) || property.equals(activeLedRedValue) )
         check();
      else if( property.equals(activeBounceProtectionValue)  )
         check();
      else if( property.equals(activeSwitchLogicValue)  )
         check();
   }
   
   public void descendantsStarted() throws Exception {
      // Runs after the child slots have started, so the Di01 to Di16 settings are readable and the
      // set points are rebuilt from them before any comparison uses stale set points.
      super.descendantsStarted();
      updateSetPointLedColors();
      updateBounceProtection();
      updateSwitchLogic();
   }
   
   public void doWriteConfiguration()
   {
      // The superclass writes its own part of the configuration first; the four function presets
      // follow only while running and only when the module type is valid, in the order red LED,
      // green LED, switch logic, bounce protection.
      super.doWriteConfiguration();
      if(!isRunning())
         return;
      
      if( isModuleTypeValid() )
      {
        writeRedLedValue();
        writeGreenLedValue();
        writeSwitchLogicValue();
        writeBounceProtectionValue();
      }
   }
   
  
  public void doWriteModuleCmd(final BOasModuleCmd cmd)
  {
     // Each write in this group first passes the preset to checkPresetWriteStatus and then hands
     // it to the shared helper; the cast to BModbusClientPresetRegisters throws ClassCastException
     // if the named slot holds some other component type.
     LOG.info(MessageFormat.format("{0}.doWriteModuleCmd(): upate to {1}",LOG_PREFIX, cmd));
     AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getModuleCmdPreset(), this);
     AsyncBasicConfiguration.doWriteModuleCmd(getModuleCmdRegister(), getModuleCmdPreset(), cmd);
  }
   
   protected void writeAutobauding(final BOasAutobauding value)
   {
     // Same pattern as doWriteModuleCmd, applied to the autobauding preset found under the name
     // autobaudingPreset.
     LOG.info(MessageFormat.format("{0}.writeAutobinding(): upate to {1}",LOG_PREFIX, value));
     AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getAutobaudingPreset(), this);
     AsyncBasicConfiguration.writeAutobinding(getAutobaudingPreset(), value);
   }
   
   protected void writeBaudrate(final BOasBaudrate value)
   {
     // Same pattern, applied to the preset found under the name baudratePreset.
     LOG.info(MessageFormat.format("{0}.writeBaudreate(): upate to {1}",LOG_PREFIX, value));
     AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getBaudratePreset(), this);
     AsyncBasicConfiguration.writeBaudreate(getBaudratePreset(),value );
   }
   
   protected void writeTimeout(final BDouble value)
   {
     // Same pattern, applied to the preset found under the name timeoutSecPreset; the helper call
     // receives only the preset.
     LOG.info(MessageFormat.format("{0}.writeTimeout(): upate to {1}",LOG_PREFIX, value.getDouble()));
     AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getTimeoutPreset(), this);
     AsyncBasicConfiguration.writeTimeout(getTimeoutPreset());
   }
   
   protected void writeLedStatus()
   {
     // Passes the status LED register and its preset along with the two status LED values, which
     // the shared helper uses for the write.
     AsyncBasicConfiguration.checkPresetWriteStatus((BModbusClientPresetRegisters) getStatusLedPreset(), this);
     AsyncBasicConfiguration.writeLedStatus(getStatusLedRegister(), getStatusLedPreset(), statusLedOneValue, statusLedTwoValue);
   }
   
   
   // ### Linking the registers to the config component
   //#############################################################################################
   
   @Override
   public void createLinksToRegister(){
      // create the links to all components
      AsyncBasicConfiguration.createLinksToRegister(getDevice(), this);
      // then we create special links for functions
      
      LOG.info(MessageFormat.format("{0}.createLinksToRegister({1}) {2}.{3}:create Links to Config Component",LOG_PREFIX, getDeviceDisplayName(null), getDeviceName(), getName() ));
      
      // For each of the four functions, the register's out slot is linked to the matching active
      // property, and the preset, when it is a BModbusClientPresetRegisters, is linked to the
      // set-point property named by string; a missing register or preset only logs a warning, so
      // the remaining links are still created.
      BComponent ledRed = getRedLedValueRegister();
      if(null != ledRed)
      {
         Property srcProp = ledRed.getProperty("out");
         BLink activeLedRedValueLink = LinkUtils.createLink(ledRed, srcProp, this, activeLedRedValue);
         // The link is stored under a fixed slot name on this component, so the four active-value
         // links and the input link can be found by those names afterwards.
         add("activeLedRedValueLink", activeLedRedValueLink);
      }
      else
         LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedRedRegister",LOG_PREFIX, getDeviceDisplayName(null)));
      
      BComponent  ledRedPreset = getLedRedValuePreset();
      if(null != ledRedPreset)
      {
         // A preset that exists but is not a BModbusClientPresetRegisters is skipped without any
         // warning, unlike a preset that is absent altogether.
         if(ledRedPreset instanceof BModbusClientPresetRegisters){
            BModbusClientPresetRegisters preset =   (BModbusClientPresetRegisters) ledRedPreset;
            // The third argument must match the set-point property name exactly, since it is given
            // as a string and not as a Property.
            AsyncLinkUtils.linkToPresets(preset, this, "setPointLedRedValue");
         }
      }
      else
         LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get LedRedValuePreset",LOG_PREFIX, getDeviceDisplayName(null)));
      
      BComponent ledGreen = getGreenLedValueRegister();
      if(null != ledGreen)
      {   
         Property srcProp = ledGreen.getProperty("out");
         BLink activeLedGreenValueLink = LinkUtils.createLink(ledGreen, srcProp, this, activeLedGreenValue);
         add("activeLedGreenValueLink", activeLedGreenValueLink);
      }
      else
         LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveLedGreenValueRegister",LOG_PREFIX, getDeviceDisplayName(null)));
      
      BComponent  ledGreenPreset = getLedGreenValuePreset();
      if(null != ledGreenPreset)
      {
         if(ledGreenPreset instanceof BModbusClientPresetRegisters){
            BModbusClientPresetRegisters preset =   (BModbusClientPresetRegisters) ledGreenPreset;
            AsyncLinkUtils.linkToPresets(preset, this, "setPointLedGreenValue");
         }
      }
      else
         LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get LedGreenValuePreset",LOG_PREFIX, getDeviceDisplayName(null)));
      
      BComponent switchLogic = getSwitchLogicValueRegister();
      if(null != switchLogic)
      {
         Property srcProp = switchLogic.getProperty("out");
         BLink activeSwitchLogicValueLink = LinkUtils.createLink(switchLogic, srcProp, this, activeSwitchLogicValue);
         add("activeSwitchLogicValueLink", activeSwitchLogicValueLink);
      }
      else
         LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveSwitchLogicValueRegister",LOG_PREFIX, getDeviceDisplayName(null)));
      
      BComponent  switchLogicPreset = getSwitchLogicValuePreset();
      if(null != switchLogicPreset)
      {
         if(switchLogicPreset instanceof BModbusClientPresetRegisters){
            BModbusClientPresetRegisters preset =   (BModbusClientPresetRegisters) switchLogicPreset;
            AsyncLinkUtils.linkToPresets(preset, this, "setPointSwitchLogicValue");
         }
      }
      else
         LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get SwitchLogicValuePreset",LOG_PREFIX, getDeviceDisplayName(null)));
      
      BComponent bouncProt = getBounceProtectionValueRegister();
      if(null != bouncProt)
      {
         Property srcProp = bouncProt.getProperty("out");
         BLink activeBounceProtectionValueLink = LinkUtils.createLink(bouncProt, srcProp, this, activeBounceProtectionValue);
         add("activeBounceProtectionValueLink", activeBounceProtectionValueLink);
      }
      else
         LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get ActiveBounceProtectionValueRegister",LOG_PREFIX, getDeviceDisplayName(null)));
      
      BComponent  bouncProtPreset = getBounceProtectionValuePreset();
      if(null != bouncProtPreset)
      {
         if(bouncProtPreset instanceof BModbusClientPresetRegisters){
            BModbusClientPresetRegisters preset =   (BModbusClientPresetRegisters) bouncProtPreset;
            AsyncLinkUtils.linkToPresets(preset, this, "setPointBounceProtectionValue");
         }
      }
      else
         LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get BounceProtectionValuePreset",LOG_PREFIX, getDeviceDisplayName(null)));
      
      // The input register feeds the Input property, and changed() turns every new value into the
      // sixteen Di inputs.
      BComponent input = getInputRegister();
      if(null != input)
      {
         Property srcProp = input.getProperty("out");
         BLink inputLink = LinkUtils.createLink(input, srcProp, this, Input);
         add("inputLink", inputLink);
      }
      else
         LOG.warning(MessageFormat.format("{0}.createLinksToRegister({1}) could not get InputRegister",LOG_PREFIX, getDeviceDisplayName(null)));
   }   
   
   // ### run checks
   //#############################################################################################
   
   @Override
   public BConfigurationStatus checkConfiguration()
   {
      // Starts from the superclass status, which is returned unchanged when the configuration is
      // invalid, or marked modified once for each mismatching function.
      BConfigurationStatus newStatus = super.checkConfiguration();
      
      // A disabled or down device, or a station that is not running, is reported as offline before
      // any register value is compared.
      if(getDeviceStatus().isDisabled() || getDeviceStatus().isDown() )
         return BConfigurationStatus.offline;
      
      if( !isRunning())
      {
         LOG.finest(MessageFormat.format("{0}.checkConfiguration({1}) station is not running", LOG_PREFIX,getDeviceName()));
         return BConfigurationStatus.offline;
      }
      
      // The four comparisons run only when the superclass judges the configuration valid; the
      // warning in the other branch prints the module type and baudrate pairs.
      if( isConfigurationValid()) 
      {
       
        // invoked to check if new values match with request values
        if(isRedLedValueModified())
        {
           LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: RedLed is {2} instead of {3}",LOG_PREFIX, getDeviceName(),getActiveLedRedValue(), getSetPointLedRedValue()));
           setConfigModifiedStatus();
           newStatus = BConfigurationStatus.makeModified(newStatus, true);
           writeRedLedValue();
        }else
         LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) RedLed is up to date",LOG_PREFIX, getDeviceName()));
        
        if(isGreenLedValueModified())
        {
          LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: GreenLed is {2} instead of {3}",LOG_PREFIX, getDeviceName(),getActiveLedGreenValue(), getSetPointLedGreenValue()));
          setConfigModifiedStatus();
          newStatus = BConfigurationStatus.makeModified(newStatus, true);
          writeGreenLedValue();
        } else
          LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) GreenLed is up to date",LOG_PREFIX, getDeviceName()));
        
        if(isSwitchLogicValueModified())
        {
           LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: Switch Logic is {2} instead of {3}",LOG_PREFIX, getDeviceName(), getActiveSwitchLogicValue(), getSetPointSwitchLogicValue()));
           setConfigModifiedStatus();
           newStatus = BConfigurationStatus.makeModified(newStatus, true);
           writeSwitchLogicValue();
        } else
           LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) SwitchLogic is up to date",LOG_PREFIX, getDeviceName()));
        
        
        if(isBounceProtValueModified())
        {
            LOG.warning(MessageFormat.format("{0}.doCheck({1}) configuration missmatch: Bounce Prot is {2} instead of {3}",LOG_PREFIX, getDeviceName(),getActiveBounceProtectionValue(), getSetPointBounceProtectionValue()));
            setConfigModifiedStatus();
            newStatus = BConfigurationStatus.makeModified(newStatus, true);
            writeBounceProtectionValue();
        }else
            LOG.fine(MessageFormat.format("{0}.checkConfiguration({1}) BounceProt is up to date",LOG_PREFIX, getDeviceName()));

      }
      else
         LOG.warning(MessageFormat.format("{0}.checkConfiguration({1}) either ModuleType[{2} != {3}] or Baudrate[{4} != {5}] is modified", LOG_PREFIX,getDeviceName(), getActiveModuleType(), getSetPointModuleType(), getActiveBaudrate(), getSetPointBaudrate()));
      
      // Offline is returned early; otherwise the caller receives the superclass status, marked
      // modified when any of the four values differed.
      return newStatus;
   }
   
   /**
    * The instanceof test also rejects null, so both a missing preset and a preset of another type
    * end in the warning branch.
    */
   public void writeRedLedValue()
   {
      BComponent  ledRedPreset = getLedRedValuePreset();
      if(ledRedPreset instanceof BModbusClientPresetRegisters){
         // The set point is logged for reference; doWrite sends whatever the preset currently
         // holds, after checkPresetWriteStatus has seen it.
         LOG.config(MessageFormat.format("{0}.updateLedRedColor({1}) update with {2}", LOG_PREFIX,getDeviceDisplayName(null), getSetPointLedRedValue().getNumeric()));
         BModbusClientPresetRegisters preset =   (BModbusClientPresetRegisters) ledRedPreset;
         AsyncBasicConfiguration.checkPresetWriteStatus(preset, this);
         preset.doWrite();
      }
      else
      LOG.warning(MessageFormat.format("{0}.updateLedRedColor({1}) could not find Red Led Preset", LOG_PREFIX,getDeviceDisplayName(null)));
   }
   
   /**
    * Same flow as writeRedLedValue, for the green LED preset.
    */
   public void writeGreenLedValue()
   {
      BComponent  ledGreenPreset = getLedGreenValuePreset();
      if(ledGreenPreset instanceof BModbusClientPresetRegisters){
         LOG.config(MessageFormat.format("{0}.updateLedGreenColor({1}) update with {2}", LOG_PREFIX,getDeviceDisplayName(null), getSetPointLedGreenValue().getNumeric()));
         BModbusClientPresetRegisters preset =   (BModbusClientPresetRegisters) ledGreenPreset;
         AsyncBasicConfiguration.checkPresetWriteStatus(preset, this);
         preset.doWrite();
      }
      else
      LOG.warning(MessageFormat.format("{0}.updateLedGreenColor({1}) could not find Green Led Preset", LOG_PREFIX,getDeviceDisplayName(null)));
   }
   
   /**
    * Same flow as writeRedLedValue, for the switch-logic preset.
    */
   private void writeSwitchLogicValue()
   {
      BComponent  switchLogicPreset = getSwitchLogicValuePreset();
      if(switchLogicPreset instanceof BModbusClientPresetRegisters){
         LOG.config(MessageFormat.format("{0}.updateSwitchLogic({1}) update with {2}", LOG_PREFIX,getDeviceDisplayName(null), getSetPointSwitchLogicValue().getNumeric()));
         BModbusClientPresetRegisters preset =   (BModbusClientPresetRegisters)switchLogicPreset;
         AsyncBasicConfiguration.checkPresetWriteStatus(preset, this);
         preset.doWrite();
      }
      else
         LOG.warning(MessageFormat.format("{0}.updateSwitchLogic({1}) could not find SwitchLogic Preset", LOG_PREFIX,getDeviceDisplayName(null)));
   }
   
   
   /**
    * Same flow as writeRedLedValue, for the bounce-protection preset.
    */
   private void writeBounceProtectionValue()
   {
      BComponent  bounceProtectionPreset = getBounceProtectionValuePreset();
      if(bounceProtectionPreset instanceof BModbusClientPresetRegisters){
         LOG.config(MessageFormat.format("{0}.updateBounceProtection({1}) update with {2}", LOG_PREFIX,getDeviceDisplayName(null), getSetPointBounceProtectionValue().getNumeric()));
         BModbusClientPresetRegisters preset =   (BModbusClientPresetRegisters) bounceProtectionPreset;
         AsyncBasicConfiguration.checkPresetWriteStatus(preset, this);
         preset.doWrite();
      }
      else
         LOG.warning(MessageFormat.format("{0}.updateBounceProtection({1}) could not find BounceProtection Preset", LOG_PREFIX,getDeviceDisplayName(null)));
   }
  
   /**
    * Compares the two numeric values exactly as doubles and ignores their status; for example,
    * active 5.0 against set point 5.0 gives false. A NaN on either side always counts as modified.
    */
   public boolean isRedLedValueModified()
   {
      BStatusNumeric active = getActiveLedRedValue();
      BStatusNumeric setPoint = getSetPointLedRedValue();
      return  ( active.getValue() != setPoint.getValue() );
   }
   
   /**
    * Same exact double comparison, applied to the green LED mask.
    */
   public boolean isGreenLedValueModified()
   {
      BStatusNumeric active = getActiveLedGreenValue();
      BStatusNumeric setPoint = getSetPointLedGreenValue();
      return  ( active.getValue() != setPoint.getValue() );
   }
   
   /**
    * Same exact double comparison, applied to the switch-logic mask.
    */
   private boolean isSwitchLogicValueModified()
   {
      BStatusNumeric active = getActiveSwitchLogicValue();
      BStatusNumeric setPoint = getSetPointSwitchLogicValue();
      return  ( active.getValue() != setPoint.getValue() );
   }
   
   /**
    * Same exact double comparison, applied to the bounce-protection mask.
    */
   private boolean isBounceProtValueModified()
   {
      BStatusNumeric active = getActiveBounceProtectionValue();
      BStatusNumeric setPoint = getSetPointBounceProtectionValue();
      return  ( active.getValue() != setPoint.getValue() );
   }
   
   // ## utility methods
   //#############################################################################################
   
   public BComponent getRedLedValueRegister()
   {
      // Each getter below resolves a register or preset by its fixed slot name through
      // getRegisterByName; callers treat a null result as not found, and renaming a slot on the
      // device breaks the lookup.
      return getRegisterByName("ledRedValue");
   }
   
   public BComponent getGreenLedValueRegister()
   {
      return getRegisterByName("ledGreenValue");
   }

   private BComponent getSwitchLogicValueRegister()
   {
      return getRegisterByName("switchLogicValue");
   }
   
   private BComponent getBounceProtectionValueRegister()
   {
      return getRegisterByName("bounceProtectionValue");
   }
   
   public BComponent getAutobaudingPreset()
   {
      return getRegisterByName("autobaudingPreset");
   }
   
   public BComponent getBaudratePreset()
   {
      return getRegisterByName("baudratePreset");
   }
   
   public BComponent getTimeoutPreset()
   {
      return getRegisterByName("timeoutSecPreset");
   }
   
   public BComponent getStatusLedPreset()
   {
      return getRegisterByName("statusLedPreset");
   }
   
   public BComponent getModuleCmdPreset()
   {
      return getRegisterByName("moduleCmdPreset");
   }
   
   private BComponent getLedRedValuePreset()
   {
      return getRegisterByName("ledRedValuePreset");
   }
   
   private BComponent getLedGreenValuePreset()
   {
      return getRegisterByName("ledGreenValuePreset");
   }
   
    private BComponent getSwitchLogicValuePreset()
   {
      return getRegisterByName("switchLogicValuePreset");
   }

   private BComponent getBounceProtectionValuePreset()
   {
      return getRegisterByName("bounceProtectionValuePreset");
   }
   
   private  BComponent getInputRegister()
   {
      // The slot name is Inputs, with a capital I, unlike the other register names.
      return getRegisterByName("Inputs");
   }
   
   /**
    * Both masks are computed before either set point changes, so the two set points reflect the
    * same snapshot of the Di LED colors.
    */
   public void updateSetPointLedColors(){
       // Example: Di01 GREEN, Di02 RED, Di03 YELLOW and the rest neither, gives green 0b101 = 5
       // and red 0b110 = 6, because YELLOW sets the bit in both masks.
       int green = calcGreenLedValue();
       int red   = calcRedLedValue();
       LOG.info(MessageFormat.format("{0}.updateLedColor({1}) update green to {2} and red to {3}", LOG_PREFIX,getDeviceDisplayName(null), green, red));
       setSetPointLedGreenValue(new BStatusNumeric(green));
       setSetPointLedRedValue(new BStatusNumeric(red));
   }
   
   public void updateSwitchLogic(){
      // Rebuilds the switch-logic set point from the per-channel booleans; a changed Di setting
      // does not reach the device until this runs and a write or check follows.
      setSetPointSwitchLogicValue( new BStatusNumeric(calcSwitchLogic()));
   }
   
   public void updateBounceProtection(){
      // Rebuilds the bounce-protection set point in the same way, from the per-channel flags.
      setSetPointBounceProtectionValue( new BStatusNumeric(calcBounceProtection()));
   }
   
   private void updateInputValues()
   {
      // The numeric input is truncated to an int, so 5.9 becomes 5; only bits 0 to 15 are used,
      // and any higher bits are ignored.
      final Double inputValuePosition = getInput().getValue(); 
      // The input's status is copied to every channel, so a faulty input word marks all sixteen
      // booleans with that status.
      final BStatus status = getInput().getStatus();
      final int bits = inputValuePosition.intValue();
      LOG.finer(MessageFormat.format("{0}.updateInputValues({1}) current Value from {2} | {3}",LOG_PREFIX, getDeviceName(), Integer.toString(bits, 2), bits)); 
      
      // Bit n goes to channel n+1. Example: bits = 5 (binary 101) gives Di01 true, Di02 false,
      // Di03 true, and Di04 to Di16 false.
      getDi01().setInput(new BStatusBoolean(getBitFromInt(bits,0),status));
      getDi02().setInput(new BStatusBoolean(getBitFromInt(bits,1),status));
      getDi03().setInput(new BStatusBoolean(getBitFromInt(bits,2),status));
      getDi04().setInput(new BStatusBoolean(getBitFromInt(bits,3),status));
      getDi05().setInput(new BStatusBoolean(getBitFromInt(bits,4),status));
      getDi06().setInput(new BStatusBoolean(getBitFromInt(bits,5),status));
      getDi07().setInput(new BStatusBoolean(getBitFromInt(bits,6),status));
      getDi08().setInput(new BStatusBoolean(getBitFromInt(bits,7),status));
      getDi09().setInput(new BStatusBoolean(getBitFromInt(bits,8),status));
      getDi10().setInput(new BStatusBoolean(getBitFromInt(bits,9),status));
      getDi11().setInput(new BStatusBoolean(getBitFromInt(bits,10),status));
      getDi12().setInput(new BStatusBoolean(getBitFromInt(bits,11),status));
      getDi13().setInput(new BStatusBoolean(getBitFromInt(bits,12),status));
      getDi14().setInput(new BStatusBoolean(getBitFromInt(bits,13),status));
      getDi15().setInput(new BStatusBoolean(getBitFromInt(bits,14),status));
      getDi16().setInput(new BStatusBoolean(getBitFromInt(bits,15),status));
   }
   
   private boolean getBitFromInt(final int inInt, final int bitPosition)
   {
      // Shifts the wanted bit down to position 0 and masks it off; for example, inInt 6 at
      // position 1 gives (6 >> 1) & 1 = 3 & 1 = 1, so the result is true.
      final int  bit = ( inInt >> bitPosition ) & 1;
      return  ( bit == 1 );
   }
   
   /**
    * Builds a sixteen-bit mask in which bit n is set when channel n+1 has LED color GREEN or
    * YELLOW; the result ranges from 0 to 65535.
    */
   public int calcGreenLedValue()
   {
      int result = 0; 
      // Array index n matches the bit position and the channel Di(n+1), so the order of these
      // entries defines the register layout.
      int[] bits =
         {
         getDi01().getLedColor().getOrdinal(),
         getDi02().getLedColor().getOrdinal(),
         getDi03().getLedColor().getOrdinal(),
         getDi04().getLedColor().getOrdinal(),
         getDi05().getLedColor().getOrdinal(),
         getDi06().getLedColor().getOrdinal(),
         getDi07().getLedColor().getOrdinal(),
         getDi08().getLedColor().getOrdinal(),
         getDi09().getLedColor().getOrdinal(),
         getDi10().getLedColor().getOrdinal(),
         getDi11().getLedColor().getOrdinal(),
         getDi12().getLedColor().getOrdinal(),
         getDi13().getLedColor().getOrdinal(),
         getDi14().getLedColor().getOrdinal(),
         getDi15().getLedColor().getOrdinal(),
         getDi16().getLedColor().getOrdinal()
      };
 
      for( int index = 0; index < bits.length; ++index)
         result |= ((bits[index] == BOasLedColor.GREEN|| bits[index] == BOasLedColor.YELLOW ) ? 1 : 0) << index;
      
      return result;
   }

    /**
     * Mirror of calcGreenLedValue: bit n is set for RED or YELLOW, so a yellow channel lights both
     * the red and the green bit.
     */
    public int calcRedLedValue()
    {
        int result = 0;
        int[] bits =
            {
                getDi01().getLedColor().getOrdinal(),
                getDi02().getLedColor().getOrdinal(),
                getDi03().getLedColor().getOrdinal(),
                getDi04().getLedColor().getOrdinal(),
                getDi05().getLedColor().getOrdinal(),
                getDi06().getLedColor().getOrdinal(),
                getDi07().getLedColor().getOrdinal(),
                getDi08().getLedColor().getOrdinal(),
                getDi09().getLedColor().getOrdinal(),
                getDi10().getLedColor().getOrdinal(),
                getDi11().getLedColor().getOrdinal(),
                getDi12().getLedColor().getOrdinal(),
                getDi13().getLedColor().getOrdinal(),
                getDi14().getLedColor().getOrdinal(),
                getDi15().getLedColor().getOrdinal(),
                getDi16().getLedColor().getOrdinal()
            };

      for( int index = 0; index < bits.length; ++index)
         result |= (bits[index] == BOasLedColor.RED || bits[index] == BOasLedColor.YELLOW ? 1 : 0) << index;
        
        return result;
    }
    
    /**
     * Packs the sixteen switch-logic booleans into an int, with Di01 in bit 0. Example: only Di01
     * and Di16 true gives 1 + 32768 = 32769.
     */
    private int calcSwitchLogic()
    {
       int result = 0;
       final boolean[] bits =
       {
          getDi01().getSwitchLogic().getValue(),
          getDi02().getSwitchLogic().getValue(),
          getDi03().getSwitchLogic().getValue(),
          getDi04().getSwitchLogic().getValue(),
          getDi05().getSwitchLogic().getValue(),
          getDi06().getSwitchLogic().getValue(),
          getDi07().getSwitchLogic().getValue(),
          getDi08().getSwitchLogic().getValue(),
          getDi09().getSwitchLogic().getValue(),
          getDi10().getSwitchLogic().getValue(),
          getDi11().getSwitchLogic().getValue(),
          getDi12().getSwitchLogic().getValue(),
          getDi13().getSwitchLogic().getValue(),
          getDi14().getSwitchLogic().getValue(),
          getDi15().getSwitchLogic().getValue(),
          getDi16().getSwitchLogic().getValue()
           };
       
       for( int index = 0; index < bits.length; ++index)
          result |= (bits[index] == true ? 1 : 0 ) << index;
       
       return result;
    }

   /**
    * Packs the bounce-protection flags in the same layout as calcSwitchLogic; all sixteen set
    * gives 0xFFFF = 65535, and none set gives 0.
    */
   private int calcBounceProtection()
   {
      int result = 0;
      final boolean[] bits = new boolean[]
       {
          getDi01().getBounceProtection().getValue(),
          getDi02().getBounceProtection().getValue(),
          getDi03().getBounceProtection().getValue(),
          getDi04().getBounceProtection().getValue(),
          getDi05().getBounceProtection().getValue(),
          getDi06().getBounceProtection().getValue(),
          getDi07().getBounceProtection().getValue(),
          getDi08().getBounceProtection().getValue(),
          getDi09().getBounceProtection().getValue(),
          getDi10().getBounceProtection().getValue(),
          getDi11().getBounceProtection().getValue(),
          getDi12().getBounceProtection().getValue(),
          getDi13().getBounceProtection().getValue(),
          getDi14().getBounceProtection().getValue(),
          getDi15().getBounceProtection().getValue(),
          getDi16().getBounceProtection().getValue()
           };
       
      for( int index = 0; index < bits.length; ++index)
          result |= (bits[index] == true ? 1 : 0 ) << index;
       
       return result;
   }
   
   // ## device access
   //#############################################################################################
   
   public BModbusAsyncDevice getDevice()
   {
      // Only a direct BModbusAsyncDevice parent counts; under a device folder, or with no parent
      // at all, this returns null, and that null is passed on to every AsyncBasicConfiguration
      // helper below.
      BComplex parent = getParent();
      if(parent instanceof BModbusAsyncDevice)
         return (BModbusAsyncDevice) parent;
      return null;
   }
   
   protected BStatus getDeviceStatus()
   {
      // checkConfiguration reads this status and returns offline when it is disabled or down.
      return AsyncBasicConfiguration.getDeviceStatus(getDevice());
   }
   
   protected boolean isDeviceEnabled()
   {
      return AsyncBasicConfiguration.isDeviceEnabeld(getDevice());
   }
   
   protected boolean isDeviceOk()
   {
      return AsyncBasicConfiguration.isDeviceOk(getDevice());
   }
   
   @Override
   public String getDeviceName()
   {
      // Used in the log messages of checkConfiguration, while most other messages use the display
      // name.
      return AsyncBasicConfiguration.getDeviceName(getDevice());
   }
   
   @Override
   public String getDeviceDisplayName(Context ctx)
   {
      return AsyncBasicConfiguration.getDeviceDisplayName(getDevice(), ctx);
   }
   
   protected BComponent[] getRegister()
   {
      // Lists the device's registers through the shared helper, which receives the same device
      // that getDevice resolves.
      return AsyncBasicConfiguration.getRegister(getDevice());
   }
   
}
