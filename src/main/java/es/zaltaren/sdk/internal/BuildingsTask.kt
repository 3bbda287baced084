package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler

/** Hands the buildings fetched by [requester] on to [handler]. */
internal class BuildingsTask(private val requester: RemoteDataFetcher, private val handler: Handler<Any?>) : Handler<List<BuildingWithFloors>?> {
    /**
     * Passes results and errors through unchanged, including a null list.
     */
    override fun onSuccess(result: List<BuildingWithFloors>?) = handler.onSuccess(result)

    override fun onFailure(error: Error) = handler.onFailure(error)
}
