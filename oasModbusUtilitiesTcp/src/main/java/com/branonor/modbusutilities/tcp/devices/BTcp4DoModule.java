/*
 * Models one Modbus TCP device in a Niagara station whose point folder is built from a fixed
 * register template and whose settings live in a BTcp4DoConfiguration child. When the device is
 * started inside an already running station with createFromTemplate set, started builds the
 * template points, and descendantsStarted then clears the flag so the build is not repeated.
 * descendantsStarted also has the configuration create its links to the registers when it is not
 * yet linked. From then on, each ping writes a valid, modified configuration, and changes to
 * status, deviceAddress and enabled are passed on to the configuration.
 */
package com.branonor.modbusutilities.tcp.devices;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.tcp.Register.TcpRegisterFactory;
import com.branonor.modbusutilities.tcp.configuration.BTcp4DoConfiguration;
import com.branonor.modbusutilities.tcp.network.BOasModbusTcpNetwork;
import com.branonor.modbusutilities.tcp.utils.TcpLinkUtils;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegisters;
import com.tridium.modbusCore.client.point.BModbusClientPointDeviceExt;
import com.tridium.modbusCore.client.point.BModbusClientPointFolder;
import com.tridium.modbusCore.datatypes.BFlexAddress;
import com.tridium.modbusCore.enums.BAddressFormatEnum;
import com.tridium.modbusTcp.BModbusTcpDevice;
import com.tridium.modbusTcp.BModbusTcpDeviceFolder;

import javax.baja.control.BNumericWritable;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties
(
    {
        // pingAddress overrides the inherited property so this device type defaults to decimal
        // address "10"; createFromTemplate defaults to true so a newly added device gets its
        // template points, and configuration gives each device its own BTcp4DoConfiguration
        // instance.
        @NiagaraProperty
        (
            name         = "pingAddress",
            type         = "BFlexAddress",
            flags        = 0,
            defaultValue = "new BFlexAddress( BAddressFormatEnum.decimal, \"10\" )",
            override     = true
        ),
        @NiagaraProperty
        (
            name         = "createFromTemplate",
            type         = "boolean",
            flags        = 5,
            defaultValue = "true"
        ),
        @NiagaraProperty
        (
            name         = "configuration",
            type         = "BTcp4DoConfiguration",
            flags        = 0,
            defaultValue = "new BTcp4DoConfiguration()"
        )
    }
)
public class BTcp4DoModule extends BModbusTcpDevice
{
  ////////////////////////////////////////////////////////////////
  // Property "pingAddress"
  ////////////////////////////////////////////////////////////////
       
  /**
   * Slot for the {@code pingAddress} property.
   * @see #getPingAddress
   * @see #setPingAddress
   */
  public static final Property pingAddress = newProperty( 0, new BFlexAddress( BAddressFormatEnum.decimal, "10" ), null );
  
  ////////////////////////////////////////////////////////////////
  // Property "createFromTemplate"
  ////////////////////////////////////////////////////////////////
       
  /**
   * Slot for the {@code createFromTemplate} property.
   * @see #getCreateFromTemplate
   * @see #setCreateFromTemplate
   */
  public static final Property createFromTemplate = newProperty( 5, true, null );
  
  /**
   * Get the {@code createFromTemplate} property.
   * @see #createFromTemplate
   */
  public boolean getCreateFromTemplate( ) {  return getBoolean( createFromTemplate );  }
  
  /**
   * Set the {@code createFromTemplate} property.
   * @see #createFromTemplate
   */
  public void setCreateFromTemplate( boolean v ) {  setBoolean( createFromTemplate, v, null );  }
  
  ////////////////////////////////////////////////////////////////
  // Property "configuration"
  ////////////////////////////////////////////////////////////////
       
  /**
   * Slot for the {@code configuration} property.
   * @see #getConfiguration
   * @see #setConfiguration
   */
  public static final Property configuration = newProperty( 0, new BTcp4DoConfiguration(), null );
  
  /**
   * Get the {@code configuration} property.
   * @see #configuration
   */
  public BTcp4DoConfiguration getConfiguration( ) {  return (BTcp4DoConfiguration)get( configuration );  }
  
  /**
   * Set the {@code configuration} property.
   * @see #configuration
   */
  public void setConfiguration( BTcp4DoConfiguration v ) {  set( configuration, v, null );  }
  @Override
  public Type getType( ) { return TYPE; }
  public static final Type TYPE = Sys.loadType( BTcp4DoModule.class );
  // End properties

