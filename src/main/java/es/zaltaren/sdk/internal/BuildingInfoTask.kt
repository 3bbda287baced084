package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.cartography.BuildingInfo
import es.zaltaren.sdk.utils.Handler

/**
 * Fetches the information of a building with the request's network options.
 */
internal class BuildingInfoTask(
    private val manager: DataManager,
    private val options: RequestOptionsHolder,
    private val handler: Handler<BuildingInfo>,
    private val buildingId: String
) : Runnable {
    override fun run() {
        manager.remoteDataFetcher.fetchBuildingInfo(buildingId, options.buildRequestOptions(), handler)
    }
}
