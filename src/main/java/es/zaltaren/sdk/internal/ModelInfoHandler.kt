package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.cartography.BuildingInfo
import es.zaltaren.sdk.utils.Handler

internal class ModelInfoHandler(
    private val buildingId: String,
    private val modelStore: NetworkOptionsParcel,
    private val dispatcher: BuildingPrefetchTask,
    private val floorIds: List<String>,
    private val callback: Handler<String>,
    private val buildingInfo: BuildingInfo,
) : Handler<GraphData> {

    override fun onFailure(error: Error) {
        dispatcher.provideHandlerMessage(error)
        dispatcher.prefetchRoutingGraphs(floorIds, modelStore, callback)
    }

    override fun onSuccess(graphData: GraphData?) {
        AppComponents.remoteDataFetcher.fetchBuildingModelInfo(
            buildingId,
            modelStore,
            BuildingModelHandler(modelStore, dispatcher, floorIds, callback, buildingInfo, buildingId)
        )
    }
}
