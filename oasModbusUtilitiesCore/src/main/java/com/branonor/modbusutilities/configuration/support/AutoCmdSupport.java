/*
 * Contract a parent configuration implements to receive automatic command changes from its points;
 * updateAutomaticCmd is optional.
 */
package com.branonor.modbusutilities.configuration.support;

public interface AutoCmdSupport {
    int BASE_INIT_DELAY = 5;
    int DEFAULT_INIT_FACTOR = 1;

    void autoCmdChanged();

    void initializeAutomaticCommand(int initFactor);

    default void updateAutomaticCmd() {}

    void doWriteAutoCmd();
}
