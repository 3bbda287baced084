/*
 * Receives JSON messages posted from the map's web view and turns each one into an SDK action.
 * postMessage, which page script can call, drops null input and passes the text to handleRequest.
 * handleRequest reads "type", converts the nested "payload" JSON objects into plain maps, and then
 * acts on the type: map readiness, navigation state changes, vibration, POI selection, and
 * directions and navigation requests. The navigation cases share process-wide
 * NavigationLocationListener and NavigationLocationForwarder instances, which are created lazily.
 * Each message that gets through this step without throwing is then passed, with its converted
 * payload, to the controller's messageSentCallback if one is set.
 */
package es.zaltaren.sdk.internal

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.webkit.JavascriptInterface

import androidx.core.content.ContextCompat

import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.directions.DirectionsRequest
import es.zaltaren.sdk.model.cartography.Poi
import es.zaltaren.sdk.navigation.ExternalNavigation
import es.zaltaren.sdk.navigation.ExternalNavigation.MessageType
import es.zaltaren.sdk.navigation.NavigationRequest

import java.util.Stack

import org.json.JSONObject

/**
 * Holds the controller whose map view, pending status, pending error and message callback the
 * handlers read and update.
 */
internal class JsMessageHandler(val mapViewController: MapViewControllerImpl) {

    @JavascriptInterface
    fun postMessage(payloadJson: String?) {
        // A null payload from JavaScript is ignored without any error.
        payloadJson?.let {
            handleRequest(it)
        }
    }

