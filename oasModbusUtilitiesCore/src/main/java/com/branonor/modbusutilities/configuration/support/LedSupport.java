package com.branonor.modbusutilities.configuration.support;

import javax.baja.sys.BComponent;

/**
 * This interface defines the methods a DO configuration can use to
 * control the ModbusPoints leds.
 */
public interface LedSupport
{
	/**
	 * Writes the redLedValue.
	 */
	void writeRedLedValue();

	/**
	 * Writes the greenLedValue.
	 */
	void writeGreenLedValue();

	/**
	 * @return true if the redLedValue has been modified
	 */
	boolean isRedLedValueModified();

	/**
	 * @return true if the greenLedValue has been modified
	 */
	boolean isGreenLedValueModified();

	/**
	 * Call this method if a DO-setPoint or the module ledColor has changed. It
	 * will update both values.
	 */
	void updateSetPointLedColors();

	/**
	 * Calculate the redLedValue.
	 */
	int calcRedLedValue();

	/**
	 * Counterpart of calcRedLedValue for the green LED. updateSetPointLedColors updates both LED
	 * values together.
	 */
	int calcGreenLedValue();

	/**
	 * @return null or the register of the red led value
	 */
	BComponent getRedLedValueRegister();

	/**
	 * @return null or the register of the green led value
	 */
	BComponent getGreenLedValueRegister();

}
