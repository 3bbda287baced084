package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.cartography.BuildingInfo
import es.zaltaren.sdk.utils.Handler

internal class BuildingModelHandler(
    private val dataStore: NetworkOptionsParcel,
    private val logger: BuildingPrefetchTask,
    private val files: List<String>,
    private val callback: Handler<String>,
    private val buildingInfo: BuildingInfo,
    private val buildingId: String,
) : Handler<Any?> {
    override fun onFailure(error: Error) {
        logger.handleError(error)
        logger.processRemaining(
            files,
            dataStore,
            callback
        )
    }

    override fun onSuccess(data: Any?) {
        val modelInfo = data as CalibrationInfo?
        AppComponents.modelDownloader.downloadBuildingModel(
            modelInfo,
            dataStore,
            BuildingModelCallback(
                dataStore,
                logger,
                files,
                callback,
                buildingInfo,
                buildingId,
            )
        )
    }
}
