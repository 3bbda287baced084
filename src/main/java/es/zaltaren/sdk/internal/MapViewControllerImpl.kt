/*
 * Implements the public map controller by translating each call into a named message, such as
 * "navigation.start" or "location.update", sent through the web bridge. The callback registration
 * methods only store callbacks in fields; triggerOnExternalLinkClicked is the one shown that
 * invokes its field. Construction registers a location forwarder with the SDK, so location events
 * flow into notifyLocationStatus, notifyLocationError and the bridge from then on. The latest
 * status and error are kept.
 */
package es.zaltaren.sdk.internal

import android.content.Intent
import android.net.Uri
import es.zaltaren.sdk.directions.DirectionsRequest
import es.zaltaren.sdk.location.LocationStatus
import es.zaltaren.sdk.model.location.Location
import es.zaltaren.sdk.wayfinding.InternalOnMessageSentCallback
import es.zaltaren.sdk.wayfinding.MapView
import es.zaltaren.sdk.wayfinding.MapViewController
import es.zaltaren.sdk.wayfinding.OnExternalLinkClickedCallback
import es.zaltaren.sdk.wayfinding.OnExternalLinkClickedResult
import es.zaltaren.sdk.wayfinding.OnPoiDeselectedCallback
import es.zaltaren.sdk.wayfinding.OnPoiSelectedCallback
import es.zaltaren.sdk.wayfinding.model.MapViewDirectionsOptions
import es.zaltaren.sdk.wayfinding.model.NavigationFilter
import es.zaltaren.sdk.wayfinding.model.NavigationPoint
import es.zaltaren.sdk.wayfinding.model.SearchFilter
import org.json.JSONObject

internal class MapViewControllerImpl(val mapView: MapView, val webMessageSender: NavigationWebBridge) : MapViewController {

    /**
     * Updated after each status or error message is sent, so they hold the most recent values
     * reported.
     */
    var lastLocationStatus: LocationStatus? = null
    var lastError: es.zaltaren.sdk.error.Error? = null
    var poiSelectedCallback: OnPoiSelectedCallback? = null
    var poiDeselectedCallback: OnPoiDeselectedCallback? = null
    var externalLinkCallback: OnExternalLinkClickedCallback? = null
    var messageSentCallback: InternalOnMessageSentCallback? = null
    val locationForwarder = MapLocationForwarder(this)

    init {
        // Registering in init ties the SDK's location manager to this instance until
        // locationForwarder unregisters it.
        locationForwarder.registerLocationListener()
    }

    fun notifyLocationError(error: es.zaltaren.sdk.error.Error) {
        // Errors reuse the status message, sending the error code where a status name would
        // otherwise go.
        webMessageSender.postPayloadMap("location.update_status", mapOf("status" to error.code))
        lastError = error
    }

    override fun navigateTo(
        filter: NavigationFilter,
        mode: DirectionsRequest.AccessibilityMode?
    ) {
        val map: MutableMap<String, Any?> = mutableMapOf("payload" to NoOpFunction0)
        map["filter"] = filter.toPayload()
        if (mode != null) map["type"] = mode.toString()
        webMessageSender.postPayloadMap("navigation.start", map)
    }

    override fun navigateToPoi(identifier: String, mode: DirectionsRequest.AccessibilityMode?) {
        // Only numeric identifiers are sent. "42" is posted as navigationTo 42 with the optional
        // mode name, while "A-1" makes toIntOrNull return null, so nothing is posted or reported.
        val navTo: Int? = identifier.toIntOrNull()
        if (navTo != null) {
            val map: MutableMap<String, Any> = mutableMapOf("navigationTo" to navTo)
            if (mode != null) {
                map["type"] = mode.name
            }
            webMessageSender.postPayloadMap("navigation.start", map)
        }
    }

    override fun navigateToPoi(identifier: String) {
        navigateToPoi(identifier, null)
    }

    override fun navigateToPoint(navigationPoint: NavigationPoint) {
        // Without an explicit mode, point navigation defaults to CHOOSE_SHORTEST.
        webMessageSender.sendNavigationStart(navigationPoint, DirectionsRequest.AccessibilityMode.CHOOSE_SHORTEST)
    }

    override fun navigateToPoint(navigationPoint: NavigationPoint, accessibilityMode: DirectionsRequest.AccessibilityMode) {
        webMessageSender.sendNavigationStart(navigationPoint, accessibilityMode)
    }

    override fun search(searchFilter: SearchFilter) {
        webMessageSender.postPayloadMap("ui.set_search_filter", searchFilter.toMap())
    }

    override fun selectPoi(identifier: String) {
        webMessageSender.postPayloadMap("cartography.select_poi", mapOf("identifier" to identifier))
    }

    override fun setCurrentLocation(location: Location) {
        val payloadString = JSONObject(location.toMap()).toString()
        webMessageSender.postMessage("location.update", payloadString)
    }

    override fun setDirectionsOptions(directionsOptions: MapViewDirectionsOptions) {
        webMessageSender.postPayloadMap("directions.set_options", directionsOptions.toMap())
    }

    override fun setLanguage(lang: String) {
        // The language is wrapped in single quotes, so "en" is posted as 'en'.
        webMessageSender.postMessage("ui.set_language", "'$lang'")
    }

    fun notifyLocationStatus(status: LocationStatus) {
        webMessageSender.postPayloadMap("location.update_status", mapOf("status" to status.name))
        lastLocationStatus = status
    }

    override fun internalOnMessageSent(internalOnMessageSentCallback: InternalOnMessageSentCallback) {
        messageSentCallback = internalOnMessageSentCallback
    }

    override fun onExternalLinkClicked(onExternalLinkClickedCallback: OnExternalLinkClickedCallback?) {
        externalLinkCallback = onExternalLinkClickedCallback
    }

    override fun onPoiDeselected(onPoiDeselectedCallback: OnPoiDeselectedCallback?) {
        poiDeselectedCallback = onPoiDeselectedCallback
    }

    override fun onPoiSelected(onPoiSelectedCallback: OnPoiSelectedCallback?) {
        poiSelectedCallback = onPoiSelectedCallback
    }

    /** Hands an external link of the page to the callback, or else to the browser. */
    fun triggerOnExternalLinkClicked(url: String) {
        // The activity is started when no callback is set or when the callback's result is null.
        // FLAG_ACTIVITY_NEW_TASK is needed because the view's context may not be an Activity.
        externalLinkCallback?.onExternalLinkClicked(OnExternalLinkClickedResult(url))
            ?: mapView.context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
    }
}
