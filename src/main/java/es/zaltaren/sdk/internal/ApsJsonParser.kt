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
            if (buildingId.isEmpty()) break
            val ap = jsonBuilding.optJSONObject("sensors")?.optJSONObject("ble")?.optJSONObject(
                "aps")
            val apsWifi = jsonBuilding.optJSONObject("sensors")?.optJSONObject("wifi")?.optJSONObject(
                "aps")
            val apsId = ArrayList<String?>()
            val jsonArray = apsWifi?.names()
            if (jsonArray != null) {
                for (j in 0 until jsonArray.length()) {
                    apsId.add(jsonArray.getString(j))
                }
            }
            val bleId = ArrayList<String>()
            val bleJson = ap?.names()
            if (bleJson != null) {
                for (k in 0 until bleJson.length()) {
                    bleId.add(bleJson.getString(k))
                }
            }
            val sNameWifi = "wifi"
            for (wifiId in apsId) {
                aps.add(ModelAp(buildingId, sNameWifi, wifiId!!.toLong()))
            }
            val sNameBle = "ble"
            for (bleIds in bleId) {
                aps.add(ModelAp(buildingId, sNameBle, bleIds.toLong()))
            }
        }
        IoScope.logEvent("Finish parsing modelAps", "time_measurement")
        return aps
    }
}
