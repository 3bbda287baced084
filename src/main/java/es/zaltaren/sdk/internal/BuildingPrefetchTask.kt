package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.cartography.Building
import es.zaltaren.sdk.model.cartography.BuildingInfo
import es.zaltaren.sdk.model.cartography.Floor
import es.zaltaren.sdk.model.cartography.PoiCategory
import es.zaltaren.sdk.utils.Handler
import kotlinx.coroutines.launch

/**
 * The prefetch of the positioning information of some buildings (all the user's when none are given) for offline
 * use: the model APs, then for each building its info, routing graph, positioning model and floor maps, and at the
 * end the POI categories. A step that fails is reported at the end, and the prefetch goes on with the next one.
 */
internal class BuildingPrefetchTask(list: List<String>?, val networkOptions: NetworkOptionsParcel) {
    val identifiers: List<String> = list ?: emptyList()
    lateinit var mHandler: Handler<String>
    /**
     * Only the last failure is kept, and finish reports it instead of success, even if later steps
     * succeeded.
     */
    var prefetchMsg: Error? = null

    fun provideHandlerMessage(error: Error) {
        prefetchMsg = error
    }

    fun prefetchIndoorPositioningModels(buildings: List<Building>, identifiers: List<String>,
                                        settings: NetworkOptionsParcel, callback: Handler<String>) {
        val source = PositioningSource(AppComponents.remoteDataFetcher)
        IoScope.launch { PositioningCoroutine(source, settings, ModelsLoadCallback(this@BuildingPrefetchTask, identifiers, settings, callback)).run() }
    }

    /**
     * Works through the identifiers one building at a time, fetching the info and then the path
     * graph. ModelInfoHandler continues with the rest. Once none are left, it fetches the POI
     * categories and finishes.
     */
    fun prefetchRoutingGraphs(identifiers: List<String>, settings: NetworkOptionsParcel, callback: Handler<String>) {
        val fetcher = AppComponents.remoteDataFetcher
        if (identifiers.isEmpty()) {
            fetcher.fetchPoiCategories(null, settings, object : Handler<Collection<PoiCategory>?> {
                override fun onSuccess(categories: Collection<PoiCategory>?) = finish(callback)
                override fun onFailure(error: Error) {
                    provideHandlerMessage(error)
                    finish(callback)
                }
            })
            return
        }
        val buildingId = identifiers[0]
        // On a one-element list this is empty, which ends the recursion at the next call.
        val remaining = identifiers.drop(1)
        fetcher.fetchBuildingInfo(buildingId, settings, object : Handler<BuildingInfo> {
            override fun onSuccess(info: BuildingInfo) = fetcher.fetchPathGraph(buildingId, settings,
                ModelInfoHandler(buildingId, settings, this@BuildingPrefetchTask, remaining, callback, info))

            override fun onFailure(error: Error) {
                provideHandlerMessage(error)
                // A building whose info fails is skipped, so its graph, model and maps are not
                // fetched.
                prefetchRoutingGraphs(remaining, settings, callback)
            }
        })
    }

    fun prefetchMaps(floors: List<Floor>, settings: NetworkOptionsParcel, handler: Handler<String>) {
        AppComponents.remoteDataFetcher.downloadFloorImagesToCache(floors, settings)
        // Reports success once the downloads are queued, before any image is stored.
        handler.onSuccess("Maps queued")
    }

    private fun finish(callback: Handler<String>) {
        val error = prefetchMsg
        if (error != null) callback.onFailure(error) else callback.onSuccess("Prefetch finished")
    }
}
