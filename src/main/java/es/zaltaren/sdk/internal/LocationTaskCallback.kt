/*
 * Callback for the fetch of a building's POIs in power proximity mode. Once the fetch succeeds, it
 * starts positioning through LocationRequestManager with the request, listener, times and debug
 * flag it was given. A failure is passed to the manager's building error handling instead.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationListener
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.model.cartography.Poi
import es.zaltaren.sdk.utils.Handler

/** Starts the power proximity positioning of a building once its POIs are cached. */
internal class LocationTaskCallback(
    private val locationService: LocationRequestManager,
    private val listener: LocationListener,
    private val request: LocationRequest,
    private val timeOffset: Long,
    private val requestTime: Long,
    private val debug: Boolean,
) : Handler<Collection<Poi>> {
    override fun onSuccess(result: Collection<Poi>) {
        // The POIs themselves are not passed on. The config names the request's building with
        // POWER_PROXIMITY priority, so positioning loads from that building's beacon POIs instead
        // of its downloaded model.
        val config = ConfigParcel(null, request.buildingIdentifier, LoadPriority.POWER_PROXIMITY)
        LocationRequestManager.startPositioning(locationService, timeOffset, config, requestTime, listener, request, debug)
    }

    override fun onFailure(error: Error) {
        // No positioning starts here; the manager reports the building error to the listener.
        LocationRequestManager.handleBuildingError(locationService, error, listener)
    }
}
