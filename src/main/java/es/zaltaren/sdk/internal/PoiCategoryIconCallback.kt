/*
 * Counts finished icon downloads in a counter shared by all callbacks of one batch. Whichever
 * callback brings the count to total reports to the handler: failure with the loader's last error
 * if any download failed, otherwise success.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.cartography.PoiCategory
import es.zaltaren.sdk.utils.Handler
import kotlin.jvm.internal.Ref

internal class PoiCategoryIconCallback(
    private val loader: PoiCategoryLoader,
    private val poiCategory: PoiCategory,
    private val counter: Ref.IntRef,
    private val total: Int,
    private val handler: Handler<String>,
) : Handler<String> {
    override fun onFailure(error: Error) {
        loader.reportError(error)
        counter.element++
        if(counter.element == total) {
            handler.onFailure(loader.lastError)
        }
    }

    override fun onSuccess(result: String?) {
        counter.element++
        if(counter.element == total) {
            loader.lastError?.let { error -> handler.onFailure(error) } ?: handler.onSuccess("Poi categories downloaded")
        }
    }
}
