/*
 * Models one Modbus TCP device in a Niagara station that reads eight signed inputs, with its point
 * folder built from a fixed register template and its settings held in a BTcpAiConfiguration
 * child. When the device is started inside an already running station with createFromTemplate set,
 * started builds the template points, and descendantsStarted then clears the flag so the build
 * happens only once. descendantsStarted also has the configuration link itself to the registers
 * when it is not yet linked. Each ping afterwards writes a valid, modified configuration, and
 * changes to status and deviceAddress are handed to the configuration; enabled changes are not
 * handled here.
 */
package com.branonor.modbusutilities.tcp.devices;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.modules.OasModbusModule;
import com.branonor.modbusutilities.tcp.Register.TcpRegisterFactory;
import com.branonor.modbusutilities.tcp.configuration.BTcpAiConfiguration;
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
        // pingAddress overrides the inherited property to default to decimal address "10";
        // createFromTemplate defaults to true so a newly added device gets its template points;
        // configuration gives each device its own BTcpAiConfiguration instance.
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
            type         = "BTcpAiConfiguration",
            flags        = 0,
            defaultValue = "new BTcpAiConfiguration()"
        )
    }
)
public class BTcpAiModule extends BModbusTcpDevice implements OasModbusModule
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
  public static final Property configuration = newProperty( 0, new BTcpAiConfiguration(), null );
  
  /**
   * Get the {@code configuration} property.
   * @see #configuration
   */
  public BTcpAiConfiguration getConfiguration( ) {  return (BTcpAiConfiguration)get( configuration );  }
  
  /**
   * Set the {@code configuration} property.
   * @see #configuration
   */
  public void setConfiguration( BTcpAiConfiguration v ) {  set( configuration, v, null );  }
  @Override
  public Type getType( ) { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTcpAiModule.class);
  // End properties

  private BStatus lastStatus = BStatus.DEFAULT;
  
  // Made once and shared by every instance of this device type.
  private static final BIcon icon = BIcon.make("module://oasModbusUtilitiesCore/res/icon/module_round.png");
  public BIcon getIcon() { return icon; }

  // <editor-fold defaultstate="collapsed" desc=" on station running - started ">
  /*--------------------------------------------------------------------------------------------------------------*\
  **                                      ---.[ on station running ]---                                           * 
  \*------------------------------------------------------------------------------------------------------------ */

  @Override
  public void started() throws Exception 
  {
    super.started();

    // Sys.isStationStarted() is false while the station itself boots, so devices restored from a
    // saved station skip the template and keep their saved points; only a device started while the
    // station already runs, with the flag still true, gets the folder built.
    if (Sys.isStationStarted() && getCreateFromTemplate() ) 
      createRegister();
  }

  @Override
  public void descendantsStarted() throws Exception
  {
    super.descendantsStarted();

    // Clearing the flag after started has built the points stops a later restart of this device or
    // of the station from adding a second "Points" folder; during station boot the flag is left as
    // it is.
    if (Sys.isStationStarted() && getCreateFromTemplate() )
      setCreateFromTemplate(false);

    BAbstractConfiguration config = getConfiguration();
    // This runs on every descendantsStarted, booting or not; isLinked keeps the links to the
    // registers from being created twice.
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
      // Three outcomes: valid and modified writes the configuration; invalid, modified or not,
      // sets the invalid status; valid and unmodified does nothing, so a ping only writes when
      // something changed.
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
    // Changes that arrive while the component is not running, as while it is being loaded, are
    // ignored so the configuration is not driven before start.
    if (!isRunning() )
      return;

    BTcpAiConfiguration config = getConfiguration();
    // handleStatusChanged gets the new status and the one kept from the previous status change and
    // returns the value to keep; lastStatus starts as BStatus.DEFAULT and, as a plain field rather
    // than a property, is not saved, so after each load the first comparison is against DEFAULT.
    if (property.equals( status ) )
      lastStatus = config.handleStatusChanged( getStatus(), lastStatus );
    else if (property.equals( deviceAddress ) )
      config.doCheck();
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
    
    BModbusClientPointFolder pointFolder = new BModbusClientPointFolder();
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

    // The eight inputs use the signed factory method, unlike every other point here, and are
    // polled at normal frequency; Input01 to Input08 sit at consecutive addresses "501" to "508".
    pointFolder.add("Input01", TcpRegisterFactory.makeSignedNumericPointRegister("501", BPollFrequency.normal));
    pointFolder.add("Input02", TcpRegisterFactory.makeSignedNumericPointRegister("502", BPollFrequency.normal));
    pointFolder.add("Input03", TcpRegisterFactory.makeSignedNumericPointRegister("503", BPollFrequency.normal));
    pointFolder.add("Input04", TcpRegisterFactory.makeSignedNumericPointRegister("504", BPollFrequency.normal));
    pointFolder.add("Input05", TcpRegisterFactory.makeSignedNumericPointRegister("505", BPollFrequency.normal));
    pointFolder.add("Input06", TcpRegisterFactory.makeSignedNumericPointRegister("506", BPollFrequency.normal));
    pointFolder.add("Input07", TcpRegisterFactory.makeSignedNumericPointRegister("507", BPollFrequency.normal));
    pointFolder.add("Input08", TcpRegisterFactory.makeSignedNumericPointRegister("508", BPollFrequency.normal));

    // Each of the eight characteristics pairs a preset with a slowly polled read point at the same
    // address, running from "1501" for Characteristic01 to "1508" for Characteristic08, so input n
    // and characteristic n are 1000 addresses apart.
    pointFolder.add("Characteristic01Preset", TcpRegisterFactory.makeSingleIntegerPresets("1501", false));
    pointFolder.add("Characteristic01", TcpRegisterFactory.makeNumericPointRegister("1501", BPollFrequency.slow));

    pointFolder.add("Characteristic02Preset", TcpRegisterFactory.makeSingleIntegerPresets("1502", false));
    pointFolder.add("Characteristic02", TcpRegisterFactory.makeNumericPointRegister("1502", BPollFrequency.slow));

    pointFolder.add("Characteristic03Preset", TcpRegisterFactory.makeSingleIntegerPresets("1503", false));
    pointFolder.add("Characteristic03", TcpRegisterFactory.makeNumericPointRegister("1503", BPollFrequency.slow));
       
    pointFolder.add("Characteristic04Preset", TcpRegisterFactory.makeSingleIntegerPresets("1504", false));
    pointFolder.add("Characteristic04", TcpRegisterFactory.makeNumericPointRegister("1504", BPollFrequency.slow));
        
    pointFolder.add("Characteristic05Preset", TcpRegisterFactory.makeSingleIntegerPresets("1505", false));
    pointFolder.add("Characteristic05", TcpRegisterFactory.makeNumericPointRegister("1505", BPollFrequency.slow));

    pointFolder.add("Characteristic06Preset", TcpRegisterFactory.makeSingleIntegerPresets("1506", false));
    pointFolder.add("Characteristic06", TcpRegisterFactory.makeNumericPointRegister("1506", BPollFrequency.slow));

    pointFolder.add("Characteristic07Preset", TcpRegisterFactory.makeSingleIntegerPresets("1507", false));
    pointFolder.add("Characteristic07", TcpRegisterFactory.makeNumericPointRegister("1507", BPollFrequency.slow));

    pointFolder.add("Characteristic08Preset", TcpRegisterFactory.makeSingleIntegerPresets("1508", false));
    pointFolder.add("Characteristic08", TcpRegisterFactory.makeNumericPointRegister("1508", BPollFrequency.slow));

    // statusLed is a numeric writable without its own register, joined to its preset at "210" by
    // TcpLinkUtils.linkToPresets with the slot name "out"; here the writable is added before the
    // preset, and both are in the folder before the link call.
    BNumericWritable writeable = TcpRegisterFactory.makeNumericWritableInterface();
    pointFolder.add("statusLed", writeable);
    BModbusClientPresetRegisters sPreset = TcpRegisterFactory.makeSingleIntegerPresets("210", false);
    pointFolder.add("statusLedPreset", sPreset);
    TcpLinkUtils.linkToPresets(sPreset, writeable, "out");

    // moduleCmd reuses both variables and is built the same way, writable first, then its preset
    // at "6", then the link through "out".
    writeable = TcpRegisterFactory.makeNumericWritableInterface();
    pointFolder.add("moduleCmd", writeable);
    sPreset = TcpRegisterFactory.makeSingleIntegerPresets("6", false);
    pointFolder.add("moduleCmdPreset", sPreset);
    TcpLinkUtils.linkToPresets(sPreset, writeable, "out");
  }
  // </editor-fold>

}
