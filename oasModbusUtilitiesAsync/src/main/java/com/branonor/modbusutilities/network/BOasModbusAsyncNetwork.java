/*
 * Defines the network component that hosts these devices and enforces a license feature and device
 * count on them. On start or steady state it checks the license and counts devices. Without a
 * license, a one-hour demo timer is scheduled; when the ticket fires, the demoTimeExpired action
 * runs the check again, which now disables, faults and stops the network. checkAdd rejects a
 * device that would exceed the licensed count. added raises a single notification once the
 * supported device limit is reached.
 */
package com.branonor.modbusutilities.network;

import com.tridium.modbusAsync.BModbusAsyncDevice;
import com.tridium.modbusAsync.BModbusAsyncNetwork;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.driver.BDevice;
import javax.baja.license.Feature;
import javax.baja.license.LicenseException;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNotification;
import javax.baja.util.Lexicon;

@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "homeOrd",
    type = "baja:Ord",
    defaultValue = "BOrd.DEFAULT"
  ),
  @NiagaraProperty(
    name = "logoOrd",
    type = "baja:Ord",
    defaultValue = "BOrd.make(\"local:|module://oasModbusUtilitiesCore/rc/img/logo/your_icon.svg\")"
  )
})
@NiagaraAction(
  name = "demoTimeExpired",
  flags = 20
)
public class BOasModbusAsyncNetwork
  extends BModbusAsyncNetwork
  implements OasModbusNetwork {

  //region Properties

  /**
   * ord of the home page
   */
  ///////////////////////////////////////////////////////////////////////////
  // homeOrd property
  ///////////////////////////////////////////////////////////////////////////

  public static final Property homeOrd =
    newProperty(0, BOrd.DEFAULT, null);

  public BOrd getHomeOrd() {
    return (BOrd) get(homeOrd);
  }

  public void setHomeOrd(BOrd v) {
    set(homeOrd, v, null);
  }

  /**
   * ord to the logo for this module
   */
  ///////////////////////////////////////////////////////////////////////////
  // logoOrd property
  ///////////////////////////////////////////////////////////////////////////

  public static final Property logoOrd =
    newProperty(
      0,
      BOrd.make(
        "local:|module://oasModbusUtilitiesCore/rc/img/logo/your_icon.svg"),
      null);

  public BOrd getLogoOrd() {
    return (BOrd) get(logoOrd);
  }

  public void setLogoOrd(BOrd v) {
    set(logoOrd, v, null);
  }

  //endregion Properties

  //region Actions

  ///////////////////////////////////////////////////////////////////////////
  // demoTimeExpired action
  ///////////////////////////////////////////////////////////////////////////

  public static final Action demoTimeExpired =
    newAction(20, null);

  // Invoked by the clock ticket that checkLicense schedules; Niagara dispatches the action to
  // doDemoTimeExpired.
  public void demoTimeExpired() {
    invoke(demoTimeExpired, null, null);
  }

  ///////////////////////////////////////////////////////////////////////////
  // copyPageHeader action
  ///////////////////////////////////////////////////////////////////////////

  public static final Action copyPageHeader =
    newAction(0, null);

  public void copyPageHeader() {
    invoke(copyPageHeader, null, null);
  }

  //endregion Actions

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BOasModbusAsyncNetwork.class);

  //endregion Type

  //region Members

  private boolean deviceLimitReached = false;

  private static final String LEXICON_NAME = "oasModbusUtilitiesCore";
  private static final Lexicon LEX = Lexicon.make(LEXICON_NAME);
  private static final Logger LOG = Logger.getLogger("oasModbusUtilities");
  private static final String LOG_PREFIX =
    BOasModbusAsyncNetwork.class.getSimpleName();
  // Static, so checkLicense calls from every network instance run one at a time, even though each
  // instance keeps its own demo ticket.
  private static final Object mutexDemoTimer = new Object();
  private static final int DEMO_RUNNING_TIME_SECONDS = 60 * 60; // 60 minutes
  private Clock.Ticket demoTimerTicket = null;

  //endregion Members

  //region Lifecycle

  /**
   * called when the component is started
   */
  @Override
  public void started()
    throws Exception {
    super.started();
    // During station boot this is skipped and atSteadyState runs the same checks, so both a
    // booting station and a later start are covered.
    if (Sys.isStationStarted()) {
      checkLicense();
      checkDeviceLimit(false);
    }
  }

  /**
   * called when the station has reached steady state
   */
  @Override
  public void atSteadyState()
    throws Exception {
    super.atSteadyState();
    checkLicense();
    checkDeviceLimit(false);
  }

  //endregion Lifecycle

  //region CRUD operations

  /**
   * first check that the new devices is not above the license
   */
  @Override
  public void checkAdd(
    String name, BValue value, int flags, BFacets facets, Context context
  ) {
    super.checkAdd(name, value, flags, facets, context);
    // The count is taken before the new device exists, so checkDeviceLimit(true) adds one.
    // Example: with a limit of 4 and 4 devices present, 5 > 4 throws and the add is rejected.
    if (Sys.isStation() && value instanceof BModbusAsyncDevice) {
      checkDeviceLimit(true);
    }

  }

  @Override
  public void added(Property property, Context context) {
    // Skipped while the network is not running, such as during station load, so loading existing
    // devices raises no notification.
    if (!isRunning()) {
      return;
    }

    BDevice[] devices = getDevices();
    // Compares against SUPPORTED_DEVICE_LIMIT rather than the licensed limit. Because the test is
    // >=, reaching the limit exactly is enough to raise the warning.
    if (devices.length >= SUPPORTED_DEVICE_LIMIT && !deviceLimitReached) {
      BNotification warning = new BNotification();
      warning.add("title", BString.make(LEX.get(
        "DeviceLimitReached.title",
        "Supported Device Limit reached"
      )));
      warning.add("message", BString.make(MessageFormat.format(LEX.get(
        "DeviceLimitReached.message",
        "You reached the supported Device limit of {0} Device for the Network {1}!"
      ), SUPPORTED_DEVICE_LIMIT, getName())));

      warning.raise(true);
      deviceLimitReached = true;

    }
  }

  //endregion CRUD operations

  //region Change

  /**
   * called when a property is changed
   */
  @Override
  public void changed(Property prop, Context ctx) {
    super.changed(prop, ctx);

    if (!Sys.isStationStarted()) {
      return;
    }

    // Re-enabling after the demo has expired runs the check again, which finds the expired ticket
    // and disables the network once more.
    if (prop.equals(enabled)) {
      checkLicense();
    }
  }

  //endregion Change

  //region demoAction

  /**
   * called when the demo time is over
   */
  public void doDemoTimeExpired() {
    checkLicense();
  }

  /**
   * copies the page header PageHeader.px of this module into the station's px folder
   */
  public void doCopyPageHeader() {
    copyHeader();
  }

  //endregion demoAction

  //region check License

  /**
   * check the license for driver and module
   */
  private void checkLicense() {
    synchronized (mutexDemoTimer) {
      String MSG_PREFIX = "OAS Modbus Utilities";

      // A successful check changes nothing. On failure, the first call schedules the demo ticket
      // and later calls reuse it; while it is running, the network only logs warnings and shows
      // the demo fault cause.
      try {

        // throws a license exception if the feature is not licensed
        Feature feature =
          Sys.getLicenseManager().getFeature("ProSystems", "psModbusUtilities");
        feature.check();

      } catch (LicenseException exc) {

        // without license the network runs in demo mode for a fixed time
        if (demoTimerTicket == null) {
          // The ticket is created only once per instance, so repeated checks never extend the demo
          // period.
          demoTimerTicket = Clock.schedule(
            this,
            BRelTime.makeSeconds(DEMO_RUNNING_TIME_SECONDS),
            demoTimeExpired,
            null);
        }

        if (!demoTimerTicket.isExpired()) {
          LOG.warning(MessageFormat.format(
            "{0} not licensed: {1}",
            MSG_PREFIX,
            exc));
          LOG.warning(MessageFormat.format("{0}: demo mode", MSG_PREFIX));
          setFaultCause(LEX.getText("License.Demo"));
        } else {
          LOG.severe(MessageFormat.format(
            "{0} not licensed: {1}",
            MSG_PREFIX,
            exc));
          LOG.severe(MessageFormat.format(
            "{0}: demo mode expired",
            MSG_PREFIX));
          // Order matters: the network is disabled and its fault recorded before stop(), so the
          // stopped network shows why it stopped.
          setEnabled(false);
          setStatus(BStatus.fault);
          setFaultCause(LEX.getText("License.Missing"));

          stop();
        }
      }
    }
  }

  // Checks two licenses in turn: the base Modbus feature through the inherited getLicenseFeature,
  // rethrowing its own exception, then this module's feature, rethrowing a localized
  // License.Missing. Both failures disable the network first.
  public void checkOASLicenseFeature() {

    try {
      // Note: line to check if the corresponding feature is licensed.
      //       If it is not licensed, a license exception is thrown.
      getLicenseFeature();
    } catch (LicenseException exc) {
      LOG.severe(MessageFormat.format(
        "problem with tridium modbus license: {0}",
        exc));
      handleLicenseIsMissing();
      throw exc;
    }

    try {
      Feature feature =
        Sys.getLicenseManager().getFeature("ProSystems", "psModbusUtilities");
      feature.check();

    } catch (LicenseException exc) {
      LOG.severe(MessageFormat.format(
        "problem with oasModbusUtilities license: {0}",
        exc));
      handleLicenseIsMissing();
      throw new LocalizableRuntimeException(
        LEXICON_NAME,
        "License.Missing");
    }
  }

  // Counts only BModbusAsyncDevice children. Its own limit exception is rethrown unchanged by the
  // first catch, which must come first or the generic catch would rewrap it; any other exception
  // becomes License.CannotCheckDeviceLimit.
  public void checkDeviceLimit(boolean checkAddDevice) {

    int deviceLimit = getLicenseDeviceLimit();

    try {
      BModbusAsyncDevice children[] = getChildren(BModbusAsyncDevice.class);
      int deviceCount = children.length + (checkAddDevice ? 1 : 0);
      if (deviceCount > deviceLimit) {
        throw new LocalizableRuntimeException(
          LEXICON_NAME,
          "License.DeviceLimitExceeded");
      }
    } catch (LocalizableRuntimeException exc) {
      throw exc;
    } catch (Exception exc) {
      LOG.severe(MessageFormat.format(
        "{0}.checkDeviceLimit() cannot check device limit: {1}",
        LOG_PREFIX,
        exc));
      throw new LocalizableRuntimeException(
        LEXICON_NAME,
        "License.CannotCheckDeviceLimit",
        new Object[] { exc });
    }
  }

  // Reads "device.limit" from the licensed feature: "none" gives SUPPORTED_DEVICE_LIMIT, and a
  // number such as "8" gives 8. A missing license also falls back to SUPPORTED_DEVICE_LIMIT.
  public final int getLicenseDeviceLimit() {
    int result;
    try {
      Feature feature =
        Sys.getLicenseManager().getFeature("ProSystems", "psModbusUtilities");
      feature.check();

      String deviceLimit = feature.get("device.limit");
      if (deviceLimit.equals("none")) {
        result = SUPPORTED_DEVICE_LIMIT;
      } else {
        result = Integer.parseInt(deviceLimit);
      }

    } catch (LicenseException exc) {
      LOG.warning("No oasModbusUtilities license found: use 16 as device Limit");
      result = SUPPORTED_DEVICE_LIMIT;
    }

    return result;
  }

  // Only disables the network; status and fault cause are left as they were.
  private void handleLicenseIsMissing() {
    setEnabled(false);
  }

  //endregion check License
}
