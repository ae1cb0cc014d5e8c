/*
 * Menu agent preferred for OasModbusAsyncNetwork components. It builds the normal component menu,
 * then looks for the "actions" item and its first submenu. Every item there titled "Copy Page
 * Header", compared ignoring case, gets its command wrapped in a CopyPageHeader. If any of these
 * steps finds nothing, the menu is returned unchanged.
 */
package com.branonor.modbusutilities.ui.menu;

import com.branonor.modbusutilities.ui.commands.CopyPageHeader;
import com.tridium.workbench.nav.BComponentMenuAgent;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BWidget;

@NiagaraType(
        agent = @AgentOn(
                types = {"oasModbusUtilitiesAsync:OasModbusAsyncNetwork"},
                defaultAgent = AgentOn.Preference.PREFERRED
        )
)
public class BOasNetworkMenuAgent extends BComponentMenuAgent {

    // Shared instance of this agent.
    public static final BOasNetworkMenuAgent INSTANCE = new BOasNetworkMenuAgent();

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BOasNetworkMenuAgent.class);

    @Override
    protected BMenu doMakeMenu(BWidget owner, BObject target, Context context) {
        BMenu menu = super.doMakeMenu(owner, target, context);

        // wrap the "Copy Page Header" action so the user is asked to confirm first
        BValue menuItem = menu.get("actions");
        if(menuItem instanceof BMenuItem) {
            BMenuItem actions = (BMenuItem) menuItem;

            BMenu[] actionMenu = actions.getChildren(BMenu.class);
            // Only the first submenu is searched. If there is none, nothing is wrapped.
            if(null != actionMenu && actionMenu.length > 0) {
                BMenuItem[] actionItems = actionMenu[0].getMenuItems();

                for (BMenuItem item : actionItems) {
                    if("Copy Page Header".equalsIgnoreCase(item.getText())) {
                        // The item's existing command is kept inside the wrapper and runs only
                        // after the user presses OK.
                        item.setCommand(new CopyPageHeader(owner, item.getCommand()));
                    }
                }
            }
        }

        return menu;
    }

}
