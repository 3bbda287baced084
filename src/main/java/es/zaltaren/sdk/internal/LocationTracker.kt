/*
 * Holds the positioning state that its location listener feeds. Each location update stores the
 * last location, marks the tracker running and clears the not-in-building count. It then forwards
 * the update to updateListener only while listenerAttached is set. Status updates count
 * not-in-building reports. When a model is being prepared and image preloading is on, they start a
 * cache-first map download for buildingId. An uncalibrated-building error only changes state,
 * while other errors go to updateListener. reset stops the location service and returns the state
 * to stopped.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.configuration.network.NetworkOptions
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationListener
import es.zaltaren.sdk.location.LocationManager
import es.zaltaren.sdk.location.LocationStatus
import es.zaltaren.sdk.model.location.Location

/**
 * Keeps track of the location updates and of the positioning state.
 */
internal class LocationTracker {

    val locationListener : LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            lastLocation = location
            state = State.RUNNING
            notInBuildingCount = 0
            if (updateListener != null && listenerAttached) {
                updateListener!!.onLocationChanged(location)
            }
        }

        override fun onStatusChanged(status: LocationStatus) {
            when(status){
                LocationStatus.USER_NOT_IN_BUILDING -> {
                    // Counts reports since the last location, which resets it to 0; two reports in
                    // a row give 2.
                    notInBuildingCount++
                    state = State.USER_NOT_IN_BUILDING
                }
                LocationStatus.PREPARING_POSITIONING_MODEL -> {
                    if(preloadImagesEnabled) {
                        // The maps are fetched with image preloading off and a cache-first
                        // strategy, turned into fetch options through DefaultFetchOptions.
                        val networkOptions = NetworkOptionsImpl.Builder()
                            .setPreloadImages(false)
                            .setCacheStrategy(NetworkOptions.CacheStrategy.CACHE_FIRST)
                            .build()
                        val fetchOptions = DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder())
                            .applyOptions(networkOptions)
                        AppComponents.remoteDataFetcher.downloadMaps(buildingId, fetchOptions, MapsDownloadHandler(this@LocationTracker))
                    }
                }
                else -> {}
            }
        }

        override fun onError(error: Error) {
            when(error.code){
                // Only the state changes for this code; updateListener is not told.
                LocationManager.Code.BUILDING_NOT_CALIBRATED -> state = State.BUILDING_WITH_NO_CALIBRATIONS
                else -> updateListener?.onError(error)
            }
        }

    }
    var updateListener: LocationServiceListener? = null

    var notInBuildingCount : Int = 0
    var state = State.STOPPED
    companion object {
        const val TAG = "ga"
    }

    var buildingId: String = ""

    var lastLocation: Location? = null
    var lastUpdateTime: Long = 0
    var listenerAttached = false
    var preloadImagesEnabled = false

    enum class State {
        STARTING, RUNNING, STOPPED,
        USER_NOT_IN_BUILDING, BUILDING_WITH_NO_CALIBRATIONS
    }


    /**
     * True once the location service has a request time above 0; the read is done while holding
     * the location service's lock.
     */
    val hasActiveRequests: Boolean
        get() = synchronized(AppComponents.locationService) {
            AppComponents.locationService.lastRequestTime > 0
        }

    /**
     * Locks on this tracker. lastLocation, buildingId, listenerAttached and preloadImagesEnabled
     * keep their values across a reset.
     */
    @Synchronized
    fun reset() {
        AppComponents.locationService.stopLocationUpdates()
        updateListener = null
        state = State.STOPPED
        notInBuildingCount = 0
    }

}
