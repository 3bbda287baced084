/*
 * Connects a LegacyZaltarenLocationService to a LocationServiceListener through local broadcasts.
 * receiver reads an int "command" extra and dispatches status, location and error payloads. Status
 * codes are mapped to ServiceState values, and a STOPPED status calls stop(). stop stops the
 * service, unregisters the receiver and then reports STOPPED. Nothing in this class assigns the
 * fields, so stop needs locationService and context to be set from outside.
 */
package es.zaltaren.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.zaltaren.sdk.location.LegacyZaltarenLocationService;
import es.zaltaren.sdk.model.location.Location;

public class LegacyLocationServiceController {
    public static final String TAG = "ya";

    public LegacyZaltarenLocationService locationService;
    public Context context;
    public LocalBroadcastManager localBroadcastManager;
    public LocationServiceListener listener;

    /**
     * The listener hears STOPPED only after the service is stopped and the receiver is
     * unregistered.
     */
    public void stop() {
        locationService.stop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        if (listener != null) {
            listener.onStatusChanged(ServiceState.STOPPED);
        }
    }
    public final boolean isLocationServiceRunning() {
        return locationService != null && locationService.isRunning();
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, and a command that matches no case is ignored.
            int command = intent.getIntExtra("command", 0);
            switch (command) {
                case LegacyZaltarenLocationService.CALLER_STATUS_COMMAND:
                    // A missing status reads as 5, which falls to the default. Codes 3, 0 and 2
                    // map to NO_OUTDOOR_LOCATION, STOPPED and STARTED, and any other code, such as
                    // 1, maps to INITIALIZING.
                    final int status = intent.getIntExtra("status", 5);
                    final ServiceState serviceStatus;
                    switch (status) {
                        case 3:
                            serviceStatus = ServiceState.NO_OUTDOOR_LOCATION;
                            break;
                        case 0:
                            serviceStatus = ServiceState.STOPPED;
                            break;
                        case 2:
                            serviceStatus = ServiceState.STARTED;
                            break;
                        default:
                            serviceStatus = ServiceState.INITIALIZING;
                    }

                    if (listener!=null) {
                        // A STOPPED status calls stop, which reports STOPPED itself, so the
                        // listener hears it once. With no listener set, the status is dropped and
                        // stop is not called.
                        if (serviceStatus==ServiceState.STOPPED) {
                            LegacyLocationServiceController.this.stop();
                        } else {
                            listener.onStatusChanged(serviceStatus);
                        }
                    }

                    break;
                case LegacyZaltarenLocationService.CALLER_LOCATION_COMMAND:
                    // The location is passed on as received, even when it is null.
                    Location location = intent.getParcelableExtra("location");
                    isLocationServiceRunning();
                    if (listener != null) {
                        listener.onLocationChanged(location);
                    }
                    break;
                case LegacyZaltarenLocationService.CALLER_ERROR_COMMAND:
                    es.zaltaren.sdk.error.Error error = intent.getParcelableExtra("error");
                    // Null errors are not forwarded.
                    if (error != null && listener != null) {
                        listener.onError(error);
                    }
                    break;
            }
        }
    };
}
