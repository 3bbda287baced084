/*
 * Turns the scanner's collected Wi-Fi results into decimal MAC strings and asks the building
 * finder for a match. Scanning stops and the listener is notified only when a building id comes
 * back.
 */
package es.zaltaren.sdk.internal

import android.net.wifi.ScanResult

internal class WifiScanContinuation(
    private val scanner: BuildingDetector,
    private val callback: BuildingDetector.BuildingDetectionListener
) {

    private val detector: BuildingFinder
        get() = scanner.detector

    fun run() {
        val convertedWifiMacs = scanner.wifiScans.map { wifiScan ->
            convertMacToDecimalFormat(wifiScan.BSSID)
        }
        val buildingId: String? = detector.findBuildingId(
            ScansData(
                macs = convertedWifiMacs,
                type = "wifi"
            )
        )
        // Scans are cleared whatever the result, so the next run sees only fresh results.
        scanner.wifiScans.clear()
        if (buildingId != null) {
            scanner.stopScanning()
            callback.onScanFinished(buildingId)
        }
    }


    private fun convertMacToDecimalFormat(hexMac: String): String {
        val macWithoutColons = hexMac.replace(":", "")
        // For example, "00:00:00:00:00:1A" becomes "00000000001A", then 26. A BSSID that is not
        // hex makes toLong throw NumberFormatException.
        val decimalMac = macWithoutColons.toLong(16)
        return decimalMac.toString()
    }
}
