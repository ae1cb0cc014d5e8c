/*
 * Modbus async device for an Ao3 module that, when added to a running station, builds a folder of
 * preset writers, polled read points and linked writables, and keeps its BAsyncAo3Configuration
 * child in step with the device. The point build runs once: started() creates the points only
 * while the station is running and createFromTemplate is true, and descendantsStarted() clears the
 * flag and links the configuration to the registers. After each ping the configuration is written
 * if valid and modified, or flagged if invalid. Status, device address and enabled changes drive
 * the configuration's timers, checks and send ticket, with lastStatus recording the state the
 * device left.
 */
package com.branonor.modbusutilities.devices;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.configuration.BAsyncAo3Configuration;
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
 * The generated block below mirrors these annotations: the one-shot template flag, a ping address
 * defaulting to decimal 10, and the BAsyncAo3Configuration child.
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
                        type  = "BAsyncAo3Configuration",
                        defaultValue = "new BAsyncAo3Configuration()"
                )
        }
)

public class BAsyncAo3Module extends BModbusAsyncDevice {
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "createFromTemplate"

    /**
     * Slot for the {@code createFromTemplate} property.
     * @see #getCreateFromTemplate
     * @see #setCreateFromTemplate
     */
    public static final Property createFromTemplate = newProperty(5, true, null);

    /** Get the {@code createFromTemplate} property. */
    public boolean getCreateFromTemplate() {  return getBoolean(createFromTemplate);  }

    /** Set the {@code createFromTemplate} property. */
    public void setCreateFromTemplate(boolean v) { setBoolean(createFromTemplate, v, null); }

    //endregion Property "createFromTemplate"

    //region Property "pingAddress"

        /**
         * Slot for the {@code pingAddress} property.
         * @see #getPingAddress
         * @see #setPingAddress
         */
        public static final Property pingAddress = newProperty(0, new BFlexAddress(BAddressFormatEnum.decimal,"10"), null);

    /** Get the {@code pingAddress} property. */
        public BFlexAddress getPingAddress() { return (BFlexAddress)get(pingAddress); }

    /** Set the {@code pingAddress} property. */
        public void setPingAddress(BFlexAddress v) { set(pingAddress, v, null); }

    //endregion Property "pingAddress"

    //region Property "configuration"

    /**
     * Slot for the {@code configuration} property.
     * @see #getConfiguration
     * @see #setConfiguration
     */
    public static final Property configuration = newProperty(0, new BAsyncAo3Configuration(), null);

    /** Get the {@code configuration} property. */
    public BAsyncAo3Configuration getConfiguration() { return (BAsyncAo3Configuration)get(configuration); }

    /** Set the {@code configuration} property. */
    public void setConfiguration(BAsyncAo3Configuration v) { set(configuration, v, null); }

    //endregion Property "configuration"

    //region Type

    @Override
    public Type getType() { return TYPE; }

