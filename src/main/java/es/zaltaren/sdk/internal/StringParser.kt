/*
 * Two static string helpers: comma splitting, and flattening one JSON object into a string map.
 */
package es.zaltaren.sdk.internal

import org.json.JSONException
import org.json.JSONObject

internal class StringParser {
    companion object {
        @JvmStatic
        fun splitCsv(value: String): Collection<String?> =
            value.split(",")

        @JvmStatic
        @Throws(JSONException::class)
        fun parseJsonToMap(json: String): Map<String, String> {
            val jsonObject = JSONObject(json)
            val map = HashMap<String, String>()
            // Only top-level keys are read. Nested objects and arrays are stored as their JSON
            // text and numbers as their string form, while invalid JSON throws JSONException from
            // the constructor.
            for (key in jsonObject.keys()) {
                val value = jsonObject.optString(key)
                map[key] = value
            }

            return map
        }
    }
}
