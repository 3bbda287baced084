/*
 * Registered through MapViewController.onPoiDeselected, which also accepts null, to receive
 * deselection results.
 */
package es.zaltaren.sdk.wayfinding

interface OnPoiDeselectedCallback {
    fun onPoiDeselected(onPoiDeselectedResult: OnPoiDeselectedResult)
}
