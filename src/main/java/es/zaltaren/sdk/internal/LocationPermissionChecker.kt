/*
 * Validates a location request only by asking the helper whether location permission is held, and
 * ignores the request itself. getError builds the MISSING_LOCATION_PERMISSION error used when the
 * check fails.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationManager
import es.zaltaren.sdk.location.LocationRequest

internal class LocationPermissionChecker(
    private val permissionsChecker: LocationPermissionHelper
) : LocationValidator {

    override fun getError(): Error =
        ErrorFactory.createLocationError(
            LocationManager.Code.MISSING_LOCATION_PERMISSION,
            "ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION are required to scan Bluetooth and Wifi."
        )

    override fun validate(locationRequest: LocationRequest): Boolean {
        return permissionsChecker.hasLocationPermission()
    }
}
