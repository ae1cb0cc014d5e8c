/*
 * Declares one no-argument callback, updateBounceProtection, that implementers run to refresh
 * bounce-protection state.
 */
package com.branonor.modbusutilities.configuration.support;

public interface BounceProtectionSupport
{

    public void updateBounceProtection();
}
