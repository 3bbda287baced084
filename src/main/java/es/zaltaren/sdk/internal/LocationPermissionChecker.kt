package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationRequest

internal class LocationPermissionChecker(
    private val permissionsChecker: PermissionsChecker
) : LocationValidator {

    override val error: Error
        get() = ErrorFactory.createLocationError(
            8001,
            "ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION are required to scan Bluetooth and Wifi."
        )

    override fun validate(locationRequest: LocationRequest): Boolean {
        return permissionsChecker.hasLocationPermission()
    }
}
