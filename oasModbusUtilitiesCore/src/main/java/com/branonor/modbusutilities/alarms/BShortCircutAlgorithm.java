package com.branonor.modbusutilities.alarms;

import com.branonor.modbusutilities.configuration.point.BAiPoint;
import com.branonor.modbusutilities.enums.BOasDetectionSolution;

import java.util.Map;

import javax.baja.alarm.ext.BAlarmSourceExt;
import javax.baja.alarm.ext.BAlarmState;
import javax.baja.alarm.ext.BFaultAlgorithm;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

/**
 * An error alarm algorithm for signalling an error on the input and what to do
 * with the result value.
 *
 */


@NiagaraType

@NiagaraProperties({
        // With the two defaults, -10000 here and -20000 in BSensorErrorAlgorithm, the two
        // algorithms do not match the same raw reading.
        @NiagaraProperty(name = "sensorErrorValue", type = "baja:Double", defaultValue = "BDouble.make(-10000.0)") ,
        @NiagaraProperty(name = "lastSensorValue", type = "baja:Double", defaultValue = "BDouble.make(0.0)", flags = Flags.HIDDEN | Flags.READONLY ) ,
        @NiagaraProperty(name = "errorSolution", type = "BOasDetectionSolution", defaultValue = "BOasDetectionSolution.DEFAULT") ,
        @NiagaraProperty(name = "alternativeValue", type = "baja:Double", defaultValue = "BDouble.make(-50.0)") ,
        @NiagaraProperty(name = "errorDetectionText", type = "baja:Format", defaultValue = "BFormat.DEFAULT", facets = @Facet(name = "BFacets.MULTI_LINE", value = "BBoolean.TRUE"))})
public class BShortCircutAlgorithm extends BFaultAlgorithm {

    /*-
     class BShortCircutAlgorithm
     {
       properties
       {
       sensorErrorValue : double = BDouble.make(-10000)  // default: -10000
       lastSensorValue : double = BDouble.make(0) readonly hidden  // default: 0
       errorSolution: BOasDetectionSolution = BOasDetectionSolution.DEFAULT // default: DEFAULT
       alternativeValue: double = BDouble.make(-50)  // default: -50
       errorDetectionText: BFormat {multiLine} = BFormat.DEFAULT // default: DEFAULT
       }
     }
     */

    // <editor-fold defaultstate="collapsed" desc=" <Generated Niagara Code> ">
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "sensorErrorValue"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code sensorErrorValue} property.
   * @see #getSensorErrorValue
   * @see #setSensorErrorValue
   */
  public static final Property sensorErrorValue = newProperty(0, BDouble.make(-10000).getDouble(),null);
  
  /**
   * Get the {@code sensorErrorValue} property.
   * @see #sensorErrorValue
   */
  public double getSensorErrorValue() { return getDouble(sensorErrorValue); }
  
  /**
   * Set the {@code sensorErrorValue} property.
   * @see #sensorErrorValue
   */
  public void setSensorErrorValue(double v) { setDouble(sensorErrorValue, v, null); }

////////////////////////////////////////////////////////////////
// Property "lastSensorValue"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code lastSensorValue} property.
   * @see #getLastSensorValue
   * @see #setLastSensorValue
   */
  public static final Property lastSensorValue = newProperty(Flags.HIDDEN | Flags.READONLY, BDouble.make(0).getDouble(),null);
  
  /**
   * Get the {@code lastSensorValue} property.
   * @see #lastSensorValue
   */
  public double getLastSensorValue() { return getDouble(lastSensorValue); }
  
  /**
   * Set the {@code lastSensorValue} property.
   * @see #lastSensorValue
   */
  public void setLastSensorValue(double v) { setDouble(lastSensorValue, v, null); }

////////////////////////////////////////////////////////////////
// Property "errorSolution"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code errorSolution} property.
   * @see #getErrorSolution
   * @see #setErrorSolution
   */
  public static final Property errorSolution = newProperty(0, BOasDetectionSolution.DEFAULT,null);
  
  /**
   * Get the {@code errorSolution} property.
   * @see #errorSolution
   */
  public BOasDetectionSolution getErrorSolution() { return (BOasDetectionSolution)get(errorSolution); }
  
  /**
   * Set the {@code errorSolution} property.
   * @see #errorSolution
   */
  public void setErrorSolution(BOasDetectionSolution v) { set(errorSolution, v, null); }

////////////////////////////////////////////////////////////////
// Property "alternativeValue"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code alternativeValue} property.
   * @see #getAlternativeValue
   * @see #setAlternativeValue
   */
  public static final Property alternativeValue = newProperty(0, BDouble.make(-50).getDouble(),null);
  
  /**
   * Get the {@code alternativeValue} property.
   * @see #alternativeValue
   */
  public double getAlternativeValue() { return getDouble(alternativeValue); }
  
  /**
   * Set the {@code alternativeValue} property.
   * @see #alternativeValue
   */
  public void setAlternativeValue(double v) { setDouble(alternativeValue, v, null); }

