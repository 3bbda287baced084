/*
 * Collects Wi-Fi and BLE scan results from a BleScanner and asks a BuildingFinder which building
 * they belong to. The first building found is reported to the registered callback. Events arrive
 * through scanListener, and the options object decides per event which radios are used. Each
 * accepted batch is stored in wifiScans or bleScans and then processed in a coroutine on the scope
 * built from the given context. Processing only happens while callback is non-null, and
 * stopScanning both detaches the listener and clears the callback.
 */
package es.zaltaren.sdk.internal

import android.net.wifi.ScanResult
import es.zaltaren.sdk.location.OutdoorLocationOptions
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.altbeacon.beacon.Beacon

internal class BuildingDetector(
    private val buildingDetector: OutdoorLocationOptions.BuildingDetector,
    val scanner: BleScanner,
    internal val detector: BuildingFinder,
    private val logger: EventListener?,
    coroutineContext: CoroutineContext
) :
    CoroutineScope {

    /**
     * Called on its own once a building is found; clearing callback makes any later event return
     * early before storing anything.
     */
    fun stopScanning() {
        scanner.removeListener(scanListener)
        callback = null
    }

    private val scope = CoroutineScope(coroutineContext)
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    interface BuildingDetectionListener {
        fun onScanFinished(buildingId: String?)
    }

    var callback: BuildingDetectionListener? = null
    internal val wifiScans = CopyOnWriteArrayList<ScanResult>()
    val bleScans = CopyOnWriteArrayList<Beacon>()
    var scanCount = 0
    val scanListener: BleScanner.ScanListener = object : BleScanner.ScanListener {

        override fun onMonitoringEvent(wifiData: WifiData) {
            // Capturing the callback here means a coroutine launched before stopScanning still
            // reports to it.
            val safeCallback = callback ?: return
            val wifis = wifiData.wifiScanResults
            if (buildingDetector.useWifi()) {
                logger?.log(wifis.size.toString() + " wifi APs scanned")
                wifiScans.addAll(wifis)
                scope.launch { WifiScanContinuation(this@BuildingDetector, safeCallback).run() }
            }
        }

        override fun onRangingEvent(bleData: BeaconBatch) {
            val safeCallback = callback ?: return
            val beacons = bleData.beacons.toList()
            if (buildingDetector.useBle()) {
                logger?.log(beacons.size.toString() + " beacons scanned")
                synchronized(bleScans) { bleScans.addAll(beacons) }
                scanCount++
                scope.launch {
                    val beaconKeys: MutableList<String> = mutableListOf()
                    // Keys cover every beacon accumulated so far: 2 stored beacons plus a batch of
                    // 3 give 5 keys, tagged "ble". The list is emptied after each lookup whether
                    // or not a building was found.
                    for (beacon in bleScans) {
                        beaconKeys.add(ErrorFactory.beaconToKey(beacon).toString())
                    }
                    val scansData = ScansData(beaconKeys, "ble")
                    val buildingId = detector!!.findBuildingId(scansData)
                    bleScans.clear()
                    if (buildingId != null) {
                        stopScanning()
                        safeCallback.onScanFinished(buildingId)
                    }
                }
            }
        }
    }

}
