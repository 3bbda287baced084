/*
 * Reports whether the app holds coarse or fine location permission, checked through the context
 * given at construction.
 */
package es.zaltaren.sdk.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class LocationPermissionHelper {

    public final Context context;

    public LocationPermissionHelper(Context context) {
        this.context = context;
    }

    /**
     * True when at least one of the two is granted, so fine location alone is enough.
     */
    public boolean hasLocationPermission() {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

}