  private BStatus lastStatus = BStatus.DEFAULT;
  
  // Made once and shared by every instance of this device type.
  private static final BIcon icon = BIcon.make( "module://oasModbusUtilitiesCore/res/icon/module_round.png" );
  public BIcon getIcon( ) { return icon; }

  // <editor-fold defaultstate="collapsed" desc=" on station running - started ">
  /*--------------------------------------------------------------------------------------------------------------*\
  **                                      ---.[ on station running ]---                                           * 
  \*------------------------------------------------------------------------------------------------------------ */

  @Override
  public void started() throws Exception
  {
    super.started();
    // Sys.isStationStarted() is false while the station itself is booting, so devices loaded from
    // a saved station skip the template and keep their saved points; only a device started while
    // the station already runs, with the flag still true, gets the folder built.
    if (Sys.isStationStarted() && getCreateFromTemplate() )
      createRegister();
  }
  
  @Override
  public void descendantsStarted() throws Exception 
  {
    super.descendantsStarted();
    // Clearing the flag here, after started has built the points, stops a later restart of this
    // device or of the station from building a second "Points" folder; during station boot the
    // flag is left unchanged.
    if (Sys.isStationStarted() && getCreateFromTemplate() )
      setCreateFromTemplate(false);

    BAbstractConfiguration config = getConfiguration();
    // Unlike the checks above, this runs on every descendantsStarted, booting or not; isLinked
    // stops the links to the registers from being created a second time.
    if (!config.isLinked() )
      config.createLinksToRegister();
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc=" events - doPing | changed | isParentLegal ">
  /*--------------------------------------------------------------------------------------------------------------*\
  **                                            ---.[ events ]---                                                 * 
  \*------------------------------------------------------------------------------------------------------------ */

  @Override
  public void doPing()
  {
    super.doPing();
    BAbstractConfiguration config = getConfiguration();

    if (null != config)
    {
      // There are three outcomes: valid and modified writes the configuration; invalid, modified
      // or not, sets the invalid status; valid and unmodified does nothing, so a ping only writes
      // when something changed.
      if (config.isConfigurationValid() && config.isConfigurationModified() )
        config.writeConfiguration();
      else if (!config.isConfigurationValid())
        config.setConfigInvalidStatus();
    }
  }
  
  @Override                        
  public void changed( Property property, Context context )
  {
    super.changed( property, context );
    // Changes that arrive while the component is not running, such as while it is being loaded,
    // are ignored so the configuration is not driven before start.
    if (!isRunning() )
      return;

    BTcp4DoConfiguration config = getConfiguration();

    if (property.equals(status) )
    {
      // handleStatusChanged gets the new status and the one kept from the previous status change
      // and returns the value to keep; lastStatus starts as BStatus.DEFAULT and, as a plain field
      // rather than a property, is not saved, so after each load the first comparison is against
      // DEFAULT.
      lastStatus = config.handleStatusChanged( getStatus(), lastStatus );
    }
    else if (property.equals( deviceAddress ) )
    {
      // A new deviceAddress makes the configuration run doCheck again.
      config.doCheck();
    }
    else if ( property.equals(enabled))
    {      
      // Enabling the device restarts and disabling cancels the configuration's max send ticket, so
      // that ticket follows the device's enabled state.
      if (getEnabled())
        config.restartMaxSendTicket();
      else
        config.cancelMaxSendTicket();
    }
  }

  @Override
  public boolean isParentLegal( BComponent parent ) 
  {
    // Only a BOasModbusTcpNetwork or a BModbusTcpDeviceFolder may hold this device; any other
    // parent is refused.
    return (parent instanceof BOasModbusTcpNetwork)
        || (parent instanceof BModbusTcpDeviceFolder);
  }
  // </editor-fold>
  
  // <editor-fold defaultstate="collapsed" desc=" helper functions ">
  /*--------------------------------------------------------------------------------------------------------------*\
  **                                         ---.[ helper functions ]---                                          * 
  \*------------------------------------------------------------------------------------------------------------ */

  private final void createRegister()
  {
    // Everything goes into one new folder named "Points" under the points extension; each factory
    // call takes a register address string and, for points, a poll frequency, or for presets the
    // flag false.
    BModbusClientPointDeviceExt pointExt = getPoints();
    
    BModbusClientPointFolder pointFolder = new BModbusClientPointFolder( );
    pointExt.add("Points", pointFolder);

    // Autobauding, baudrate and timeout settings each come as a preset plus a read point polled
    // slowly.
    pointFolder.add("autobaudingPreset", TcpRegisterFactory.makeSingleIntegerPresets("3", false));
    pointFolder.add("Autobauding", TcpRegisterFactory.makeNumericPointRegister("3", BPollFrequency.slow));

    pointFolder.add("baudratePreset", TcpRegisterFactory.makeSingleIntegerPresets("2", false));
    pointFolder.add("Baudrate", TcpRegisterFactory.makeNumericPointRegister("22", BPollFrequency.slow));

    // ModuleType and FirmwareVersion have a read point only, with no preset.
    pointFolder.add("ModuleType", TcpRegisterFactory.makeNumericPointRegister("10", BPollFrequency.slow));
    pointFolder.add("FirmwareVersion", TcpRegisterFactory.makeNumericPointRegister("12", BPollFrequency.slow));
        
    pointFolder.add("timeoutSecPreset", TcpRegisterFactory.makeSingleIntegerPresets("4", false));
    pointFolder.add("TimeoutSecs", TcpRegisterFactory.makeNumericPointRegister("4", BPollFrequency.slow));

    // onSideSwitchValue, like feedback below, is a writable register polled at normal frequency;
    // the other entries here poll slowly.
    pointFolder.add("onSideSwitchValue", TcpRegisterFactory.makeNumericWritableRegister("153", BPollFrequency.normal));
    pointFolder.add("onSideSwitchStatus", TcpRegisterFactory.makeNumericPointRegister("135", BPollFrequency.slow));
    // Unlike the other presets, this one passes an extra float, 255.0F, to the factory.
    pointFolder.add("onSideSwitchStatusPreset", TcpRegisterFactory.makeSingleIntegerPresets("135", false, 255.0F));

    // The save position and LED entries each pair a writable register with a preset at the same
    // address, for example ledRedValue and ledRedValuePreset both at "1341".
    pointFolder.add("savePositionStatus", TcpRegisterFactory.makeNumericWritableRegister("2135", BPollFrequency.slow));
    pointFolder.add("savePositionStatusPreset", TcpRegisterFactory.makeSingleIntegerPresets("2135", false));

    pointFolder.add("savePositionValue", TcpRegisterFactory.makeNumericWritableRegister("2121", BPollFrequency.slow));
    pointFolder.add("savePositionValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("2121", false));

    pointFolder.add("ledRedValue", TcpRegisterFactory.makeNumericWritableRegister("1341", BPollFrequency.slow));
    pointFolder.add("ledRedValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("1341", false));
    
    pointFolder.add("ledGreenValue", TcpRegisterFactory.makeNumericWritableRegister("1342", BPollFrequency.slow));
    pointFolder.add("ledGreenValuePreset", TcpRegisterFactory.makeSingleIntegerPresets("1342", false));

    pointFolder.add("feedback", TcpRegisterFactory.makeNumericWritableRegister("111", BPollFrequency.normal));
    
    // automaticCmdPreset at "121" is added alone, with no point beside it.
    pointFolder.add("automaticCmdPreset", TcpRegisterFactory.makeSingleIntegerPresets("121", false));


    // The two variables are reused for the statusLed and moduleCmd pairs below.
    BModbusClientPresetRegisters sPreset; 
    BNumericWritable writeable;

    sPreset = TcpRegisterFactory.makeSingleIntegerPresets("210", false);
    pointFolder.add("statusLedPreset", sPreset);
    writeable = TcpRegisterFactory.makeNumericWritableInterface();
    pointFolder.add("statusLed", writeable );
    // statusLed is a numeric writable without its own register, joined to its preset by
    // TcpLinkUtils.linkToPresets with the slot name "out"; both are added to the folder before the
    // link call.
    TcpLinkUtils.linkToPresets(sPreset, writeable, "out");

    writeable = TcpRegisterFactory.makeNumericWritableInterface();
    pointFolder.add("moduleCmd", writeable);
    sPreset = TcpRegisterFactory.makeSingleIntegerPresets("6", false);
    pointFolder.add("moduleCmdPreset", sPreset);
    // moduleCmd is built the same way, writable first and preset second, then linked through
    // "out".
    TcpLinkUtils.linkToPresets(sPreset, writeable, "out");

  }
  // </editor-fold>

}
