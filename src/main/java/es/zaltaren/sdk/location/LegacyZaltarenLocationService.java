/*
 * Runs positioning through a PositioningManager and talks to the rest of the app only through
 * LocalBroadcastManager intents. start stores the request and registers two receivers: one for
 * command intents and one for location request updates. A start command launches the manager with
 * a listener that republishes each location, status and error as a "taskExecuted" intent whose
 * "command" extra names the payload. A stop command, or a start failure, calls stop(). stop
 * announces STOPPED, halts the manager and unregisters both receivers, so commands are only
 * handled between start and stop.
 */
package es.zaltaren.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.internal.AppComponents;
import es.zaltaren.sdk.internal.ErrorFactory;
import es.zaltaren.sdk.internal.GpsDisabledException;
import es.zaltaren.sdk.internal.InternalBroadcaster;
import es.zaltaren.sdk.internal.LocationServiceListener;
import es.zaltaren.sdk.internal.MissingPermissionException;
import es.zaltaren.sdk.internal.PositioningManager;
import es.zaltaren.sdk.internal.SdkError;
import es.zaltaren.sdk.internal.ServiceState;
import es.zaltaren.sdk.model.location.Location;

public class LegacyZaltarenLocationService {

    /**
     * One manager per instance, created in the constructor and shared by the command receiver and
     * stop().
     */
    private PositioningManager positioningManager;
    private LocationRequest locationRequest;

    /**
     * Taken from each start command's "sessionId" extra, 0 when the extra is absent.
     */
    private long sessionId;

    private Context context;

    /**
     * Reflects start and stop calls only: it is true as soon as start runs, before any start
     * command has arrived.
     */
    private boolean running = false;

    // Constants for messaging
    public static final String ZALTAREN_LOCATION_SERVICE_ACTION = "ZALTAREN_LOCATION_SERVICE_ACTIONS";
    /**
     * Default when an intent has no "command" extra; no case matches it, so such intents are
     * ignored.
     */
    public static final int ACTION_INVALID = -1;
    public static final int ACTION_START_POSITIONING = 1;
    public static final int ACTION_STOP_POSITIONING = 3;

    /**
     * Values for the "command" extra on outgoing "taskExecuted" intents: 1 for status, 2 for
     * location, 3 for error.
     */
    public final static int CALLER_STATUS_COMMAND = 1;
    public final static int CALLER_LOCATION_COMMAND = 2;
    public final static int CALLER_ERROR_COMMAND = 3;

    public LegacyZaltarenLocationService(Context context) {
        this.positioningManager = new PositioningManager();
        this.context = context;
    }

