/*
 * Subscribes to the fused location provider and writes each fix into the shared SensorDataHolder.
 * Each fix sets currentLocation and is passed to every registered listener while the holder's lock
 * is held. startUpdates subscribes only when not already requesting and the static WifiFlags.accel
 * flag is set. stopUpdates drops any pending subscribe post and unsubscribes.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public final class FusedLocationSource implements LocationListener {
    public Boolean requesting;
    public final android.os.Handler handler;
    public final FusedLocationProviderClient locationClient;
    public final WifiFlags config;

    public static final String TAG = FusedLocationSource.class.getSimpleName();

    public FusedLocationSource(Context context, WifiFlags config) {
        // Bound to the main looper, so the subscribe step always runs on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.requesting = false;
        this.config = config;
        this.locationClient = LocationServices.getFusedLocationProviderClient(context);
    }



    @Override public void onLocationChanged(Location location) {
        String msg = "GPS Location changed : " + location.toString();
        SensorDataHolder sensors = SensorDataHolder.INSTANCE;
        // Locking the holder keeps the location update and the listener loop together for any code
        // that locks the same object.
        synchronized (sensors) {
            sensors.currentLocation = location;
            for (SensorDataHolder.SensorDataListener listener : sensors.listeners) {
                listener.onLocation(location);
            }
        }
    }

    public void startUpdates() {
        if (!requesting && WifiFlags.accel) {
            // Set before posting, so a second call made before the post runs does not queue
            // another subscription.
            requesting = true;
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // Priority 100 requests high accuracy updates every second.
                    LocationRequest locationRequest =
                            new LocationRequest.Builder(1000L)
                            .setPriority(100)
                            .build();

                    // Looper.myLooper() here is the main looper, so location callbacks arrive on
                    // the main thread.
                    locationClient.requestLocationUpdates(locationRequest, FusedLocationSource.this, Looper.myLooper());
                }
            });
        }
    }

    public void stopUpdates() {
        if (!requesting) {
            return;
        }
        // Removes a subscribe post that has not run yet, so updates cannot begin after stopUpdates
        // returns.
        handler.removeCallbacksAndMessages(null);
        if (locationClient != null) {
            locationClient.removeLocationUpdates(this);
        }
        requesting = false;
    }
}
