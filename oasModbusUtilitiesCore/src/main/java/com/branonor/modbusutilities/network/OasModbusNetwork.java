/*
 * Describes a Modbus network that supplies home and logo ords, license and device-limit checks,
 * and a default method that installs a page header px file. copyHeader reads the header from a
 * module resource and writes it into the station's local px folder, reporting any failure only by
 * printing its stack trace.
 */
package com.branonor.modbusutilities.network;

import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.file.types.text.BPxFile;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;

public interface OasModbusNetwork
{

    public static final int    SUPPORTED_DEVICE_LIMIT = 16;
    public static final String VENDOR                 = "ProSystems";
    public static final String FEATURE                = "psModbusUtilities";
    public static final String PH_SOURCE_ORD      = "module://oasModbusUtilitiesAsync/res/px/PageHeader.px";
    public static final String PH_DESTINATION_ORD = "local:|foxs:|file:^px/PageHeader.px";

    public BOrd getHomeOrd();

    public BOrd getLogoOrd();

    public void checkOASLicenseFeature();

    public void checkDeviceLimit(boolean startup);

  default void copyHeader()
  {
    final BOrd phDestination = BOrd.make(OasModbusNetwork.PH_DESTINATION_ORD);
    final BOrd phSource      = BOrd.make(OasModbusNetwork.PH_SOURCE_ORD);
    try
    {
      phDestination.get();
    }
    catch (Exception ex)
    {
      // destination not resolvable; the header is copied below in any case
    }
    finally
    {
      final BFileSystem filesystem = BFileSystem.INSTANCE;
      try
      {
        final BPxFile phModFile = (BPxFile)phSource.get();
        OrdQuery[] queries= phDestination.parse();
        // The destination ord parses into local, foxs and file queries; the last one,
        // file:^px/PageHeader.px, is the file path handed to makeFile.
        FilePath phFilePath = (FilePath) queries[queries.length - 1];  
        BPxFile phNewFile = (BPxFile)filesystem.makeFile(phFilePath); 
        phNewFile.write(phModFile.read());
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }
}

