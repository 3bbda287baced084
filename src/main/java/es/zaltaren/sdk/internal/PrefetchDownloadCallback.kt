package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler

/**
 * Callback that continues the prefetch of the buildings with their indoor positioning models.
 */
internal class PrefetchDownloadCallback(
    private val prefetchTask: BuildingPrefetchTask,
    private val buildings: List<Building2>,
    private val buildingIdentifiers: List<String>,
    private val settings: NetworkOptionsParcel,
    private val callback: Handler<String>
) : Handler<Any> {

    override fun onSuccess(result: Any?) {
        @Suppress("UNCHECKED_CAST")
        val models = result as List<ModelInfo>?
        prefetchTask.prefetchIndoorPositioningModels(buildings,
            buildingIdentifiers,
            settings,
            callback)
    }

    override fun onFailure(error: Error) {
        prefetchTask.provideHandlerMessage(error)
        prefetchTask.prefetchIndoorPositioningModels(buildings,
            buildingIdentifiers,
            settings,
            callback)
    }
}
