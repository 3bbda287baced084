/*
 * Handles the geofence load result for a PositioningManagerWrapper target. On success it adds
 * geofences with trainer_metadata that pass trainerFilter to trainerFilter.entries and rebuilds
 * the wrapped manager's floor detector from all entries. On failure it forwards the error and sets
 * the state to STOPPED.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.cartography.Geofence
import es.zaltaren.sdk.utils.Handler

internal class TrainerMetadataHandler(
    val target: TrainerMetadataTarget,
    val trainerFilter: BuildingsConfig
) :
    Handler<Any?> {

    /**
     * The target must be a PositioningManagerWrapper, or the cast throws ClassCastException.
     */
    override fun onFailure(error: Error) {
        (target as PositioningManagerWrapper).wrapped.sendError(error)
        (target as PositioningManagerWrapper).wrapped.setState(ServiceState.STOPPED)
    }

    override fun onSuccess(data: Any?) {
        if (data != null) {
            // A geofence is kept only when trainer_metadata is present, not null, and
            // isPassableAndGpsEnabled accepts it.
            val filteredTrainerEntries = (data as List<Geofence>).filter {
                if (!it.customFields.containsKey("trainer_metadata")) {
                    false
                } else {
                    val metadata = it.customFields["trainer_metadata"]
                    metadata != null && trainerFilter.isPassableAndGpsEnabled(metadata)
                }
            }
            // Entries are appended to the earlier ones, so the detector is built from everything
            // collected so far, not just this batch.
            trainerFilter.entries.addAll(filteredTrainerEntries)
            (target as PositioningManagerWrapper).wrapped.floorDetector =
                GeofencePolygonCache(trainerFilter.entries, GeometryProvider())
        } else {
            (target as PositioningManagerWrapper).wrapped.floorDetector =
                GeofencePolygonCache(trainerFilter.entries, GeometryProvider())
        }

    }
}
