/*
 * Wraps a LocationListener and forwards only the location updates that pass the interval,
 * distance, indoor/outdoor and floor filters; status and error callbacks pass straight through.
 * Each forwarded update may first drive a GeofenceManager, which exists only after a geofence
 * listener has been added and which shares this class's listener set. The last forwarded location
 * is the reference for the next filter check, so skipped updates never move it.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.configuration.network.NetworkOptions
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.GeofenceListener
import es.zaltaren.sdk.location.LocationListener
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.location.LocationStatus
import es.zaltaren.sdk.model.location.Location

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Forwards location updates to [listener], skipping those that don't pass the interval and
 * distance filters, and lets the geofence manager process the forwarded ones.
 */
open class FilteredLocationListener(private val listener: LocationListener) : LocationListener {
    /**
     * Backed by ConcurrentHashMap, so adds and removes are allowed from any thread. The same set
     * instance is handed to the GeofenceManager, so later changes are visible to it.
     */
    private val geofenceListeners: MutableSet<GeofenceListener> =
        Collections.newSetFromMap(ConcurrentHashMap<GeofenceListener, Boolean>())
    private var indoorDetector: GeofenceManager? = null
    /**
     * Milliseconds, compared against the difference between location times; the value 1000 turns
     * the interval check off. Example: with minInterval 500, a last time of 10000 and a new time
     * of 10300, the gap is 300 < 500, so the update is dropped.
     */
    var minInterval = 0
    var minDistance = 0f
    var request: LocationRequest? = null
    private var lastLocation: Location? = null

    override fun onLocationChanged(location: Location) {
        // The first location is always sent; after that, nothing is sent while there is no
        // request. A location that passes the interval check is sent when minDistance is 0 or it
        // moved farther than minDistance. Otherwise it is sent only when it switches between
        // indoor and outdoor, or changes floor while indoor.
        val shouldSend = if (lastLocation == null) {
                           true
                       } else if (request == null) {
                           false
                       } else if (minInterval != 1000 && location.time - lastLocation!!.time < minInterval) {
                           false
                       } else if (minDistance == 0f || location.coordinate.distanceTo(
                               lastLocation!!.coordinate) > minDistance
                       ) {
                           true
                       } else if ((location.isOutdoor && lastLocation!!.isIndoor) || (location.isIndoor && lastLocation!!.isOutdoor)) {
                           true
                       } else if (location.isIndoor && location.floorIdentifier != lastLocation!!.floorIdentifier) {
                           true
                       } else {
                           false
                       }

        if (!shouldSend) {
            return
        }

        if (indoorDetector != null) {
            // Geofence work runs only once updateInterval ms have passed since creationTime.
            if (indoorDetector!!.updateInterval <= System.currentTimeMillis() - indoorDetector!!.creationTime) {
                // Outdoor locations clear the active geofences by passing an empty list, but only
                // when some are set.
                if (location.isOutdoor) {
                    if (indoorDetector!!.currentGeofences != null) {
                        indoorDetector!!.updateActiveGeofences(ArrayList())
                    }
                } else if (indoorDetector!!.state != GeofenceManager.State.RUNNING) {
                    // A location that is not outdoor, arriving while the manager isn't running,
                    // marks it running and restarts its timer.
                    indoorDetector!!.state = GeofenceManager.State.RUNNING
                    indoorDetector!!.creationTime = System.currentTimeMillis()
                    // unusedFloorId holds the building identifier of the last fetch. The same
                    // building reuses the loaded geofences. Another building stores the new
                    // building and floor and fetches its geofences cache-first without images, and
                    // GeofenceFetchHandler receives the manager and this location.
                    if (indoorDetector!!.unusedFloorId != null && location.buildingIdentifier == indoorDetector!!.unusedFloorId) {
                        indoorDetector!!.onLocationUpdate(location)
                    } else {
                        indoorDetector!!.unusedFloorId = location.buildingIdentifier
                        indoorDetector!!.currentFloorId = location.floorIdentifier
                        val networkOptions = NetworkOptionsImpl.Builder().setPreloadImages(false)
                            .setCacheStrategy(
                                NetworkOptions.CacheStrategy.CACHE_FIRST).build()
                        AppComponents.remoteDataFetcher.fetchInternalGeofences(location.buildingIdentifier,
                            DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(
                                networkOptions), GeofenceFetchHandler(indoorDetector!!, location))
                    }
                }
            }
        }

        listener.onLocationChanged(location)
        // Updated only after forwarding, so the filters always compare against the last sent
        // location.
        lastLocation = location
    }

    override fun onStatusChanged(status: LocationStatus) {
        listener.onStatusChanged(status)
    }

    override fun onError(error: Error) {
        listener.onError(error)
    }

    /**
     * A null listener throws IllegalArgumentException. The GeofenceManager is created on the first
     * add and kept afterwards, even if every listener is later removed.
     */
    fun addGeofenceListener(geofenceListener: GeofenceListener?) {
        if (geofenceListener == null) {
            throw IllegalArgumentException("geofenceListener was null")
        }

        geofenceListeners.add(geofenceListener)
        if (indoorDetector == null) {
            indoorDetector = GeofenceManager(geofenceListeners, this)
        }
    }

    fun removeGeofenceListener(geofenceListener: GeofenceListener?) {
        geofenceListeners.remove(geofenceListener)
    }

    fun removeAllGeofenceListeners() {
        geofenceListeners.clear()
    }

    /**
     * Replaces all listeners with the given one; a null argument leaves the set empty.
     */
    fun setGeofenceListener(geofenceListener: GeofenceListener?) {
        removeAllGeofenceListeners()
        geofenceListener?.let { addGeofenceListener(it) }
    }
}