    /**
     * Throws JSONException when request is not valid JSON or has no "type", and ClassCastException
     * when "type" is not a string.
     */
    fun handleRequest(request: String) {
        val jsonObject = JSONObject(request)
        val type: String = jsonObject["type"] as String
        // optJSONObject gives null when "payload" is missing or is not an object, and then payload
        // stays an empty map.
        val payloadObject: JSONObject? = jsonObject.optJSONObject("payload")
        val payload = HashMap<String, Any?>()
        payloadObject?.let { _payloadObject ->
            // Convert all the interior types of JSONObjects to standard Maps.
            // We should eventually come to a point in the recursion that stuff is not
            // JSONObjects anymore.
            val objects = Stack<Any>().apply {
                push(_payloadObject)
            }
            // The two stacks stay paired: each JSONObject pushed to objects has its target map
            // pushed to maps at the same moment, so each pop gives matching items. For example,
            // {"a":{"b":1}} first stores a new empty map under "a", and a later pass fills it with
            // b=1. JSONArray values and JSONObject.NULL are kept as they are, so objects inside
            // arrays stay JSONObjects.
            val maps = Stack<MutableMap<String, Any?>>().apply { push(payload) }
            while (objects.isNotEmpty()) {
                val obj = objects.pop()
                val map = maps.pop()
                if (obj is JSONObject)
                    for (key in obj.keys()) {
                        var value: Any? = obj[key]
                        if (value is JSONObject) {
                            objects.push(value)
                            // The new map is stored now and filled later, when its source object
                            // is popped.
                            value = mutableMapOf<String, Any?>().apply { maps.push(this) }
                        }
                        map[key] = value
                    }
            }
        }

        // Covers the unchecked map casts in the directions and navigation branches.
        @Suppress("UNCHECKED_CAST")
        when (type) {
            "app.map_is_ready" -> {
                // Reached through postMessage, this code runs on the bridge thread, so
                // notifyMapReady is posted to the main looper to touch the controller and view
                // there.
                Handler(Looper.getMainLooper()).post { notifyMapReady(this) }
            }

            "viewer.navigation.updated" -> {
                // Creates the shared listener if it is missing; unlike the started branch, this
                // branch does not register it with the navigation manager.
                if (NavigationLocationListener.instance == null) {
                    NavigationLocationListener.instance = NavigationLocationListener()
                }
                val eventType = payload["type"]
                var navigationEvent: ExternalNavigation? = null
                // Only these three event types produce an update, and any other or missing type is
                // ignored; PROGRESS becomes NAVIGATION_UPDATED and OUT_OF_ROUTE becomes
                // OUTSIDE_ROUTE.
                when (eventType) {
                    "DESTINATION_REACHED" -> navigationEvent = ExternalNavigation(MessageType.DESTINATION_REACHED, payload)
                    "PROGRESS" -> navigationEvent = ExternalNavigation(MessageType.NAVIGATION_UPDATED, payload)
                    "OUT_OF_ROUTE" -> navigationEvent = ExternalNavigation(MessageType.OUTSIDE_ROUTE, payload)
                }
                navigationEvent?.let { ni ->
                    ZaltarenSdk.navigationManager().updateNavigationState(ni)
                }
            }

            "viewer.navigation.stopped" -> {
                if (NavigationLocationListener.instance == null) {
                    NavigationLocationListener.instance = NavigationLocationListener()
                }
                val navigationCancelled = ExternalNavigation(MessageType.NAVIGATION_CANCELLED,payload)
                ZaltarenSdk.navigationManager().updateNavigationState(navigationCancelled)

            }

            "viewer.navigation.started" -> {
                if (NavigationLocationListener.instance == null) {
                    NavigationLocationListener.instance = NavigationLocationListener()
                }
                val navigationListener = NavigationLocationListener.instance!!
                // The listener is added before the NAVIGATION_STARTED update is sent.
                ZaltarenSdk.navigationManager().addNavigationListener(navigationListener)
                val navigationStarted = ExternalNavigation(MessageType.NAVIGATION_STARTED,payload)
                ZaltarenSdk.navigationManager().updateNavigationState(navigationStarted)
            }

            "app.vibrate" -> {
                val context = mapViewController.mapView.context
                // Defaults are 1000 ms and amplitude 175. "duration" must arrive as a JSON integer
                // in Int range, or the cast throws.
                var duration: Long = 1_000
                if (payload.containsKey("duration")) {
                    duration = (payload["duration"] as Int).toLong()
                }
                // Amplitudes use the 1–255 scale of VibrationEffect.createOneShot, so HIGH is the
                // maximum; any intensity other than HIGH, MEDIUM or LOW keeps 175.
                var intensity = 175
                if (payload.containsKey("intensity")) {
                    when (payload["intensity"]) {
                        "HIGH" -> intensity = 255
                        "MEDIUM" -> intensity = 175
                        "LOW" -> intensity = 100
                    }
                }
                // API 31 and later get the default vibrator from VibratorManager; older versions
                // use the deprecated VIBRATOR_SERVICE.
                val vibrator =
                    if (Build.VERSION.SDK_INT >= 31) {
                        val vibratorManager =
                            context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                        vibratorManager.defaultVibrator
                    } else {
                        @Suppress("DEPRECATION")
                        context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    }

                // Without the VIBRATE permission the request is skipped with no report.
                if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.VIBRATE
                    )
                ) {
                    // Setting an amplitude needs VibrationEffect, which exists from API 26; older
                    // devices vibrate for the duration only and ignore intensity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(
                            VibrationEffect.createOneShot(duration, intensity)
                        )
                    } else {
                        vibrator.vibrate(duration)
                    }
                }
            }

            "cartography.poi_selected" -> {
                // PoiSelectedCallback receives the POI only when the fetch succeeds; a failure is
                // only logged.
                fetchPoiAndNotify(payload, PoiSelectedCallback(this))
            }

            "cartography.poi_deselected" -> {
                fetchPoiAndNotify(payload, PoiDeselectedCallback(this))
            }

            "directions.requested" -> {
                val holder = MapViewControllerHolder(mapViewController)
                // payload must hold directionsRequest as a nested object, which was turned into a
                // map above; otherwise the cast throws.
                val map = payload["directionsRequest"] as MutableMap<String, Any?>
                var directionsRequest = DirectionsRequest.fromMap(map)
                // identifier falls back to an empty string, while the other three fields become
                // the text "null" through toString when they are absent.
                val identifier = payload["identifier"] ?: ""
                val originIdentifier = payload["originIdentifier"].toString()
                val destinationIdentifier = payload["destinationIdentifier"].toString()
                val destinationCategory = payload["destinationCategory"].toString()
                // If the request has no poiToIdentifier and the destination is a POI, the request
                // is rebuilt with the destination as its target. For example, category "POI" with
                // destinationIdentifier "42" gives builder.to("42").
                if (!map.containsKey("poiToIdentifier") && destinationCategory == "POI") {
                    val builder = DirectionsRequest.Builder(directionsRequest)
                    directionsRequest = builder.to(destinationIdentifier).build()
                }
                val handler = DirectionsUpdateHandler(
                    holder, identifier.toString(),
                    originIdentifier, destinationIdentifier, directionsRequest
                )
                ZaltarenSdk.directionsManager().requestDirections(
                    directionsRequest, handler
                )
            }

            "navigation.requested" -> {
                if (NavigationLocationForwarder.instance == null) {
                    NavigationLocationForwarder.instance = NavigationLocationForwarder()
                }
                val navLocationForwarder = NavigationLocationForwarder.instance!!
                // The shared forwarder is pointed at this controller on every request, replacing
                // any controller it held before.
                navLocationForwarder.mapViewController = mapViewController
                val map = payload["directionsRequest"] as MutableMap<String, Any?>
                var directionsRequest = DirectionsRequest.fromMap(map)
                val destinationIdentifier = payload["destinationIdentifier"].toString()
                val destinationCategory = payload["destinationCategory"].toString()
                if (!map.containsKey("poiToIdentifier") && destinationCategory == "POI") {
                    val builder = DirectionsRequest.Builder(directionsRequest)
                    directionsRequest = builder.to(destinationIdentifier).build()
                }
                // navigationRequest must also be a nested object, or this cast throws.
                val navigationRequest =
                    NavigationRequest.fromMap(payload["navigationRequest"] as Map<String, Any?>)
                val handler = RouteStartHandler(navLocationForwarder)
                // The forwarder is added as a listener before updates are requested, and
                // RouteStartHandler wraps the same forwarder.
                ZaltarenSdk.navigationManager().addNavigationListener(navLocationForwarder)
                ZaltarenSdk.navigationManager().requestNavigationUpdates(
                    navigationRequest,
                    directionsRequest,
                    handler
                )
            }

            "navigation.stopped" -> {
                // This branch only makes sure the forwarder exists; it stops updates but does not
                // remove the forwarder as a listener.
                if (NavigationLocationForwarder.instance == null) {
                    NavigationLocationForwarder.instance = NavigationLocationForwarder()
                }
                ZaltarenSdk.navigationManager().removeUpdates()
            }

        }

        // Runs for every type, unknown ones included, with the converted payload; it is skipped
        // when no callback is set or when an earlier step threw.
        mapViewController.messageSentCallback?.onInternalMessageSent(type, payload)
    }

    /**
     * Reads identifier and buildingIdentifier from the payload (absent keys become "null") and
     * asks the communication manager for that indoor POI. PoiFetchCallback passes a found POI on
     * to callback and logs a warning on failure.
     */
    fun fetchPoiAndNotify(payload: Map<String, Any?>, callback: (Poi) -> Unit) {
        val identifier = payload["identifier"].toString()
        val buildingIdentifier = payload["buildingIdentifier"].toString()
        val poiCallback = PoiFetchCallback(
            callback,
            identifier,
            buildingIdentifier
        )
        ZaltarenSdk.communicationManager().fetchIndoorPOIFromBuilding(
            buildingIdentifier, identifier,
            poiCallback
        )
    }

    companion object {
        /**
         * Delivers any location status and then any error that arrived before the map was ready,
         * clearing each one after delivery so it is not sent twice, and then tells the map view it
         * has loaded.
         */
        private fun notifyMapReady(handler: JsMessageHandler) {
            val lastLocationStatus =
                handler.mapViewController.lastLocationStatus
            lastLocationStatus?.let {
                handler.mapViewController.notifyLocationStatus(it)
                handler.mapViewController.lastLocationStatus = null
            }

            val lastError =
                handler.mapViewController.lastError
            lastError?.let {
                handler.mapViewController.notifyLocationError(it)
                handler.mapViewController.lastError = null
            }
            handler.mapViewController.mapView.notifyMapViewLoad()
        }
    }
}
