package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.cartography.Geofence
import org.json.JSONObject

/**
 * The geofences that building detection uses: those whose trainer metadata says passable and with GPS.
 */
internal class BuildingsConfig {
    val entries = mutableListOf<Geofence>()

    fun isPassableAndGpsEnabled(metadata: String) =
        JSONObject(metadata).run { optBoolean("passable") && optBoolean("gps") }
}
