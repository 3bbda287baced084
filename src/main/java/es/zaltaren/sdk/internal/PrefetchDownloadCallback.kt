/*
 * Moves a building prefetch from the model access point download on to the indoor positioning
 * models. Either result leads to prefetchIndoorPositioningModels with the same buildings,
 * identifiers, settings and final callback.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.cartography.Building
import es.zaltaren.sdk.utils.Handler

/**
 * Callback that continues the prefetch of the buildings with their indoor positioning models.
 */
internal class PrefetchDownloadCallback(
    private val prefetchTask: BuildingPrefetchTask,
    private val buildings: List<Building>,
    private val buildingIdentifiers: List<String>,
    private val settings: NetworkOptionsParcel,
    private val callback: Handler<String>
) : Handler<List<ModelAp>?> {

    /**
     * The downloaded list is not read here; only the end of the download matters.
     */
    override fun onSuccess(result: List<ModelAp>?) {
        prefetchTask.prefetchIndoorPositioningModels(buildings,
            buildingIdentifiers,
            settings,
            callback)
    }

    override fun onFailure(error: Error) {
        // A failed download is recorded on the task, but the chain still continues.
        prefetchTask.provideHandlerMessage(error)
        prefetchTask.prefetchIndoorPositioningModels(buildings,
            buildingIdentifiers,
            settings,
            callback)
    }
}
