/*
 * Checks that a location request which will use Bluetooth has the runtime Bluetooth permissions it
 * needs, and supplies the error to report when it does not.
 */
package es.zaltaren.sdk.internal

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationManager
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.location.OutdoorLocationOptions
import kotlin.collections.listOf

internal class BluetoothPermissionRequirement(private val permissionsChecker: LocationPermissionHelper) :
    LocationValidator {

    override fun validate(locationRequest: LocationRequest): Boolean {
        // Since && binds tighter than ||, Bluetooth counts as used when useBle() is true, or when
        // global location is on and the outdoor building detector is BLE or WIFI_AND_BLE.
        val shouldUseBluetooth = locationRequest.useBle() == true || locationRequest.useGlobalLocation() &&
            listOf(OutdoorLocationOptions.BuildingDetector.WIFI_AND_BLE, OutdoorLocationOptions.BuildingDetector.BLE).contains(locationRequest.outdoorLocationOptions.buildingDetector)
        // Passes when Bluetooth is not used or the device runs below API 31 (S). Otherwise both
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be granted, and one missing permission fails
        // the check.
        return !shouldUseBluetooth || Build.VERSION.SDK_INT < Build.VERSION_CODES.S || (ContextCompat.checkSelfPermission(
            permissionsChecker.context,
            Manifest.permission.BLUETOOTH_CONNECT
        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
            permissionsChecker.context,
            Manifest.permission.BLUETOOTH_SCAN
        ) == PackageManager.PERMISSION_GRANTED)
    }

    override fun getError(): Error {
        return ErrorFactory.createLocationError(
            LocationManager.Code.MISSING_BLUETOOTH_PERMISSION,
            "BLUETOOTH_SCAN and BLUETOOTH_CONNECT are required in API 31 and greater."
        )
    }
}
