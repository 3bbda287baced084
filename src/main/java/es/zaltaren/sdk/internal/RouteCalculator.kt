/*
 * Computes an indoor route by loading a building's graph into a native router and asking it for
 * the shortest path between two points, each given as a floor and a cartesian coordinate.
 * calculateRoute loads the graph on every call. queryShortestPath then builds a JSON options
 * object with the accessibility mode, the current time and the tag filters, and the JSON path it
 * returns is parsed into points and steps. Any failure along the way surfaces as
 * NativeRouteException.
 */
package es.zaltaren.sdk.internal

import android.os.Build

import es.zaltaren.sdk.directions.DirectionsRequest
import es.zaltaren.sdk.model.directions.Restriction

import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal open class RouteCalculator(val mapData: BuildingWithFloors) {
    /**
     * A single handle per calculator, so the graph load and the path query both go through the
     * same callbacks object, in that order.
     */
    private val nativeHandle: NativeHandle = NativeHandle()

    open class RoutingException(message: String) : Exception(message)

    /**
     * Carries a fixed message, and the underlying cause is not attached.
     */
    class NativeRouteException : RoutingException("Native route exceptions")

    @Throws(RoutingException::class)
    open fun calculateRoute(
        licenseFile: String,
        request: DirectionsRequest,
    ) : HashMap<String, Any> {
        // The building is serialized to JSON and loaded as the graph. A JSONException at this step
        // becomes NativeRouteException.
        try {
            nativeHandle.callbacks
                .loadGraph(licenseFile, ErrorFactory.buildingToJson(mapData))
        } catch (e: JSONException) {
            throw NativeRouteException()
        }
        val navData = HashMap<String, Any>()

        // Any exception while querying, parsing or building steps, including the non-null
        // assertion on the parsed points, is rethrown as NativeRouteException and the original is
        // discarded.
        try {
            val jsonPath = queryShortestPath(request)
            val points = RoutePointJsonParser.parsePoints(jsonPath, mapData)!!
            val oldSteps = RouteSteps.buildSteps(points)
            val restrictions = mutableListOf<Restriction>()

            // Callers read the results from the map by the keys oldSteps, points and restrictions.
            navData["oldSteps"] = oldSteps
            navData["points"] = points
            navData["restrictions"] = restrictions
        } catch (e: Exception) {
            throw NativeRouteException()
        }
        return navData
    }

    /**
     * Asks the native router for the shortest path of the request and returns it as JSON.
     */
    open fun queryShortestPath(request: DirectionsRequest): String {
        // Floor identifiers must be integer strings. For example, "2" becomes 2, while a
        // non-numeric value throws NumberFormatException.
        val startFloor = request.from.floorIdentifier.toInt()
        val startCoordinates = request.from.cartesianCoordinate
        val endFloor = request.to.floorIdentifier.toInt()
        val endCoordinates = request.to.cartesianCoordinate
        // A null accessibility mode falls back to CHOOSE_SHORTEST.
        val accessibilityMode =
            request.accessibilityMode?.name ?: DirectionsRequest.AccessibilityMode.CHOOSE_SHORTEST.name
        val filter = JSONObject()
        val options = JSONObject().also {
            it.put("type", accessibilityMode)
        }
        // The current local time is sent as HH:mm, for example 09:05. java.time is used only from
        // API 26, and older devices use SimpleDateFormat.
        filter.put(
            "currentTime",
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
                val now = LocalDateTime.now()
                now.format(formatter)
            } else {
                val sdf = SimpleDateFormat("HH:mm")
                sdf.format(Date())
            }
        )
        // A tag array is added only when it is non-empty, so the filter leaves out the key instead
        // of sending an empty array.
        if (!request.includedTags.isNullOrEmpty()) {
            val includeTag = JSONArray()
            for (tag in request.includedTags) {
                includeTag.put(tag)
            }
            filter.put("includeTag", includeTag)
        }
        if (!request.excludedTags.isNullOrEmpty()) {
            val excludeTag = JSONArray()
            for (tag in request.excludedTags) {
                excludeTag.put(tag)
            }
            filter.put("excludeTag", excludeTag)
        }
        options.put("filter", filter)
        // Example options:
        // {"type":"CHOOSE_SHORTEST","filter":{"currentTime":"14:30","excludeTag":["stairs"]}}. The
        // coordinates are narrowed from Double to Float for the native call.
        return nativeHandle.callbacks.shortestPath(
            startFloor,
            startCoordinates.x.toFloat(),
            startCoordinates.y.toFloat(),
            endFloor,
            endCoordinates.x.toFloat(),
            endCoordinates.y.toFloat(),
            options.toString()
        )
    }
}
