/*
 * Models one digital input point as a Niagara component holding its LED colour, NC/NO switch
 * logic, bounce-protection flag and a read-only input state. When a setting changes, changed
 * forwards the update to the parent configuration, but only if that parent implements the matching
 * support interface: LedSupport, BounceProtectionSupport or SwitchLogicSupport. Changes to Input
 * only reach the log statement, since no branch handles it.
 */
package com.branonor.modbusutilities.configuration.point;

import com.branonor.modbusutilities.configuration.BAbstractConfiguration;
import com.branonor.modbusutilities.configuration.support.BounceProtectionSupport;
import com.branonor.modbusutilities.configuration.support.LedSupport;
import com.branonor.modbusutilities.configuration.support.SwitchLogicSupport;
import com.branonor.modbusutilities.enums.BOasLedColor;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The three settings are persisted (flags 0), while Input is transient and read-only, so it starts
 * false after each restart until something writes it.
 */
@NiagaraType
@NiagaraProperties({
    @NiagaraProperty(name = "ledColor",
        type = "BOasLedColor",
        defaultValue = "BOasLedColor.DEFAULT"
    ),
    @NiagaraProperty(name = "switchLogic",
        type = "BStatusBoolean",
        defaultValue = "new BStatusBoolean(false)",
        facets = {
            @Facet(name = "BFacets.TRUE_TEXT", value = "\"NC\""),
            @Facet(name = "BFacets.FALSE_TEXT", value = "\"NO\"")}
                    ),
    @NiagaraProperty(name = "bounceProtection",
        type = "BStatusBoolean",
        defaultValue = "new BStatusBoolean(true)"),
    @NiagaraProperty(name = "Input",
        type = "BStatusBoolean",
        defaultValue = "new BStatusBoolean(false)",
        flags = Flags.READONLY | Flags.TRANSIENT,
        facets = {
            @Facet(name = "BFacets.TRUE_TEXT", value = "\"ON\""),
            @Facet(name = "BFacets.FALSE_TEXT", value = "\"OFF\"")
        }
    )   
})
public class BDiPoint
    extends BComponent
{
    // *** PROPERTIES ***
    
    // ledColor
    public static final Property ledColor = newProperty(0, BOasLedColor.DEFAULT, null);

    public BOasLedColor getLedColor() { return (BOasLedColor)get(ledColor); }

    public void setLedColor(BOasLedColor v) { set(ledColor, v, null); }

    // switchLogic
    public static final Property switchLogic = newProperty(0, new BStatusBoolean(false),
        BFacets.make(
            BFacets.make("trueText", "NC"),
            BFacets.make("falseText", "NO")
        )
    );

    public BStatusBoolean getSwitchLogic() { return (BStatusBoolean)get(switchLogic); }

    public void setSwitchLogic(BStatusBoolean v) { set(switchLogic, v, null); }

    // bounceProtection
    public static final Property bounceProtection = newProperty(0, new BStatusBoolean(true), null);

    public BStatusBoolean getBounceProtection() { return (BStatusBoolean)get(bounceProtection); }

    public void setBounceProtection(BStatusBoolean v) { set(bounceProtection, v, null); }

    // Input
    public static final Property Input = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusBoolean(false),
        BFacets.make(
            BFacets.make("trueText", "ON"),
            BFacets.make("falseText", "OFF")
        )
    );

    public BStatusBoolean getInput() { return (BStatusBoolean)get(Input); }

    public void setInput(BStatusBoolean v) { set(Input, v, null); }

    // *** Type ***
    @Override
    public Type getType()
    {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BDiPoint.class);
    
    // Logger
    private static final Logger LOG = Logger.getLogger("oasModbusUtilities");
    private static final String LOG_PREFIX = BDiPoint.class.getSimpleName();
    
    /**
     * Wird nach dem Starten aufgerufen
     */
    @Override
    public void started() throws Exception
    {
        super.started();
        // Replays the handler for Input at start; with no branch for Input this only produces a
        // log entry once running.
        changed(Input, null);
    } // started    
    
    @Override
    public void changed(Property property, Context context)
    {
        super.changed(property, context);
        // Nothing is forwarded while the component is not running.
        if (!isRunning())
        {
            return;
        }
        // May be null; each instanceof test below is then false, so no configuration is called.
        BAbstractConfiguration config = getConfigParent();
        LOG.finest(() -> MessageFormat.format("{0}.changed() Property {1} has changed ",
            LOG_PREFIX, property.getName()));
        // Each setting is routed to its own support interface, so a configuration that implements
        // only some of them silently ignores the other changes.
        if (property.equals(ledColor))
        // update set point led color
        {
            if (config instanceof LedSupport)
            {
                ((LedSupport)config).updateSetPointLedColors();
            }
        }
        else if (property.equals(bounceProtection))
        // update bounce protection in config
        {
            if (config instanceof BounceProtectionSupport)
            {
                ((BounceProtectionSupport)config).updateBounceProtection();
            }
        }
        else if (property.equals(switchLogic))
        {
            if (config instanceof SwitchLogicSupport)
            {
                ((SwitchLogicSupport)config).updateSwitchLogic();
            }
        }
    }

    /**
     * Zugehörige Konfiguration zurückgeben
     */
    private BAbstractConfiguration getConfigParent()
    {
        // Returns null when the parent is not a BAbstractConfiguration, for example when the point
        // lies elsewhere in the station.
        BComplex parent = this.getParent();
        if (parent instanceof BAbstractConfiguration)
        {
            return (BAbstractConfiguration)parent;
        }
        else
        {
            return null;
        }
    } // getConfigParent
}
