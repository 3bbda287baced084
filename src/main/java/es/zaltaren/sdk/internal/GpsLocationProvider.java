/*
 * Collects device location from two sources at once: the platform GPS provider feeds
 * lastBestLocation through platformListener, while the fused provider calls this class and feeds
 * lastLocation and filteredLocation. Below Android R, a GPS status listener also turns each status
 * event into a satellite snapshot kept in a ten-entry buffer that getRecentSnapshots reads newest
 * first. start registers every listener and must run before any updates arrive; stop unregisters
 * them and may be called before start. Both location paths apply the same accuracy filter from
 * filterByAccuracy and minAccuracy.
 */
package es.zaltaren.sdk.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class GpsLocationProvider implements LocationListener {


    public static final String TAG = "ob";
    public LocationManager locationManager;
    /**
     * Every fused update is stored here, whatever its accuracy.
     */
    public Location lastLocation;
    public Location lastBestLocation;
    public Location filteredLocation;
    public FusedLocationProviderClient fusedClient;
    public SnapshotBuffer satelliteHistory = new SnapshotBuffer();
    public GpsStatusCallback gpsStatusCallback;
    /**
     * Set true only after every registration in start succeeds; stop clears it.
     */
    public boolean running = false;
    /**
     * Reset by each successful start.
     */
    public Date lastStartTime = new Date();
    /**
     * Accuracy limit in meters; zero means any accuracy passes the filter.
     */
    public int minAccuracy = 0;
    /**
     * When false, neither filteredLocation nor lastBestLocation is ever updated.
     */
    public boolean filterByAccuracy = true;
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        // With minAccuracy 20, a fix reporting 15 m is kept and one reporting 25 m is not.
        if (filterByAccuracy && (minAccuracy == 0 || location.getAccuracy() <= minAccuracy)) {
            filteredLocation = location;
        }
    }

    /**
     * Looks at no more than seconds snapshots, so with ten buffered and seconds 5 only indices 9
     * down to 5 are checked, each kept if stamped within the last 5000 ms.
     */
    public List<SatelliteSnapshot> getRecentSnapshots(int seconds) {
        SnapshotBuffer history = satelliteHistory;
        ArrayList<SatelliteSnapshot> list = new ArrayList<>();
        int size = history.snapshots.size();
        int count = size < seconds ? size : seconds;
        long currentTimeMillis = System.currentTimeMillis();
        long maxAge = seconds * 1000L;
        // Newest snapshots first, only those within the last given seconds.
        for (int index = 0; index < count; index++) {
            SatelliteSnapshot snapshot = history.snapshots.get(size - 1 - index);
            if (snapshot.timestamp >= currentTimeMillis - maxAge) {
                list.add(snapshot);
            }
        }
        return list;
    }

    public final PlatformLocationListener platformListener = new PlatformLocationListener();

    /**
     * Receives platform GPS updates registered in start; only the accuracy-filtered fix is stored,
     * and status and provider changes are ignored.
     */
    public class PlatformLocationListener implements android.location.LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            location.getTime();
            location.getLatitude();
            location.getLongitude();
            location.getAccuracy();
            if (filterByAccuracy && (minAccuracy == 0 || location.getAccuracy() <= minAccuracy)) {
                lastBestLocation = location;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    public static List buildSatellites(GpsLocationProvider gpsLocationProvider, Iterable satellites, long unixTime) {
        List<SatelliteEntry> list = new ArrayList();
        // Each satellite becomes one entry stamped with the same unixTime, so all entries of one
        // snapshot share one time.
        for (GpsSatellite satellite : (Iterable<GpsSatellite>) satellites) {
            list.add(
                    new SatelliteEntry(
                            unixTime,
                            satellite.getSnr(),
                            satellite.getAzimuth(),
                            satellite.getElevation(),
                            satellite.getPrn(),
                            satellite.hasAlmanac(),
                            satellite.hasEphemeris(),
                            satellite.usedInFix()
                    )
            );
        }
        return list;
    }


    public GpsLocationProvider() {
        // The status callback exists only below Android R, matching the guards in start and stop;
        // on later versions it stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            this.gpsStatusCallback = new GpsStatusCallback();
        }
    }

    public void start(Context context) throws GpsDisabledException, MissingPermissionException {
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Permission is checked before any listener is registered, so a denied permission leaves
        // nothing to unregister.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            throw new MissingPermissionException();
        }
        // A disabled GPS provider throws before registration for the same reason.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            throw new GpsDisabledException();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            locationManager.addGpsStatusListener(gpsStatusCallback);
        }
        // Platform updates every 2000 ms with no minimum distance.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, platformListener);
        LocationRequest locationRequest = new LocationRequest.Builder(2000)
                .setPriority(Priority.PRIORITY_HIGH_ACCURACY).build();
        // Fused callbacks are delivered on the looper of the thread calling start.
        fusedClient.requestLocationUpdates(
                locationRequest,
                this,
                Looper.myLooper()
        );
        running = true;
        lastStartTime = new Date();
    }

    public void stop() {
        // Null checks let stop run without error before start has set the clients.
        if (locationManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                locationManager.removeGpsStatusListener(gpsStatusCallback);
            }
            locationManager.removeUpdates(platformListener);
        }
        if (fusedClient != null) {
            fusedClient.removeLocationUpdates(this);
        }
        running = false;

        (new Date(System.currentTimeMillis() - lastStartTime.getTime())).getTime();
    }
    public class GpsStatusCallback implements GpsStatus.Listener {
        @Override
        public void onGpsStatusChanged(int event) {
            // Status events before start has set locationManager are ignored.
            if (locationManager == null) {
                return;
            }
            Location lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastKnown != null) {
                Bundle extras = lastKnown.getExtras();
                if (extras != null && extras.containsKey("satellites")) {
                    extras.getInt("satellites");
                }

                lastKnown.getTime();
                lastKnown.getLatitude();
                lastKnown.getLongitude();
                lastKnown.getAccuracy();
            }
            long unixTime = System.currentTimeMillis();
            try {
                // A NullPointerException while reading the status leaves the snapshot buffer
                // unchanged.
                Iterable<GpsSatellite> satellites = locationManager.getGpsStatus(null).getSatellites();
                List list = buildSatellites(
                        GpsLocationProvider.this,
                        satellites,
                        unixTime
                );

                SatelliteSnapshot snapshot = new SatelliteSnapshot(unixTime, list);
                SnapshotBuffer history = satelliteHistory;
                // Snapshots are appended in time order, so index 0 is the oldest and the last
                // index the newest.
                history.snapshots.add(snapshot);
                // Only the ten most recent snapshots are kept.
                if (history.snapshots.size() > 10) {
                    history.snapshots.remove(0);
                }
            } catch (NullPointerException e) {
                // the satellites are left as they were
            }

        }
    }
}
