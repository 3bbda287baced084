package es.zaltaren.sdk.internal

import org.json.JSONObject

/** An item of the "data" list of an API response ([UdListResponseParser]). */
internal class UnifiedDataResponse(val json: JSONObject)
