/*
 * Analog-input Modbus async device that, when added to a running station, builds its own folder of
 * preset writers and polled read points and keeps its BAsyncAiConfiguration child in step with the
 * device. started() builds the points only while the station is running and createFromTemplate is
 * true. descendantsStarted() then clears that flag and links the configuration to the registers,
 * so each instance builds its points once. After each ping the configuration is written if it is
 * valid and modified, or flagged if it is invalid. Status and address changes are passed on to the
 * configuration, with lastStatus recording which state the device left.
 */
package com.branonor.modbusutilities.devices;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.configuration.BAsyncAiConfiguration;
import com.branonor.modbusutilities.configuration.BConfigurationStatus;
import com.branonor.modbusutilities.network.BOasModbusAsyncNetwork;
import com.branonor.modbusutilities.register.AsyncRegisterFactory;
import com.branonor.modbusutilities.utils.AsyncLinkUtils;
import com.tridium.modbusAsync.BModbusAsyncDevice;
import com.tridium.modbusCore.client.datatypes.BModbusClientPresetRegisters;
import com.tridium.modbusCore.client.point.BModbusClientPointDeviceExt;
import com.tridium.modbusCore.client.point.BModbusClientPointFolder;
import com.tridium.modbusCore.datatypes.BFlexAddress;
import com.tridium.modbusCore.enums.BAddressFormatEnum;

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

/**
 * The generated block below mirrors these three annotations: the one-shot template flag, a ping
 * address defaulting to decimal 10, and the configuration child component.
 */
@NiagaraType
@NiagaraProperties(
        {
                @NiagaraProperty(
                        name = "createFromTemplate",
                        type = "boolean",
                        defaultValue = "true",
                        flags = 5
                ),
                @NiagaraProperty(
                        name = "pingAddress",
                        type = "BFlexAddress",
                        defaultValue = "new BFlexAddress(BAddressFormatEnum.decimal, \"10\")"
                ),
                @NiagaraProperty(
                        name  = "configuration",
                        type  = "BAsyncAiConfiguration",
                        defaultValue = "new BAsyncAiConfiguration()"
                )
        }
)

public class BAsyncAiModule extends BModbusAsyncDevice {
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "createFromTemplate"

    /**
     * Slot for the {@code createFromTemplate} property.
     *
     * @see #getCreateFromTemplate
     * @see #setCreateFromTemplate
     */
    public static final Property createFromTemplate = newProperty(5, true, null);

    /**
     * Get the {@code createFromTemplate} property.
     *
     * @see #createFromTemplate
     */
    public boolean getCreateFromTemplate() {
        return getBoolean(createFromTemplate);
    }

    /**
     * Set the {@code createFromTemplate} property.
     *
     * @see #createFromTemplate
     */
    public void setCreateFromTemplate(boolean v) {
        setBoolean(createFromTemplate, v, null);
    }

    //endregion Property "createFromTemplate"

    //region Property "pingAddress"

    /**
     * Slot for the {@code pingAddress} property.
     *
     * @see #getPingAddress
     * @see #setPingAddress
     */
    public static final Property pingAddress = newProperty(0, new BFlexAddress(BAddressFormatEnum.decimal, "10"), null);

    /**
     * Get the {@code pingAddress} property.
     *
     * @see #pingAddress
     */
    public BFlexAddress getPingAddress() {
        return (BFlexAddress) get(pingAddress);
    }

    /**
     * Set the {@code pingAddress} property.
     *
     * @see #pingAddress
     */
    public void setPingAddress(BFlexAddress v) {
        set(pingAddress, v, null);
    }

    //endregion Property "pingAddress"

    //region Property "configuration"

    /**
     * Slot for the {@code configuration} property.
     *
     * @see #getConfiguration
     * @see #setConfiguration
     */
    public static final Property configuration = newProperty(0, new BAsyncAiConfiguration(), null);

    /**
     * Get the {@code configuration} property.
     *
     * @see #configuration
     */
    public BAsyncAiConfiguration getConfiguration() {
        return (BAsyncAiConfiguration) get(configuration);
    }

    /**
     * Set the {@code configuration} property.
     *
     * @see #configuration
     */
    public void setConfiguration(BAsyncAiConfiguration v) {
        set(configuration, v, null);
    }

