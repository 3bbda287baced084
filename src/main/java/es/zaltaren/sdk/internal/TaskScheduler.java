/*
 * Starts legacy global positioning and adapts its callbacks for a caller's LocationListener. start
 * creates a new service on the controller and installs an adapter listener. It then registers the
 * controller's receiver for taskExecuted broadcasts, starts the service and broadcasts a start
 * command carrying startTime as the session id. cancelAndRemoveTasks removes queued runs of task
 * from the handler and clears startTime.
 */
package es.zaltaren.sdk.internal;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.location.LegacyZaltarenLocationService;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.model.location.Location;

public class TaskScheduler {

    public static final String TAG;

    public long intervalMs;

    /**
     * The task to run
     */
    public Runnable task;

    public LocationServiceListener serviceListener;

    public final LegacyLocationServiceController controller;

    /**
     * Created with the no-argument android.os.Handler constructor, so the scheduler must be built
     * on a thread with a Looper, and callbacks posted through it run there.
     */
    public Handler handler;

    static {
        TAG = "la";
    }

    public TaskScheduler(LegacyLocationServiceController controller) {
        this.controller = controller;
        handler = new Handler();
    }

    public long startTime;

    /**
     * Starts the global (indoor and outdoor) positioning: the legacy service's locations, states and errors go
     * to {@code listener}.
     */
    public void start(LocationRequest request, final LocationListener listener, long startTime) {
        this.startTime = startTime;
        controller.locationService = new LegacyZaltarenLocationService(controller.context);
        // The same adapter is kept in serviceListener and handed to the controller, replacing any
        // previous listener there.
        controller.listener = serviceListener = new LocationServiceListener() {
            @Override public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override public void onStatusChanged(ServiceState status) {
                // Only NO_OUTDOOR_LOCATION and INITIALIZING are forwarded; every other service
                // state is dropped.
                if (status == ServiceState.NO_OUTDOOR_LOCATION) {
                    listener.onStatusChanged(LocationStatus.GLOBAL_LOCATION_NOT_FOUND);
                } else if (status == ServiceState.INITIALIZING) {
                    listener.onStatusChanged(LocationStatus.STARTING_POSITIONING);
                }
            }

            @Override public void onError(Error error) {
                listener.onError(error);
            }
        };
        // Registered before the service starts, so broadcasts sent once it runs can reach the
        // receiver.
        controller.localBroadcastManager.registerReceiver(controller.receiver, new IntentFilter("taskExecuted"));
        controller.locationService.start(request);
        controller.localBroadcastManager.sendBroadcast(new Intent("fromActivityToServiceCommIntent")
                .putExtra("command", LegacyZaltarenLocationService.ACTION_START_POSITIONING)
                .putExtra("sessionId", startTime));
    }

    public void cancelAndRemoveTasks() {
        if (task != null) {
            handler.removeCallbacks(task);
        }
        startTime = 0;
    }
}
