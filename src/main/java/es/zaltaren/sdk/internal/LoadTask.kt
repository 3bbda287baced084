package es.zaltaren.sdk.internal

import es.zaltaren.sdk.directions.DirectionsRequest
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.cartography.Building
import es.zaltaren.sdk.model.cartography.BuildingInfo
import es.zaltaren.sdk.model.directions.Route
import es.zaltaren.sdk.utils.Handler

/**
 * Receives the buildings, then loads the floors and the route graph (cached as `paths.json`) of the requested one
 * and hands them to [ModelLoadCallback]; that computes the route when [shouldNotify] (else it only refreshes the
 * manager's copy).
 */
internal class LoadTask(
    @JvmField val manager: DirectionsManagerImpl,
    private val buildingIdentifier: String,
    private val options: NetworkOptionsParcel,
    @JvmField val shouldNotify: Boolean,
    @JvmField val request: DirectionsRequest,
    @JvmField val handler: Handler<Route>
) : Handler<List<Building>?> {

    override fun onSuccess(buildings: List<Building>?) {
        // A null list and a list without the requested id both count as not found.
        val building = buildings?.firstOrNull { it.identifier == buildingIdentifier }
        if (building == null) {
            // Without shouldNotify, failures are silent and the handler is never called.
            if (shouldNotify) manager.notifyFailure(handler, ErrorMapper.buildingNotFound(buildingIdentifier))
            return
        }
        // The steps run in order: buildings, then floors, then the route graph. A building-info
        // failure goes to onFailure; graph results go to ModelLoadCallback.
        manager.repositoryFacade.fetchBuildingInfo(buildingIdentifier, options, object : Handler<BuildingInfo> {
            override fun onSuccess(info: BuildingInfo) {
                val payload = BuildingWithFloors(building, info.floors)
                manager.repositoryFacade.fetchPathGraph(buildingIdentifier, options, ModelLoadCallback(this@LoadTask, payload))
            }

            override fun onFailure(error: Error) = this@LoadTask.onFailure(error)
        })
    }

    override fun onFailure(error: Error) {
        // Any upstream error is reported as BUILDING_REQUEST_FAILED, keeping only its message.
        if (shouldNotify) manager.notifyFailure(handler, ErrorMapper.mapError(error))
    }
}
