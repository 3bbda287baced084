/*
 * Adapts a POI lookup to a plain callback: on success the POI is passed on, and on failure only a
 * warning naming the POI and building is logged, so callback never runs.
 */
package es.zaltaren.sdk.internal

import android.util.Log
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.cartography.Poi
import es.zaltaren.sdk.utils.Handler

class PoiFetchCallback(
    private val callback: (Poi) -> Unit,
    private val identifier: String,
    private val buildingIdentifier: String
) : Handler<Poi> {

    override fun onSuccess(obtained: Poi) {
        callback(obtained)
    }

    override fun onFailure(error: Error) {
        val message = "Could not find Poi$identifier at Building $buildingIdentifier"
        Log.w("PoiFetchCallback", message)
    }
}