////////////////////////////////////////////////////////////////
// Property "errorDetectionText"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code errorDetectionText} property.
   * @see #getErrorDetectionText
   * @see #setErrorDetectionText
   */
  public static final Property errorDetectionText = newProperty(0, BFormat.DEFAULT,BFacets.make("multiLine", BBoolean.TRUE));
  
  /**
   * Get the {@code errorDetectionText} property.
   * @see #errorDetectionText
   */
  public BFormat getErrorDetectionText() { return (BFormat)get(errorDetectionText); }
  
  /**
   * Set the {@code errorDetectionText} property.
   * @see #errorDetectionText
   */
  public void setErrorDetectionText(BFormat v) { set(errorDetectionText, v, null); }

//////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BShortCircutAlgorithm.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
// </editor-fold>

    //--------------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------------
    
  ShortCircutState current  = new NormalState();
  
  //--------------------------------------------------------------------------
    // Lifecycle
    //--------------------------------------------------------------------------
    
    

    @Override
   public void started() throws Exception
   {
         BAlarmState currentState = ((BAlarmSourceExt) getParent()).getAlarmState();
        if (currentState == BAlarmState.offnormal) {
            current = new FaultState();
        }
   }

    //--------------------------------------------------------------------------
    // Properties
    //--------------------------------------------------------------------------
    @Override
    public void changed(Property property, Context context) {
        // Property edits take effect at once by re-executing the point, but only while running;
        // before start the edit is only stored.
        super.changed(property, context);

        if (!isRunning()) {
            return;
        }
        executePoint();
    }

    //--------------------------------------------------------------------------
    // BFaultAlgorithm implementation
    //--------------------------------------------------------------------------
    @Override
    public boolean isGrandparentLegal(BComponent grandparent) {
        // Only AI points are accepted, because isNormal casts the parent point to BAiPoint.
        return grandparent instanceof BAiPoint;
    }

    

    @Override
    public BAlarmState checkFault(BStatusValue out) {
        // No state carries over between calls. current is rebuilt from the alarm extension's state
        // each time, so the extension's fault state alone decides the direction. Fault is returned
        // only on the call that leaves normal, and normal only on the call that leaves fault;
        // every other call returns null.
        BAlarmState currentState = ((BAlarmSourceExt) getParent()).getAlarmState();
        if (currentState == BAlarmState.fault) {
            current = new FaultState();
        } else {
            current = new NormalState();
        }
        return current.evaluate(isNormal(out));

        
    }
    
    @Override
    public void writeAlarmData(BStatusValue out, Map map)
  {
    // msgText carries the pattern text of errorDetectionText. Status and value come from the
    // output value, not from the raw input that was tested.
    map.put("status", BString.make(out.getStatus().toString(null)));    
    map.put("value", BString.make(out.getValueValue().toString(null)));
    map.put("msgText", BString.make(getErrorDetectionText().getFormat()));
  }

    //--------------------------------------------------------------------------
    // Implementation
    //--------------------------------------------------------------------------
    private boolean isNormal(BStatusValue out){
        BAiPoint point = (BAiPoint) getParentPoint();
        BStatusNumeric activeRawInput = point.getActiveRawInput();
        // This is exact double equality against the point's active raw input. Only a raw reading
        // of exactly sensorErrorValue, -10000.0 by default, is a short circuit; -9999.5 counts as
        // normal. out is not consulted.
        return getSensorErrorValue() != activeRawInput.getNumeric();
    }
    
    private void transition(ShortCircutState state) {
        current = state;
    }

    // Unlike the sensor error states, these states have no timer. A fault is raised and cleared on
    // the first reading that differs, with no delay.
    private abstract class ShortCircutState {

        /**
         * Returns the new alarm state when the reading changes it, or null when the alarm state
         * stays as it is.
         */
        public abstract BAlarmState evaluate(boolean isNormal);
 
        
        public abstract String tag();
    }


    private class NormalState extends ShortCircutState {

        @Override
        public BAlarmState evaluate(boolean isNormal) {
                   
            // An error reading moves straight to FaultState; there is no validation step.
            if (!isNormal){
                 transition(new FaultState());
                return BAlarmState.fault;
               
            }
            return null;
        }

       

        @Override
        public String tag() {
            return "Normal";
        }

    }

    private class FaultState extends ShortCircutState {


        @Override
        public BAlarmState evaluate(boolean isNormal) {
            // The first normal reading clears the fault.
            if (isNormal) {
                transition(new NormalState());
                return BAlarmState.normal;
            }
            return null;
        }


        @Override
        public String tag() {
            return "FaultState";
        }
    }



}
