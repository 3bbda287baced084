package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.cartography.Poi
import es.zaltaren.sdk.wayfinding.OnPoiDeselectedResult

/**
 * Hands a POI that the page deselected to the MapView's [es.zaltaren.sdk.wayfinding.OnPoiDeselectedCallback].
 */
internal class PoiDeselectedCallback(private val handler: JsMessageHandler) : (Poi) -> Unit {
    override fun invoke(poi: Poi) {
        handler.mapViewController.poiDeselectedCallback?.onPoiDeselected(OnPoiDeselectedResult(poi))
    }
}
