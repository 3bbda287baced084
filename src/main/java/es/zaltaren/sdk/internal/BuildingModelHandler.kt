/*
 * Handles the result of a calibration lookup for one building in a prefetch chain. On failure it
 * passes the error to the prefetch task and still moves on to prefetching routing graphs for the
 * same identifiers. On success it asks the data manager for the building's model, and a
 * `BuildingModelCallback` carrying the same state takes the chain forward.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.cartography.BuildingInfo
import es.zaltaren.sdk.utils.Handler
import es.zaltaren.sdk.v1.ZaltarenDataManager

internal class BuildingModelHandler(
    private val settings: NetworkOptionsParcel,
    private val prefetchTask: BuildingPrefetchTask,
    private val identifiers: List<String>,
    private val callback: Handler<String>,
    private val buildingInfo: BuildingInfo,
    private val buildingId: String,
) : Handler<CalibrationInfo> {
    /**
     * A failed calibration does not end the chain. Routing-graph prefetching still runs with the
     * same callback.
     */
    override fun onFailure(error: Error) {
        prefetchTask.provideHandlerMessage(error)
        prefetchTask.prefetchRoutingGraphs(
            identifiers,
            settings,
            callback
        )
    }

    override fun onSuccess(data: CalibrationInfo?) {
        ZaltarenDataManager.getZaltarenDataManager().retrieveModelForBuilding(
            data,
            settings,
            BuildingModelTaskAdapter(AppComponents.remoteDataFetcher, BuildingModelCallback(
                settings,
                prefetchTask,
                identifiers,
                callback,
                buildingInfo,
                buildingId,
            ))
        )
    }
}
