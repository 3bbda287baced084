package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.cartography.Poi
import es.zaltaren.sdk.wayfinding.OnPoiSelectedResult

/**
 * Hands a POI that the page selected to the MapView's [es.zaltaren.sdk.wayfinding.OnPoiSelectedCallback].
 */
internal class PoiSelectedCallback(private val handler: JsMessageHandler) : (Poi) -> Unit {
    override fun invoke(poi: Poi) {
        handler.mapViewController.poiSelectedCallback?.onPoiSelected(OnPoiSelectedResult(poi))
    }
}
