/*
 * Continues a building prefetch after models load. On success or failure it moves on to routing
 * graphs with the same identifiers, options and final callback, and it records a failure on the
 * task first.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler

internal class ModelsLoadCallback(
    private val prefetchTask: BuildingPrefetchTask,
    private val identifiers: List<String>,
    private val networkOptions: NetworkOptionsParcel,
    private val callback: Handler<String>
) : Handler<Any?> {

    override fun onFailure(error: Error) {
        prefetchTask.provideHandlerMessage(error)
        prefetchTask.prefetchRoutingGraphs(identifiers, networkOptions, callback)
    }

    override fun onSuccess(result: Any?) {
        prefetchTask.prefetchRoutingGraphs(identifiers, networkOptions, callback)
    }

}
