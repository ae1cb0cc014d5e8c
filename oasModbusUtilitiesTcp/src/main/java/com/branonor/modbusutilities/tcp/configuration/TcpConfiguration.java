/*
 * Gives the preset components a configuration writes through; createLinksToRegister links only
 * configurations implementing this.
 */
package com.branonor.modbusutilities.tcp.configuration;

import javax.baja.sys.BComponent;

public interface TcpConfiguration {

  /**
   * Null or non-preset results make createLinksToRegister warn and skip that link.
   */
  BComponent getAutobaudingPreset();

  BComponent getBaudratePreset();

  BComponent getTimeoutPreset();

  BComponent getStatusLedPreset();

  BComponent getModuleCmdPreset();

}
