/*
 * Adapts a bitmap result to a string handler: any bitmap, even null, reports success, and a
 * failure is recorded in the loader before it is passed on.
 */
package es.zaltaren.sdk.internal

import android.graphics.Bitmap
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler

internal class PoiCategoryIconsCallback(private val callback: Handler<String>, private val loader: PoiCategoryLoader) : Handler<Bitmap?> {
    override fun onFailure(error: Error) {
        loader.reportError(error)
        callback.onFailure(error)
    }

    override fun onSuccess(result: Bitmap?) {
        callback.onSuccess("poiCategory icons obtained")
    }
}
