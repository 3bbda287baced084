package es.zaltaren.sdk.internal

import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.GeometryFactory
import org.locationtech.jts.geom.Polygon

internal class GeofencePolygonCache(
    geofences: List<Geofence2>,
    private val geofencePolygonUtils: GeometryProvider,
) {
    val polygonsByGeofence = HashMap<Geofence2, Polygon>()

    init {
        if (geofences.isNotEmpty()) {
            val gf = GeometryFactory()
            for (geofence in geofences) {
                val myPolygonCoordinates = geofence.polygonCoordinates
                val coordinates = ArrayList<Coordinate>()
                for (coord in myPolygonCoordinates) {
                    coordinates.add(Coordinate(coord.latitude, coord.longitude))
                }

                if (coordinates.isNotEmpty()) {
                    val coordinateArray: kotlin.Array<Coordinate> = coordinates.toTypedArray()
                    polygonsByGeofence[geofence] = gf.createPolygon(coordinateArray)
                }

            }
        }
    }
}
