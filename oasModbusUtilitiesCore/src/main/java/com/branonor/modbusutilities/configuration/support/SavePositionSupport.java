package com.branonor.modbusutilities.configuration.support;

import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;

/**
 * This interface is used to define or get access to SavePositionRegisters of
 * a ModbusPoint. A savePositionValueRegister is optional.
 */
public interface SavePositionSupport {
	
	/**
	 * Updates the savePositionStatus of the set points.
	 */
	void updateSetPointSavePositionStatus();
	
	/**
	 * Updates the savePositionValue of the set points. Does nothing by default.
	 */
	default void updateSetPointSavePositionValue()
	{ }
	
	/**
	 * Use this method to get the savePositionStatusRegister from your
	 * ModbusPoint.
	 * <p>
	 * If the ModbusPoint does not support savePosition return <i>null</i>.
	 */
	BComponent getSavePositionStatusRegister();
	
	/**
	 * Use this method to get the savePositionValueRegister from your
	 * ModbusPoint. Returns <i>null</i> by default.
	 */
	default BComponent getSavePositionValueRegister()
	{ return null; }
	
	/**
	 * @return true if the SavePositionStatus has been modified.
	 */
	boolean isSavePositionStatusModified();
	
	/**
	 * Test if the setpoint savePosition current value is modified.
	 * 
	 * @return true if the active value differs from the setpoint value.
	 */
	default boolean isSavePositionValueModified(BStatusNumeric active, BStatusNumeric setpoint) {
		// Only the numeric values are compared, and the status flags are ignored. The comparison
		// is exact on doubles, so a NaN on either side always counts as modified. Neither argument
		// may be null.
		return active.getValue() != setpoint.getValue();
	}
	
	/**
	 * Calculates the savePositionStatus value.
	 * 
	 * @return savePositionStatus value
	 */
	int calcSavePositionStatus();
	
	/**
	 * Calculates the savePositionValue value. Returns 0 by default.
	 * 
	 * @return savePositionValue value
	 */
	default int calcSavePositionValue()
	{ return 0; }


}
