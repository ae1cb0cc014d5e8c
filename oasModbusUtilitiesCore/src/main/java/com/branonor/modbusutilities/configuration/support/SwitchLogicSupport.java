/*
 * Declares three no-argument callbacks that implementers run to refresh set-point LED colours,
 * switch logic and bounce protection.
 */
package com.branonor.modbusutilities.configuration.support;

public interface SwitchLogicSupport
{

    public void updateSetPointLedColors();

    public void updateSwitchLogic();

    public void updateBounceProtection();
}
