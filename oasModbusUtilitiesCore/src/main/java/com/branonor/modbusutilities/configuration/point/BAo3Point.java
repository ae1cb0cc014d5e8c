/*
 * Niagara component for one output channel. It keeps six time setpoints in seconds (runtime up and
 * down, on/off delay, change-over delay, overrun up and down), each next to an active value with
 * flags 3, along with a percent automatic command, a percent feedback value, a shutter output
 * status and an enable flag. Once the station has started, changed() forwards edits to the
 * enclosing BAbstractAo3Configuration: setpoint edits call check(), command moves of at least the
 * hysteresis call autoCmdChanged(), and enable toggles call enableChannelsChanged(). A disabled
 * channel stops the first two kinds of notification but not the third. Operator actions write the
 * setpoints and the command, and getActionParameterDefault() prefills each time action with the
 * setpoint it writes.
 */
package com.branonor.modbusutilities.configuration.point;

import com.branonor.modbusutilities.configuration.BAbstractAo3Configuration;
import com.branonor.modbusutilities.enums.BOasShutterStatus;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * Every entry here is repeated by hand as a newProperty slot further down, with the same default,
 * facets and flags, so a change to a name, default or facet has to be made in both places. The
 * time values come in pairs: an active value with flags 3 and no range, and a writable setPoint
 * value with flags 0 whose facets give seconds, MIN 1 and MAX Integer.MAX_VALUE. The hysteresis
 * entry is a plain int limited by its facets to 1 through 50, which is the step size that
 * changed() compares automatic command moves against.
 */
