/*
 * Turns a JSON array of buildings into a flat list of ModelAp entries, one for each access point
 * key found under sensors.wifi.aps and sensors.ble.aps. Within a building, every wifi entry comes
 * before every ble entry. Start and finish are logged as time_measurement events.
 */
package es.zaltaren.sdk.internal

import org.json.JSONArray
import org.json.JSONException

class ApsJsonParser : ArrayParser<List<ModelAp>> {
    companion object {
        val instance_ = ApsJsonParser()
    }

    @Throws(JSONException::class)
    override fun parseArray(src: JSONArray): List<ModelAp> {
        IoScope.logEvent("Start parsing modelAps ", "time_measurement")
        val aps = ArrayList<ModelAp>()
        for (i in 0 until src.length()) {
            val jsonBuilding = src.getJSONObject(i)
            val buildingId = jsonBuilding.optString("building_id", "")
            // Stops at the first building with no building_id, so no later building in the array
            // is read.
            if (buildingId.isEmpty()) break
            val apsBle = jsonBuilding.optJSONObject("sensors")?.optJSONObject("ble")?.optJSONObject(
                "aps")
            val apsWifi = jsonBuilding.optJSONObject("sensors")?.optJSONObject("wifi")?.optJSONObject(
                "aps")
            val wifiIds = ArrayList<String?>()
            // The keys of the aps object are the access point ids, and a missing sensor branch
            // gives no ids. Each key must parse as a Long, or toLong throws NumberFormatException.
            val jsonArray = apsWifi?.names()
            if (jsonArray != null) {
                for (j in 0 until jsonArray.length()) {
                    wifiIds.add(jsonArray.getString(j))
                }
            }
            val bleIds = ArrayList<String>()
            val bleJson = apsBle?.names()
            if (bleJson != null) {
                for (k in 0 until bleJson.length()) {
                    bleIds.add(bleJson.getString(k))
                }
            }
            val wifiType = "wifi"
            for (wifiId in wifiIds) {
                aps.add(ModelAp(buildingId, wifiType, wifiId!!.toLong()))
            }
            val bleType = "ble"
            for (bleId in bleIds) {
                aps.add(ModelAp(buildingId, bleType, bleId.toLong()))
            }
        }
        IoScope.logEvent("Finish parsing modelAps", "time_measurement")
        return aps
    }
}
