package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.location.LocationStatus
import es.zaltaren.sdk.model.location.Location
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Asset tracking: while a location request with asset tracking enabled runs, uploads the beacons heard with the
 * device's last location (see [ScanDataReceiver]).
 */
internal class LocationAwareScanner(
    val deviceId: Long,
    val scanUploader: ScanUploader,
    locationManager: LocationManagerImpl,
    unifiedScanner: UnifiedScanner
) : ScanDataReceiver(unifiedScanner), ScanCallback, CoroutineScope by CoroutineScope(Dispatchers.IO) {
    @Volatile
    var lastReportedLocation: Location? = null
    private var scanning = false

    val hasInternetConnection: Boolean
        get() = DeviceUtils.isNetworkConnected(AppComponents.context)

    @Synchronized
    override fun onFinalLocationRequest(locationRequest: LocationRequest) {
        val tracking = locationRequest.assetTrackingOptions?.isEnabled() == true
        if (tracking && !scanning) unifiedScanner.addListenerWithFilter(this, BleScanner.ScanFilter.NoFilter)
        if (!tracking && scanning) unifiedScanner.removeListener(this)
        scanning = tracking
    }

    @Synchronized
    override fun onLocationError(error: Error) {
        if (scanning) unifiedScanner.removeListener(this)
        scanning = false
        lastReportedLocation = null
    }

    override fun onLocationChanged(location: Location) {
        lastReportedLocation = location
    }

    override fun onMergedLocationRequest(locationRequest: LocationRequest) = Unit
    override fun onStatusChanged(locationStatus: LocationStatus) = Unit
    override fun onException(exception: Exception) = Unit
}
