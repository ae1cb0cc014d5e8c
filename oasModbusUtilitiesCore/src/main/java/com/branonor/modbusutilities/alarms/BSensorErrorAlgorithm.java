/*
 * Detects a sensor error on an analog input point by checking whether the point's active raw input
 * equals a configured sentinel value exactly, and reports offnormal and normal transitions to the
 * parent alarm extension. checkAlarms hands each check to a small state machine held in current,
 * with normal, offnormal and two timed validation states. The validation states start a timer with
 * the configured delay and report their transition only once it has expired. The parent
 * extension's alarm state drives current on start and on every check where no validation is
 * pending. Changing a property while running re-executes the point, and alarm data carries the
 * status, the value and the message text.
 */
package com.branonor.modbusutilities.alarms;

import com.branonor.modbusutilities.configuration.point.BAiPoint;
import com.branonor.modbusutilities.enums.BOasDetectionSolution;

import java.util.Map;

import javax.baja.alarm.ext.BAlarmSourceExt;
import javax.baja.alarm.ext.BAlarmState;
import javax.baja.alarm.ext.BOffnormalAlgorithm;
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
        // Of these properties, this class reads only sensorErrorValue, as the sentinel compared in
        // isNormal, and errorDetectionText, as the alarm message.
        @NiagaraProperty(name = "sensorErrorValue", type = "baja:Double", defaultValue = "BDouble.make(-20000.0)") ,
        @NiagaraProperty(name = "lastSensorValue", type = "baja:Double", defaultValue = "BDouble.make(0.0)", flags = Flags.HIDDEN | Flags.READONLY ) ,
        @NiagaraProperty(name = "errorSolution", type = "BOasDetectionSolution", defaultValue = "BOasDetectionSolution.DEFAULT") ,
        @NiagaraProperty(name = "alternativeValue", type = "baja:Double", defaultValue = "BDouble.make(150.0)") ,
        @NiagaraProperty(name = "errorDetectionText", type = "baja:Format", defaultValue = "BFormat.DEFAULT", facets = @Facet(name = "BFacets.MULTI_LINE", value = "BBoolean.TRUE"))})
public class BSensorErrorAlgorithm extends BOffnormalAlgorithm {

    /*-
     class BSensorErrorAlgorithm
     {
       properties
       {
       sensorErrorValue : double = BDouble.make(-20000)  // default: -20000
       lastSensorValue : double = BDouble.make(0) readonly hidden  // default: 0
       errorSolution: BOasDetectionSolution = BOasDetectionSolution.DEFAULT // default: DEFAULT
       alternativeValue: double = BDouble.make(150)  // default: 150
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
     *
     * @see #getSensorErrorValue
     * @see #setSensorErrorValue
     */
    public static final Property sensorErrorValue = newProperty(0, BDouble.make(-20000).getDouble(), null);

    /**
     * Get the {@code sensorErrorValue} property.
     *
     * @see #sensorErrorValue
     */
    public double getSensorErrorValue() {
        return getDouble(sensorErrorValue);
    }

    /**
     * Set the {@code sensorErrorValue} property.
     *
     * @see #sensorErrorValue
     */
    public void setSensorErrorValue(double v) {
        // Setting this while the component is running fires changed, which re-executes the point,
        // so the new sentinel applies on the next check.
        setDouble(sensorErrorValue, v, null);
    }

    ////////////////////////////////////////////////////////////////
    // Property "lastSensorValue"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code lastSensorValue} property.
     *
     * @see #getLastSensorValue
     * @see #setLastSensorValue
     */
    public static final Property lastSensorValue = newProperty(Flags.HIDDEN | Flags.READONLY, BDouble.make(0).getDouble(), null);

    /**
     * Get the {@code lastSensorValue} property.
     *
     * @see #lastSensorValue
     */
    public double getLastSensorValue() {
        return getDouble(lastSensorValue);
    }

    /**
     * Set the {@code lastSensorValue} property.
     *
     * @see #lastSensorValue
     */
    public void setLastSensorValue(double v) {
        setDouble(lastSensorValue, v, null);
    }

    ////////////////////////////////////////////////////////////////
    // Property "errorSolution"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code errorSolution} property.
     *
     * @see #getErrorSolution
     * @see #setErrorSolution
     */
    public static final Property errorSolution = newProperty(0, BOasDetectionSolution.DEFAULT, null);

    /**
     * Get the {@code errorSolution} property.
     *
     * @see #errorSolution
     */
    public BOasDetectionSolution getErrorSolution() {
        return (BOasDetectionSolution) get(errorSolution);
    }

