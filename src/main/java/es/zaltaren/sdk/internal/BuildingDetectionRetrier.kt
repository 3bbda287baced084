/*
 * Repeats building detection: start() makes a Handler and begins a scan round, and each finished
 * round stores the detected id, which may be null, and posts another round ten seconds later.
 * stop() cancels pending rounds and halts the detector. Handler() binds to the calling thread's
 * Looper, so start() needs a thread that has one.
 */
package es.zaltaren.sdk.internal

import android.os.Handler

internal class BuildingDetectionRetrier(val buildingDetector: BuildingDetector) {
    var buildingId: String? = null
    private var handler: Handler? = null

    var running = false
    private val retryDelayMs: Long = 10000

    fun startDetection() {
        buildingDetector.callback = object: BuildingDetector.BuildingDetectionListener {
            override fun onScanFinished(buildingId: String?) {
                this@BuildingDetectionRetrier.buildingId = buildingId
                scheduleRestart()
            }
        }
        // Clears the accumulated BLE and Wi-Fi scans and the scan count so each round starts from
        // nothing.
        buildingDetector.bleScans.clear()
        buildingDetector.wifiScans.clear()
        buildingDetector.scanCount = 0
        buildingDetector.scanner.addListenerWithFilter(buildingDetector.scanListener, BleScanner.ScanFilter.NoFilter)
        buildingDetector.scanner.addListenerWithWifiCheck(buildingDetector.scanListener, BleScanner.WifiVirtualMacFilter.NoWifiVirtualMacCheck)
    }

    fun scheduleRestart() {
        // After stop() the handler is null, so a scan result that arrives late schedules no new
        // round.
        handler?.postDelayed({ startDetection() }, retryDelayMs)
    }

    fun start() {
        running = true
        buildingId = null
        handler = Handler()
        startDetection()
    }

    fun stop() {
        handler?.removeCallbacksAndMessages(null)
        handler = null
        buildingDetector.stopScanning()
        buildingId = null
        running = false
    }

    companion object {
        private const val TAG = "cb"
    }
}
