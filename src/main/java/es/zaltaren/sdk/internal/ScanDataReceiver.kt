package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.location.Location
import kotlinx.coroutines.launch

internal abstract class ScanDataReceiver(val unifiedScanner: UnifiedScanner) :
  BleScanner.ScanListener {

    final override fun onMonitoringEvent(wifiData: WifiData) = Unit

    final override fun onRangingEvent(bleData: BeaconBatch) {
        val scanner = this as LocationAwareScanner
        val location: Location? = scanner.lastReportedLocation
        if (location != null && scanner.hasInternetConnection) {
            scanner.launch {
                BleDataSender(bleData, scanner, location).send()
            }
        }
    }
}
