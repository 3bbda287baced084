/*
 * Copies the building list into the positioner, into its GPS proximity detector and, as
 * identifiers, into the building detector's known BSSIDs; on failure it reports the error before
 * positioning stops.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.cartography.Building
import es.zaltaren.sdk.utils.Handler

/**
 * Hands the organization's buildings to the global positioning; without them it stops.
 */
internal class BuildingsCallback(private val positioner: PositioningManager) : Handler<List<Building>?> {
    override fun onSuccess(result: List<Building>?) {
        // A null result becomes an empty list.
        positioner.buildings = result ?: emptyList()
        positioner.gpsProximityDetector?.buildings = positioner.buildings
        positioner.buildingDetector?.buildingDetector?.detector?.knownBssids = positioner.buildings.map { it.identifier }
    }

    override fun onFailure(error: Error) {
        positioner.sendError(error)
        positioner.stop()
    }
}
