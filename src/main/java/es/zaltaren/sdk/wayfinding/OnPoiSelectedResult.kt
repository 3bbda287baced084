/*
 * Holds the selected Poi; as a data class, instances compare equal by poi.
 */
package es.zaltaren.sdk.wayfinding

import es.zaltaren.sdk.model.cartography.Poi

data class OnPoiSelectedResult(val poi: Poi)
