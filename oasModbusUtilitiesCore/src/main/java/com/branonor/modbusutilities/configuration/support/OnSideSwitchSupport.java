package com.branonor.modbusutilities.configuration.support;

import javax.baja.sys.BComponent;

/**
 * Using this interface a DO configuration gets access to the
 * onSideSwitch registers of a ModbusPoint.
 * <p>
 * The onSideSwitch registers show whether the current operation state is
 * local or automatic.
 */
public interface OnSideSwitchSupport {
	
	/**
	 * Updates the activeOnSideSwitchStatus of the points.
	 */
	void updateActiveOnSideSwitchStatus();
	
	/**
	 * Updates the activeOnSideSwitchValue of the points.
	 */
	void updateActiveOnSideSwitchValue();
	
	/**
	 * Updates the onSideSwitch status of the set points. Does nothing by default.
	 */
	default void updateSetPointOnSideSwitchStatus()
	{ }
	
	/**
	 * Updates the onSideSwitch value of the set points. Does nothing by default.
	 */
	default void updateSetPointOnSideSwitchValue()
	{ }
	
	/**
	 * @return the onSideSwitchValue register
	 */
	BComponent getOnSideSwitchValueRegister();
	
	/**
	 * @return the onSideSwitchStatus register or <b>null</b>
	 *         if there is no onSideSwitch.
	 */
	BComponent getOnSideSwitchStatusRegister();
	
	/**
	 * This function will check if any bit (0 to 8) of onSideSwitchStatus is set
	 * while the same bit of onSideSwitchValue is not set.
	 * 
	 * @param onSideSwitchValue
	 *            , the bitmask of onSideSwitch values.
	 * @param onSideSwitchStatus
	 *            , the bitmask of available onSideSwitches.
	 * 
	 * @return true if onSideSwitch is configured. False if not.
	 */
	default boolean isOnSideSwitchConfigured(final int onSideSwitchValue, final int onSideSwitchStatus
	) {
		boolean result = false;
		// Keeps the bits that are set in status but clear in value. Example: value 5 (101) and
		// status 7 (111) give 010, so the result is true. With value 7 and status 7 the result is
		// 0, so it is false.
		int configuration = ~onSideSwitchValue & onSideSwitchStatus;
		
		// check switch bit field 0-8
		for (int i = 0; i < 9; i++) {
			// Only bits 0 to 8 are examined, and any higher bit in either argument is ignored. A
			// status of 0 always gives false.
			int bitMask = (configuration >> i) & 0x01;
			// The loop does not stop at the first hit. The result is true if any examined bit is
			// set.
			result |= bitMask == 1;
		}
		return result;
	}
	
	/**
	 * This function tests one bit of onSideSwitch Value.
	 * 
	 * @param onSideSwitchValue
	 *            , int value of onSideSwitch
	 * @param activeBit
	 *            , bit position of current channel
	 * 
	 * @return true, if the bit is set.
	 */
	default boolean getOnSideSwitchAutoValue(final int onSideSwitchValue, final int activeBit) {
		// The shift binds tighter than &, so this is (value >> activeBit) & 1. Java masks the
		// shift count to its low 5 bits, so activeBit 32 tests bit 0.
		int autoBit = onSideSwitchValue >> activeBit & 0x0001;
		return autoBit == 1;
	}
	
	/**
	 * This function tests one bit of onSideSwitchStatus.
	 * 
	 * @param onSideSwitchStatus
	 *            , int value of onSideSwitchStatus
	 * @param configuredBit
	 *            , bit position of current channel
	 * 
	 * @return true, if the bit is set.
	 */
	default boolean getOnSideSwitchStatusValue(final int onSideSwitchStatus, final int configuredBit) {
		// Same bit test as getOnSideSwitchAutoValue, applied to the status mask. Example: status 4
		// and bit 2 give true.
		int statusBit = onSideSwitchStatus >> configuredBit & 0x0001;
		return statusBit == 1;
	}
	
	
}