    // TYPE registers the class with the Niagara type system, and getType() above returns it.
    public static final Type TYPE = Sys.loadType(BAsyncAo3Module.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    //region Private attributes
    private BStatus lastStatus=BStatus.DEFAULT;
    // A single static icon instance is shared by all modules of this type.
    private static final BIcon icon = BIcon.make("module://oasModbusUtilitiesCore/res/icon/module_round.png");
    //endregion


    @Override
    public BIcon getIcon(){ return icon; }

    //region Runtime
    @Override
    public void started() throws Exception {
        super.started();

        // During station boot Sys.isStationStarted() is false, so a module reloaded from a saved
        // station keeps its points and never rebuilds them. Only a module added to a running
        // station, with createFromTemplate still true, calls createRegister.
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
        // This runs after started() and after every child has started, so any points created in
        // started() are already running here.
        super.descendantsStarted();
        if( Sys.isStationStarted()
                &&
                getCreateFromTemplate()
                )
        {
            // Turning the flag off here means a later start of the same instance skips
            // createRegister and never adds a second Points folder.
            setCreateFromTemplate(false);
        }

        // Linking is checked on every start, boot included, so a configuration whose links are
        // missing is reconnected even when no points were built.
        BAbstractConfiguration config = getConfiguration();

        if(! config.isLinked() )
            config.createLinksToRegister();

    }

    /** Do ping: after pinging, write a modified valid configuration or flag an invalid one */
    @Override
    public void doPing() {
        // The base ping completes first, and only then is the configuration examined.
        super.doPing();
        BAbstractConfiguration config = getConfiguration();
        if(null!=config){
            // A valid, modified configuration is written; an invalid one gets its invalid status
            // set; a valid, unmodified one is left alone, so a ping does not resend an unchanged
            // configuration.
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

        // Three properties are handled here: status, deviceAddress and enabled. Any other change
        // stops at the parent's handler.
        if ( property.equals(status) ){
            BAbstractConfiguration config = getConfiguration();

            // Here the null check guards both the ok and disabled branches, and lastStatus is
            // still updated when the configuration is null.
            if(null!=config) {
                if (getStatus().isOk()) {
                    // For example, down to ok starts only the check-config timer, while disabled
                    // to ok also starts the status LED timer. lastStatus starts as
                    // BStatus.DEFAULT, which is neither down nor disabled, so the first ok status
                    // after start triggers neither.
                    if (lastStatus.isDown())
                        config.startCheckConfigTimer();
                    else if (lastStatus.isDisabled()) {
                        config.startCheckConfigTimer();
                        config.startStatusLedTimer();
                    }
                } else if (getStatus().isDisabled()) { // Disabled
                    // Disabling the device marks the configuration offline. Fault and other non-ok
                    // states leave the configuration as it is.
                    config.setStatus(BConfigurationStatus.offline);
                }
            }
            // lastStatus is saved on every status change so the next change can tell which state
            // the device is leaving.
            lastStatus=getStatus();

        } else if( property.equals(deviceAddress) ){
            BAbstractConfiguration config = getConfiguration();
            // A changed device address triggers the configuration's check against the module now
            // being addressed.
            config.doCheck();
        } else if (property.equals(enabled) ){
            if( getEnabled() ){
                // Enabling restarts the configuration's max-send ticket and disabling cancels it,
                // so the ticket follows the device's enabled flag.
                getConfiguration().restartMaxSendTicket();
            } else {
                getConfiguration().cancelMaxSendTicket();
            }
        }
    }
    //endregion Runtime

    @Override
    public boolean isParentLegal(BComponent parent) {
        // The module can be placed only under a BOasModbusAsyncNetwork (or a subclass); other
        // parents are refused.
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
        // All points are created under this single Points folder. The createFromTemplate guard is
        // what stops a second folder with the same name from being added.
        pointExt.add("Points", pointFolder);
        //endregion

        //region Autobauding
        pointFolder.add("autobaudingPreset", AsyncRegisterFactory.makeSingleIntegerPresets("3",false));
        // Settings are mostly paired: a preset writes an address and a slow-polled point reads the
        // same address back. For example, the autobauding pair uses 3 and the timeout pair uses 4.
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

        //region Led
        pointFolder.add("ledRedValuePreset",AsyncRegisterFactory.makeSingleIntegerPresets("1341",false));
        // The red and green LED values occupy adjacent registers 1341 and 1342, each with its own
        // preset and read point.
        pointFolder.add("ledRedValue",AsyncRegisterFactory.makeNumericPointRegister("1341", BPollFrequency.slow));
        pointFolder.add("ledGreenValuePreset",AsyncRegisterFactory.makeSingleIntegerPresets("1342",false));
        pointFolder.add("ledGreenValue",AsyncRegisterFactory.makeNumericPointRegister("1342", BPollFrequency.slow));
        //endregion Led

        //region Input value
        pointFolder.add("Inputs", AsyncRegisterFactory.makeNumericPointRegister("101",BPollFrequency.fast));
        //endregion Input value

        //region Switch logic value
        pointFolder.add("switchLogicValuePreset",AsyncRegisterFactory.makeSingleIntegerPresets("1100",false));
        // Switch logic (1100), bounce protection (1101) and bounce protection time (1111) follow
        // the same pair pattern of a preset plus a slow-polled read.
        pointFolder.add("switchLogicValue",AsyncRegisterFactory.makeNumericPointRegister("1100", BPollFrequency.slow));
        //endregion Switch logic value

        //region Bounce protection
        pointFolder.add("bounceProtectionValuePreset",AsyncRegisterFactory.makeSingleIntegerPresets("1101",false));
        pointFolder.add("bounceProtectionValue",AsyncRegisterFactory.makeNumericPointRegister("1101", BPollFrequency.slow));
        //endregion Bounce protection

        //region Bounce protection time
        pointFolder.add("bounceProtectionTimeValuePreset",AsyncRegisterFactory.makeSingleIntegerPresets("1111",false));
        pointFolder.add("bounceProtectionTimeValue",AsyncRegisterFactory.makeNumericPointRegister("1111", BPollFrequency.slow));
        //endregion Bounce protection time

        //region Switch feedback
        pointFolder.add("feedback01", AsyncRegisterFactory.makeNumericPointRegister("1840",BPollFrequency.normal));
        // The two feedback readings are read-only points at adjacent addresses 1840 and 1841,
        // polled at normal frequency. The Inputs point above at 101 is polled fast, the only fast
        // point the module builds.
        pointFolder.add("feedback02",AsyncRegisterFactory.makeNumericPointRegister("1841",BPollFrequency.normal));
        //endregion Switch feedback

        //region Automatic command
        pointFolder.add("automaticCmd01Preset",AsyncRegisterFactory.makeMultiIntegerPresets("1800", true, new String[]{"autoCmd"}));
        // Both automatic-command presets are write-only and have no read point. The first is built
        // with the multi-register factory and a one-element tag array, the second with the
        // single-register factory and the same tag, and both pass true where the other presets
        // pass false.
        pointFolder.add("automaticCmd02Preset",AsyncRegisterFactory.makeSingleIntegerPresets("1801", true, "autoCmd"));
        //endregion Automatic command

        //region On side switch
        pointFolder.add("onSideSwitchValue",AsyncRegisterFactory.makeNumericPointRegister("153", BPollFrequency.normal));
        // The switch value at 153 is read-only. The status at 135 has a preset, built with an
        // extra float argument, and a slow-polled read of the same address.
        pointFolder.add("onSideSwitchStatusPreset",AsyncRegisterFactory.makeSingleIntegerPresets("135",false, 255f));
        pointFolder.add("onSideSwitchStatus",AsyncRegisterFactory.makeNumericPointRegister("135", BPollFrequency.slow));
        //endregion On side switch

        //region Up time preset
        pointFolder.add("upTime01Preset",AsyncRegisterFactory.makeSingleIntegerPresets("1920",false));
        // Channel settings from here on come in 01/02 pairs at consecutive addresses, each with a
        // preset and a normal-frequency read. For example, upTime01 uses 1920 and upTime02 uses
        // 1921.
        pointFolder.add("upTime01",AsyncRegisterFactory.makeNumericPointRegister("1920", BPollFrequency.normal));
        pointFolder.add("upTime02Preset", AsyncRegisterFactory.makeSingleIntegerPresets("1921",false));
        pointFolder.add("upTime02",AsyncRegisterFactory.makeNumericPointRegister("1921", BPollFrequency.normal));
        //endregion Up time preset

        //region Down time preset
        pointFolder.add("downTime01Preset",AsyncRegisterFactory.makeSingleIntegerPresets("1930",false));
        pointFolder.add("downTime01",AsyncRegisterFactory.makeNumericPointRegister("1930", BPollFrequency.normal));
        pointFolder.add("downTime02Preset",AsyncRegisterFactory.makeSingleIntegerPresets("1931",false));
        // Down times use 1930 and 1931, following the same per-channel numbering as the up times.
        pointFolder.add("downTime02",AsyncRegisterFactory.makeNumericPointRegister("1931", BPollFrequency.normal));
        //endregion Down time preset

        //region On Off delay
        pointFolder.add("onOffDelay01Preset",AsyncRegisterFactory.makeSingleIntegerPresets("1970",false));
        pointFolder.add("onOffDelay01",AsyncRegisterFactory.makeNumericPointRegister("1970", BPollFrequency.normal));
        pointFolder.add("onOffDelay02Preset",AsyncRegisterFactory.makeSingleIntegerPresets("1971",false));
        // On/off delays use 1970 and 1971, one preset and one read point per channel.
        pointFolder.add("onOffDelay02",AsyncRegisterFactory.makeNumericPointRegister("1971", BPollFrequency.normal));
        //endregion On Off delay

        //region Change over delay
        pointFolder.add("changeOverDelay01Preset",AsyncRegisterFactory.makeSingleIntegerPresets("1980",false));
        pointFolder.add("changeOverDelay01",AsyncRegisterFactory.makeNumericPointRegister("1980", BPollFrequency.normal));
        pointFolder.add("changeOverDelay02Preset",AsyncRegisterFactory.makeSingleIntegerPresets("1981",false));
        // Changeover delays use 1980 and 1981, one preset and one read point per channel.
        pointFolder.add("changeOverDelay02",AsyncRegisterFactory.makeNumericPointRegister("1981", BPollFrequency.normal));
        //endregion Change over delay

        //region Enable channels
        pointFolder.add("enableChannelsPreset",AsyncRegisterFactory.makeSingleIntegerPresets("1900",false));
        // Unlike its neighbours, enableChannels is read through a numeric writable register at
        // 1900, the same address as its preset, and is created with an extra value of 3d.
        pointFolder.add("enableChannels",AsyncRegisterFactory.makeNumericWritableRegister("1900", BPollFrequency.normal, 3d));
        //endregion Enable channels

        //region Overrun up time
        pointFolder.add("overrunUpTime01Preset", AsyncRegisterFactory.makeSingleIntegerPresets("1940",false));
        pointFolder.add("overrunUpTime01", AsyncRegisterFactory.makeNumericPointRegister("1940", BPollFrequency.normal));
        pointFolder.add("overrunUpTime02Preset",AsyncRegisterFactory.makeSingleIntegerPresets("1941",false));
        // Overrun up times use 1940 and 1941, and overrun down times below use 1950 and 1951,
        // keeping the channel number as the last digit.
        pointFolder.add("overrunUpTime02",AsyncRegisterFactory.makeNumericPointRegister("1941", BPollFrequency.normal));
        //endregion Overrun up time

        //region Overrun down time
        pointFolder.add("overrunDownTime01Preset", AsyncRegisterFactory.makeSingleIntegerPresets("1950",false));
        pointFolder.add("overrunDownTime01", AsyncRegisterFactory.makeNumericPointRegister("1950", BPollFrequency.normal));
        pointFolder.add("overrunDownTime02Preset",AsyncRegisterFactory.makeSingleIntegerPresets("1951",false));
        pointFolder.add("overrunDownTime02",AsyncRegisterFactory.makeNumericPointRegister("1951", BPollFrequency.normal));
        //endregion Overrun down time

        //region Output status
        pointFolder.add("outputStatus01", AsyncRegisterFactory.makeNumericPointRegister("1820", BPollFrequency.normal));
        // The output status pairs list the read point before its preset; the order in the folder
        // does not affect which address each one uses (1820 and 1821).
        pointFolder.add("outputStatus01Preset", AsyncRegisterFactory.makeSingleIntegerPresets("1820", false));
        pointFolder.add("outputStatus02", AsyncRegisterFactory.makeNumericPointRegister("1821", BPollFrequency.normal));
        pointFolder.add("outputStatus02Preset", AsyncRegisterFactory.makeSingleIntegerPresets("1821", false));
        //endregion Output status

        //region Status led
        BModbusClientPresetRegisters statusLedPreset = AsyncRegisterFactory.makeSingleIntegerPresets("210", false);
        // statusLed has no address of its own. linkToPresets below links its out slot to this
        // preset, so a value set on statusLed is written to register 210.
        pointFolder.add("statusLedPreset", statusLedPreset);
        BNumericWritable statusLed = AsyncRegisterFactory.makeNumericWritableInterface();
        pointFolder.add("statusLed",statusLed);
        // Link conversion double
        AsyncLinkUtils.linkToPresets(statusLedPreset,statusLed,"out");
        //endregion Status led

        //region Module command
        BNumericWritable moduleCmdInterface=AsyncRegisterFactory.makeNumericWritableInterface();
        // The module command repeats the status LED pattern: a numeric writable linked by its out
        // slot to a preset at register 6.
        pointFolder.add("moduleCmd",moduleCmdInterface);
        BModbusClientPresetRegisters moduleCmdPreset = AsyncRegisterFactory.makeSingleIntegerPresets("6", false);
        pointFolder.add("moduleCmdPreset", moduleCmdPreset);
        AsyncLinkUtils.linkToPresets( moduleCmdPreset, moduleCmdInterface,"out");
        //endregion Module command
    }
    //endregion
}