    // Start Location updates.
    public void start(LocationRequest locationRequest) {
        running = true;
        this.locationRequest = locationRequest;
        // These registrations last until stop(); a command intent sent before start is not seen by
        // this instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(commandReceiver,
                new IntentFilter("fromActivityToServiceCommIntent"));
        LocalBroadcastManager.getInstance(context).registerReceiver(locationRequestReceiver,
                new IntentFilter("updateLocationRequestIntent"));
        // This broadcast carries only "param1" and has no "command" extra.
        Intent intent = new Intent("taskExecuted");
        intent.putExtra("param1", "valueOfParam1");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    // Stop location updates.
    public void stop() {
        // The STOPPED status goes out first, then the manager stops, then both receivers are
        // removed, after which command intents reach nothing until start is called again.
        sendStatusBroadcast(ServiceState.STOPPED);

        positioningManager.stop();

        running = false;

        LocalBroadcastManager.getInstance(context).unregisterReceiver(commandReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(locationRequestReceiver);
    }

    /**
     * Return if the service is currently running
     */
    public boolean isRunning() {
        return running;
    }

    private void sendStatusBroadcast(final ServiceState status) {
        Intent intent = new Intent("taskExecuted");
        intent.putExtra("command", CALLER_STATUS_COMMAND);
        // Only the second to fourth states keep their ordinal; every other state is sent as 0.
        int sentStatus = 0;
        switch (status.ordinal()) {
            case 1:
                sentStatus = 1;
                break;
            case 2:
                sentStatus = 2;
                break;
            case 3:
                sentStatus = 3;
                break;

        }
        // For example, a state with ordinal 5 arrives as 0, the same as ordinal 0, so receivers
        // cannot tell those two apart.
        intent.putExtra("status", sentStatus);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Uses only the given service's context; the error is put under "error" with command 3.
     */
    private static void sendErrorBroadcast(LegacyZaltarenLocationService service, Error error) {
        Intent intent = new Intent("taskExecuted");
        intent.putExtra("command", CALLER_ERROR_COMMAND);
        intent.putExtra("error", error);
        LocalBroadcastManager.getInstance(service.context).sendBroadcast(intent);
    }

    private BroadcastReceiver locationRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String LOCATION_REQUEST = "es.zaltaren.sdk.EXTRA_LOCATION_REQUEST";
            // Held in a local that shadows the field, so the request that later start commands use
            // is not changed here.
            LocationRequest locationRequest = intent.getParcelableExtra(LOCATION_REQUEST);
            // Inside a building, the request is passed to AppComponents.locationService. Otherwise
            // an error with domain LOCATION and code 1 is reported for the request's routeId.
            if (positioningManager.isInsideBuilding()) {
                AppComponents.locationService.broadcastLocationRequest(locationRequest);
            } else {
                InternalBroadcaster broadcaster = AppComponents.broadcaster;
                int routeId = locationRequest.getRouteId();
                SdkError.Builder errorBuilder = new SdkError.Builder();
                errorBuilder.domain = Error.Domain.LOCATION;
                errorBuilder.code = 1;
                errorBuilder.message = "User not inside a building. Use this option again when inside";
                broadcaster.notifyErrorOnLocationUpdate(routeId, new SdkError(errorBuilder));
            }
        }
    };

    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            int command = intent.getIntExtra("command", ACTION_INVALID);

            switch (command) {
                case ACTION_START_POSITIONING:
                    // Overwritten by every start command, so the latest command's session is the
                    // one passed to the manager.
                    sessionId = intent.getLongExtra("sessionId", 0);

                    // Define the listener that will receive location updates.
                    final LocationServiceListener serviceListener = new LocationServiceListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            Intent intent = new Intent("taskExecuted");
                            intent.putExtra("command", CALLER_LOCATION_COMMAND);
                            intent.putExtra("location", location);
                            LocalBroadcastManager.getInstance(LegacyZaltarenLocationService.this.context).sendBroadcast(intent);
                        }

                        @Override
                        public void onStatusChanged(final ServiceState status) {
                            sendStatusBroadcast(status);
                        }

                        @Override
                        public void onError(Error error) {
                            sendErrorBroadcast(LegacyZaltarenLocationService.this, error);
                        }
                    };

                    try {
                        // Uses the request stored by start(), not one taken from this intent.
                        positioningManager.start(context, serviceListener, locationRequest, sessionId);
                    } catch (MissingPermissionException e) {
                        Error error = ErrorFactory.createLocationError(
                                LocationManager.Code.MISSING_LOCATION_PERMISSION,
                                "ACCESS_FINE_LOCATION is required to use GPS in global positioning mode");
                        // The error is broadcast before stop(), so receivers see it ahead of the
                        // STOPPED status.
                        sendErrorBroadcast(LegacyZaltarenLocationService.this, error);
                        LegacyZaltarenLocationService.this.stop();
                    } catch (GpsDisabledException e) {
                        Error error = ErrorFactory.createLocationError(
                                LocationManager.Code.LOCATION_DISABLED,
                                "Location must be enabled to scan Bluetooth, Wi-FI and GPS");
                        sendErrorBroadcast(LegacyZaltarenLocationService.this, error);
                        LegacyZaltarenLocationService.this.stop();
                    }
                    break;
                case ACTION_STOP_POSITIONING:
                    LegacyZaltarenLocationService.this.stop();
                    break;
            }
        }
    };
}