    //endregion Property "configuration"

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    // TYPE registers this class with the Niagara type system, and getType() returns it for every
    // instance.
    public static final Type TYPE = Sys.loadType(BAsyncAiModule.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    //region Private attributes
    private BStatus lastStatus=BStatus.DEFAULT;
    // A single static icon is shared by every module of this type.
    private static final BIcon icon = BIcon.make("module://oasModbusUtilitiesCore/res/icon/module_round.png");
    //endregion


    @Override
    public BIcon getIcon(){ return icon; }

    //region Runtime
    @Override
    public void started() throws Exception {
        super.started();

        // Sys.isStationStarted() is false while a station is booting, so a saved module reloading
        // at boot never rebuilds its points; only a module added to a running station, with
        // createFromTemplate still true, gets them.
        if( Sys.isStationStarted()
            &&
            getCreateFromTemplate()
        ){
            // Create the module's register points
            createRegister();
        }
    }

    @Override
    public void descendantsStarted() throws Exception{
        // The framework calls descendantsStarted after started and after all children have
        // started, so any points built in started() already exist here.
        super.descendantsStarted();
        if( Sys.isStationStarted()
            &&
            getCreateFromTemplate()
          )
        {
            // Clearing the flag once the new points are running stops any later start of this
            // instance from calling createRegister again and adding a second Points folder.
            setCreateFromTemplate(false);
        }

        // Unlike the point build, this step runs on every start, station boot included, so links
        // missing from a reloaded module are created as well.
        BAbstractConfiguration config = getConfiguration();

        if(! config.isLinked() )
            config.createLinksToRegister();

    }

    /** Do ping: after pinging, write a modified valid configuration or flag an invalid one */
    @Override
    public void doPing() {
        // The base ping runs first, and the configuration is handled only after it returns.
        super.doPing();
        BAbstractConfiguration config = getConfiguration();
        if(null!=config){
            // There are three outcomes: valid and modified writes the configuration; invalid sets
            // the invalid status; valid and unmodified does nothing, so an unchanged configuration
            // is not rewritten on every ping.
            if( config.isConfigurationValid()
                    &&
                    config.isConfigurationModified()
                    )
                config.writeConfiguration();
            else if (! config.isConfigurationValid())
                config.setConfigInvalidStatus();
        }
    }

    @Override
    public void changed(Property property, Context context) {
        super.changed(property, context);

        // Only status and deviceAddress changes are acted on here; every other property change
        // stops at the parent's handler.
        if ( property.equals(status) ){
            BAbstractConfiguration config = getConfiguration();

            // Traced transitions: down to ok starts the check-config timer; disabled to ok starts
            // that timer and the status LED timer; ok to ok starts nothing. Because lastStatus
            // begins as BStatus.DEFAULT, which is neither down nor disabled, the first ok status
            // after start starts no timer.
            if( getStatus().isOk() ){
                if(null!=config){
                    if( lastStatus.isDown() )
                        config.startCheckConfigTimer();
                    else if (lastStatus.isDisabled() ) {
                        config.startCheckConfigTimer();
                        config.startStatusLedTimer();
                    }
                }
            } else if (getStatus().isDisabled()){ // Disabled
                // A disabled device marks its configuration offline. Other non-ok states change no
                // configuration state but still update lastStatus below.
                config.setStatus(  BConfigurationStatus.offline );
            }
            // lastStatus is stored after every status change, ok or not, so the next change
            // compares against the state just left.
            lastStatus=getStatus();

        } else if( property.equals(deviceAddress) ){
            BAbstractConfiguration config = getConfiguration();
            // A new device address makes the configuration re-run its check against the module at
            // that address.
            config.doCheck();
        }
    }
    //endregion Runtime

    @Override
    public boolean isParentLegal(BComponent parent) {
        // The module may be placed only under a BOasModbusAsyncNetwork (or a subclass); any other
        // parent is rejected.
        return (parent instanceof BOasModbusAsyncNetwork);
    }

    //region Create registers function
    /*-----------------------------------------------------------------------------------------
     * Create
     *-----------------------------------------------------------------------------------------*/
    private final void createRegister()
    {
        //region points extension create
        // Get the point extension component from the device
        BModbusClientPointDeviceExt pointExt = getPoints();
        // Create points folder
        BModbusClientPointFolder pointFolder = new BModbusClientPointFolder();
        // Every point below goes into this Points folder. createRegister is reached only while
        // createFromTemplate is true, and that keeps a second folder from being added under the
        // same name.
        pointExt.add("Points", pointFolder);
        //endregion

        //region Autobauding
        pointFolder.add("autobaudingPreset", AsyncRegisterFactory.makeSingleIntegerPresets("3",false));
        // Most settings here come in pairs: a preset that writes the register and a slow-polled
        // point that reads it. For example, the autobauding pair uses address 3 and the timeout
        // pair uses address 4.
        pointFolder.add("Autobauding",  AsyncRegisterFactory.makeNumericPointRegister("3", BPollFrequency.slow));
        //endregion Autobauding

        //region Baudrate
        pointFolder.add("baudratePreset",AsyncRegisterFactory.makeSingleIntegerPresets("2",false));
        pointFolder.add("Baudrate",AsyncRegisterFactory.makeNumericPointRegister("22", BPollFrequency.slow));
        //endregion Baudrate

        //region Module type
        pointFolder.add("ModuleType",AsyncRegisterFactory.makeNumericPointRegister("10", BPollFrequency.slow));
        //endregion Module type

        //region Firmware version
        pointFolder.add("FirmwareVersion",AsyncRegisterFactory.makeNumericPointRegister("12", BPollFrequency.slow));
        //endregion Firmware version

        //region Time out preset
        pointFolder.add("timeoutSecPreset",AsyncRegisterFactory.makeSingleIntegerPresets("4",false));
        pointFolder.add("TimeoutSecs",AsyncRegisterFactory.makeNumericPointRegister("4", BPollFrequency.slow));
        //endregion Time out preset

        //region Input value
        pointFolder.add("Input01", AsyncRegisterFactory.makeSignedNumericPointRegister("501",BPollFrequency.normal));
        // The eight signed input readings sit at consecutive addresses, so InputN reads 500+N.
        // They are polled at normal frequency, faster than the slow configuration registers.
        pointFolder.add("Input02", AsyncRegisterFactory.makeSignedNumericPointRegister("502",BPollFrequency.normal));
        pointFolder.add("Input03", AsyncRegisterFactory.makeSignedNumericPointRegister("503",BPollFrequency.normal));
        pointFolder.add("Input04", AsyncRegisterFactory.makeSignedNumericPointRegister("504",BPollFrequency.normal));
        pointFolder.add("Input05", AsyncRegisterFactory.makeSignedNumericPointRegister("505",BPollFrequency.normal));
        pointFolder.add("Input06", AsyncRegisterFactory.makeSignedNumericPointRegister("506",BPollFrequency.normal));
        pointFolder.add("Input07", AsyncRegisterFactory.makeSignedNumericPointRegister("507",BPollFrequency.normal));
        pointFolder.add("Input08", AsyncRegisterFactory.makeSignedNumericPointRegister("508",BPollFrequency.normal));
        //endregion Input value

        //region Input characteristic section
        pointFolder.add("Characteristic01Preset",AsyncRegisterFactory.makeSingleIntegerPresets("1501", false));
        // Each input's characteristic pair uses address 1500+N. For example, Characteristic03 and
        // its preset both use 1503, one register above Input03's address plus 1000.
        pointFolder.add("Characteristic01",AsyncRegisterFactory.makeNumericPointRegister("1501", BPollFrequency.slow));

        pointFolder.add("Characteristic02Preset",AsyncRegisterFactory.makeSingleIntegerPresets("1502", false));
        pointFolder.add("Characteristic02",AsyncRegisterFactory.makeNumericPointRegister("1502", BPollFrequency.slow));

        pointFolder.add("Characteristic03Preset",AsyncRegisterFactory.makeSingleIntegerPresets("1503", false));
        pointFolder.add("Characteristic03",AsyncRegisterFactory.makeNumericPointRegister("1503", BPollFrequency.slow));

        pointFolder.add("Characteristic04Preset",AsyncRegisterFactory.makeSingleIntegerPresets("1504", false));
        pointFolder.add("Characteristic04",AsyncRegisterFactory.makeNumericPointRegister("1504", BPollFrequency.slow));

        pointFolder.add("Characteristic05Preset",AsyncRegisterFactory.makeSingleIntegerPresets("1505", false));
        pointFolder.add("Characteristic05",AsyncRegisterFactory.makeNumericPointRegister("1505", BPollFrequency.slow));

        pointFolder.add("Characteristic06Preset",AsyncRegisterFactory.makeSingleIntegerPresets("1506", false));
        pointFolder.add("Characteristic06",AsyncRegisterFactory.makeNumericPointRegister("1506", BPollFrequency.slow));

        pointFolder.add("Characteristic07Preset",AsyncRegisterFactory.makeSingleIntegerPresets("1507", false));
        pointFolder.add("Characteristic07",AsyncRegisterFactory.makeNumericPointRegister("1507", BPollFrequency.slow));

        pointFolder.add("Characteristic08Preset",AsyncRegisterFactory.makeSingleIntegerPresets("1508", false));
        pointFolder.add("Characteristic08",AsyncRegisterFactory.makeNumericPointRegister("1508", BPollFrequency.slow));
        //endregion Input characteristic section

        //region Status led section
        BNumericWritable statusLedInterface = AsyncRegisterFactory.makeNumericWritableInterface();
        // statusLed is a plain numeric writable with no Modbus address of its own; it reaches the
        // module only through the preset added next.
        pointFolder.add("statusLed", statusLedInterface);
        // Address 210 is written through this preset. linkToPresets below links statusLed's out
        // slot to it, so setting statusLed is how a value reaches that register.
        BModbusClientPresetRegisters statusLedPreset = AsyncRegisterFactory.makeSingleIntegerPresets("210", false);
        pointFolder.add("statusLedPreset", statusLedPreset);
        // link conversion double
        AsyncLinkUtils.linkToPresets( statusLedPreset, statusLedInterface, "out" );
        //endregion Status led section

        //region Module command
        BNumericWritable moduleCmdInterface=AsyncRegisterFactory.makeNumericWritableInterface();
        pointFolder.add("moduleCmd",moduleCmdInterface);
        BModbusClientPresetRegisters moduleCmdPreset = AsyncRegisterFactory.makeSingleIntegerPresets("6", false);
        pointFolder.add("moduleCmdPreset", moduleCmdPreset);
        // The module command uses the same writable-to-preset link, targeting register 6, so a
        // value set on moduleCmd is written to the device through moduleCmdPreset.
        AsyncLinkUtils.linkToPresets( moduleCmdPreset, moduleCmdInterface,"out");
        //endregion Module command
    }
    //endregion
}
