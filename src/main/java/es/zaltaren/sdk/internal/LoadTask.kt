package es.zaltaren.sdk.internal

import es.zaltaren.sdk.directions.DirectionsRequest
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.directions.Route
import es.zaltaren.sdk.utils.Handler

/**
 * Receives the buildings, then loads the route graph of the requested one (cached as `paths.json`) and hands it
 * to [ModelLoadCallback]; that computes the route when [shouldNotify] (else it only refreshes the manager's copy).
 */
internal class LoadTask(
    @JvmField val manager: DirectionsManagerImpl,
    private val buildingIdentifier: String,
    private val options: NetworkOptionsParcel,
    @JvmField val shouldNotify: Boolean,
    @JvmField val request: DirectionsRequest,
    @JvmField val handler: Handler<Route>
) : Handler<List<BuildingInfo2>?> {

    override fun onSuccess(buildings: List<BuildingInfo2>?) {
        val building = buildings?.firstOrNull { it.identifier == buildingIdentifier }
        if (building == null) {
            if (shouldNotify) manager.notifyFailure(handler, ErrorMapper.buildingNotFound(buildingIdentifier))
            return
        }
        manager.repositoryFacade.fetchPathGraph(buildingIdentifier, options, ModelLoadCallback(this, building))
    }

    override fun onFailure(error: Error) {
        if (shouldNotify) manager.notifyFailure(handler, ErrorMapper.mapError(error))
    }
}
