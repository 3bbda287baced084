package es.zaltaren.sdk.internal

import android.content.Context
import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.location.LocationStatus
import es.zaltaren.sdk.model.location.Location

/**
 * While started, stores each position of the device in the realtime table, and has [updater] upload them
 * every update interval; the session is identified by its start time.
 */
internal class RealtimeManagerImpl(val updater: EventUploader) : RealtimeManager, ScanCallback {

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

    @Synchronized
    override fun onLocationChanged(location: Location) {
        if (!scanning) return
        val indoor = if (location.isIndoor) RealtimePositionIndoor(
            location.cartesianBearing.degrees(), location.cartesianCoordinate.x, location.cartesianCoordinate.y,
            location.buildingIdentifier, location.floorIdentifier
        ) else null
        val position = RealtimePosition.fromLocation(
            ZaltarenSdk.configuration().currentEmailAccount() ?: "", sessionId, location, indoor,
            if (indoor == null) ClosestBuildingInfo(location.buildingIdentifier ?: "", 0.0) else null
        )
        AppComponents.execute { updater.eventDao.insert(position) }
    }

    override fun onMergedLocationRequest(locationRequest: LocationRequest) = Unit
    override fun onFinalLocationRequest(locationRequest: LocationRequest) = Unit
    override fun onStatusChanged(locationStatus: LocationStatus) = Unit
    override fun onLocationError(error: Error) = Unit
    override fun onException(exception: Exception) = Unit
}
