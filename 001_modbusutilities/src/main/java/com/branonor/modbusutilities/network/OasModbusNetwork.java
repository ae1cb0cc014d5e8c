package com.branonor.modbusutilities.network;

import javax.baja.naming.BOrd;

public interface OasModbusNetwork
{

    /**
     * An interface field, so it is static and final. Every implementer sees the same limit of 16.
     */
    public static final int    SUPPORTED_DEVICE_LIMIT = 16;
    public static final String VENDOR                 = "ProSystems";
    public static final String FEATURE                = "psModbusUtilities";

    public BOrd getHomeOrd();

    public BOrd getLogoOrd();

    public void checkOASLicenseFeature();

    public void checkDeviceLimit(boolean startup);
}
