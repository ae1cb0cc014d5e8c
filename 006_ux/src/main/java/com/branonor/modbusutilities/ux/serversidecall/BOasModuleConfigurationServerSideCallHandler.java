package com.branonor.modbusutilities.ux.serversidecall;

import com.tridium.json.JSONObject;

import java.util.logging.Logger;

import javax.baja.box.BIServerSideCallHandler;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BSingleton;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One shared handler serves both network types and all twelve Async and Tcp configuration types.
 * Callers need the "ri" permissions on the target component.
 */
@NiagaraType(
        agent = @AgentOn(
                types = {
                        "oasModbusUtilitiesAsync:OasModbusAsyncNetwork",
                        "oasModbusUtilitiesTcp:OasModbusTcpNetwork",

                        "oasModbusUtilitiesAsync:AsyncAiConfiguration",
                        "oasModbusUtilitiesAsync:AsyncAo3Configuration",
                        "oasModbusUtilitiesAsync:AsyncAoConfiguration",
                        "oasModbusUtilitiesAsync:AsyncDiConfiguration",
                        "oasModbusUtilitiesAsync:AsyncDoConfiguration",
                        "oasModbusUtilitiesAsync:AsyncMixedDigitalConfiguration",

                        "oasModbusUtilitiesTcp:TcpAiConfiguration",
                        "oasModbusUtilitiesTcp:TcpAo3Configuration",
                        "oasModbusUtilitiesTcp:TcpAoConfiguration",
                        "oasModbusUtilitiesTcp:TcpDiConfiguration",
                        "oasModbusUtilitiesTcp:TcpDoConfiguration",
                        "oasModbusUtilitiesTcp:TcpMixedDigitalConfiguration"
                },
                requiredPermissions = "ri"
        )
)
@NiagaraSingleton
public class BOasModuleConfigurationServerSideCallHandler
        extends BSingleton
        implements BIServerSideCallHandler {

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/


////////////////////////////////////////////////////////////////
// Singleton
////////////////////////////////////////////////////////////////

    public static final BOasModuleConfigurationServerSideCallHandler INSTANCE = new BOasModuleConfigurationServerSideCallHandler();

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    /**
     * Get the {@code Type} instance.
     */
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BOasModuleConfigurationServerSideCallHandler.class);

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    private static final String LOG_PREFIX = BOasModuleConfigurationServerSideCallHandler.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger("oasModbusUtilities");


    // The component, argument and context are ignored, so every caller gets the same placeholder
    // result.
    public BString getSiblings(BComponent comp, BValue arg, Context context) {
        // append stores each value inside a JSON array
        JSONObject jsonObject = new JSONObject();

        jsonObject.append("previous", "");
        jsonObject.append("next", "");
        jsonObject.append("overview", "");

        // append wraps each value in an array, so this returns
        // {"previous":[""],"next":[""],"overview":[""]}. Clients must read element 0 of each key,
        // not a plain string.
        return BString.make(jsonObject.toString());
    }
}
