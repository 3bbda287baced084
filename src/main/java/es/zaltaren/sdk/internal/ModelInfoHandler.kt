/*
 * One step in a building prefetch chain that receives the routing-graph result. On success it
 * requests the building's model info through a BuildingModelHandler carrying the same options,
 * floors, callback and building info. On failure it hands the error to the prefetch task and
 * retries prefetchRoutingGraphs for the floors, so an error does not end the chain. The received
 * graphData is not read.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.cartography.BuildingInfo
import es.zaltaren.sdk.utils.Handler

internal class ModelInfoHandler(
    private val buildingId: String,
    private val networkOptions: NetworkOptionsParcel,
    private val prefetchTask: BuildingPrefetchTask,
    private val floorIds: List<String>,
    private val callback: Handler<String>,
    private val buildingInfo: BuildingInfo,
) : Handler<GraphData> {

    override fun onFailure(error: Error) {
        prefetchTask.provideHandlerMessage(error)
        prefetchTask.prefetchRoutingGraphs(floorIds, networkOptions, callback)
    }

    override fun onSuccess(graphData: GraphData?) {
        AppComponents.remoteDataFetcher.fetchBuildingModelInfo(
            buildingId,
            networkOptions,
            BuildingModelHandler(networkOptions, prefetchTask, floorIds, callback, buildingInfo, buildingId)
        )
    }
}
