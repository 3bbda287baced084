/*
 * Replaces the stored access points of one building: it deletes that building's rows, turns its
 * BLE and Wi-Fi lists into ModelAp rows typed "ble" or "wifi", inserts them as one batch, and logs
 * the row count before the insert and the whole table size after it.
 */
package es.zaltaren.sdk.internal

internal class BuildingApsInserter(
    private val apsRepository: ModelApsCoroutineScope,
    private val buildingAps: BuildingAps,
) {
    fun insertAps() {
        // The building's old rows are cleared first, so running this again does not leave old rows
        // next to the new ones.
        apsRepository.modelApsDao.deleteByBuilding(buildingAps.buildingId.toString())
        val aps = mutableListOf<ModelAp>().apply {
            addAll(buildingAps.bleList.map {
                ModelAp(
                    buildingId = buildingAps.buildingId.toString(),
                    type = "ble",
                    id = it.identifier
                )
            })
            addAll(buildingAps.wifiList.map {
                ModelAp(
                    buildingId = buildingAps.buildingId.toString(),
                    type = "wifi",
                    id = it.identifier
                )
            })
        }
        IoScope.logEvent(
            "Inserting aps for building ${buildingAps.buildingId} - ${aps.size}",
            "time_measurement"
        )
        apsRepository.modelApsDao.insertAll(aps)
        IoScope.logEvent(
            "ModelAps table size: ${apsRepository.modelApsDao.getAll().size}",
            "time_measurement"
        )
    }
}
