/*
 * Parses the "data" array of a response object into UnifiedDataResponse items, each built directly
 * from its JSON object.
 */
package es.zaltaren.sdk.internal

import org.json.JSONException
import org.json.JSONObject

internal class UdListResponseParser : JsonParser<List<UnifiedDataResponse>> {

    private val listParser = ListParser<UnifiedDataResponse>(ItemParser())

    @Throws(JSONException::class)
    override fun parse(obj: JSONObject?): List<UnifiedDataResponse> {
        // A null object or a missing "data" key passes null to parseArray.
        return listParser.parseArray(obj?.optJSONArray("data"))
    }

    /** Each item of the list, as it is. */
    class ItemParser : JsonParser<UnifiedDataResponse> {
        override fun parse(json: JSONObject) = UnifiedDataResponse(json)
    }
}
