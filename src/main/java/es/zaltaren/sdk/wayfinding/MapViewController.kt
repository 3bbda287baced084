package es.zaltaren.sdk.wayfinding

import es.zaltaren.sdk.directions.DirectionsRequest
import es.zaltaren.sdk.model.location.Location
import es.zaltaren.sdk.wayfinding.model.MapViewDirectionsOptions
import es.zaltaren.sdk.wayfinding.model.NavigationFilter
import es.zaltaren.sdk.wayfinding.model.NavigationPoint
import es.zaltaren.sdk.wayfinding.model.SearchFilter

/**
 * This instance is handed to MapViewCallback.onLoad once the map has loaded.
 */
interface MapViewController {
    /**
     * This method navigates to the poi specified by the identifier.
     */
    fun navigateToPoi(identifier: String)

    /**
     * A one-argument call resolves to the overload above. Kotlin prefers candidates that need no
     * default values.
     */
    fun navigateToPoi(identifier: String, accessibilityMode: DirectionsRequest.AccessibilityMode? = null)

    /**
     * This method navigates to a specified navigation point
     */
    fun navigateToPoint(navigationPoint: NavigationPoint)
    
    /**
     * This method navigates to a specified navigation point
     *
     * @param accessibilityMode Makes the calculated route use more accessible paths.
     */
    fun navigateToPoint(navigationPoint: NavigationPoint, accessibilityMode: DirectionsRequest.AccessibilityMode)

    /**
     * accessibilityMode may be omitted or passed as null.
     */
    fun navigateTo(filter: NavigationFilter, accessibilityMode: DirectionsRequest.AccessibilityMode? = null)

    /**
     * Sets the provided location as the current location of the user.
     */
    fun setCurrentLocation(location: Location)

    fun setDirectionsOptions(directionsOptions: MapViewDirectionsOptions)

    /**
     * Sets the language of the MapView.
     */
    fun setLanguage(lang: String)

    /**
     * MapView hands links outside viewerDomain to the controller and cancels the WebView's own
     * navigation.
     */
    fun onExternalLinkClicked(onExternalLinkClickedCallback: OnExternalLinkClickedCallback?)

    fun onPoiSelected(onPoiSelectedCallback: OnPoiSelectedCallback?)

    fun onPoiDeselected(onPoiDeselectedCallback: OnPoiDeselectedCallback?)

    fun selectPoi(identifier: String)

    fun search(searchFilter: SearchFilter)

    /**
     * For internal use only.
     */
    fun internalOnMessageSent(internalOnMessageSentCallback: InternalOnMessageSentCallback)
}
