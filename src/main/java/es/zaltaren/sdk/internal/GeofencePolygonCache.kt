/*
 * Builds a JTS polygon for each geofence once, at construction, and keeps them in a map keyed by
 * geofence for lookup.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.cartography.Geofence
import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.GeometryFactory
import org.locationtech.jts.geom.Polygon

internal class GeofencePolygonCache(
    geofences: List<Geofence>,
    val geofencePolygonUtils: GeometryProvider,
) {
    val polygonsByGeofence = HashMap<Geofence, Polygon>()

    init {
        if (geofences.isNotEmpty()) {
            val geometryFactory = GeometryFactory()
            for (geofence in geofences) {
                val polygonPoints = geofence.polygonPoints
                val coordinates = ArrayList<Coordinate>()
                for (point in polygonPoints) {
                    // Coordinates are built as (latitude, longitude), so each polygon's x is
                    // latitude and its y is longitude.
                    coordinates.add(Coordinate(point.coordinate.latitude, point.coordinate.longitude))
                }

                // A geofence with no points gets no map entry. JTS createPolygon needs a closed
                // ring of at least four points, and throws otherwise.
                if (coordinates.isNotEmpty()) {
                    val coordinateArray: kotlin.Array<Coordinate> = coordinates.toTypedArray()
                    polygonsByGeofence[geofence] = geometryFactory.createPolygon(coordinateArray)
                }

            }
        }
    }
}
