/*
 * Keeps a location request from starting when it needs Bluetooth that is off and cannot be turned
 * on automatically.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationManager
import es.zaltaren.sdk.location.LocationRequest

class BleRequirementCheck : LocationValidator {
    override fun getError(): Error =
        ErrorFactory.createLocationError(LocationManager.Code.BLUETOOTH_DISABLED, "Bluetooth must be enabled to scan BLE")

    /**
     * Fails only when BLE is the only sensor asked for, Bluetooth is off, and auto-enable is
     * either not requested or forbidden.
     */
    override fun validate(locationRequest: LocationRequest): Boolean {
        val isBluetoothRequired = locationRequest.useBle()
        return !isBluetoothRequired ||
                locationRequest.useWifi() || locationRequest.useGps()
                || ErrorFactory.isBluetoothEnabled() ||
                (locationRequest.autoEnableBleDuringPositioning()
                        && !ErrorFactory.isAutoEnableBleForbidden())
    }
}
