package com.branonor.modbusutilities.configuration.support;

/**
 * This interface defines the methods a DO configuration can use to
 * control the ModbusPoints automatic command.
 */
public interface AutoCmdSupport {

	/**
	 * This method is invoked each time the automaticCmd was updated.
	 */
	void autoCmdChanged();

	/**
	 * Has no default body, so every implementing configuration must provide it.
	 */
	void doWriteAutoCmd();
}
