/*
 * Defines a Modbus TCP network that gates its operation on a license feature. On start, at steady
 * state and whenever enabled changes, it checks the feature. If the check fails, it starts a
 * one-hour demo timer whose expiry re-runs the check and then disables, faults and stops the
 * network. Adding a Modbus TCP device is refused in checkAdd when the station-wide count of
 * configuration components, plus the new device, exceeds the licensed device limit. added raises a
 * single notification once the number of devices reaches the supported limit.
 * checkOASLicenseFeature combines the base Modbus license check and this module's feature check
 * for callers.
 */
package com.branonor.modbusutilities.tcp.network;

import com.branonor.modbusutilities.network.OasModbusNetwork;
import com.tridium.modbusTcp.BModbusTcpDevice;
import com.tridium.modbusTcp.BModbusTcpNetwork;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.driver.BDevice;
import javax.baja.license.Feature;
import javax.baja.license.LicenseException;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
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
@NiagaraProperties(
        {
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
        }
)

@NiagaraActions(
        {
                // Fired by the demo timer that checkLicense schedules; its handler is
                // doDemoTimeExpired.
                @NiagaraAction(
                        name = "demoTimeExpired",
                        flags = 20
                ),
                @NiagaraAction(
                        name = "ping",
                        override = true
                )
        }
)
public class BOasModbusTcpNetwork extends BModbusTcpNetwork implements OasModbusNetwork {
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.branonor.modbusutilities.tcp.network.BOasModbusTcpNetwork(1886345043)1.0$ @*/

    //region Property "homeOrd"

    /**
     * Slot for the {@code homeOrd} property.
     *
     * @see com.branonor.modbusutilities.tcp.network.BOasModbusTcpNetwork#getHomeOrd
     * @see com.branonor.modbusutilities.tcp.network.BOasModbusTcpNetwork#setHomeOrd
     */
    public static final Property homeOrd = newProperty(0, BOrd.DEFAULT, null);

    /**
     * Get the {@code homeOrd} property.
     *
     * @see com.branonor.modbusutilities.tcp.network.BOasModbusTcpNetwork#homeOrd
     */
    public BOrd getHomeOrd() {
        return (BOrd) get(homeOrd);
    }

    /**
     * Set the {@code homeOrd} property.
     *
     * @see com.branonor.modbusutilities.tcp.network.BOasModbusTcpNetwork#homeOrd
     */
    public void setHomeOrd(BOrd v) {
        set(homeOrd, v, null);
    }

    //endregion Property "homeOrd"

    //region Property "logoOrd"

    /**
     * Slot for the {@code logoOrd} property.
     *
     * @see com.branonor.modbusutilities.tcp.network.BOasModbusTcpNetwork#getLogoOrd
     * @see com.branonor.modbusutilities.tcp.network.BOasModbusTcpNetwork#setLogoOrd
     */
    public static final Property logoOrd = newProperty(0, BOrd.make("local:|module://oasModbusUtilitiesCore/rc/img/logo/your_icon.svg"), null);

    /**
     * Get the {@code logoOrd} property.
     *
     * @see com.branonor.modbusutilities.tcp.network.BOasModbusTcpNetwork#logoOrd
     */
    public BOrd getLogoOrd() {
        return (BOrd) get(logoOrd);
    }

    /**
     * Set the {@code logoOrd} property.
     *
     * @see com.branonor.modbusutilities.tcp.network.BOasModbusTcpNetwork#logoOrd
     */
    public void setLogoOrd(BOrd v) {
        set(logoOrd, v, null);
    }

    //endregion Property "logoOrd"

    //region Action "demoTimeExpired"

    /**
     * Slot for the {@code demoTimeExpired} action.
     *
     * @see com.branonor.modbusutilities.tcp.network.BOasModbusTcpNetwork#demoTimeExpired()
     */
    public static final Action demoTimeExpired = newAction(20, null);

