/*
 * Tracks which geofences on the location's floor contain the latest position and reports enter and
 * exit events to every listener. onLocationUpdate builds a JTS polygon for each geofence stored
 * for that floor in geofencesByFloor and tests the point against each one. It then passes the
 * containing set to updateActiveGeofences, which diffs it against currentGeofences, notifies
 * listeners and stores it. A floor change first reports every current geofence as exited.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.location.GeofenceListener
import es.zaltaren.sdk.location.LocationListener
import es.zaltaren.sdk.model.cartography.Geofence
import es.zaltaren.sdk.model.location.Location
import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.GeometryFactory
import org.locationtech.jts.geom.Polygon

internal class GeofenceManager(
    private val geofenceListeners: Set<GeofenceListener>,
    val locationListener: LocationListener,
) {
    /**
     * Null until something is first reported. It holds the set that listeners were last told they
     * are inside.
     */
    var currentGeofences: List<Geofence>? = null
    var currentFloorId: String? = null
    var unusedFloorId: String? = null
    private val geometryHelper = GeometryProvider()
    var geofencesByFloor = mutableMapOf<String, MutableList<Geofence>>()
    var creationTime = System.currentTimeMillis()
    var state: State = State.IDLE
    var updateInterval: Long = 1000L

    fun onLocationUpdate(location: Location) {
        // Passing an empty list reports every active geofence as exited and clears the set before
        // the new floor is evaluated.
        if (currentFloorId != location.floorIdentifier) {
            if (currentGeofences != null) {
                updateActiveGeofences(ArrayList())
            }
            currentFloorId = location.floorIdentifier
        }

        // Stops before any point test when no geofences are loaded or the floor id is blank; the
        // active set is left as it is.
        if (geofencesByFloor.isEmpty() || location.floorIdentifier.isNullOrBlank()) {
            state = State.IDLE
            return
        }

        // Latitude is x and longitude is y, the same order used for the polygon points, so the
        // containment test compares like with like.
        val locationCoordinate = Coordinate(location.coordinate.latitude, location.coordinate.longitude)
        val geofences = geofencesByFloor[location.floorIdentifier]
        val polygons: MutableMap<Geofence, Polygon> = HashMap()

        if (!geofences.isNullOrEmpty()) {
            val geometryFactory = GeometryFactory()
            for (geofence in geofences) {
                val coordinates = ArrayList<Coordinate>()
                for (geofencePoint in geofence.polygonPoints) {
                    coordinates.add(Coordinate(geofencePoint.coordinate.latitude, geofencePoint.coordinate.longitude))
                }
                // Geofences without points are skipped. JTS needs a closed ring of at least four
                // coordinates, with the first point repeated at the end, or createPolygon throws.
                if (coordinates.isNotEmpty()) {
                    val polygon = geometryFactory.createPolygon(coordinates.toTypedArray())
                    polygons[geofence] = polygon
                }
            }
        }

        val geofencesContainingPoint = ArrayList<Geofence>()
        val point = geometryHelper.geometryFactory.createPoint(locationCoordinate)
        if (polygons.isNotEmpty()) {
            for ((geofence, polygon) in polygons) {
                // within is strict, so a point lying exactly on a geofence edge does not count as
                // inside.
                val pointIsInside = point.within(polygon)
                if (pointIsInside) {
                    geofencesContainingPoint.add(geofence)
                }
            }
        }

        updateActiveGeofences(geofencesContainingPoint)
    }

    /**
     * Diffs the new containing set against currentGeofences and calls listeners only when
     * something changed.
     */
    fun updateActiveGeofences(recentlyPositionedGeofences: List<Geofence>) {
        val currentGeofences = currentGeofences
        if (currentGeofences != null && currentGeofences.isNotEmpty()) {
            if (recentlyPositionedGeofences.isEmpty()) {
                for (listener in geofenceListeners) {
                    listener.onExitedGeofences(currentGeofences)
                }
            } else {
                // Same members and same size means nothing changed, so no callbacks fire and the
                // stored list is kept.
                if (currentGeofences.containsAll(recentlyPositionedGeofences) && currentGeofences.size == recentlyPositionedGeofences.size) {
                    state = State.IDLE
                    return
                }
                // For example, current [A, B] and new [B, C] give entered [C] and exited [A];
                // enter callbacks run before exit callbacks.
                val enteredGeofences = recentlyPositionedGeofences.minus(currentGeofences)
                val exitedGeofences = currentGeofences.minus(recentlyPositionedGeofences)

                if (enteredGeofences.isNotEmpty()) {
                    for (listener in geofenceListeners) {
                        listener.onEnteredGeofences(enteredGeofences)
                    }
                }
                if (exitedGeofences.isNotEmpty()) {
                    for (listener in geofenceListeners) {
                        listener.onExitedGeofences(exitedGeofences)
                    }
                }
            }
        } else {
            // Nothing was active and nothing is now, so it returns without storing;
            // currentGeofences can therefore stay null.
            if (recentlyPositionedGeofences.isEmpty()) {
                state = State.IDLE
                return
            }
            for (listener in geofenceListeners) {
                listener.onEnteredGeofences(recentlyPositionedGeofences)
            }
        }
        this.currentGeofences = recentlyPositionedGeofences
        state = State.IDLE
    }

    enum class State {
        RUNNING, IDLE
    }

    companion object {
        private const val TAG = "l8"
    }
}
