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
            val gf = GeometryFactory()
            for (geofence in geofences) {
                val myPolygonCoordinates = geofence.polygonPoints
                val coordinates = ArrayList<Coordinate>()
                for (coord in myPolygonCoordinates) {
                    coordinates.add(Coordinate(coord.coordinate.latitude, coord.coordinate.longitude))
                }

                if (coordinates.isNotEmpty()) {
                    val coordinateArray: kotlin.Array<Coordinate> = coordinates.toTypedArray()
                    polygonsByGeofence[geofence] = gf.createPolygon(coordinateArray)
                }

            }
        }
    }
}
