/*
 * Turns a JSON array string into route Points that belong to a given building. Each element must
 * hold floorIdentifier, a coordinate with latitude and longitude, and a cartesianCoordinate with x
 * and y. A missing key or a wrong type throws JSONException, so the whole parse fails rather than
 * skipping that element.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.cartography.Building
import es.zaltaren.sdk.model.cartography.Point
import es.zaltaren.sdk.model.location.CartesianCoordinate
import es.zaltaren.sdk.model.location.Coordinate
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RoutePointJsonParser {
    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun parsePoints(
            jsonPointsArrayString: String?,
            building: Building
        ): MutableList<Point>? {
            val points: MutableList<Point> = ArrayList()
            // A null or empty string gives null, not an empty list, while "[]" gives an empty
            // list.
            if (jsonPointsArrayString == null || jsonPointsArrayString.isEmpty()) {
                return null
            }
            val jsonArray = JSONArray(jsonPointsArrayString)
            val length = jsonArray.length()
            var i = 0
            while (i < length) {
                // The index advances in the same expression, so each element is read exactly once.
                val jsonObject: JSONObject = jsonArray.getJSONObject(i++)
                val coordinateJson = jsonObject.getJSONObject("coordinate")
                val cartesianCoordinateJson = jsonObject.getJSONObject("cartesianCoordinate")
                val coordinate = Coordinate(
                    coordinateJson.getDouble("latitude"),
                    coordinateJson.getDouble("longitude")
                )
                // getDouble also accepts whole numbers, so x 3 and y 4 become 3.0 and 4.0.
                val cartesianCoordinate = CartesianCoordinate(
                    cartesianCoordinateJson.getDouble("x"),
                    cartesianCoordinateJson.getDouble("y")
                )

                // The building identifier comes from the argument rather than the JSON, so every
                // point is tied to the building passed in.
                points.add(
                    Point(
                        building.identifier,
                        jsonObject.getString("floorIdentifier"),
                        coordinate,
                        cartesianCoordinate
                    )
                )
            }
            return points
        }
    }
}