@NiagaraProperties(
  {
    // Gates the parent notifications in changed(). While it is false, setpoint and command changes
    // are still stored on the point but are not passed on. Toggling it is forwarded in both
    // directions, so the parent learns when a channel goes off as well as when it comes back on.
    @NiagaraProperty(
      name = "channelEnabled",
      type = "boolean",
      defaultValue = "true"
    ),
    @NiagaraProperty(
      name = "activeOnSideSwitchStatus",
      type = "BStatusBoolean",
      defaultValue = "new BStatusBoolean(false)",
      facets = {@Facet(
        name = "BFacets.TRUE_TEXT",
        value = "\"enabled\""
      ),
        @Facet(
        name = "BFacets.FALSE_TEXT",
        value = "\"disabled\""
      )},
      flags = 3
    ),
    @NiagaraProperty(
      name = "activeOnSideSwitchValue",
      type = "baja:StatusBoolean",
      defaultValue = "new BStatusBoolean(false)",
      facets = {@Facet(
        name = "BFacets.TRUE_TEXT",
        value = "\"vorOrt\""
      ),
        @Facet(
        name = "BFacets.FALSE_TEXT",
        value = "\"DDC\""
      )},
      flags = 3
    ),
    @NiagaraProperty(
      name = "feedbackValue",
      type = "BStatusNumeric",
      defaultValue = "new BStatusNumeric(0.0)",
      facets = {@Facet(
        name = "BFacets.UNITS",
        value = "BUnit.getUnit(\"percent\")"
      ),
        @Facet(
        name = "BFacets.PRECISION",
        value = "0"
      )},
      flags = 3
    ),
    @NiagaraProperty(
      name = "automaticCmd",
      type = "BStatusNumeric",
      defaultValue = "new BStatusNumeric(0.0)",
      facets = {@Facet(
        name = "BFacets.UNITS",
        value = "BUnit.getUnit(\"percent\")"
      ),
        @Facet(
        name = "BFacets.PRECISION",
        value = "0"
      )},
      flags = 2
    ),
    @NiagaraProperty(
      name = "activeRuntimeUp",
      type = "BStatusNumeric",
      defaultValue = "new BStatusNumeric(0)",
      facets = {@Facet(
        name = "BFacets.UNITS",
        value = "BUnit.getUnit(\"second\")"
      ),
        @Facet(
        name = "BFacets.PRECISION",
        value = "0"
      )},
      flags = 3
    ),
    @NiagaraProperty(
      name = "setPointRuntimeUp",
      type = "BStatusNumeric",
      defaultValue = "new BStatusNumeric(60)",
      facets = 
      {
        @Facet(
          name = "BFacets.UNITS",
          value = "BUnit.getUnit(\"second\")"
        ),
        @Facet(
          name = "BFacets.MIN",
          value = "1"
        ),
        @Facet(
          name = "BFacets.MAX",
          value = "Integer.MAX_VALUE"
        ),
        @Facet(
          name = "BFacets.PRECISION",
          value = "0"
        )
      }
    ),
    @NiagaraProperty(
      name = "activeRuntimeDown",
      type = "BStatusNumeric",
      defaultValue = "new BStatusNumeric(0)",
      facets = {@Facet(
        name = "BFacets.UNITS",
        value = "BUnit.getUnit(\"second\")"
      ),
        @Facet(
        name = "BFacets.PRECISION",
        value = "0"
      )},
      flags = 3
    ),
    @NiagaraProperty(
      name = "setPointRuntimeDown",
      type = "BStatusNumeric",
      defaultValue = "new BStatusNumeric(60)",
      facets = 
      {
        @Facet(
          name = "BFacets.UNITS",
          value = "BUnit.getUnit(\"second\")"
        ),
        @Facet(
          name = "BFacets.MIN",
          value = "1"
        ),
        @Facet(
          name = "BFacets.MAX",
          value = "Integer.MAX_VALUE"
        ),
        @Facet(
          name = "BFacets.PRECISION",
          value = "0"
        )
      }
    ),
    @NiagaraProperty(
      name = "activeOnOffDelay",
      type = "BStatusNumeric",
      defaultValue = "new BStatusNumeric(0)",
      facets = {@Facet(
        name = "BFacets.UNITS",
        value = "BUnit.getUnit(\"second\")"
      ),
        @Facet(
        name = "BFacets.PRECISION",
        value = "0"
      )},
      flags = 3
    ),
    @NiagaraProperty(
      name = "setPointOnOffDelay",
      type = "BStatusNumeric",
      defaultValue = "new BStatusNumeric(1)",
      facets = 
      {
        @Facet(
          name = "BFacets.UNITS",
          value = "BUnit.getUnit(\"second\")"
        ),
        @Facet(
          name = "BFacets.MIN",
          value = "1"
        ),
        @Facet(
          name = "BFacets.MAX",
          value = "Integer.MAX_VALUE"
        ),
        @Facet(
          name = "BFacets.PRECISION",
          value = "0"
        )
      }
    ),
    @NiagaraProperty(
      name = "activeChangeOverDelay",
      type = "BStatusNumeric",
      defaultValue = "new BStatusNumeric(0)",
      facets = {@Facet(
        name = "BFacets.UNITS",
        value = "BUnit.getUnit(\"second\")"
      ),
        @Facet(
        name = "BFacets.PRECISION",
        value = "0"
      )},
      flags = 3
    ),
    @NiagaraProperty(
      name = "setPointChangeOverDelay",
      type = "BStatusNumeric",
      defaultValue = "new BStatusNumeric(1)",
      facets = 
      {
        @Facet(
          name = "BFacets.UNITS",
          value = "BUnit.getUnit(\"second\")"
        ),
        @Facet(
          name = "BFacets.MIN",
          value = "1"
        ),
        @Facet(
          name = "BFacets.MAX",
          value = "Integer.MAX_VALUE"
        ),
        @Facet(
          name = "BFacets.PRECISION",
          value = "0"
        )
      }
    ),
    @NiagaraProperty(
      name = "activeOverrunUpTime",
      type = "BStatusNumeric",
      defaultValue = "new BStatusNumeric(0)",
      facets = {@Facet(
        name = "BFacets.UNITS",
        value = "BUnit.getUnit(\"second\")"
      ),
        @Facet(
        name = "BFacets.PRECISION",
        value = "0"
      )},
      flags = 3
    ),
    @NiagaraProperty(
      name = "setPointOverrunUpTime",
      type = "BStatusNumeric",
      defaultValue = "new BStatusNumeric(1)",
      facets = 
      {
        @Facet(
          name = "BFacets.UNITS",
          value = "BUnit.getUnit(\"second\")"
        ),
        @Facet(
          name = "BFacets.MIN",
          value = "1"
        ),
        @Facet(
          name = "BFacets.MAX",
          value = "Integer.MAX_VALUE"
        ),
        @Facet(
          name = "BFacets.PRECISION",
          value = "0"
        )
      }
    ),
    @NiagaraProperty(
      name = "activeOverrunDownTime",
      type = "BStatusNumeric",
      defaultValue = "new BStatusNumeric(0)",
      facets = {@Facet(
        name = "BFacets.UNITS",
        value = "BUnit.getUnit(\"second\")"
      ),
        @Facet(
        name = "BFacets.PRECISION",
        value = "0"
      )},
      flags = 3
    ),
    @NiagaraProperty(
      name = "setPointOverrunDownTime",
      type = "BStatusNumeric",
      defaultValue = "new BStatusNumeric(1)",
      facets = 
      {
        @Facet(
          name = "BFacets.UNITS",
          value = "BUnit.getUnit(\"second\")"
        ),
        @Facet(
          name = "BFacets.MIN",
          value = "1"
        ),
        @Facet(
          name = "BFacets.MAX",
          value = "Integer.MAX_VALUE"
        ),
        @Facet(
          name = "BFacets.PRECISION",
          value = "0"
        )
      }
    ),
    @NiagaraProperty(
      name = "outputStatus",
      type = "BOasShutterStatus",
      defaultValue = "BOasShutterStatus.DEFAULT",
      flags = 3
    ),
    @NiagaraProperty(
      name = "hysteresis",
      type = "int",
      defaultValue = "1",
      facets = 
      {
        @Facet(
          name = "BFacets.MIN",
          value = "1"
        ),
        @Facet(
          name = "BFacets.MAX",
          value = "50"
        ),
        @Facet(
          name = "BFacets.PRECISION",
          value = "0"
        )
      }
    )
  }
)

