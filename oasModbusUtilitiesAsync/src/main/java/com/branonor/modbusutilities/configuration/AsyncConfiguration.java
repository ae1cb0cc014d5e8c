/*
 * Exposes an async configuration's five preset components as plain BComponents, leaving callers to
 * check their type.
 */
package com.branonor.modbusutilities.configuration;

import javax.baja.sys.BComponent;

public interface AsyncConfiguration {
	
	public abstract BComponent getAutobaudingPreset();
	public abstract BComponent getBaudratePreset();
	public abstract BComponent getTimeoutPreset();
	public abstract BComponent getStatusLedPreset();
	public abstract BComponent getModuleCmdPreset();
	
}
