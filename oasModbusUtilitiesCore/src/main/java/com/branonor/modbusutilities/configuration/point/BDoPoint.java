/*
 * Holds the settings and live state of one digital output as a Niagara component and passes edits
 * of its settings on to the parent configuration. The annotations and Property constants define
 * the slots, and changed() is the single place where changes are dispatched. Once the component is
 * running, a change to ledColor, savePositionStatus or savePositionValue makes the parent refresh
 * its matching values through LedSupport or SavePositionSupport and then run doCheck. A change to
 * automaticCmd instead calls updateAutomaticCmd and then autoCmdChanged through AutoCmdSupport.
 * The setAutoCommandValue action feeds that same path by writing automaticCmd.
 */
package com.branonor.modbusutilities.configuration.point;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.configuration.support.AutoCmdSupport;
import com.branonor.modbusutilities.configuration.support.LedSupport;
import com.branonor.modbusutilities.configuration.support.SavePositionSupport;
import com.branonor.modbusutilities.enums.BOasLedColor;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Digital Output Point Settings and States
 *
 */

@NiagaraType
@NiagaraProperties({
        // Each entry here matches a Property constant below with the same name, default value,
        // flags and facets.
        @NiagaraProperty(
                name = "ledColor",
                type = "BOasLedColor",
                defaultValue = "BOasLedColor.green"
        ),
        @NiagaraProperty(
                name = "activeOnSideSwitchStatus",
                type = "BStatusBoolean",
                defaultValue = "new BStatusBoolean(false)",
                flags = Flags.READONLY | Flags.TRANSIENT,
                facets = {
                        @Facet(name = "BFacets.TRUE_TEXT", value = "\"enabled\""),
                        @Facet(name = "BFacets.FALSE_TEXT", value = "\"disabled\"")
                }
        ),
        @NiagaraProperty(
                name = "activeOnSideSwitchValue",
                type = "baja:StatusBoolean",
                defaultValue = "new BStatusBoolean(false)",
                flags = Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY,
                facets = {
                        @Facet(name = "BFacets.TRUE_TEXT", value = "\"vorOrt\""),
                        @Facet(name = "BFacets.FALSE_TEXT", value = "\"DDC\"")
                }
        ),
        @NiagaraProperty(
                name = "savePositionStatus",
                type = "BStatusBoolean",
                defaultValue = "new BStatusBoolean(false)",
                facets = {
                        @Facet(name = "BFacets.TRUE_TEXT", value = "\"ON\""),
                        @Facet(name = "BFacets.FALSE_TEXT", value = "\"OFF\"")
                }
        ),
        @NiagaraProperty(
                name = "savePositionValue",
                type = "BStatusBoolean",
                defaultValue = "new BStatusBoolean(true)"
        ),
        @NiagaraProperty(
                name = "feedbackValue",
                type = "BStatusBoolean",
                defaultValue = "new BStatusBoolean(false)",
                flags = Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY,
                facets = {
                        @Facet(name = "BFacets.TRUE_TEXT", value = "\"ON\""),
                        @Facet(name = "BFacets.FALSE_TEXT", value = "\"OFF\"")
                }
        ),
        @NiagaraProperty(
                name = "automaticCmd",
                type = "BStatusBoolean",
                defaultValue = "new BStatusBoolean(false)",
                flags = Flags.SUMMARY | Flags.TRANSIENT,
                facets = {
                        @Facet(name = "BFacets.TRUE_TEXT", value = "\"ON\""),
                        @Facet(name = "BFacets.FALSE_TEXT", value = "\"OFF\"")
                }
        )
})
@NiagaraAction(
        name = "setAutoCommandValue",
        flags = Flags.OPERATOR,
        parameterType = "BBoolean",
        defaultValue = "BBoolean.make(false)"
)
public class BDoPoint extends BComponent {
    // ledColor is persisted and editable; changed() forwards any change to a parent that
    // implements LedSupport.
    public static final Property ledColor = newProperty(0, BOasLedColor.green, null);

