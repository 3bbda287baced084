package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.cartography.Floor
import es.zaltaren.sdk.utils.Handler

/**
 * Hands the fetched floors on, after queueing the download of their maps to the cache when images are preloaded.
 */
internal class FloorsCallback(
    private val manager: DataManager,
    handler: Handler<Collection<Floor>>,
    private val resultHandler: Handler<Collection<Floor>>,
    private val options: RequestOptionsHolder
) : HandlerCallback<Collection<Floor>>(handler) {

    override fun onSuccess(floors: Collection<Floor>) {
        val networkOptions = options.buildRequestOptions()
        if (networkOptions.preloadImages) {
            manager.remoteDataFetcher.downloadFloorImagesToCache(floors.toList(), networkOptions)
        }
        resultHandler.onSuccess(floors)
    }
}
