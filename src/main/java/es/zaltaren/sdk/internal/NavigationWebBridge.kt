package es.zaltaren.sdk.internal

import android.webkit.WebView
import es.zaltaren.sdk.directions.DirectionsRequest
import es.zaltaren.sdk.wayfinding.model.NavigationPoint
import org.json.JSONObject

/**
 * Object bridge between the WebView and the native platform.
 */
class NavigationWebBridge(private val webView: WebView) {

    /**
     * Sends directions update message to the wayfinding webview.
     */
    fun sendDirectionsUpdate(error: Int, identifier: String?, type: String?) {
        val payloadMap = mutableMapOf<String, Any>()
        payloadMap["error"] = error
        // A null identifier or type is left out of the payload instead of being sent as null.
        identifier?.let { payloadMap["identifier"] = it }
        type?.let { payloadMap["type"] = it }
        postPayloadMap("directions.update", payloadMap)
    }

    /**
     * Sends navigation start event to the wayfinding webview.
     */
    fun sendNavigationStart(point: NavigationPoint, accessibilityMode: DirectionsRequest.AccessibilityMode?) {
        val payloadMap = point.toMap().toMutableMap()
        accessibilityMode?.let {
            // The accessibility mode overwrites any "type" key that came from the point's map.
            payloadMap["type"] = it.name
        }
        postPayloadMap("navigation.start", payloadMap)
    }

    /**
     * Asynchronously sends a navigation update message to the wayfinding webview.
     * @param update The json encoded location data
     */
    fun sendNavigationUpdate(update: String) {
        postMessage("navigation.update", update)
    }

    /**
     * Posts a message to the JVscript receiver
     *
     */
    fun postMessage(type: String, payload: String) {
        // The payload is pasted in as raw script and must be a valid expression, such as JSON. The
        // type must not contain a single quote. For example, ("navigation.update", "{\"x\":1}")
        // runs window.postMessage({type: 'navigation.update', payload: {"x":1}}).
        val js = "{type: '$type', payload: $payload}"
        webView.evaluateJavascript("window.postMessage($js)", ::onJavascriptResult)
    }

    /**
     * Posts a message to the JVscript receiver
     */
    fun postPayloadMap(type: String, payloadMap: Map<String, Any?>) {
        val payloadJson = JSONObject(payloadMap)
        postMessage(type, payloadJson.toString())
    }

    companion object {
        /**
         * @hide
         */
        fun onJavascriptResult(result: String) { /* no-op */
        }
    }
}