@NiagaraActions(
  {
    // Each time action takes a Double in seconds, and its facets mirror those of the setpoint it
    // writes. setAutoCmdValue takes an Integer with no facets, so only whole percent values arrive
    // through it. All seven actions share flag value 256, and the BDouble.make(0) default declared
    // for the time actions is replaced at run time by getActionParameterDefault().
    @NiagaraAction(
      name = "setUpTime",
      parameterType = "baja:Double",
      defaultValue = "BDouble.make(0)",
      flags = 256,
      facets = 
      {
        @Facet(
          name = "BFacets.UNITS",
          value = "BUnit.getUnit(\"second\")"
        ),
        @Facet(
          name = "BFacets.MIN",
          value = "1"
        ),
        @Facet(
          name = "BFacets.MAX",
          value = "Integer.MAX_VALUE"
        ),
        @Facet(
          name = "BFacets.PRECISION",
          value = "0"
        )
      }
    ),
    @NiagaraAction(
      name = "setDownTime",
      parameterType = "baja:Double",
      defaultValue = "BDouble.make(0)",
      flags = 256,
      facets = 
      {
        @Facet(
          name = "BFacets.UNITS",
          value = "BUnit.getUnit(\"second\")"
        ),
        @Facet(
          name = "BFacets.MIN",
          value = "1"
        ),
        @Facet(
          name = "BFacets.MAX",
          value = "Integer.MAX_VALUE"
        ),
        @Facet(
          name = "BFacets.PRECISION",
          value = "0"
        )
      }
    ),
    @NiagaraAction(
      name = "setOnOffDelay",
      parameterType = "baja:Double",
      defaultValue = "BDouble.make(0)",
      flags = 256,
      facets = 
      {
        @Facet(
          name = "BFacets.UNITS",
          value = "BUnit.getUnit(\"second\")"
        ),
        @Facet(
          name = "BFacets.MIN",
          value = "1"
        ),
        @Facet(
          name = "BFacets.MAX",
          value = "Integer.MAX_VALUE"
        ),
        @Facet(
          name = "BFacets.PRECISION",
          value = "0"
        )
      }
    ),
    @NiagaraAction(
      name = "setChangeOverDelay",
      parameterType = "baja:Double",
      defaultValue = "BDouble.make(0)",
      flags = 256,
      facets = 
      {
        @Facet(
          name = "BFacets.UNITS",
          value = "BUnit.getUnit(\"second\")"
        ),
        @Facet(
          name = "BFacets.MIN",
          value = "1"
        ),
        @Facet(
          name = "BFacets.MAX",
          value = "Integer.MAX_VALUE"
        ),
        @Facet(
          name = "BFacets.PRECISION",
          value = "0"
        )
      }
    ),
    @NiagaraAction(
      name = "setOverrunUpTime",
      parameterType = "baja:Double",
      defaultValue = "BDouble.make(0)",
      flags = 256,
      facets = 
      {
        @Facet(
          name = "BFacets.UNITS",
          value = "BUnit.getUnit(\"second\")"
        ),
        @Facet(
          name = "BFacets.MIN",
          value = "1"
        ),
        @Facet(
          name = "BFacets.MAX",
          value = "Integer.MAX_VALUE"
        ),
        @Facet(
          name = "BFacets.PRECISION",
          value = "0"
        )
      }
    ),
    @NiagaraAction(
      name = "setOverrunDownTime",
      parameterType = "baja:Double",
      defaultValue = "BDouble.make(0)",
      flags = 256,
      facets = 
      {
        @Facet(
          name = "BFacets.UNITS",
          value = "BUnit.getUnit(\"second\")"
        ),
        @Facet(
          name = "BFacets.MIN",
          value = "1"
        ),
        @Facet(
          name = "BFacets.MAX",
          value = "Integer.MAX_VALUE"
        ),
        @Facet(
          name = "BFacets.PRECISION",
          value = "0"
        )
      }
    ),
    @NiagaraAction(
      name = "setAutoCmdValue",
      parameterType = "baja:Integer",
      defaultValue = "BInteger.make(0)",
      flags = 256
    )
  }
)
@NiagaraType
public class BAo3Point extends BComponent
{
  ////////////////////////////////////////////////////////////////
  // channelEnabled
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code channelEnabled} property.
   * @see #getChannelEnabled
   * @see #setChannelEnabled
   */
  public static final Property channelEnabled = newProperty(0, true, null);
  
  /**
   * Get the {@code channelEnabled} property.
   * @see #channelEnabled
   */
  public boolean getChannelEnabled() { return getBoolean(channelEnabled); }
  
  /**
   * Set the {@code channelEnabled} property.
   * @see #channelEnabled
   */
  public void setChannelEnabled(boolean v) { setBoolean(channelEnabled, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // activeOnSideSwitchStatus
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code activeOnSideSwitchStatus} property.
   * @see #getActiveOnSideSwitchStatus
   * @see #setActiveOnSideSwitchStatus
   */
  public static final Property activeOnSideSwitchStatus = newProperty(3, new BStatusBoolean(false), BFacets.make(BFacets.make(BFacets.TRUE_TEXT, "enabled"), BFacets.make(BFacets.FALSE_TEXT, "disabled")));
  
  /**
   * Get the {@code activeOnSideSwitchStatus} property.
   * @see #activeOnSideSwitchStatus
   */
  public BStatusBoolean getActiveOnSideSwitchStatus() { return (BStatusBoolean)get(activeOnSideSwitchStatus); }
  
  /**
   * Set the {@code activeOnSideSwitchStatus} property.
   * @see #activeOnSideSwitchStatus
   */
  public void setActiveOnSideSwitchStatus(BStatusBoolean v) { set(activeOnSideSwitchStatus, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // activeOnSideSwitchValue
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code activeOnSideSwitchValue} property.
   * @see #getActiveOnSideSwitchValue
   * @see #setActiveOnSideSwitchValue
   */
  public static final Property activeOnSideSwitchValue = newProperty(3, new BStatusBoolean(false), BFacets.make(BFacets.make(BFacets.TRUE_TEXT, "vorOrt"), BFacets.make(BFacets.FALSE_TEXT, "DDC")));
  
  /**
   * Get the {@code activeOnSideSwitchValue} property.
   * @see #activeOnSideSwitchValue
   */
  public BStatusBoolean getActiveOnSideSwitchValue() { return (BStatusBoolean)get(activeOnSideSwitchValue); }
  
  /**
   * Set the {@code activeOnSideSwitchValue} property.
   * @see #activeOnSideSwitchValue
   */
  public void setActiveOnSideSwitchValue(BStatusBoolean v) { set(activeOnSideSwitchValue, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // feedbackValue
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code feedbackValue} property.
   * @see #getFeedbackValue
   * @see #setFeedbackValue
   */
  public static final Property feedbackValue = newProperty(3, new BStatusNumeric(0.0), BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("percent")), BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Get the {@code feedbackValue} property.
   * @see #feedbackValue
   */
  public BStatusNumeric getFeedbackValue() { return (BStatusNumeric)get(feedbackValue); }
  
  /**
   * Set the {@code feedbackValue} property.
   * @see #feedbackValue
   */
  public void setFeedbackValue(BStatusNumeric v) { set(feedbackValue, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // automaticCmd
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code automaticCmd} property.
   * @see #getAutomaticCmd
   * @see #setAutomaticCmd
   */
  public static final Property automaticCmd = newProperty(2, new BStatusNumeric(0.0), BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("percent")), BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Get the {@code automaticCmd} property.
   * @see #automaticCmd
   */
  public BStatusNumeric getAutomaticCmd() { return (BStatusNumeric)get(automaticCmd); }
  
  /**
   * Set the {@code automaticCmd} property.
   * @see #automaticCmd
   */
  public void setAutomaticCmd(BStatusNumeric v) { set(automaticCmd, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // activeRuntimeUp
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code activeRuntimeUp} property.
   * @see #getActiveRuntimeUp
   * @see #setActiveRuntimeUp
   */
  public static final Property activeRuntimeUp = newProperty(3, new BStatusNumeric(0.0), BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("second")), BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Get the {@code activeRuntimeUp} property.
   * @see #activeRuntimeUp
   */
  public BStatusNumeric getActiveRuntimeUp() { return (BStatusNumeric)get(activeRuntimeUp); }
  
  /**
   * Set the {@code activeRuntimeUp} property.
   * @see #activeRuntimeUp
   */
  public void setActiveRuntimeUp(BStatusNumeric v) { set(activeRuntimeUp, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // setPointRuntimeUp
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code setPointRuntimeUp} property.
   * @see #getSetPointRuntimeUp
   * @see #setSetPointRuntimeUp
   */
  public static final Property setPointRuntimeUp = newProperty(0, new BStatusNumeric(60.0),
      BFacets.make(BFacets.make(BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("second")),
                                BFacets.make(BFacets.MIN, 1)), 
                                BFacets.make(BFacets.MAX, Integer.MAX_VALUE)), 
                                BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Get the {@code setPointRuntimeUp} property.
   * @see #setPointRuntimeUp
   */
  public BStatusNumeric getSetPointRuntimeUp() { return (BStatusNumeric)get(setPointRuntimeUp); }
  
  /**
   * Set the {@code setPointRuntimeUp} property.
   * @see #setPointRuntimeUp
   */
  public void setSetPointRuntimeUp(BStatusNumeric v) { set(setPointRuntimeUp, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // activeRuntimeDown
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code activeRuntimeDown} property.
   * @see #getActiveRuntimeDown
   * @see #setActiveRuntimeDown
   */
  public static final Property activeRuntimeDown = newProperty(3, new BStatusNumeric(0.0), BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("second")), BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Get the {@code activeRuntimeDown} property.
   * @see #activeRuntimeDown
   */
  public BStatusNumeric getActiveRuntimeDown() { return (BStatusNumeric)get(activeRuntimeDown); }
  
  /**
   * Set the {@code activeRuntimeDown} property.
   * @see #activeRuntimeDown
   */
  public void setActiveRuntimeDown(BStatusNumeric v) { set(activeRuntimeDown, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // setPointRuntimeDown
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code setPointRuntimeDown} property.
   * @see #getSetPointRuntimeDown
   * @see #setSetPointRuntimeDown
   */
  public static final Property setPointRuntimeDown = newProperty(0, new BStatusNumeric(60.0),
      BFacets.make(BFacets.make(BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("second")),
                                BFacets.make(BFacets.MIN, 1)), 
                                BFacets.make(BFacets.MAX, Integer.MAX_VALUE)), 
                                BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Get the {@code setPointRuntimeDown} property.
   * @see #setPointRuntimeDown
   */
  public BStatusNumeric getSetPointRuntimeDown() { return (BStatusNumeric)get(setPointRuntimeDown); }
  
  /**
   * Set the {@code setPointRuntimeDown} property.
   * @see #setPointRuntimeDown
   */
  public void setSetPointRuntimeDown(BStatusNumeric v) { set(setPointRuntimeDown, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // activeOnOffDelay
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code activeOnOffDelay} property.
   * @see #getActiveOnOffDelay
   * @see #setActiveOnOffDelay
   */
  public static final Property activeOnOffDelay = newProperty(3, new BStatusNumeric(0.0), BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("second")), BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Get the {@code activeOnOffDelay} property.
   * @see #activeOnOffDelay
   */
  public BStatusNumeric getActiveOnOffDelay() { return (BStatusNumeric)get(activeOnOffDelay); }
  
  /**
   * Set the {@code activeOnOffDelay} property.
   * @see #activeOnOffDelay
   */
  public void setActiveOnOffDelay(BStatusNumeric v) { set(activeOnOffDelay, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // setPointOnOffDelay
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code setPointOnOffDelay} property.
   * @see #getSetPointOnOffDelay
   * @see #setSetPointOnOffDelay
   */
  public static final Property setPointOnOffDelay = newProperty(0, new BStatusNumeric(1.0),
      BFacets.make(BFacets.make(BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("second")),
                                BFacets.make(BFacets.MIN, 1)), 
                                BFacets.make(BFacets.MAX, Integer.MAX_VALUE)), 
                                BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Get the {@code setPointOnOffDelay} property.
   * @see #setPointOnOffDelay
   */
  public BStatusNumeric getSetPointOnOffDelay() { return (BStatusNumeric)get(setPointOnOffDelay); }
  
  /**
   * Set the {@code setPointOnOffDelay} property.
   * @see #setPointOnOffDelay
   */
  public void setSetPointOnOffDelay(BStatusNumeric v) { set(setPointOnOffDelay, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // activeChangeOverDelay
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code activeChangeOverDelay} property.
   * @see #getActiveChangeOverDelay
   * @see #setActiveChangeOverDelay
   */
  public static final Property activeChangeOverDelay = newProperty(3, new BStatusNumeric(0.0), BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("second")), BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Get the {@code activeChangeOverDelay} property.
   * @see #activeChangeOverDelay
   */
  public BStatusNumeric getActiveChangeOverDelay() { return (BStatusNumeric)get(activeChangeOverDelay); }
  
  /**
   * Set the {@code activeChangeOverDelay} property.
   * @see #activeChangeOverDelay
   */
  public void setActiveChangeOverDelay(BStatusNumeric v) { set(activeChangeOverDelay, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // setPointChangeOverDelay
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code setPointChangeOverDelay} property.
   * @see #getSetPointChangeOverDelay
   * @see #setSetPointChangeOverDelay
   */
  public static final Property setPointChangeOverDelay = newProperty(0, new BStatusNumeric(1.0),
      BFacets.make(BFacets.make(BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("second")),
                                BFacets.make(BFacets.MIN, 1)), 
                                BFacets.make(BFacets.MAX, Integer.MAX_VALUE)), 
                                BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Get the {@code setPointChangeOverDelay} property.
   * @see #setPointChangeOverDelay
   */
  public BStatusNumeric getSetPointChangeOverDelay() { return (BStatusNumeric)get(setPointChangeOverDelay); }
  
  /**
   * Set the {@code setPointChangeOverDelay} property.
   * @see #setPointChangeOverDelay
   */
  public void setSetPointChangeOverDelay(BStatusNumeric v) { set(setPointChangeOverDelay, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // activeOverrunUpTime
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code activeOverrunUpTime} property.
   * @see #getActiveOverrunUpTime
   * @see #setActiveOverrunUpTime
   */
  public static final Property activeOverrunUpTime = newProperty(3, new BStatusNumeric(0.0), BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("second")), BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Get the {@code activeOverrunUpTime} property.
   * @see #activeOverrunUpTime
   */
  public BStatusNumeric getActiveOverrunUpTime() { return (BStatusNumeric)get(activeOverrunUpTime); }
  
  /**
   * Set the {@code activeOverrunUpTime} property.
   * @see #activeOverrunUpTime
   */
  public void setActiveOverrunUpTime(BStatusNumeric v) { set(activeOverrunUpTime, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // setPointOverrunUpTime
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code setPointOverrunUpTime} property.
   * @see #getSetPointOverrunUpTime
   * @see #setSetPointOverrunUpTime
   */
  public static final Property setPointOverrunUpTime = newProperty(0, new BStatusNumeric(1.0),
      BFacets.make(BFacets.make(BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("second")),
                                BFacets.make(BFacets.MIN, 1)), 
                                BFacets.make(BFacets.MAX, Integer.MAX_VALUE)), 
                                BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Get the {@code setPointOverrunUpTime} property.
   * @see #setPointOverrunUpTime
   */
  public BStatusNumeric getSetPointOverrunUpTime() { return (BStatusNumeric)get(setPointOverrunUpTime); }
  
  /**
   * Set the {@code setPointOverrunUpTime} property.
   * @see #setPointOverrunUpTime
   */
  public void setSetPointOverrunUpTime(BStatusNumeric v) { set(setPointOverrunUpTime, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // activeOverrunDownTime
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code activeOverrunDownTime} property.
   * @see #getActiveOverrunDownTime
   * @see #setActiveOverrunDownTime
   */
  public static final Property activeOverrunDownTime = newProperty(3, new BStatusNumeric(0.0), BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("second")), BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Get the {@code activeOverrunDownTime} property.
   * @see #activeOverrunDownTime
   */
  public BStatusNumeric getActiveOverrunDownTime() { return (BStatusNumeric)get(activeOverrunDownTime); }
  
  /**
   * Set the {@code activeOverrunDownTime} property.
   * @see #activeOverrunDownTime
   */
  public void setActiveOverrunDownTime(BStatusNumeric v) { set(activeOverrunDownTime, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // setPointOverrunDownTime
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code setPointOverrunDownTime} property.
   * @see #getSetPointOverrunDownTime
   * @see #setSetPointOverrunDownTime
   */
  public static final Property setPointOverrunDownTime = newProperty(0, new BStatusNumeric(1.0),
      BFacets.make(BFacets.make(BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("second")),
                                BFacets.make(BFacets.MIN, 1)), 
                                BFacets.make(BFacets.MAX, Integer.MAX_VALUE)), 
                                BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Get the {@code setPointOverrunDownTime} property.
   * @see #setPointOverrunDownTime
   */
  public BStatusNumeric getSetPointOverrunDownTime() { return (BStatusNumeric)get(setPointOverrunDownTime); }
  
  /**
   * Set the {@code setPointOverrunDownTime} property.
   * @see #setPointOverrunDownTime
   */
  public void setSetPointOverrunDownTime(BStatusNumeric v) { set(setPointOverrunDownTime, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // outputStatus
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code outputStatus} property.
   * @see #getOutputStatus
   * @see #setOutputStatus
   */
  public static final Property outputStatus = newProperty(3, BOasShutterStatus.DEFAULT, null);
  
  /**
   * Get the {@code outputStatus} property.
   * @see #outputStatus
   */
  public BOasShutterStatus getOutputStatus() { return (BOasShutterStatus)get(outputStatus); }
  
  /**
   * Set the {@code outputStatus} property.
   * @see #outputStatus
   */
  public void setOutputStatus(BOasShutterStatus v) { set(outputStatus, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // hysteresis
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code hysteresis} property.
   * @see #getHysteresis
   * @see #setHysteresis
   */
  public static final Property hysteresis = newProperty(0, 1, BFacets.make(BFacets.make(BFacets.make(BFacets.MIN, 1), BFacets.make(BFacets.MAX, 50)), BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Get the {@code hysteresis} property.
   * @see #hysteresis
   */
  public int getHysteresis() { return getInt(hysteresis); }
  
  /**
   * Set the {@code hysteresis} property.
   * @see #hysteresis
   */
  public void setHysteresis(int v) { setInt(hysteresis, v, null); }

  
  ////////////////////////////////////////////////////////////////
  // setUpTime
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code setUpTime} action.
   * @see #setUpTime(BDouble parameter)
   */
  public static final Action setUpTime = newAction(256, BDouble.make(0.0),
      BFacets.make(BFacets.make(BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("second")),
                                BFacets.make(BFacets.MIN, 1)), 
                                BFacets.make(BFacets.MAX, Integer.MAX_VALUE)), 
                                BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Invoke the {@code setUpTime} action.
   * @see #setUpTime
   */
  public void setUpTime(BDouble parameter) { invoke(setUpTime, parameter, null); }

  
  ////////////////////////////////////////////////////////////////
  // setDownTime
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code setDownTime} action.
   * @see #setDownTime(BDouble parameter)
   */
  public static final Action setDownTime = newAction(256, BDouble.make(0.0),
      BFacets.make(BFacets.make(BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("second")),
                                BFacets.make(BFacets.MIN, 1)), 
                                BFacets.make(BFacets.MAX, Integer.MAX_VALUE)), 
                                BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Invoke the {@code setDownTime} action.
   * @see #setDownTime
   */
  public void setDownTime(BDouble parameter) { invoke(setDownTime, parameter, null); }

  
  ////////////////////////////////////////////////////////////////
  // setOnOffDelay
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code setOnOffDelay} action.
   * @see #setOnOffDelay(BDouble parameter)
   */
  public static final Action setOnOffDelay = newAction(256, BDouble.make(0.0),
      BFacets.make(BFacets.make(BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("second")),
                                BFacets.make(BFacets.MIN, 1)), 
                                BFacets.make(BFacets.MAX, Integer.MAX_VALUE)), 
                                BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Invoke the {@code setOnOffDelay} action.
   * @see #setOnOffDelay
   */
  public void setOnOffDelay(BDouble parameter) { invoke(setOnOffDelay, parameter, null); }

  
  ////////////////////////////////////////////////////////////////
  // setChangeOverDelay
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code setChangeOverDelay} action.
   * @see #setChangeOverDelay(BDouble parameter)
   */
  public static final Action setChangeOverDelay = newAction(256, BDouble.make(0.0),
      BFacets.make(BFacets.make(BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("second")),
                                BFacets.make(BFacets.MIN, 1)), 
                                BFacets.make(BFacets.MAX, Integer.MAX_VALUE)), 
                                BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Invoke the {@code setChangeOverDelay} action.
   * @see #setChangeOverDelay
   */
  public void setChangeOverDelay(BDouble parameter) { invoke(setChangeOverDelay, parameter, null); }

  
  ////////////////////////////////////////////////////////////////
  // setOverrunUpTime
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code setOverrunUpTime} action.
   * @see #setOverrunUpTime(BDouble parameter)
   */
  public static final Action setOverrunUpTime = newAction(256, BDouble.make(0.0),
      BFacets.make(BFacets.make(BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("second")),
                                BFacets.make(BFacets.MIN, 1)), 
                                BFacets.make(BFacets.MAX, Integer.MAX_VALUE)), 
                                BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Invoke the {@code setOverrunUpTime} action.
   * @see #setOverrunUpTime
   */
  public void setOverrunUpTime(BDouble parameter) { invoke(setOverrunUpTime, parameter, null); }

  
  ////////////////////////////////////////////////////////////////
  // setOverrunDownTime
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code setOverrunDownTime} action.
   * @see #setOverrunDownTime(BDouble parameter)
   */
  public static final Action setOverrunDownTime = newAction(256, BDouble.make(0.0),
      BFacets.make(BFacets.make(BFacets.make(BFacets.make(BFacets.UNITS, BUnit.getUnit("second")),
                                BFacets.make(BFacets.MIN, 1)), 
                                BFacets.make(BFacets.MAX, Integer.MAX_VALUE)), 
                                BFacets.make(BFacets.PRECISION, 0)));
  
  /**
   * Invoke the {@code setOverrunDownTime} action.
   * @see #setOverrunDownTime
   */
  public void setOverrunDownTime(BDouble parameter) { invoke(setOverrunDownTime, parameter, null); }

  
  ////////////////////////////////////////////////////////////////
  // setAutoCmdValue
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code setAutoCmdValue} action.
   * @see #setAutoCmdValue(BInteger parameter)
   */
  public static final Action setAutoCmdValue = newAction(256, BInteger.make(0), null);
  
  /**
   * Invoke the {@code setAutoCmdValue} action.
   * @see #setAutoCmdValue
   */
  public void setAutoCmdValue(BInteger parameter) { invoke(setAutoCmdValue, parameter, null); }

  // Returns the TYPE loaded below, so every instance reports the same type object.
  @Override
  public Type getType() { return TYPE; }

  // Loaded once when the class initialises, through Sys.loadType, and shared by all instances of
  // this point.
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType(BAo3Point.class);
  
//region LOGGER
  private final static Logger LOG = Logger.getLogger("oasModbusUtilities");
  // Only the simple class name goes into messages. Log lines from different points of this class
  // therefore carry the same prefix and cannot be told apart by it.
  private final static String LOG_PREFIX = BAo3Point.class.getSimpleName();
//endregion LOGGER
  
  private int oldAutomaticCmdValue = 0;
  
  // Dispatches on the changed slot. The six setpoints lead to config.check(), automaticCmd leads
  // to config.autoCmdChanged() gated by the hysteresis, and channelEnabled leads to
  // config.enableChannelsChanged(). Any other slot, including each active value, feedbackValue,
  // outputStatus and hysteresis itself, matches no branch and does nothing. Each branch looks the
  // parent up afresh, so moving the point under another configuration takes effect on the next
  // change.
  @Override
  public void changed(Property property, Context context)
  {
    // Property writes made before the station has started, such as values restored while it loads,
    // return here. They send no parent notification and do not move the command baseline, so the
    // first command change after start-up is still compared with the initial baseline of 0.
    if (!Sys.isStationStarted()) return;
    
    // All six setpoints share one branch, so a change to any of them ends in the same
    // config.check() call, and the parent is not told which setpoint changed.
    if (     property.equals(setPointRuntimeUp) 
          || property.equals(setPointRuntimeDown)
          || property.equals(setPointOverrunUpTime) 
          || property.equals(setPointOverrunDownTime) 
          || property.equals(setPointOnOffDelay) 
          || property.equals(setPointChangeOverDelay) 
        ) 
    {
      // A disabled channel drops setpoint changes. The new value stays in the slot, but check() is
      // not called for this edit.
      if (getChannelEnabled() == false) 
      {
        // The Supplier form builds the formatted message only when FINE logging is enabled for
        // this logger.
        LOG.fine(() -> MessageFormat.format("{0}.changed() Channel not enabled!", LOG_PREFIX));

        return;
      }
      // Null when the point does not sit directly under a configuration, in which case the
      // setpoint change is only stored.
      BAbstractAo3Configuration config = getConfigParent();
      // changed() runs after the new value is already in the slot, so by the time check() is
      // called the point holds the updated setpoint.
      if (null != config) config.check();
    }
    else if (property.equals(automaticCmd)) 
    {
      // While the channel is disabled, command changes are neither passed on nor taken into the
      // baseline, so after re-enabling, the next change is compared with the value last passed on.
      // With baseline 40, the command moving to 70 while disabled, the channel re-enabled and then
      // the command at 72, |72 − 40| = 32 is at least the hysteresis, so the change is passed on.
      if (getChannelEnabled() == false) 
      {
        // Same FINE message as the setpoint branch, so the log does not show which kind of change
        // was dropped.
        LOG.fine(() -> MessageFormat.format("{0}.changed() Channel not enabled!", LOG_PREFIX));

        return;
      }
      // The baseline is a plain field that starts at 0 on every new instance, so the first command
      // compared after a restart is measured from 0. For example, with hysteresis 5 a first
      // command of 3 is not passed on, while 5 is. The baseline update below does not depend on
      // config being non-null, so it still moves when the point has no configuration parent.
      BAbstractAo3Configuration config = getConfigParent();
      // Notifies the parent only when the command has risen or fallen by at least the hysteresis.
      // For example, with a baseline of 40 and hysteresis 5, a value of 44 or 36 is not passed on,
      // while 45 or more, or 35 or less, is.
      if (Math.abs(getAutomaticCmd().getValue() - oldAutomaticCmdValue) >= getHysteresis())
      {
        // The parent is notified before the baseline moves. If autoCmdChanged() throws, the
        // assignment below is skipped and the next change is again compared with the old baseline.
        if (null != config) config.autoCmdChanged();
        // The baseline moves only when the change reaches the hysteresis. With hysteresis 5, the
        // steps 40 to 43 to 46 notify at 46. The cast truncates, so 45.7 becomes a baseline of 45.
        oldAutomaticCmdValue = (int)getAutomaticCmd().getValue();
      }
    }
    else if (property.equals(channelEnabled))
    {
      // This branch has no enabled check, which makes it the only branch of changed() that still
      // reaches the parent while the channel is off.
      BAbstractAo3Configuration config = getConfigParent();
      // The call carries no argument naming this point, so the parent receives the same call
      // whichever of its channels was toggled.
      if (null != config) config.enableChannelsChanged();
    }
  }

  // Looks only at the direct parent. A configuration higher up the tree is not found, so the point
  // has to sit immediately under a BAbstractAo3Configuration for any notification in changed() to
  // reach it.
  private BAbstractAo3Configuration getConfigParent()
  {
    // Null while the point is not yet mounted under any parent.
    BComplex parent = getParent();
    // Any parent of another type falls through to the null return, just as a missing parent does.
    if (null != parent && parent instanceof BAbstractAo3Configuration) return (BAbstractAo3Configuration)parent;

    // Every caller in changed() tests for null and then skips its notification, so an unparented
    // point only stores its own values.
    return null;
  }

  // Prefills each time action with the current numeric value of the setpoint it writes. For
  // example, with setPointRuntimeUp at 60 the setUpTime argument starts at 60.0, and invoking it
  // unedited writes 60 again. Only the value is copied, not the setpoint's status.
  @Override
  public BValue getActionParameterDefault(Action action)
  {
    // setUpTime is paired with the runtime-up setpoint, not with the overrun-up one, matching what
    // doSetUpTime writes.
    if (action.equals(setUpTime))
    {
      return BDouble.make(getSetPointRuntimeUp().getValue());
    }
    // setDownTime is likewise paired with the runtime-down setpoint.
    if (action.equals(setDownTime))
    {
      return BDouble.make(getSetPointRuntimeDown().getValue());
    }
    // The on/off delay action starts from the current on/off delay setpoint, 1.0 by default.
    if (action.equals(setOnOffDelay))
    {
      return BDouble.make(getSetPointOnOffDelay().getValue());
    }
    // The change-over delay action starts from the current change-over delay setpoint.
    if (action.equals(setChangeOverDelay))
    {
      return BDouble.make(getSetPointChangeOverDelay().getValue());
    }
    // The overrun actions have their own setpoints, separate from the runtime pair above.
    if (action.equals(setOverrunUpTime))
    {
      return BDouble.make(getSetPointOverrunUpTime().getValue());
    }
    if (action.equals(setOverrunDownTime))
    {
      return BDouble.make(getSetPointOverrunDownTime().getValue());
    }
    
    // Reached for setAutoCmdValue and any inherited action. Their defaults are whatever the
    // superclass returns, so setAutoCmdValue does not start from the current command.
    return super.getActionParameterDefault(action);
  }

  //region Action "doSetUpTime"
  public void doSetUpTime(BDouble value)
  {
    // Called for the setUpTime action. Writing the runtime-up setpoint fires changed(), which
    // calls check() on the parent when the station is running and the channel is enabled. The
    // argument is wrapped as given, so a value below the MIN facet of 1 is stored as it is.
    setSetPointRuntimeUp(new BStatusNumeric(value.getDouble()));
  }
  //endregion Action "doSetUpTime"

  //region Action "doSetDownTime"
  public void doSetDownTime(BDouble value)
  {
    // Writes the runtime-down setpoint and so takes the same path through changed() as the other
    // setpoint actions.
    setSetPointRuntimeDown(new BStatusNumeric(value.getDouble()));
  }
  //endregion Action "doSetDownTime"

  //region Action "doSetOnOffDelay"
  public void doSetOnOffDelay(BDouble value)
  {
    // Each call creates a new BStatusNumeric from the bare double, so the status the slot held
    // before is replaced by the one the constructor gives.
    setSetPointOnOffDelay(new BStatusNumeric(value.getDouble()));
  }
  //endregion Action "doSetOnOffDelay"

  //region Action "doSetChangeOverDelay"
  public void doSetChangeOverDelay(BDouble value)
  {
    // Writes the change-over delay setpoint. As with the other time actions, the resulting check()
    // is skipped when the channel is disabled.
    setSetPointChangeOverDelay(new BStatusNumeric(value.getDouble()));
  }
  //endregion Action "doSetChangeOverDelay"
  
  //region Action "doSetAutoCmdValue"
  public void doSetAutoCmdValue(BInteger value)
  {
    // The integer becomes a double, so 45 is stored as 45.0. The write then passes through the
    // hysteresis test in changed(), so a step smaller than the hysteresis from the last passed-on
    // value is stored but not forwarded to the parent.
    setAutomaticCmd(new BStatusNumeric(value.getDouble()));
  }
  //endregion Action "doSetAutoCmdValue"

  //region Action "doSetOverrunUpTime"
  public void doSetOverrunUpTime(BDouble value)
  {
    // Writes the overrun-up setpoint, which getActionParameterDefault() also reads to prefill this
    // action.
    setSetPointOverrunUpTime(new BStatusNumeric(value.getDouble()));
  }
  //endregion Action "doSetOverrunUpTime"

  //region Action "doSetOverrunDownTime"
  public void doSetOverrunDownTime(BDouble value)
  {
    // Writes the overrun-down setpoint. Like every setpoint write, it reaches the parent only once
    // the station has started.
    setSetPointOverrunDownTime(new BStatusNumeric(value.getDouble()));
  }
  //endregion Action "doSetOverrunDownTime"

}
