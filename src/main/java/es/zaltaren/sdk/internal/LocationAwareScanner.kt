/*
 * Keeps the scanner's registration in step with the merged location request: each merged request
 * removes this receiver from the unified scanner and adds it back, with no filter, only when that
 * request enables asset tracking. Each location update replaces the stored last location, and the
 * other listener callbacks do nothing. The network check reads the device's connectivity each time
 * it is asked.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.location.LocationStatus
import es.zaltaren.sdk.model.location.Location
import kotlinx.coroutines.CoroutineScope

/**
 * Asset tracking: while the location request enables it, the BLE scans heard are uploaded with the device's
 * last position (see [BleDataSender]).
 */
internal class LocationAwareScanner(
    val deviceId: Long,
    val scanUploader: ScanUploader,
    locationManager: LocationManagerImpl,
    unifiedScanner: UnifiedScanner
) : ScanDataReceiver(unifiedScanner), InternalLocationListener, CoroutineScope by IoScope {

    var lastReportedLocation: Location? = null

    val hasInternetConnection: Boolean
        get() = DeviceUtils.isNetworkConnected(AppComponents.context)

    override fun onMergedLocationRequest(locationRequest: LocationRequest) {
        // Removing first means a request without asset tracking stops the scans, and a repeated
        // request never adds the listener twice.
        unifiedScanner.removeListener(this)
        if (locationRequest.assetTrackingOptions?.isEnabled == true) unifiedScanner.addListenerWithFilter(this, BleScanner.ScanFilter.NoFilter)
    }

    override fun onLocationChanged(location: Location) {
        lastReportedLocation = location
    }

    override fun onFinalLocationRequest(locationRequest: LocationRequest) = Unit
    override fun onStatusChanged(locationStatus: LocationStatus) = Unit
    override fun onLocationError(error: Error) = Unit
    override fun onException(exception: Exception) = Unit
}
