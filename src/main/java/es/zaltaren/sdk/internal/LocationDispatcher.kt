/*
 * Moves location updates to the main thread. Indoor locations go to the location uploader each
 * time, while outdoor ones are wrapped in an event and run on the uploader dispatcher's executor.
 */
package es.zaltaren.sdk.internal

import android.os.Handler
import android.os.Looper
import es.zaltaren.sdk.model.location.Location

internal class LocationDispatcher {

    /**
     * Time of the last outdoor location posted; outdoor updates with the same or an older time are
     * dropped. Example: after 1000, a second 1000 is ignored and 1001 is posted.
     */
    var lastOutdoorTime: Long = 0
    val mainHandler = Handler(Looper.getMainLooper())

    fun dispatchLocation(location: Location, closestBuildingId: String, buildingTrust: Float) {
        if (location.isOutdoor) {
            // Outdoor locations are only posted when newer than the last posted one.
            if (location.time > lastOutdoorTime) {
                lastOutdoorTime = location.time
                mainHandler.post {
                    val uploader = AppComponents.locationUploader
                    // Locks the uploader and then its dispatcher, in that order, before handing
                    // the task to the dispatcher's executor.
                    synchronized(uploader) {
                        val event = OutdoorLocationEvent(location, closestBuildingId, buildingTrust)
                        val dispatcher = uploader.dispatcher
                        synchronized(dispatcher) {
                            dispatcher.executor.execute(DispatchTask(dispatcher, event))
                        }
                    }
                }
            }
        } else {
            mainHandler.post {
                AppComponents.locationUploader.onLocationUpdate(location)
            }
        }
    }
}
