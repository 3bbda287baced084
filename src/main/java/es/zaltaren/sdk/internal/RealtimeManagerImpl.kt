package es.zaltaren.sdk.internal

import android.content.Context
import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.model.location.Location

/**
 * While started, stores each position of the device in the realtime table, and has [updater] upload them
 * every update interval; the session is identified by its start time.
 */
internal class RealtimeManagerImpl(val updater: EventUploader) : RealtimeManager {

    private var sessionId = 0L
    private var scanning = false

    @Synchronized
    fun startScanning(interval: LocationRequest.RealtimeUpdateInterval, sessionId: Long, context: Context) {
        this.sessionId = sessionId
        updater.eventDao = AppComponents.database.realtimeDao()
        updater.updateInterval = interval
        updater.lastTimestamp = sessionId
        scanning = true
        updater.startPeriodicUpload()
    }

    @Synchronized
    fun stopScanning() {
        scanning = false
        updater.handler.removeCallbacks(updater.periodicTask)
    }

    /** [EventUploader] under the name [LocationDispatcher] uses. */
    val dispatcher get() = updater

    /** Stores a position sent by [LocationDispatcher]; an outdoor one with the building nearest and the trust in it. */
    @Synchronized
    fun onLocationUpdate(location: Location, outdoor: ClosestBuildingInfo? = null) {
        if (!scanning) return
        val indoor = if (location.isIndoor) RealtimePositionIndoor(
            location.cartesianBearing.degrees(), location.cartesianCoordinate.x, location.cartesianCoordinate.y,
            location.buildingIdentifier, location.floorIdentifier
        ) else null
        val position = RealtimePosition.fromLocation(
            ZaltarenSdk.configuration().currentEmailAccount() ?: "", sessionId, location, indoor,
            if (indoor == null) outdoor ?: ClosestBuildingInfo(location.buildingIdentifier ?: "", 0.0) else null
        )
        AppComponents.execute { updater.eventDao.insert(position) }
    }
}
