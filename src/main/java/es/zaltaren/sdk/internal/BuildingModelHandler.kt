package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.cartography.BuildingInfo
import es.zaltaren.sdk.utils.Handler
import es.zaltaren.sdk.v1.ZaltarenDataManager

internal class BuildingModelHandler(
    private val dataStore: NetworkOptionsParcel,
    private val logger: BuildingPrefetchTask,
    private val files: List<String>,
    private val callback: Handler<String>,
    private val buildingInfo: BuildingInfo,
    private val buildingId: String,
) : Handler<CalibrationInfo> {
    override fun onFailure(error: Error) {
        logger.provideHandlerMessage(error)
        logger.prefetchRoutingGraphs(
            files,
            dataStore,
            callback
        )
    }

    override fun onSuccess(data: CalibrationInfo?) {
        val modelInfo = data as CalibrationInfo?
        ZaltarenDataManager.getZaltarenDataManager().retrieveModelForBuilding(
            modelInfo,
            dataStore,
            BuildingModelTaskAdapter(AppComponents.remoteDataFetcher, BuildingModelCallback(
                dataStore,
                logger,
                files,
                callback,
                buildingInfo,
                buildingId,
            ))
        )
    }
}
