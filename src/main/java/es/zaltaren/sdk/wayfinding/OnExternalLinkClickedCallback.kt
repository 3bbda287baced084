/*
 * Registered through MapViewController.onExternalLinkClicked for links the map's WebView does not
 * load itself.
 */
package es.zaltaren.sdk.wayfinding

interface OnExternalLinkClickedCallback {
    fun onExternalLinkClicked(onExternalLinkClickedResult: OnExternalLinkClickedResult)
}
