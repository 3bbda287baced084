/*
 * Reacts to a downloaded collection of POI categories by making sure their icons are available and
 * then reporting a single completion message. A null or empty collection counts as done at once.
 * Otherwise, each category gets an icon fetch whose callbacks share one counter and the total
 * count, and these are passed to the icon callback. A failure of the category download itself is
 * forwarded straight to resultHandler.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler
import kotlin.jvm.internal.Ref

class PoiCategoryDownloadHandler(
    private val categoryLoader: PoiCategoryLoader,
    private val iconSource: NetworkOptionsParcel,
    private val resultHandler: Handler<String>,
) : Handler<Collection<es.zaltaren.sdk.model.cartography.PoiCategory>?> {

    override fun onSuccess(poiCategoryCollection: Collection<es.zaltaren.sdk.model.cartography.PoiCategory>?) {
        val poiCategoryLoader = categoryLoader
        val list = poiCategoryCollection?.toMutableList()
        val poiIconSource = iconSource
        val infoDownloadCallback = InfoDownloadCallback(resultHandler)

        // Null and empty are treated alike and reported as a successful download with nothing to
        // fetch.
        if (list.isNullOrEmpty()) {
            infoDownloadCallback.onSuccess("Poi categories downloaded")
            return
        }

        val maxSize = list.size
        val currentSize = Ref.IntRef()
        // Only the first category is checked: if it already has a non-empty base64 icon, every
        // icon is assumed present and no fetch is made.
        list[0].getUnselectedIconBase64()?.takeIf { it.isNotEmpty() }?.also {
            infoDownloadCallback.onSuccess("Poi categories downloaded")
        } ?: run {
            // Every category's icon callback gets the same IntRef and maxSize, so they share one
            // progress count over all list.size fetches.
            list.forEach { poiCategory ->
                val poiCategoryIconCallback = PoiCategoryIconCallback(
                    poiCategoryLoader,
                    poiCategory,
                    currentSize,
                    maxSize,
                    infoDownloadCallback
                )
                val poiRepository = AppComponents.remoteDataFetcher
                val poiCategoryMarkerCallback = PoiCategoryMarkerCallback(
                    poiCategory,
                    poiIconSource,
                    poiCategoryIconCallback,
                    poiCategoryLoader
                )
                poiRepository.fetchPoiCategoryIcon(
                    poiCategory,
                    false,
                    poiIconSource,
                    poiCategoryMarkerCallback,
                    BitmapStreamDecoder()
                )
            }
        }
    }

    /**
     * No icon work is attempted; the error goes to the caller unchanged.
     */
    override fun onFailure(error: Error) {
        resultHandler.onFailure(error)
    }


}
