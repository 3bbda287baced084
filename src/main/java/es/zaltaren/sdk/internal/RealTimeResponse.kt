package es.zaltaren.sdk.internal

import org.json.JSONObject

/** The answer to a realtime request: `{"positions": [...]}`, each as [PositionPayloadSerializer] writes it. */
internal class RealTimeResponse(json: JSONObject) {
    val positions: List<JSONObject> = json.getJSONArray("positions").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
}
