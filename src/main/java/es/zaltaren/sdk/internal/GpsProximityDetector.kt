package es.zaltaren.sdk.internal

import android.location.Location
import es.zaltaren.sdk.model.cartography.Building

/**
 * Building detection by GPS alone: the building nearest to the location.
 */
internal class GpsProximityDetector {
    var buildings: List<Building> = emptyList()

    fun findNearest(location: Location): Building? =
        buildings.minByOrNull { ErrorFactory.distanceOutsideBuilding(it, location) }
}
