package es.zaltaren.sdk.internal

import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.location.LocationListener
import es.zaltaren.sdk.location.LocationStatus
import es.zaltaren.sdk.model.location.Location
import org.json.JSONObject

/**
 * Registers a location listener in the SDK and forwards its events to the map view controller.
 */
internal class MapLocationForwarder(private val mapViewController: MapViewControllerImpl) {
    /**
     * Kept in a field so unregistering passes the same instance that was registered.
     */
    private val listener = object : LocationListener {
        override fun onError(error: es.zaltaren.sdk.error.Error) {
            mapViewController.notifyLocationError(error)
        }

        override fun onLocationChanged(location: Location) {
            // Serialised the same way as setCurrentLocation, so the page gets one format from both
            // paths.
            val payloadString = JSONObject(location.toMap()).toString()
            mapViewController.webMessageSender.postMessage("location.update", payloadString)
        }

        override fun onStatusChanged(status: LocationStatus) {
            mapViewController.notifyLocationStatus(status)
        }
    }

    /**
     * Called from MapViewControllerImpl's init, so each controller registers once when built.
     */
    fun registerLocationListener() {
        ZaltarenSdk.locationManager().addLocationListener(listener)
    }

    /** Removes the listener, so that a map view taken off the screen is no longer kept nor posted to. */
    fun unregisterLocationListener() {
        ZaltarenSdk.locationManager().removeLocationListener(listener)
    }
}
