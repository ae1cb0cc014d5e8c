/*
 * Answers server-side calls from browser clients on the Modbus network and configuration
 * components, each method returning a BString. getStationName reads the running station's name,
 * getDeviceAddress turns a configuration's display address into an eight-character bit string, and
 * getModuleVersion reports the vendor version of oasModbusUtilitiesCore. None of the methods use
 * the arg or context parameters. Failures in the name and version lookups come back as fixed
 * strings rather than exceptions.
 */
package com.branonor.modbusutilities.ux.serversidecall;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;

import javax.baja.box.BIServerSideCallHandler;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.platform.RuntimeProfile;
import javax.baja.registry.ModuleInfo;
import javax.baja.sys.BComponent;
import javax.baja.sys.BSingleton;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Version;

/**
 * Registered on the two network types and on the configurations that getDeviceAddress reads.
 * Callers need the "ri" permissions.
 */
@NiagaraType(
        agent = @AgentOn(
                types = {
                    "oasModbusUtilitiesAsync:OasModbusAsyncNetwork",
                    "oasModbusUtilitiesTcp:OasModbusTcpNetwork",
                    "oasModbusUtilitiesCore:AbstractConfiguration"
                },
                requiredPermissions = "ri"
        )
)
@NiagaraSingleton
public class BOasServerSideCallHandler
        extends BSingleton
        implements BIServerSideCallHandler {

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/


////////////////////////////////////////////////////////////////
// Singleton
////////////////////////////////////////////////////////////////

    public static final BOasServerSideCallHandler INSTANCE = new BOasServerSideCallHandler();

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    /**
     * Get the {@code Type} instance.
     */
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BOasServerSideCallHandler.class);

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


    public BString getStationName(BComponent comp, BValue arg, Context cx) {
        // Any exception becomes the reply "Error", so the client still receives a string.
        try {
            return BString.make(Sys.getStation().getStationName());
        } catch (Exception e) {
            e.printStackTrace();
            return BString.make("Error");
        }
    }

    public BString getDeviceAddress(BComponent comp, BValue arg, Context cx) {

        if (comp instanceof BAbstractConfiguration) {
            double deviceAddress = ((BAbstractConfiguration)comp).getDisplayAddress().getValue();
            int address = 0;
            // Zero, negative and NaN addresses all fail this test and leave address at 0.
            if (deviceAddress > 0) {
                // The cast truncates, so 5.9 becomes 5.
                address = (int) deviceAddress;
            }

            // 8-bit binary, least significant bit first
            StringBuilder sb = new StringBuilder(String.format("%8s", Integer.toBinaryString(address)).replace(" ", "0"));

            // For example, 5 gives "101", padded to "00000101", reversed to "10100000". %8s only
            // pads, so 300 yields nine digits.
            return BString.make(sb.reverse().toString());

        } else {
            // Components that are not configurations, such as the networks, always get "00000000".
            StringBuilder sb = new StringBuilder(String.format("%8s", Integer.toBinaryString(0)).replace(" ", "0"));

            return BString.make(sb.reverse().toString());
        }

    }

    public BString getModuleVersion(BComponent comp, BValue arg, Context cx) {

        try {
            // The module is looked up under the rt runtime profile.
            ModuleInfo moduleInfo = Sys.getRegistry().getModule("oasModbusUtilitiesCore", RuntimeProfile.rt);
            Version version = moduleInfo.getVendorVersion();

            return BString.make(version.toString());
        } catch (Exception e) {
            // Any failure in the lookup or in reading the version is reported as "--".
            return BString.make("--");
        }



    }


}