    /**
     * Set the {@code errorSolution} property.
     *
     * @see #errorSolution
     */
    public void setErrorSolution(BOasDetectionSolution v) {
        set(errorSolution, v, null);
    }

    ////////////////////////////////////////////////////////////////
    // Property "alternativeValue"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code alternativeValue} property.
     *
     * @see #getAlternativeValue
     * @see #setAlternativeValue
     */
    public static final Property alternativeValue = newProperty(0, BDouble.make(150).getDouble(), null);

    /**
     * Get the {@code alternativeValue} property.
     *
     * @see #alternativeValue
     */
    public double getAlternativeValue() {
        return getDouble(alternativeValue);
    }

    /**
     * Set the {@code alternativeValue} property.
     *
     * @see #alternativeValue
     */
    public void setAlternativeValue(double v) {
        setDouble(alternativeValue, v, null);
    }

    ////////////////////////////////////////////////////////////////
    // Property "errorDetectionText"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code errorDetectionText} property.
     *
     * @see #getErrorDetectionText
     * @see #setErrorDetectionText
     */
    public static final Property errorDetectionText = newProperty(0, BFormat.DEFAULT, BFacets.make("multiLine", BBoolean.TRUE));

    /**
     * Get the {@code errorDetectionText} property.
     *
     * @see #errorDetectionText
     */
    public BFormat getErrorDetectionText() {
        return (BFormat) get(errorDetectionText);
    }

    /**
     * Set the {@code errorDetectionText} property.
     *
     * @see #errorDetectionText
     */
    public void setErrorDetectionText(BFormat v) {
        set(errorDetectionText, v, null);
    }

    //////////////////////////////////////////////////////////////
    // Type
    //////////////////////////////////////////////////////////////
    @Override
    public Type getType() {
        return TYPE;
    }
    public static final Type TYPE = Sys.loadType(BSensorErrorAlgorithm.class);

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    // </editor-fold>
    //--------------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------------

    SensorErrorState current = new NormalState();

    //--------------------------------------------------------------------------
    // Lifecycle
    //--------------------------------------------------------------------------
    @Override
    public void started() throws Exception {
        // The parent must be a BAlarmSourceExt, or this cast throws; the state is restored only
        // when the parent is already offnormal.
        BAlarmState currentState = ((BAlarmSourceExt) getParent()).getAlarmState();
        if (currentState == BAlarmState.offnormal) {
            current = new OffnormalState();
        }
    }

    //--------------------------------------------------------------------------
    // Properties
    //--------------------------------------------------------------------------
    @Override
    public void changed(Property property, Context context) {
        // The superclass sees the change first; re-execution happens only once the component is
        // running, so changes made while loading do not trigger checks.
        super.changed(property, context);

        if (!isRunning()) {
            return;
        }
        executePoint();
    }

    //--------------------------------------------------------------------------
    // BOffNormalAlgorithm implementation
    //--------------------------------------------------------------------------

    @Override
    public boolean isGrandparentLegal(BComponent grandparent) {
        // isNormal casts the parent point to BAiPoint, so this restriction is what keeps that cast
        // from failing.
        return grandparent instanceof BAiPoint;
    }

    @Override
    public BAlarmState checkAlarms(BStatusValue out, long toAlarmTimeDelay, long toNormalTimeDelay) {
        // Read before the branches, but used only when no validation is pending.
        BAlarmState currentState = ((BAlarmSourceExt) getParent()).getAlarmState();
        // A pending validation keeps its existing state object and timer, so its delay keeps
        // running instead of restarting on every check.
        if (current instanceof ValidateOffnormalState) {
            return current.evaluate(isNormal(out), toAlarmTimeDelay);
        }

        // Returning to normal is validated against toNormalTimeDelay, not the alarm delay.
        if (current instanceof ValidateReturnFromOffnormalState) {
            return current.evaluate(isNormal(out), toNormalTimeDelay);
        }
        
        // With no validation pending, the state is rebuilt from the parent, so the machine follows
        // any change the extension made.
        if (currentState == BAlarmState.offnormal) {
            current = new OffnormalState();
            return current.evaluate(isNormal(out), toNormalTimeDelay);
        }

        // Any parent state other than offnormal is handled as normal. Example: raw input -20000.0,
        // sentinel -20000.0, toAlarmTimeDelay 0 gives offnormal right away; with a delay of 5000
        // the state becomes ValidateOffnormalState and null is returned until the timer expires.
        current = new NormalState();
        return current.evaluate(isNormal(out), toAlarmTimeDelay);
    }

