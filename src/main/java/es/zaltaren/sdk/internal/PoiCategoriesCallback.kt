/*
 * Delivers the fetched POI categories to resultHandler, first requesting both icons of each
 * category when the network options ask for images to be preloaded.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.cartography.PoiCategory
import es.zaltaren.sdk.utils.Handler

/**
 * Hands the fetched POI categories on, after queueing the download of their icons to the cache when images are
 * preloaded.
 */
internal class PoiCategoriesCallback(
    private val manager: DataManager,
    handler: Handler<Collection<PoiCategory>>?,
    private val options: RequestOptionsHolder,
    private val resultHandler: Handler<Collection<PoiCategory>>?
) : HandlerCallback<Collection<PoiCategory>>(handler) {

    override fun onSuccess(categories: Collection<PoiCategory>) {
        val networkOptions = options.buildRequestOptions()
        if (networkOptions.preloadImages) {
            for (category in categories) {
                // The value false asks for the unselected icon and true for the selected one, so
                // there are two fetches per category: 5 categories start 10.
                for (selected in listOf(false, true)) {
                    manager.remoteDataFetcher.fetchPoiCategoryIcon(category, selected, networkOptions, object : Handler<Any?> {
                        // The icon results are dropped, so a failed icon doesn't stop the
                        // categories from being delivered.
                        override fun onSuccess(icon: Any?) {}
                        override fun onFailure(error: Error) {}
                    }, BitmapStreamDecoder())
                }
            }
        }
        resultHandler?.onSuccess(categories)
    }
}
