package es.zaltaren.sdk.internal

import android.util.Log
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler

/** Result of the download of the maps of the [tracker]'s building: positioning goes on without them. */
internal class MapsDownloadHandler(private val tracker: LocationTracker) : Handler<Any?> {
    override fun onSuccess(result: Any?) = Unit

    /**
     * This is only logged as a warning; positioning is neither stopped nor failed.
     */
    override fun onFailure(error: Error) {
        Log.w(LocationTracker.TAG, "Maps of building ${tracker.buildingId} not downloaded: ${error.message}")
    }
}