    /**
     * Invoke the {@code demoTimeExpired} action.
     *
     * @see com.branonor.modbusutilities.tcp.network.BOasModbusTcpNetwork#demoTimeExpired
     */
    public void demoTimeExpired() {
        invoke(demoTimeExpired, null, null);
    }

    //endregion Action "demoTimeExpired"

    //region Action "ping"

    /**
     * Slot for the {@code ping} action.
     *
     * @see com.branonor.modbusutilities.tcp.network.BOasModbusTcpNetwork#ping()
     */
    public static final Action ping = newAction(0, null);

    //endregion Action "ping"

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BOasModbusTcpNetwork.class);

    //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    private boolean deviceLimitReached = false;

    /*+------------------------------------------------------------+  */
    /*|                   lexicon                                  |  */
    /*+------------------------------------------------------------+  */
    private static final String LEXICON_NAME = "oasModbusUtilitiesCore";
    // Supplies the localized notification texts and fault causes used below. Each lookup passes
    // its own fallback text, where one is given.
    private static final Lexicon LEX = Lexicon.make(LEXICON_NAME);

    /*+------------------------------------------------------------+  */
    /*|                   logging                                  |  */
    /*+------------------------------------------------------------+  */
    private static final Logger LOG = Logger.getLogger("oasModbusUtilities");
    private static final String LOG_PREFIX = BOasModbusTcpNetwork.class.getSimpleName();

    /*+------------------------------------------------------------+  */
    /*|                      Time                                  |  */
    /*+------------------------------------------------------------+  */
    private static final Object mutexDemoTimer = new Object();
    // Counted from the first failed license check in this instance, not from station start.
    private static final int DEMO_RUNNING_TIME_SECONDS = 3600;// 1h
    // Stays null until a license check fails. Nothing in this class sets it back to null, so each
    // instance runs at most one demo period.
    private Clock.Ticket demoTimerTicket = null;

    /*+------------------------------------------------------------+  */
    /*|                      Component Events                      |  */
    /*+------------------------------------------------------------+  */
    @Override
    public void started() throws Exception {
        super.started();

        // During boot this is skipped, and atSteadyState performs the same checks once the station
        // has settled.
        if (Sys.isStationStarted()) {
            checkLicense();
            // false means only existing devices are counted; the network fails here if the station
            // already holds more than the limit.
            checkDeviceLimit(false);
        }
    }

    @Override
    public void atSteadyState() throws Exception {
        super.atSteadyState();

        checkLicense();
        checkDeviceLimit(false);
    }

    // Called before a child is added; an exception thrown here rejects the add.
    @Override
    public void checkAdd(String name, BValue value, int flags, BFacets facets, Context cx) {
        super.checkAdd(name, value, flags, facets, cx);
        // Only inside a running station process, and only for device values. Folders and other
        // children are never counted.
        if (Sys.isStation()) {
            if (value instanceof BModbusTcpDevice) {
                // true adds one to the count for the device about to be added.
                checkDeviceLimit(true);
            }
        }
    }

    // Runs after a child has been added, so getDevices already includes it.
    @Override
    public void added(Property property, Context context) {
        if (!isRunning()) return;

        BDevice[] devices = getDevices();
        // Compares against SUPPORTED_DEVICE_LIMIT rather than the licensed limit. For example,
        // with a limit of N, adding the Nth device gives a length of N, which is at least N, so
        // the warning fires.
        int maxDevices = SUPPORTED_DEVICE_LIMIT;
        // notify only once when the supported device count is reached
        if (devices.length >= maxDevices && !deviceLimitReached) {
            BNotification warning = new BNotification();
            warning.add("title", BString.make(LEX.get("DeviceLimitReached.title", "Supported Device Limit reached")));
            warning.add("message", BString.make(
                    MessageFormat.format(
                            LEX.get("DeviceLimitReached.message", "You reached the supported Device limit of {0} Device for the Network {1}!"),
                            maxDevices,
                            getName()
                    )
            ));
            warning.raise(true);
            // This class never clears the flag, so later adds on the same instance raise no
            // further notification.
            deviceLimitReached = true;
        }
    }

    /*+------------------------------------------------------------+  */
    /*|                   Events                                   |  */
    /*+------------------------------------------------------------+  */
    @Override
    public void changed(Property prop, Context ctx) {
        super.changed(prop, ctx);

        if (!Sys.isStationStarted()) {
            return;
        }

        // Re-enabling the network re-runs the license check, which may disable it again once the
        // demo period is over.
        if (prop.equals(BOasModbusTcpNetwork.enabled)) {
            checkLicense();
        }
    }

    /*+------------------------------------------------------------+  */
    /*|                   Actions                                  |  */
    /*+------------------------------------------------------------+  */
    public void doDemoTimeExpired() {
        // If the license has become valid by the time the timer fires, the check passes and
        // nothing else happens.
        checkLicense();
    }

    private void checkLicense() {
        // The mutex is static, so it is shared by every network instance. It serializes the timer
        // thread with calls from started, changed and atSteadyState, so only one ticket is
        // created.
        synchronized (mutexDemoTimer) {
            try {
                final Feature feature;
                feature = Sys.getLicenseManager().getFeature("ProSystems", "psModbusUtilities");
                feature.check(); // checks if valid, throwing exc if not
            }
            catch (final LicenseException exc) {
                final String MSG_PREFIX = "OAS Modbus Utilities";

                // Only the first failure schedules the timer; later failures reuse the same
                // ticket.
                if (demoTimerTicket == null) {
                    demoTimerTicket = Clock.schedule(this, BRelTime.makeSeconds(DEMO_RUNNING_TIME_SECONDS), this.demoTimeExpired, null);
                }

                // Before the hour has passed, failures only log and set the demo fault cause.
                // After the ticket has fired, the next failed check runs the expired branch.
                final boolean demoModeExpired = demoTimerTicket.isExpired();
                if (!demoModeExpired) {
                    LOG.warning(MessageFormat.format("{0} not licensed: {1}", MSG_PREFIX, exc));
                    LOG.warning(MSG_PREFIX + ": demo mode");
                    this.setFaultCause(LEX.getText("License.Demo"));
                } else {
                    LOG.severe(MessageFormat.format("{0} not licensed: {1}", MSG_PREFIX, exc));
                    LOG.severe(MessageFormat.format("{0}: demo mode expired", MSG_PREFIX));
                    // The network is disabled, set to fault and then stopped, so it does no
                    // further work until it is re-enabled and passes the check.
                    this.setEnabled(false);
                    this.setStatus(BStatus.fault);
                    this.setFaultCause(LEX.getText("License.Missing"));
                    stop();
                }
            }
        }
    }

    // Unlike checkLicense, this method has no demo period: either failure disables the network
    // immediately and throws.
    public void checkOASLicenseFeature() {
        //check Tridium license
        try {
            // Uses the inherited Modbus driver license check; its exception is logged and rethrown
            // unchanged.
            getLicenseFeature();
        } catch (LicenseException exc) {
            LOG.severe(MessageFormat.format("problem with tridium modbus license: {0}", exc));
            handleLicenseIsMissing();
            throw exc; // rethrow exception up
        }

        // check OAS license
        try {
            final Feature feature;
            feature = Sys.getLicenseManager().getFeature("ProSystems", "psModbusUtilities");
            feature.check(); // checks if valid, throwing exc if not
        } catch (final LicenseException exc) {

            LOG.severe(MessageFormat.format("problem with oasModbusUtilities license: {0}", exc));
            handleLicenseIsMissing();
            // A failure of this module's own feature is turned into a localized License.Missing
            // error.
            throw new LocalizableRuntimeException(
                    LEXICON_NAME,
                    "License.Missing"
            );
        }
    }

    public void checkDeviceLimit(boolean checkAddDevice) {
        // The limit is read outside the try block, so an exception from it escapes without being
        // wrapped as CannotCheckDeviceLimit.
        final int deviceLimit = getLicenseDeviceLimit();

        try {
            final int existingDevices = getModbusConfigCount();
            // Example: with a limit of 5 and 5 existing configurations, a startup check gives 5,
            // which passes, while checking an add gives 6, which is over the limit and throws.
            final int deviceCount = existingDevices + (checkAddDevice ? 1 : 0);
            if (deviceCount > deviceLimit) {
                throw new LocalizableRuntimeException(LEXICON_NAME, "License.DeviceLimitExceeded");
            }
        } catch (final LocalizableRuntimeException exc) {
            // Rethrown as is so the general catch below does not wrap the limit error a second
            // time.
            throw exc; // rethrow again
        } catch (final Exception exc) {
            LOG.severe(MessageFormat.format("{0}.checkDeviceLimit() cannot check device limit: {1}", LOG_PREFIX, exc));
            // Any other failure, such as a failed query, becomes a localized error that carries
            // the cause.
            throw new LocalizableRuntimeException(LEXICON_NAME, "License.CannotCheckDeviceLimit", new Object[]{exc});
        }
    }

    // The count covers every AbstractConfiguration in the station, not only devices under this
    // network.
    public final int getModbusConfigCount() {
        int nmbOfConfigs = 0;

        LOG.fine(() -> MessageFormat.format("{0}.getModbusConfigCount() query all AbstractConfiguration ", LOG_PREFIX));

        // count all AbstractConfiguration to get the number of modbus devices
        final String query = "station:|slot:/|bql:select count(*) as 'count' from oasModbusUtilitiesCore:AbstractConfiguration";
        final BOrd ordQuery = BOrd.make(query);

        // Resolving the BQL ord runs the count query and returns its result as a table.
        final BITable<?> resultTable = (BITable<?>) ordQuery.get();
        if (null != resultTable) {
            LOG.fine(() -> MessageFormat.format("{0}.getModbusConfigCount() got a result ", LOG_PREFIX));

            final TableCursor<?> cursor = resultTable.cursor();
            // A count query yields a single row, so only the first row is read.
            cursor.next();
            try {
                // The count is read from the first column. If that column is absent, the
                // IndexOutOfBoundsException leaves the result at 0.
                final BInteger countCell = (BInteger) cursor.cell(resultTable.getColumns().get(0)).toDataValue();
                LOG.fine(() -> MessageFormat.format("{0}.getModbusConfigCount() got {1} AbstractConfiguration", LOG_PREFIX, countCell.getInt()));
                nmbOfConfigs = countCell.getInt();
            } catch (final IndexOutOfBoundsException ioobe) {
                LOG.fine(() -> MessageFormat.format("{0}.getModbusConfigCount() no AbstractConfiguration found keep 0", LOG_PREFIX));
            }

        }
        return nmbOfConfigs;
    }

    // Returns the device.limit value of the license feature as an integer.
    public final int getLicenseDeviceLimit() {
        try {
            final Feature feature;
            feature = Sys.getLicenseManager().getFeature("ProSystems", "psModbusUtilities");
            feature.check(); // checks if valid, throwing exc if not

            final String deviceLimit = feature.get("device.limit");

            // The value none, and a missing or invalid license below, both fall back to
            // SUPPORTED_DEVICE_LIMIT.
            if (deviceLimit.equals("none")) {
                return SUPPORTED_DEVICE_LIMIT;
            } else {
                return Integer.parseInt(deviceLimit);
            }
        } catch (LicenseException exc) {
            LOG.warning("No oasModbusUtilities license found: use 16 as device Limit");
            return SUPPORTED_DEVICE_LIMIT;
        }
    }

    // Disabling is the only action here. Unlike the expired demo path, it sets no fault status and
    // does not stop the network.
    private void handleLicenseIsMissing() {
        this.setEnabled(false);
    }
}