    @Override
    public void writeAlarmData(BStatusValue out, Map map) {
        // The keys are status, value and msgText; msgText holds the format pattern string from
        // getFormat, not an evaluated result.
        map.put("status", BString.make(out.getStatus().toString(null)));
        map.put("value", BString.make(out.getValueValue().toString(null)));
        map.put("msgText", BString.make(getErrorDetectionText().getFormat()));
    }

    //--------------------------------------------------------------------------
    // Implementation
    //--------------------------------------------------------------------------
    private boolean isNormal(BStatusValue out) {
        // The reading comes from the point's active raw input rather than from the out value
        // passed in.
        BAiPoint point = (BAiPoint) getParentPoint();
        BStatusNumeric activeRawInput = point.getActiveRawInput();
        // The comparison is exact on doubles, so with the default sentinel only -20000.0 is an
        // error and -19999.9 counts as normal.
        return getSensorErrorValue() != activeRawInput.getNumeric();
    }
    private void transition(SensorErrorState state) {
        current = state;
    }

    // Java runs this constructor before any subclass body, so cancelTimer always runs before a
    // validation state calls startTimer.
    private abstract class SensorErrorState {

        /**
         * Returns the alarm state to report, or null when this call reports no transition.
         */
        public abstract BAlarmState evaluate(boolean isNormal, long timeDelay);

        public abstract String tag();

        public SensorErrorState() {
            cancelTimer();
        }
    }

    // A shared base for the two timed states; checkAlarms tests for the concrete subclasses.
    private abstract class ValidateState extends SensorErrorState {
    }

    private class NormalState extends SensorErrorState {

        @Override
        public BAlarmState evaluate(boolean isNormal, long timeDelay) {
            // With a zero delay the error is reported on the same check; otherwise reporting waits
            // for the validation timer.
            if (!isNormal) {
                if (0 == timeDelay) {
                    transition(new OffnormalState());
                    return BAlarmState.offnormal;
                }
                transition(new ValidateOffnormalState(timeDelay));
                return null;
            }
            // A normal reading in the normal state reports nothing.
            return null;
        }

        @Override
        public String tag() {
            return "Normal";
        }
    }

    private class ValidateOffnormalState extends ValidateState {

        /**
         * The delay passed in is the one checkAlarms chose, toAlarmTimeDelay for this state.
         */
        public ValidateOffnormalState(long timeDelay) {
            super();
            startTimer(timeDelay);
        }

        @Override
        public BAlarmState evaluate(boolean isNormal, long timeDelay) {
            // If the input recovers during validation, the state falls back to NormalState.
            if (isNormal) {
                transition(new NormalState());
            }
            // Once the timer has expired, the error is confirmed and offnormal is reported.
            if (isTimerExpired()) {
                transition(new OffnormalState());
                return BAlarmState.offnormal;
            }
            return null;
        }

        @Override
        public String tag() {
            return "ValidateOffnormalState";
        }
    }

    private class OffnormalState extends SensorErrorState {

        @Override
        public BAlarmState evaluate(boolean isNormal, long timeDelay) {
            // This mirrors NormalState: zero delay reports normal immediately, any other delay
            // starts validation of the recovery.
            if (isNormal) {
                if (0 == timeDelay) {
                    transition(new NormalState());
                    return BAlarmState.normal;
                }
                transition(new ValidateReturnFromOffnormalState(timeDelay));
                return null;
            }
            // A reading that is still in error keeps the offnormal state and reports nothing new.
            return null;
        }

        @Override
        public String tag() {
            return "OffnormalState";
        }
    }

    private class ValidateReturnFromOffnormalState extends ValidateState {

        /**
         * The timer started here uses toNormalTimeDelay, because checkAlarms passes that delay for
         * offnormal and return validations.
         */
        public ValidateReturnFromOffnormalState(long timeDelay) {
            super();
            startTimer(timeDelay);
        }

        @Override
        public BAlarmState evaluate(boolean isNormal, long timeDelay) {
            // The input must still be normal when the timer has expired; only then is normal
            // reported.
            if (isNormal) {
                if (isTimerExpired()) {
                    transition(new NormalState());
                    return BAlarmState.normal;
                }
                return null;
            } else {
                // A new error during return validation goes back to OffnormalState without
                // reporting, since the extension is still offnormal. A later normal reading then
                // starts a fresh validation timer.
                transition(new OffnormalState());
                return null;
            }
        }

        @Override
        public String tag() {
            return "ValidateReturnFromOffnormalState";
        }
    }
}
