package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.location.Location

/** An outdoor position with the building nearest to it and the trust in being outdoors. */
internal class OutdoorLocationEvent(val location: Location, val closestBuildingId: String, val buildingTrust: Float)

/** Stores the outdoor position for the realtime upload of [dispatcher]. */
internal class DispatchTask(private val dispatcher: EventUploader, private val event: OutdoorLocationEvent) : Runnable {
    override fun run() = AppComponents.locationUploader.onLocationUpdate(
        event.location, ClosestBuildingInfo(event.closestBuildingId, event.buildingTrust.toDouble())
    )
}
