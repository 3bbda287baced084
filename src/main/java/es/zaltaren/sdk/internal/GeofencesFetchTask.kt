/*
 * Runnable that asks the remote fetcher for a building's geofences. On success it passes them
 * through DataManager.withPolygonPoints before the handler gets them; failures reach the same
 * handler through HandlerCallback.onFailure.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.cartography.Building
import es.zaltaren.sdk.model.cartography.Geofence
import es.zaltaren.sdk.utils.Handler

/**
 * Fetches the geofences of a building and hands them on with their polygon points.
 */
internal class GeofencesFetchTask(
    private val manager: DataManager,
    private val building: Building,
    private val options: RequestOptionsHolder,
    private val handler: Handler<List<Geofence>>
) : Runnable {
    override fun run() {
        manager.remoteDataFetcher.fetchInternalGeofences(building.identifier, options.buildRequestOptions(),
            object : HandlerCallback<List<Geofence>>(handler) {
                override fun onSuccess(geofences: List<Geofence>) {
                    // The qualified name is needed because HandlerCallback has its own field named
                    // handler, typed Handler<?>, which would hide this task's typed handler inside
                    // the object.
                    this@GeofencesFetchTask.handler.onSuccess(DataManager.withPolygonPoints(manager, building, geofences))
                }
            })
    }
}
