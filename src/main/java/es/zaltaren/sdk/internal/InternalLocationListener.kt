package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.location.LocationStatus
import es.zaltaren.sdk.model.location.Location

/** An internal listener of the location manager: the requests it runs and what comes of them. */
interface InternalLocationListener {
    /**
     * LocationAwareScanner reconfigures itself from the merged request's asset-tracking options
     * and ignores the final request.
     */
    fun onMergedLocationRequest(locationRequest: LocationRequest)
    fun onFinalLocationRequest(locationRequest: LocationRequest)
    fun onLocationChanged(location: Location)
    fun onStatusChanged(locationStatus: LocationStatus)
    fun onLocationError(error: Error)
    fun onException(exception: Exception)
}
