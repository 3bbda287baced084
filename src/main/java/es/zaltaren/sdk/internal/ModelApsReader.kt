/*
 * Reads a building's access-point list from buildings/<id>/aps.json under the cache root and
 * splits it by type into BLE and Wi-Fi entries, keeping only their ids.
 */
package es.zaltaren.sdk.internal

import org.json.JSONArray
import java.io.File

internal class ModelApsReader(
    private val diskRepository: DiskRepository,
) {

    /** The aps of the installed model of a building (its aps.json), null when there is none. */
    fun readModelApsFile(buildingId: String): BuildingAps? {
        val cacheManager = (diskRepository.getCacheManager() as CacheManager).checkInitialized()
        val file = File(FileUtils.getOrCreateDirectory(cacheManager.root, "buildings"), "$buildingId/aps.json")
        if (!file.isFile) return null
        // Null parser results are dropped, entries typed other than "ble" or "wifi" are ignored,
        // and malformed JSON throws JSONException.
        val aps = ApsJsonParser.instance_.parseArray(JSONArray(file.readText())).filterNotNull()
        fun of(type: String) = aps.filter { it.type == type }.map { BuildingAps.Ap(it.id) }
        return BuildingAps(buildingId, of("ble"), of("wifi"))
    }

    companion object {
        private const val TAG = "a8"
    }

}
