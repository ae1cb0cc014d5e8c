package com.branonor.modbusutilities.configuration.point;

import com.branonor.modbusutilities.alarms.BSensorErrorAlgorithm;
import com.branonor.modbusutilities.alarms.BShortCircutAlgorithm;
import com.branonor.modbusutilities.configuration.BAbstractAiConfiguration;
import com.branonor.modbusutilities.configuration.BConfigurationStatus;
import com.branonor.modbusutilities.enums.BOasDetectionSolution;
import com.branonor.modbusutilities.enums.BOasPointCharacteristic;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.alarm.ext.BAlarmSourceExt;
import javax.baja.alarm.ext.BFaultAlgorithm;
import javax.baja.alarm.ext.BOffnormalAlgorithm;
import javax.baja.control.BControlPoint;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BDouble;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * AI Point, der einen Rohwert abhängig von seiner Grundcharakteristik (0..100%, 0..10V,
 * 0...n Ohm, Temperatur) skaliert und als Ausgang bereitstellt.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(name = "activeCharacteristicValue",
                type = "BOasPointCharacteristic",
                defaultValue = "BOasPointCharacteristic.DEFAULT",
                flags = 3),
        @NiagaraProperty(name = "setPointCharacteristicValue",
                type = "BOasPointCharacteristic",
                defaultValue = "BOasPointCharacteristic.DEFAULT"),
        @NiagaraProperty(name = "activeRawInput",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric()",
                flags = 3),
        @NiagaraProperty(name = "outValue", type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = 3),
        @NiagaraProperty(name = "minIn", type = "double", defaultValue = "0.0", flags = 4),
        @NiagaraProperty(name = "maxIn", type = "double", defaultValue = "100.0", flags = 4),
        @NiagaraProperty(name = "minOut", type = "double", defaultValue = "0.0", flags = 4),
        @NiagaraProperty(name = "maxOut", type = "double", defaultValue = "100.0", flags = 4),
        @NiagaraProperty(name = "offset", type = "double", defaultValue = "0.0", flags = 4)
})
@NiagaraActions({
        @NiagaraAction(name = "setCharacteristic", parameterType = "oasModbusUtilities:OasPointCharacteristic", defaultValue = "BOasPointCharacteristic.DEFAULT", flags = 256),
        @NiagaraAction(name = "setMinInValue", parameterType = "baja:Double", defaultValue = "BDouble.make(0)", flags = 256),
        @NiagaraAction(name = "setMaxInValue", parameterType = "baja:Double", defaultValue = "BDouble.make(0)", flags = 256),
        @NiagaraAction(name = "setMinOutValue", parameterType = "baja:Double", defaultValue = "BDouble.make(0)", flags = 256),
        @NiagaraAction(name = "setMaxOutValue", parameterType = "baja:Double", defaultValue = "BDouble.make(0)", flags = 256),
        @NiagaraAction(name = "setOffsetValue", parameterType = "baja:Double", defaultValue = "BDouble.make(0)", flags = 256)
})
public class BAiPoint
        extends BControlPoint {

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.branonor.modbusutilities.configuration.point.BAiPoint(4137662145)1.0$ @*/

    //region Property "activeCharacteristicValue"

    /**
     * Slot for the {@code activeCharacteristicValue} property.
     *
     * @see #getActiveCharacteristicValue
     * @see #setActiveCharacteristicValue
     */
    public static final Property activeCharacteristicValue = newProperty(3, BOasPointCharacteristic.DEFAULT, null);

    /**
     * Get the {@code activeCharacteristicValue} property.
     *
     * @see #activeCharacteristicValue
     */
    public BOasPointCharacteristic getActiveCharacteristicValue() {
        return (BOasPointCharacteristic) get(activeCharacteristicValue);
    }

    /**
     * Set the {@code activeCharacteristicValue} property.
     *
     * @see #activeCharacteristicValue
     */
    public void setActiveCharacteristicValue(BOasPointCharacteristic v) {
        set(activeCharacteristicValue, v, null);
    }

    //endregion Property "activeCharacteristicValue"

    //region Property "setPointCharacteristicValue"

    /**
     * Slot for the {@code setPointCharacteristicValue} property.
     *
     * @see #getSetPointCharacteristicValue
     * @see #setSetPointCharacteristicValue
     */
    public static final Property setPointCharacteristicValue = newProperty(0, BOasPointCharacteristic.DEFAULT, null);

    /**
     * Get the {@code setPointCharacteristicValue} property.
     *
     * @see #setPointCharacteristicValue
     */
    public BOasPointCharacteristic getSetPointCharacteristicValue() {
        return (BOasPointCharacteristic) get(setPointCharacteristicValue);
    }

    /**
     * Set the {@code setPointCharacteristicValue} property.
     *
     * @see #setPointCharacteristicValue
     */
    public void setSetPointCharacteristicValue(BOasPointCharacteristic v) {
        set(setPointCharacteristicValue, v, null);
    }

    //endregion Property "setPointCharacteristicValue"

    //region Property "activeRawInput"

    /**
     * Slot for the {@code activeRawInput} property.
     *
     * @see #getActiveRawInput
     * @see #setActiveRawInput
     */
    public static final Property activeRawInput = newProperty(3, new BStatusNumeric(), null);

    /**
     * Get the {@code activeRawInput} property.
     *
     * @see #activeRawInput
     */
    public BStatusNumeric getActiveRawInput() {
        return (BStatusNumeric) get(activeRawInput);
    }

    /**
     * Set the {@code activeRawInput} property.
     *
     * @see #activeRawInput
     */
    public void setActiveRawInput(BStatusNumeric v) {
        set(activeRawInput, v, null);
    }

    //endregion Property "activeRawInput"

    //region Property "outValue"

    /**
     * Slot for the {@code outValue} property.
     *
     * @see #getOutValue
     * @see #setOutValue
     */
    public static final Property outValue = newProperty(3, new BStatusNumeric(0.0d), null);

    /**
     * Get the {@code outValue} property.
     *
     * @see #outValue
     */
    public BStatusNumeric getOutValue() {
        return (BStatusNumeric) get(outValue);
    }

    /**
     * Set the {@code outValue} property.
     *
     * @see #outValue
     */
    public void setOutValue(BStatusNumeric v) {
        set(outValue, v, null);
    }

    //endregion Property "outValue"

    //region Property "minIn"

    /**
     * Slot for the {@code minIn} property.
     *
     * @see #getMinIn
     * @see #setMinIn
     */
    public static final Property minIn = newProperty(4, 0.0, null);

    /**
     * Get the {@code minIn} property.
     *
     * @see #minIn
     */
    public double getMinIn() {
        return getDouble(minIn);
    }

    /**
     * Set the {@code minIn} property.
     *
     * @see #minIn
     */
    public void setMinIn(double v) {
        setDouble(minIn, v, null);
    }

    //endregion Property "minIn"

    //region Property "maxIn"

    /**
     * Slot for the {@code maxIn} property.
     *
     * @see #getMaxIn
     * @see #setMaxIn
     */
    public static final Property maxIn = newProperty(4, 100.0, null);

    /**
     * Get the {@code maxIn} property.
     *
     * @see #maxIn
     */
    public double getMaxIn() {
        return getDouble(maxIn);
    }

    /**
     * Set the {@code maxIn} property.
     *
     * @see #maxIn
     */
    public void setMaxIn(double v) {
        setDouble(maxIn, v, null);
    }

    //endregion Property "maxIn"

    //region Property "minOut"

    /**
     * Slot for the {@code minOut} property.
     *
     * @see #getMinOut
     * @see #setMinOut
     */
    public static final Property minOut = newProperty(4, 0.0, null);

    /**
     * Get the {@code minOut} property.
     *
     * @see #minOut
     */
    public double getMinOut() {
        return getDouble(minOut);
    }

    /**
     * Set the {@code minOut} property.
     *
     * @see #minOut
     */
    public void setMinOut(double v) {
        setDouble(minOut, v, null);
    }

    //endregion Property "minOut"

    //region Property "maxOut"

    /**
     * Slot for the {@code maxOut} property.
     *
     * @see #getMaxOut
     * @see #setMaxOut
     */
    public static final Property maxOut = newProperty(4, 100.0, null);

    /**
     * Get the {@code maxOut} property.
     *
     * @see #maxOut
     */
    public double getMaxOut() {
        return getDouble(maxOut);
    }

    /**
     * Set the {@code maxOut} property.
     *
     * @see #maxOut
     */
    public void setMaxOut(double v) {
        setDouble(maxOut, v, null);
    }

    //endregion Property "maxOut"

    //region Property "offset"

    /**
     * Slot for the {@code offset} property.
     *
     * @see #getOffset
     * @see #setOffset
     */
    public static final Property offset = newProperty(4, 0.0, null);

    /**
     * Get the {@code offset} property.
     *
     * @see #offset
     */
    public double getOffset() {
        return getDouble(offset);
    }

    /**
     * Set the {@code offset} property.
     *
     * @see #offset
     */
    public void setOffset(double v) {
        setDouble(offset, v, null);
    }

    //endregion Property "offset"

    //region Action "setCharacteristic"

    /**
     * Slot for the {@code setCharacteristic} action.
     *
     * @see #setCharacteristic(BOasPointCharacteristic parameter)
     */
    public static final Action setCharacteristic = newAction(256, BOasPointCharacteristic.DEFAULT, null);

    /**
     * Invoke the {@code setCharacteristic} action.
     *
     * @see #setCharacteristic
     */
    public void setCharacteristic(BOasPointCharacteristic parameter) {
        invoke(setCharacteristic, parameter, null);
    }

    //endregion Action "setCharacteristic"

    //region Action "setMinInValue"

    /**
     * Slot for the {@code setMinInValue} action.
     *
     * @see #setMinInValue(BDouble parameter)
     */
    public static final Action setMinInValue = newAction(256, BDouble.make(0), null);

    /**
     * Invoke the {@code setMinInValue} action.
     *
     * @see #setMinInValue
     */
    public void setMinInValue(BDouble parameter) {
        invoke(setMinInValue, parameter, null);
    }

    //endregion Action "setMinInValue"

    //region Action "setMaxInValue"

    /**
     * Slot for the {@code setMaxInValue} action.
     *
     * @see #setMaxInValue(BDouble parameter)
     */
    public static final Action setMaxInValue = newAction(256, BDouble.make(0), null);

    /**
     * Invoke the {@code setMaxInValue} action.
     *
     * @see #setMaxInValue
     */
    public void setMaxInValue(BDouble parameter) {
        invoke(setMaxInValue, parameter, null);
    }

    //endregion Action "setMaxInValue"

    //region Action "setMinOutValue"

    /**
     * Slot for the {@code setMinOutValue} action.
     *
     * @see #setMinOutValue(BDouble parameter)
     */
    public static final Action setMinOutValue = newAction(256, BDouble.make(0), null);

    /**
     * Invoke the {@code setMinOutValue} action.
     *
     * @see #setMinOutValue
     */
    public void setMinOutValue(BDouble parameter) {
        invoke(setMinOutValue, parameter, null);
    }

    //endregion Action "setMinOutValue"

    //region Action "setMaxOutValue"

    /**
     * Slot for the {@code setMaxOutValue} action.
     *
     * @see #setMaxOutValue(BDouble parameter)
     */
    public static final Action setMaxOutValue = newAction(256, BDouble.make(0), null);

    /**
     * Invoke the {@code setMaxOutValue} action.
     *
     * @see #setMaxOutValue
     */
    public void setMaxOutValue(BDouble parameter) {
        invoke(setMaxOutValue, parameter, null);
    }

    //endregion Action "setMaxOutValue"

    //region Action "setOffsetValue"

    /**
     * Slot for the {@code setOffsetValue} action.
     *
     * @see #setOffsetValue(BDouble parameter)
     */
    public static final Action setOffsetValue = newAction(256, BDouble.make(0), null);

    /**
     * Invoke the {@code setOffsetValue} action.
     *
     * @see #setOffsetValue
     */
    public void setOffsetValue(BDouble parameter) {
        invoke(setOffsetValue, parameter, null);
    }

    //endregion Action "setOffsetValue"

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BAiPoint.class);

    //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    //*******************************************************************************************
    // Logging
    //*******************************************************************************************

    private static final Logger LOG = Logger.getLogger("oasModbusUtilities");
    private static final String LOG_PREFIX = BAiPoint.class.getSimpleName();

    //*******************************************************************************************
    // Konstanten
    //*******************************************************************************************


    private BStatusNumeric   internalOut      = new BStatusNumeric();
    // Compared against the numeric display firmware of the configuration parent. Values below this
    // reject the kp10 characteristic.
    private static final double MIN_FW_VERSION_FOR_KP10         = 201.0;

    private static final int    CHARACTERISTIC_100             = 100;
    private static final int    CHARACTERISTIC_10              = 10;

    private static final String DEVICE                         = "DEVICE";

    //*******************************************************************************************
    // Life Cycle
    //*******************************************************************************************

    @Override
    public void started()
            throws Exception {
        super.started();
        // Seeds the last-known value from the stored output, so an error raw value right after
        // start has a value to fall back on.
        internalOut = new BStatusNumeric(getOutValue().getValue(), getOutValue().getStatus());
        // Runs the outValue branch of changed(), which recalculates at once if the stored output
        // is already in alarm or fault.
        changed(outValue, null);
    }

    /**
     * Führt eine Neu-Berechnung aus, wenn sich die Grundcharakteristik des Punkts
     * oder die Ein-/Ausgangsskalierung geändert hat oder der Output Status auf Alarm oder Fault ging.
     */
    @Override
    public void changed(Property prop, Context cx) {
        super.changed(prop, cx);
        // Changes arriving before start, such as loading stored property values, trigger no
        // calculation and no configuration check.
        if (!isRunning()){return;}

        LOG.finest(() -> MessageFormat.format("{0}.changed() Property {1} has changed "
                ,LOG_PREFIX
                ,prop.getName()));


        if (prop.equals((activeCharacteristicValue))) {
            // Statt des Ausgangs wird der innere Wert neu berechnet; execute() übernimmt ihn
            // anschließend in den Ausgang.
            internalOut = calculateOutValue();
            // Only the activeCharacteristicValue branch re-runs the parent configuration check.
            // The other scaling properties just recalculate.
            execute();

            // Bei Änderung der Charakteristik die Konfiguration erneut prüfen.
            BAbstractAiConfiguration config = getConfigParent();
            if (null != config){
                config.doCheck();
            }

        } else if (prop.equals(activeRawInput)
                || prop.equals(minIn) || prop.equals(maxIn)
                || prop.equals(minOut) || prop.equals(maxOut)) {

            internalOut = calculateOutValue();
            execute();
        } else if (prop.equals(outValue)) {

            BStatusNumeric value = getOutValue();

            // Steht der Ausgang auf Alarm oder Fault, wird synchron neu berechnet.
            if (value.getStatus().isAlarm() || value.getStatus().isFault()){
                internalOut = calculateOutValue();
                execute();
            }

        } else if (prop.equals(setPointCharacteristicValue)) {

            BAbstractAiConfiguration config = getConfigParent();
            // With no configuration parent, or an offline configuration, the firmware check is
            // skipped and any requested characteristic is kept.
            if (null != config && config.getStatus() != BConfigurationStatus.offline){
                BOasPointCharacteristic characteristic = getSetPointCharacteristicValue();
                double firmware = config.getDisplayFirmware().getNumeric();

                // Characteristic kp10 ist erst ab Firmware-Version 201 wählbar
                if ( characteristic.equals(BOasPointCharacteristic.kp10)
                        && firmware < MIN_FW_VERSION_FOR_KP10){
                    config.setStatus(BConfigurationStatus.configFailure);
                    // Set-Point Property lokal auf Default zurücksetzen
                    setSetPointCharacteristicValue(BOasPointCharacteristic.DEFAULT);
                }
            }
        }
    }

    //*******************************************************************************************
    // Public API
    //*******************************************************************************************

    /**
     * Berechnet den Ausgangswert aus dem Rohwert und der aktiven Charakteristik.
     * @return den berechneten Wert, bei Offnormal- oder Fault-Wert den zuletzt bekannten Wert
     */
    private BStatusNumeric calculateOutValue() {

        BAbstractAiConfiguration config = getConfigParent();
        // Used only for log text. A missing configuration parent is not an error here.
        String deviceName = ((null != config) ? config.getDeviceName() : DEVICE);

        BOasPointCharacteristic activeCharacteristic = getActiveCharacteristicValue();
        // These ordinals are compared against the POINT_CHAR_* numbers below, so reordering or
        // inserting constants in BOasPointCharacteristic changes which scaling each characteristic
        // gets.
        final int               ACTIVE_CHAR_ORD          = activeCharacteristic.getOrdinal();

        final Double RAW_Value = getActiveRawInput().getValue();
        final BStatus        STATUS          =  getActiveRawInput().getStatus();

        final int POINT_CHAR_0_100      = 0;
        final int POINT_CHAR_0_10V      = 2;
        final int POINT_CHAR_Ohm        = 3;
        final int POINT_CHAR_kp_2       = 5;
        final int POINT_CHAR_kp_2_3_33  = 12;
        // Ordinals 5 to 12 and 50 are the temperature characteristics and share one scaling.
        // Ordinals 1, 4, 13 to 49 and anything above 50 match no branch.
        final int POINT_CHAR_kp10       = BOasPointCharacteristic.KP_10;

        double value = 0;

        try {
            // The log arguments are built only when FINEST is enabled.
            LOG.finest(() -> MessageFormat.format("{0}.calculateOutValue({1}.{2}) ===================================="
                                    ,LOG_PREFIX
                                    ,deviceName
                                    ,getName()));

            LOG.finest(() -> MessageFormat.format("{0}.calculateOutValue({1}.{2}) Raw Input {3}"
                                    ,LOG_PREFIX
                                    ,deviceName
                                    ,getName()
                                    ,getActiveRawInput()));

            LOG.finest(() -> MessageFormat.format("{0}.calculateOutValue({1}.{2}) Curr. Out {3}"
                                    ,LOG_PREFIX
                                    ,deviceName
                                    ,getName()
                                    ,getOutValue()));

            LOG.finest(() -> MessageFormat.format("{0}.calculateOutValue({1}.{2}) Last  Out {3}"
                                    ,LOG_PREFIX
                                    ,deviceName
                                    ,getName()
                                    ,internalOut));
        }
        catch(NullPointerException npe){
            //the error only affects the log messages, so it can be ignored
            LOG.warning(MessageFormat.format("{0}.calculateOutValue() missing config! could not read information "
                    ,LOG_PREFIX));
        }

        /*
         Wenn der RawInput im Offnormal- oder Fault-Bereich ist, wird onExecute aufgerufen, der
         direkt auf den Zustand reagiert, und der zuletzt bekannte Wert zurückgegeben.
         */

        if(isOffnormalValue(RAW_Value) || isFaultValue(RAW_Value)) {
            // An error raw value never reaches the scaling below: the output is pushed through
            // onExecute() at once, and internalOut is handed back unchanged. The caller assigns it
            // to internalOut again, so the last good value survives for the "last value" solution
            // in onExecute().
            execute();

            return internalOut;

        } else {

            if (ACTIVE_CHAR_ORD == POINT_CHAR_0_100) { // 0..100% == 0..100%
                // The raw value is in hundredths of a percent. Example with the default ranges
                // 0..100 in and out: raw 5000 gives 50.0, clamped to 0..100, giving 50.0 out.
                // minIn and maxIn are only used in this branch.
                value = scaleValue((RAW_Value / CHARACTERISTIC_100), getMinOut(), getMaxOut(), getMinIn(), getMaxIn());
            } else if (ACTIVE_CHAR_ORD == POINT_CHAR_0_10V) { //0..10V
                // The raw value is in tenths of a volt. Example: raw 75 gives 7.5, before the
                // offset.
                value = RAW_Value / CHARACTERISTIC_10;
            } else if (ACTIVE_CHAR_ORD == POINT_CHAR_Ohm) { // 0..n Ohm
                value = RAW_Value;
            } else if ((ACTIVE_CHAR_ORD >= POINT_CHAR_kp_2 && ACTIVE_CHAR_ORD <= POINT_CHAR_kp_2_3_33)
                    || ACTIVE_CHAR_ORD == POINT_CHAR_kp10) { // Temperatur
                // The raw value is in tenths of a degree. Example: raw 215 with offset -0.5 gives
                // 21.5 - 0.5 = 21.0.
                value = RAW_Value / CHARACTERISTIC_10;
            }

            // The offset applies to ordinals 2 to 12 and 50, so Ohm and temperature are corrected
            // as well. The 0..100% branch never receives it.
            if ((ACTIVE_CHAR_ORD >= POINT_CHAR_0_10V && ACTIVE_CHAR_ORD <= POINT_CHAR_kp_2_3_33)
                    || ACTIVE_CHAR_ORD == POINT_CHAR_kp10) {
                value = value + getOffset();
            }

            // The result carries the raw input's status, not the previous output status.
            return new BStatusNumeric(value, STATUS);
        }


    }

    /** Internal */
    public void doSetCharacteristic(BOasPointCharacteristic characteristic) {
        // Only the set point is written. The change is checked against the firmware in changed(),
        // not here.
        setSetPointCharacteristicValue(characteristic);
    }

    /** Internal */
    public void doSetMinInValue(BDouble value) {
        // Keeps minIn <= maxIn. Example: with maxIn 100, a request for 150 stores 100. Equal
        // bounds are allowed.
        if (value.getDouble() <= getMaxIn()) {
            setMinIn(value.getDouble());
        } else {
            setMinIn(getMaxIn());
        }
    }

    /** Internal */
    public void doSetMaxInValue(BDouble value) {
        // Keeps maxIn >= minIn by raising a too-small request to minIn.
        if (value.getDouble() >= getMinIn()) {
            setMaxIn(value.getDouble());
        } else {
            setMaxIn(getMinIn());
        }
    }

    /** Internal */
    public void doSetMinOutValue(BDouble value) {
        // Keeps minOut <= maxOut in the same way as the input range.
        if (value.getDouble() <= getMaxOut()) {
            setMinOut(value.getDouble());
        } else {
            setMinOut(getMaxOut());
        }
    }

    /** Internal */
    public void doSetMaxOutValue(BDouble value) {
        // Keeps maxOut >= minOut by raising a too-small request to minOut.
        if (value.getDouble() >= getMinOut()) {
            setMaxOut(value.getDouble());
        } else {
            setMaxOut(getMinOut());
        }
    }

    /** Internal */
    public void doSetOffsetValue(BDouble value) {
        // The offset is not bounded, and storing it triggers no recalculation of its own.
        setOffset(value.getDouble());
    }

    /**
     * Liefert den aktuellen Wert als Default für den Parameter der jeweiligen Aktion.
     *
     * @param action the action the default is requested for.
     */
    @Override
    public BValue getActionParameterDefault(Action action) {
        // Each action dialog is prefilled with the property's current value instead of the fixed
        // default 0.
        if (action.equals(setCharacteristic)) {
            return getSetPointCharacteristicValue();
        } else
        if (action.equals(setMinInValue)) {
            return BDouble.make(getMinIn());
        } else
        if (action.equals(setMaxInValue)) {
            return BDouble.make(getMaxIn());
        } else
        if (action.equals(setMinOutValue)) {
            return BDouble.make(getMinOut());
        } else
        if (action.equals(setMaxOutValue)) {
            return BDouble.make(getMaxOut());
        } else
        if (action.equals(setOffsetValue)) {
            return BDouble.make(getOffset());
        }

        //alle anderen Aktionen verarbeitet die Superklasse
        return (super.getActionParameterDefault(action));
    }

    /**
     * Hilfsmethode, um die übergeordnete Konfiguration zu ermitteln.
     *
     * @return den Config Parent sofern vorhanden ansonsten null
     */
    private BAbstractAiConfiguration getConfigParent(){
        // Only the direct parent is considered. A point nested deeper under a configuration gets
        // null.
        BComplex parent = getParent();
        if (parent instanceof  BAbstractAiConfiguration){
            return (BAbstractAiConfiguration)parent;
        } else {
            return null;
        }
    }

    /**
     * Scalliere einen Wert um einen Eingangsbereich (RAW) auf einem Ausgangsbereich.-
     *
     * @param rawIn der zu beachtende Wert in Eingangssicht
     * @param minOut Minimum auf der Achse des Output Wertes
     * @param maxOut Maximum auf der Achse des Ouput Wertes
     * @param minIn Minimum auf der Achse des Input Wertes
     * @param maxIn Maximum auf der Achse des Input Wertes
     *
     * @return den Scalierten Wert
     */
    private double scaleValue(double rawIn, double minOut, double maxOut, double minIn, double maxIn) {
            double rawValue = rawIn;

            //Wir dürfen niemals den Wertebereich des In verlassen
            if (rawValue < minIn) {
                rawValue = minIn;
            } else if (rawValue > maxIn) {
                rawValue = maxIn;
            }

            if (maxIn == minIn) {
                return minOut;
            }

            // Linear map of the clamped value from minIn..maxIn onto minOut..maxOut. Example: in
            // 0..100 and out 4..20 with value 25 gives 16 * 25 / 100 + 4 = 8.0.
            return (((maxOut - minOut) * (rawValue - minIn)) / (maxIn - minIn) + minOut);
    }

    @Override
    public BStatusValue getOutStatusValue()
    {
        // Output handling in onExecute() writes into this value, so outValue is the point's out
        // slot.
        return getOutValue();
    }

    /**
     * Übernimmt den inneren Wert in den Ausgang und behandelt dabei Offnormal- und
     * Fault-Werte gemäß der eingestellten Alarm-Algorithmen.
     */
    @Override
    public void onExecute(BStatusValue intendedValue, Context cx) {
        LOG.finest(() -> MessageFormat.format("{0}.onExecute({1}) ===================================="
                ,LOG_PREFIX
                ,getName()));

        if (!isRunning()){return;}


        // Used only for log text. Without a configuration parent, the logs show DEVICE instead.
        BAbstractAiConfiguration config = getConfigParent();
        String deviceName = ((null != config) ? config.getDeviceName() : DEVICE);

        //Ohne Alarm Erweiterung wird der innere Wert direkt übernommen.
        final BAlarmSourceExt alarmExt = getAlarmExtension();
        // Without an alarm extension, error raw values get no special handling. The output simply
        // copies internalOut, which holds the last good value.
        if(null == alarmExt) {
            ((BStatusNumeric)intendedValue).setValue(internalOut.getValue() );
            ((BStatusNumeric)intendedValue).setStatus(internalOut.getStatus());
            return;
        }

        // Read for logging only. The handling below does not depend on the current output status.
        BStatus status = getOutValue().getStatus();
        LOG.finest(() -> MessageFormat.format("{0}.onExecute({1}) ===================================="
                ,LOG_PREFIX
                ,deviceName));

        LOG.finest(() -> MessageFormat.format("{0}.onExecute({1}) statusBits {2}"
                ,LOG_PREFIX
                ,deviceName
                ,status.getBits()));


        //Alarm-Bit des Status
        LOG.finest(() -> MessageFormat.format("{0}.onExecute({1}) out in alarm? {2}"
                ,LOG_PREFIX
                ,deviceName
                ,status.getBit(BStatus.ALARM)));

        LOG.finest(() -> MessageFormat.format("{0}.onExecute({1}) alarm state is: {2}"
                ,LOG_PREFIX
                ,deviceName
                ,alarmExt.getAlarmState()));


        /*
         Offnormal- und Fault-Fall werden getrennt behandelt und durch den Vergleich des
         Rohwerts mit dem jeweiligen Fehlerwert unterschieden.
         */


        if(isOffnormalValue(getActiveRawInput().getNumeric())) {
            LOG.finest(() -> MessageFormat.format("{0}.onExecute({1})"
                    + " handle Offnormal Algorithmus"
                    ,LOG_PREFIX
                    ,deviceName));
            BOffnormalAlgorithm offnormalAlgorithm = alarmExt.getOffnormalAlgorithm();

            // Always true when reached, because isOffnormalValue() only returns true for a
            // BSensorErrorAlgorithm on this same extension.
            if(offnormalAlgorithm instanceof  BSensorErrorAlgorithm){

                BSensorErrorAlgorithm sensorError = (BSensorErrorAlgorithm) offnormalAlgorithm;
                // The error solutions below change only one field of intendedValue. The LAST_VALUE
                // and ALTERNATIVE_VALUE cases replace the value and keep the status. The NULL_VALUE
                // case sets the null bit and keeps the value.
                switch (sensorError.getErrorSolution().getOrdinal()){

                    // internalOut still holds the last good scaled value here, because
                    // calculateOutValue() does not replace it while the raw input is in error.
                    case BOasDetectionSolution.LAST_VALUE:
                        //letzten statt aktuellen Wert übermitteln
                        ((BStatusNumeric)intendedValue).setValue(internalOut.getValue());
                        LOG.finer(() -> MessageFormat.format("{0}.onExecute({1}) handle Alarm Value with last Value {2}"
                                ,LOG_PREFIX
                                ,deviceName
                                ,intendedValue));
                        break;
                    case BOasDetectionSolution.ALTERNATIVE_VALUE:
                            ((BStatusNumeric) intendedValue).setValue(sensorError.getAlternativeValue());
                            LOG.finer(() -> MessageFormat.format("{0}.onExecute({1}) handle Alarm Value with alternativ Value {2}"
                                    , LOG_PREFIX
                                    , deviceName
                                    , intendedValue));
                            break;
                    case BOasDetectionSolution.NULL_VALUE:
                            //null-Wert übermitteln
                            ((BStatusNumeric)intendedValue).setStatus(BStatus.makeNull(intendedValue.getStatus(),true));
                            LOG.finer(() -> MessageFormat.format("{0}.onExecute({1}) handle Alarm Value with null Value {2}"
                                    ,LOG_PREFIX
                                    ,deviceName
                                    ,intendedValue));
                            break;
                        default:
                            // The warning is emitted only when FINER is enabled, even though it is
                            // logged at WARNING.
                            if(LOG.isLoggable(Level.FINER)){
                                LOG.warning(() -> MessageFormat.format("{0}.onExecute({1})"
                                        + " unknown sensor error detection solution: {2}"
                                        ,LOG_PREFIX
                                        ,deviceName
                                        ,sensorError.getErrorSolution()));
                            }
                            break;
                }

            }
        } else if (isFaultValue(getActiveRawInput().getNumeric())) {
            LOG.finest(() -> MessageFormat.format("{0}.onExecute({1})"
                    + " handle Fault Algorithmus"
                    ,LOG_PREFIX
                    ,deviceName));

            BFaultAlgorithm faultAlgorithm = alarmExt.getFaultAlgorithm();

            if(faultAlgorithm instanceof  BShortCircutAlgorithm){
                    BShortCircutAlgorithm sensorError = (BShortCircutAlgorithm) faultAlgorithm;
                    // Same solution ordinals as the offnormal case: 0 last value, 1 alternative
                    // value, 2 null status.
                    switch (sensorError.getErrorSolution().getOrdinal()){
                        case BOasDetectionSolution.LAST_VALUE:
                            //statt aktuellen Wert letzten zurückmelden
                            ((BStatusNumeric) intendedValue).setValue(internalOut.getValue());
                            LOG.finer(() -> MessageFormat.format("{0}.onExecute({1}) handle Alarm Value with last Value {2}"
                                    ,LOG_PREFIX
                                    ,deviceName
                                    ,intendedValue));
                            break;
                        case BOasDetectionSolution.ALTERNATIVE_VALUE:
                            //Alternativwert statt aktuellen Wert übermitteln
                            ((BStatusNumeric) intendedValue).setValue(sensorError.getAlternativeValue());
                            LOG.finer(() -> MessageFormat.format("{0}.onExecute({1}) handle Alarm Value with alternativ Value {2}"
                                    ,LOG_PREFIX
                                    ,deviceName
                                    ,intendedValue));
                            break;
                        case BOasDetectionSolution.NULL_VALUE:
                            //null-Wert übermitteln
                            ((BStatusNumeric)intendedValue).setStatus(BStatus.makeNull(intendedValue.getStatus(),true));
                            LOG.finer(() -> MessageFormat.format("{0}.onExecute({1}) handle Alarm Value with null Value {2}"
                                    ,LOG_PREFIX
                                    ,deviceName
                                    ,intendedValue));
                            break;
                        default:
                            if(LOG.isLoggable(Level.FINER)){
                                LOG.warning(() -> MessageFormat.format("{0}.onExecute({1})"
                                        + " unknown short circuit error detection solution: {2}"
                                        ,LOG_PREFIX
                                        ,deviceName
                                        ,sensorError.getErrorSolution()));
                            }
                            break;
                    }
            }
        } else {

            // ...in jedem anderen Fall: nimm den innerlich bekannten Wert!!!
            ((BStatusNumeric)intendedValue).setValue(internalOut.getValue() );
            ((BStatusNumeric)intendedValue).setStatus(internalOut.getStatus());
            LOG.finer(() -> MessageFormat.format("{0}.onExecute({1}) set last value to {2}"
                    ,LOG_PREFIX
                    ,deviceName
                    ,intendedValue));
        }
    }

    

    /**
     * Erzeuge eine Referenze auf die Alarm Extension
     * @return alarm Extension
     */
    private BAlarmSourceExt getAlarmExtension(){
        // Only the first alarm source extension is used. Any further ones are ignored by all alarm
        // handling in this class.
        BAlarmSourceExt[] alarmExts = getChildren(BAlarmSourceExt.class);
        if (alarmExts.length>0){
            return alarmExts[0];
        } else {
            return null;
        }
    }

    private BOffnormalAlgorithm getOffnormalAlarmAlgorithm(){
        BOffnormalAlgorithm result = null;

        final BAlarmSourceExt alarmExt = getAlarmExtension();
        if(null != alarmExt){
            result = alarmExt.getOffnormalAlgorithm();
        }

        return result;
    }

    private BFaultAlgorithm getFaultAlarmAlgorithm(){
        BFaultAlgorithm result = null;

        final BAlarmSourceExt alarmExt = getAlarmExtension();
        if(null != alarmExt){
            result = alarmExt.getFaultAlgorithm();
        }
        return result;
    }

    /*
    Prueft ob der Raw Input Value im Offnormal Bereich liegt
     */

    private boolean isOffnormalValue(Double value){
        BOffnormalAlgorithm offnormal = getOffnormalAlarmAlgorithm();
        BAbstractAiConfiguration config = getConfigParent();
        String deviceName = ((null != config) ? config.getDeviceName() : DEVICE);

        // Offnormal detection exists only when the first alarm extension uses
        // BSensorErrorAlgorithm. With no extension or any other algorithm, this always returns
        // false.
        if(offnormal instanceof  BSensorErrorAlgorithm) {
            BSensorErrorAlgorithm sensorError = (BSensorErrorAlgorithm) offnormal;

            LOG.finer(() -> MessageFormat.format("{0}.isOffnormalValue({1})"
                    + " is Offnormal Case? {2} ?= {3}"
                    , LOG_PREFIX
                    , deviceName
                    , value
                    , sensorError.getSensorErrorValue()));

            // Only a value equal to the configured sensor error value counts as offnormal. Any
            // other value, including one close to it, is scaled normally.
            if (value == sensorError.getSensorErrorValue()) {

                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /*
    Prueft ob der Raw Input Value im Fault Bereich liegt
     */
    private boolean isFaultValue(Double value){

        BFaultAlgorithm fault = getFaultAlarmAlgorithm();
        BAbstractAiConfiguration config = getConfigParent();
        String deviceName = ((null != config) ? config.getDeviceName() : DEVICE);

        // Fault detection exists only with BShortCircutAlgorithm as the fault algorithm of the
        // first alarm extension.
        if(fault instanceof  BShortCircutAlgorithm) {
            BShortCircutAlgorithm sensorError = (BShortCircutAlgorithm) fault;

            LOG.finer(() -> MessageFormat.format("{0}.isFaultValue({1})"
                    + " is Fault Case? {2} ?= {3}"
                    ,LOG_PREFIX
                    ,deviceName
                    ,value
                    ,sensorError.getSensorErrorValue()));

            // Only a value equal to the configured short circuit value counts as a fault.
            if(value == sensorError.getSensorErrorValue()){

                return true;
            } else {
                return false;
            }
        }

        return false;
    }
}
