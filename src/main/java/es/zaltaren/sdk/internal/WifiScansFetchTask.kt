package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.calibration.CalibrationScans
import es.zaltaren.sdk.model.calibration.ScansType
import es.zaltaren.sdk.model.cartography.Building
import es.zaltaren.sdk.model.cartography.Floor
import es.zaltaren.sdk.model.cartography.calibration.Grid
import es.zaltaren.sdk.utils.Handler

/** Fetches the points of a floor where the calibrations heard Wi-Fi ([type] WIFI) or BLE, as one [CartesianScans]. */
internal open class WifiScansFetchTask(
    val dataManager: DataManager, val floor: Floor, val handler: Handler<CartesianScans>, val building: Building,
    val type: ScansType = ScansType.WIFI
) : Runnable {
    override fun run() {
        dataManager.remoteDataFetcher.fetchScans(ApiEndpoints.SCANS, floor, type,
            object : HandlerCallback<List<CalibrationScans>>(handler) {
                override fun onSuccess(result: List<CalibrationScans>?) {
                    val points = result.orEmpty().flatMap { (if (type == ScansType.WIFI) it.wifi else it.ble).orEmpty() }
                    val scans = CartesianScans(Grid(), points)
                    DataManager.setScanPoints(dataManager, scans, building, floor)
                    this@WifiScansFetchTask.handler.onSuccess(scans)
                }
            })
    }
}

/** Fetches the points of a floor where the calibrations heard BLE. */
internal class BleScansFetchTask(dataManager: DataManager, floor: Floor, handler: Handler<CartesianScans>, building: Building) :
    WifiScansFetchTask(dataManager, floor, handler, building, ScansType.BLE)
