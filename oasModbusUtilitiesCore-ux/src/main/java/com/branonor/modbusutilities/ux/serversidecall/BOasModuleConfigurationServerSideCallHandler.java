package com.branonor.modbusutilities.ux.serversidecall;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.network.OasModbusNetwork;
import com.tridium.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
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
 * One shared handler serves both network types and all thirteen Async and Tcp configuration types.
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

                        "oasModbusUtilitiesTcp:Tcp4DoConfiguration",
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


    // The ords of the previous and next module configuration under the same network (in slot
    // order, "" at either end) and of the network itself as the overview.
    public BString getSiblings(BComponent comp, BValue arg, Context context) {
        // append stores each value inside a JSON array
        JSONObject jsonObject = new JSONObject();

        BComponent network = comp;
        while (network != null && !(network instanceof OasModbusNetwork)) network = network.getParentComponent();
        List<BComponent> configurations = new ArrayList<>();
        if (network != null) collectConfigurations(network, configurations);
        int i = configurations.indexOf(comp);

        jsonObject.append("previous", i > 0 ? configurations.get(i - 1).getNavOrd().toString() : "");
        jsonObject.append("next", i >= 0 && i < configurations.size() - 1 ? configurations.get(i + 1).getNavOrd().toString() : "");
        jsonObject.append("overview", network == null ? "" : network.getNavOrd().toString());

        // append wraps each value in an array, so this returns
        // {"previous":["station:|slot:/..."],"next":[""],"overview":[...]}. Clients must read
        // element 0 of each key, not a plain string.
        return BString.make(jsonObject.toString());
    }

    private static void collectConfigurations(BComponent parent, List<BComponent> configurations) {
        for (BComponent child : parent.getChildComponents()) {
            if (child instanceof BAbstractConfiguration) configurations.add(child);
            else collectConfigurations(child, configurations);
        }
    }
}
