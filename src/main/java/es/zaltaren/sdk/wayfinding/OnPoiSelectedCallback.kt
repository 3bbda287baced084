/*
 * Registered through MapViewController.onPoiSelected, which also accepts null, to receive
 * selection results.
 */
package es.zaltaren.sdk.wayfinding

interface OnPoiSelectedCallback {
    fun onPoiSelected(onPoiSelectedResult: OnPoiSelectedResult)
}
