/*
 * Requests raw GPS fixes from the LocationManager and writes each one into the shared
 * SensorDataHolder. Each fix sets currentLocation and is passed to every registered listener while
 * the holder's lock is held. startUpdates subscribes only when not already requesting and the
 * static WifiFlags.accel flag is set. stopUpdates unsubscribes and resets the flag.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public final class GpsLocationSource implements LocationListener {
    public final LocationManager locationManager;
    public Boolean requesting;
    public final android.os.Handler handler;
    public final WifiFlags config;

    public static final String TAG = GpsLocationSource.class.getSimpleName();

    public GpsLocationSource(Context context, WifiFlags config) {
        this.handler = new android.os.Handler(Looper.getMainLooper());
        this.requesting = false;
        this.config = config;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }



    @Override public void onLocationChanged(Location location) {
        String msg = "GPS Location changed : " + location.toString();
        SensorDataHolder sensors = SensorDataHolder.INSTANCE;
        // All listeners are notified while the holder's lock is held, in the same block that sets
        // currentLocation.
        synchronized (sensors) {
            sensors.currentLocation = location;
            for (SensorDataHolder.SensorDataListener listener : sensors.listeners) {
                listener.onLocation(location);
            }
        }
    }

    @Override public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override public void onProviderEnabled(String provider) {
    }

    @Override public void onProviderDisabled(String provider) {
    }

    public void startUpdates() {
        if (!requesting && WifiFlags.accel) {
            // Marked before posting, so a repeated call does not queue a second request.
            requesting = true;
            // Posted to the main-looper handler, because this requestLocationUpdates overload
            // delivers callbacks on the calling thread's Looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A minimum time of 0 and a minimum distance of 0 ask for every GPS fix, with
                    // no throttling.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            0L, 0.0F, GpsLocationSource.this);
                }
            });
        }
    }

    public void stopUpdates() {
        if (!requesting) {
            return;
        }
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        requesting = false;
    }
}
