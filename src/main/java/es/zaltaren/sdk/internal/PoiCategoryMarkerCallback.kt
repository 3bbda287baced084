/*
 * Chains a second download: once the marker bitmap arrives, its value is ignored and the category
 * icon is fetched with the same network options. PoiCategoryIconsCallback then reports to the same
 * callback. A first-step failure is recorded in the loader and ends the chain.
 */
package es.zaltaren.sdk.internal

import android.graphics.Bitmap
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.cartography.PoiCategory
import es.zaltaren.sdk.utils.Handler

internal class PoiCategoryMarkerCallback(
    private val poiCategory: PoiCategory,
    private val iconSource: NetworkOptionsParcel,
    private val callback: Handler<String>,
    private val errorContext: PoiCategoryLoader
) : Handler<Bitmap?> {
    override fun onSuccess(result: Bitmap?) {
        AppComponents.remoteDataFetcher.fetchPoiCategoryIcon(
            poiCategory,
            true,
            iconSource,
            PoiCategoryIconsCallback(callback, errorContext),
            BitmapStreamDecoder()
        )
    }

    override fun onFailure(error: Error) {
        errorContext.reportError(error)
        callback.onFailure(error)
    }
}
