/*
 * Rejects a location request that enables none of BLE, Wi-Fi or GPS: validate returns false in
 * that case, and getError supplies the configuration error to report.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationManager
import es.zaltaren.sdk.location.LocationRequest

internal class SensorRequirementCheck : LocationValidator {

    override fun getError(): Error {
        return ErrorFactory.createLocationError(
            LocationManager.Code.CONFIGURATION_ERROR,
            "The LocationRequest must have the use of wifi, ble or indoor gps enabled to position. Activate at least one of them and try again"
        )
    }

    override fun validate(locationRequest: LocationRequest): Boolean {
        if (!locationRequest.useBle() && !locationRequest.useWifi() && !locationRequest.useGps()) {
            return false
        }
        return true
    }
}
