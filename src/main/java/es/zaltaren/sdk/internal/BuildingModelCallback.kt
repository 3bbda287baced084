/*
 * Continues a building prefetch once its positioning model request ends. Whatever the outcome,
 * control ends in prefetchTask.prefetchRoutingGraphs with the same identifiers, settings and final
 * callback, so the chain goes on past this step. On success it first prefetches floor maps when
 * the settings ask for preloaded images.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.cartography.BuildingInfo
import es.zaltaren.sdk.utils.Handler
import es.zaltaren.sdk.v1.ZaltarenModelTask

internal class BuildingModelCallback(
    private val settings: NetworkOptionsParcel,
    private val prefetchTask: BuildingPrefetchTask,
    private val identifiers: List<String>,
    private val callback: Handler<String>,
    private val buildingInfo: BuildingInfo,
    private val buildingId: String
) : Handler<Any> {

    override fun onFailure(error: Error) {
        /**
         * A model that is not calibrated is not reported as a prefetch error.
         */
        if (error.message != ZaltarenModelTask.ModelOfBuildingTaskCallback.ErrorType.NOT_CALIBRATED.name) {
            prefetchTask.provideHandlerMessage(error)
        }
        prefetchTask.prefetchRoutingGraphs(identifiers, settings, callback)
    }

    override fun onSuccess(result: Any?) {
        if (settings.preloadImages) {
            // ArrayList(...) builds a new list from the building's floors to hand to prefetchMaps.
            val floors = ArrayList(buildingInfo.floors)
            prefetchTask.prefetchMaps(floors, settings, object : Handler<String> {
                override fun onSuccess(obtained: String) {
                    prefetchTask.prefetchRoutingGraphs(identifiers, settings, callback)
                }

                // A map failure is recorded on the task, but routing graphs are still fetched.
                override fun onFailure(error: Error) {
                    prefetchTask.provideHandlerMessage(error)
                    prefetchTask.prefetchRoutingGraphs(identifiers, settings, callback)
                }
            })
        } else {
            prefetchTask.prefetchRoutingGraphs(identifiers, settings, callback)
        }

    }

}