    public BOasLedColor getLedColor() {
        return (BOasLedColor) get(ledColor);
    }

    public void setLedColor(BOasLedColor v) {
        set(ledColor, v, null);
    }

    // READONLY stops users editing this slot and TRANSIENT keeps it out of the saved station, so
    // it reads false again after every restart; the facets render true as "enabled" and false as
    // "disabled".
    public static final Property activeOnSideSwitchStatus = newProperty(Flags.READONLY | Flags.TRANSIENT,
            new BStatusBoolean(false),
            BFacets.make(BFacets.make(BFacets.TRUE_TEXT, "enabled"),
                    BFacets.make(BFacets.FALSE_TEXT, "disabled")));

    public BStatusBoolean getActiveOnSideSwitchStatus() {
        return (BStatusBoolean) get(activeOnSideSwitchStatus);
    }

    public void setActiveOnSideSwitchStatus(BStatusBoolean v) {
        set(activeOnSideSwitchStatus, v, null);
    }

    // Same flags as the status slot, plus SUMMARY; the facets supply the texts shown for true and
    // false.
    public static final Property activeOnSideSwitchValue = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY,
            new BStatusBoolean(false),
            BFacets.make(BFacets.make(BFacets.TRUE_TEXT, "vorOrt"),
                    BFacets.make(BFacets.FALSE_TEXT, "DDC")));

    public BStatusBoolean getActiveOnSideSwitchValue() {
        return (BStatusBoolean) get(activeOnSideSwitchValue);
    }

    public void setActiveOnSideSwitchValue(BStatusBoolean v) {
        set(activeOnSideSwitchValue, v, null);
    }

    // Unlike the switch slots this one is persisted and editable, and changed() forwards its
    // changes to a SavePositionSupport parent.
    public static final Property savePositionStatus = newProperty(0,
            new BStatusBoolean(false),
            BFacets.make(BFacets.make(BFacets.TRUE_TEXT, "ON"),
                    BFacets.make(BFacets.FALSE_TEXT, "OFF")));

    public BStatusBoolean getSavePositionStatus() {
        return (BStatusBoolean) get(savePositionStatus);
    }

    public void setSavePositionStatus(BStatusBoolean v) {
        set(savePositionStatus, v, null);
    }

    // The only boolean here whose default is true; it has no facets, so it shows the default
    // boolean text.
    public static final Property savePositionValue = newProperty(0,
            new BStatusBoolean(true),
            null);

    public BStatusBoolean getSavePositionValue() {
        return (BStatusBoolean) get(savePositionValue);
    }

    public void setSavePositionValue(BStatusBoolean v) {
        set(savePositionValue, v, null);
    }

    // Read-only and transient like the switch slots; none of the branches in changed() react to
    // this property.
    public static final Property feedbackValue = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY,
            new BStatusBoolean(false),
            BFacets.make(BFacets.make(BFacets.TRUE_TEXT, "ON"),
                    BFacets.make(BFacets.FALSE_TEXT, "OFF")));

    public BStatusBoolean getFeedbackValue() {
        return (BStatusBoolean) get(feedbackValue);
    }

    public void setFeedbackValue(BStatusBoolean v) {
        set(feedbackValue, v, null);
    }


    // Writable but transient, so a restart resets it to false; a change from the UI or from the
    // action both run the AutoCmdSupport branch in changed().
    public static final Property automaticCmd = newProperty(Flags.SUMMARY | Flags.TRANSIENT,
            new BStatusBoolean(false),
            BFacets.make(BFacets.make(BFacets.TRUE_TEXT, "ON"),
                    BFacets.make(BFacets.FALSE_TEXT, "OFF")));

    public BStatusBoolean getAutomaticCmd() {
        return (BStatusBoolean) get(automaticCmd);
    }

    public void setAutomaticCmd(BStatusBoolean v) {
        set(automaticCmd, v, null);
    }


    // Action slot that needs operator permission, with false as the argument offered by default.
    public static final Action setAutoCommandValue = newAction(Flags.OPERATOR,
            BBoolean.make(false),
            null);

    // Going through invoke lets the framework dispatch the call to doSetAutoCommandValue.
    public void setAutoCommandValue(BBoolean parameter) {
        invoke(setAutoCommandValue, parameter, null);
    }

    //region Type
    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BDoPoint.class);
    //endregion Type


    private static final Logger LOG = Logger.getLogger("oasModbusUtilities");
    // Prefix used in every log message so that lines from this class can be found in the shared
    // logger.
    private static final String LOG_PREFIX = BDoPoint.class.getSimpleName();

    //region Override Methods
    @Override
    public void started() throws Exception {
        super.started();
        // feedbackValue matches no branch in changed(), so this call only passes the running check
        // and writes the finest-level log line.
        changed(feedbackValue, null);
    }

    @Override
    public void changed(Property property, Context context) {
        // The superclass runs first, so the framework's own change handling happens even when this
        // method returns early below.
        super.changed(property, context);

        // Changes made while the component is not running are ignored, so the parent is only
        // notified about changes after start.
        if (!isRunning()) return;

        // The supplier lambda defers MessageFormat work until the finest level is actually
        // enabled.
        LOG.finest(() -> MessageFormat.format("{0}.changed() Property {1} has changed ", LOG_PREFIX, property.getName()));

        // config is null when there is no parent or the parent is not a BAbstractConfiguration;
        // every instanceof test below is then false and nothing is forwarded.
        BAbstractConfiguration config = getConfigParent();

        // Exactly one branch runs per change; properties with no branch, such as feedbackValue,
        // only produce the log line above.
        if (property.equals(ledColor)) {
            if (config instanceof LedSupport) {
                ((LedSupport) config).updateSetPointLedColors();
                // doCheck runs after the refresh so that it sees the colors just copied to the
                // parent.
                config.doCheck();
            }
        } else if (property.equals(savePositionStatus)) {
            if (config instanceof SavePositionSupport) {
                ((SavePositionSupport) config).updateSetPointSavePositionStatus();
                config.doCheck();
            }
        } else if (property.equals(savePositionValue)) {
            if (config instanceof SavePositionSupport) {
                ((SavePositionSupport) config).updateSetPointSavePositionValue();
                config.doCheck();
            }
        } else if (property.equals(automaticCmd)) {
            // Logs the parent's type display name, or null when there is no configuration parent.
            LOG.finer(() -> MessageFormat.format("{0}.handleAutoCommand({1}) update {2}.automaticCmd",
                    LOG_PREFIX,
                    config != null ? config.getType().getDisplayName(null) : null,
                    getName()));
            // This branch has no doCheck: the parent first updates its automatic command state and
            // is then told that the command changed.
            if (config instanceof AutoCmdSupport) {
                //noinspection DataFlowIssue
                ((AutoCmdSupport) config).updateAutomaticCmd();
                //noinspection DataFlowIssue
                ((AutoCmdSupport) config).autoCmdChanged();
            }
        }

    }

    //endregion Override Methods

    //region Action Methods
    public void doSetAutoCommandValue(BBoolean value) {
        // Wraps the action argument in a new BStatusBoolean; the write triggers changed(), so
        // invoking with true sets automaticCmd to true and the parent then gets updateAutomaticCmd
        // followed by autoCmdChanged.
        setAutomaticCmd(new BStatusBoolean(value.getBoolean()));
    }
    //endregion

    //region Private Methods
    private BAbstractConfiguration getConfigParent() {
        BComplex parent = getParent();

        // Returns null for an unparented point or for one that sits under any other kind of
        // parent.
        return (parent instanceof BAbstractConfiguration) ? (BAbstractConfiguration) parent : null;
    }
    //endregion
}
