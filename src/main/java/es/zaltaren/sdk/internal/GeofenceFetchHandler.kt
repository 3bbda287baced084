/*
 * Groups fetched geofences by floor in the manager and then passes the fetch's location to the
 * manager's location update. An empty fetch returns the manager to idle. A failed fetch also
 * returns it to idle and reports to the manager's location listener that geofences are
 * unavailable.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationStatus
import es.zaltaren.sdk.model.cartography.Geofence
import es.zaltaren.sdk.model.location.Location
import es.zaltaren.sdk.utils.Handler

/**
 * Internal handler for geofence fetch.
 */
internal class GeofenceFetchHandler(
    private val manager: GeofenceManager,
    private val location: Location
) : Handler<List<Geofence>> {
    override fun onSuccess(data: List<Geofence>?) {
        // Geofences carrying trainer metadata are skipped
        val serverGeofences = data
            ?.filterNot { it.customFields.containsKey("trainer_metadata") }
        // Null data, or a list whose entries all had trainer metadata, ends here without touching
        // the floor map.
        if (serverGeofences.isNullOrEmpty()) {
            manager.state = GeofenceManager.State.IDLE
            return
        }
        for (geofence in serverGeofences) {
            // Geofences are appended to an existing floor list, so entries already stored for that
            // floor are kept.
            if (manager.geofencesByFloor.containsKey(geofence.floorIdentifier)) {
                manager.geofencesByFloor[geofence.floorIdentifier]?.add(geofence)
            } else {
                manager.geofencesByFloor[geofence.floorIdentifier] = mutableListOf(geofence)
            }
        }
        manager.onLocationUpdate(location)
    }

    override fun onFailure(error: Error) {
        manager.locationListener
            .onStatusChanged(LocationStatus.GEOFENCES_NOT_AVAILABLE)
        manager.state = GeofenceManager.State.IDLE
    }
}
