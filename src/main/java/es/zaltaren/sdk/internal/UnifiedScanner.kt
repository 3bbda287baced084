/*
 * Shares one Wi-Fi scanner and one BLE beacon scanner among many listeners. Adding, removing and
 * checking listeners is synchronized on the instance. Scan results are sent out under the same
 * lock, after each listener's own filter is applied to its copy of the data. `startForeground`
 * starts scanning once; later calls do nothing until `stop` clears the started flag. The scanners
 * themselves come from the shared `FACTORY`, which builds them with app-wide broadcasters.
 */
package es.zaltaren.sdk.internal

import android.app.Notification
import android.content.Context
import android.net.wifi.ScanResult
import es.zaltaren.sdk.internal.debug.sensor.BleScansBroadcaster
import es.zaltaren.sdk.internal.debug.sensor.WifiScansBroadcaster
import es.zaltaren.sdk.location.LocationStatus

internal open class UnifiedScanner(context: Context, wifiStateListener: DefaultWifiStateListener) : BleScanner {
    @Synchronized
    override fun removeListener(scannerListener: BleScanner.ScanListener) {
        // One listener object can be registered for both sensors. Both lists are cleared of it.
        bleListeners.removeAll { it.scannerListener == scannerListener }
        wifiListeners.removeAll { it.scannerListener == scannerListener }
    }

    @Synchronized
    fun hasListeners() = bleListeners.isNotEmpty() || wifiListeners.isNotEmpty()


    @Synchronized
    override fun addListenerWithFilter(
        scannerListener: BleScanner.ScanListener,
        listenerConfigurationBle: BleScanner.ScanFilter
    ) {
        bleListeners.add(ListenerWithConfiguration(scannerListener, listenerConfigurationBle))
    }

    @Synchronized
    override fun addListenerWithWifiCheck(scannerListener: BleScanner.ScanListener, listenerConfigurationWifi: BleScanner.WifiVirtualMacFilter) {
        wifiListeners.add(ScannerConfig(scannerListener, listenerConfigurationWifi))
    }

    override fun startForeground(
        notification: Notification?,
        checkWifi: Boolean,
        checkBle: Boolean,
        periodicBleRanging: Boolean
    ) {
        // A second start before `stop` is ignored, even when it passes different flags or a
        // notification.
        if (started) return
        started = true
        wifiEnabled = checkWifi
        bleEnabled = checkBle
        // With a notification, background scans last 1500 ms with 1500 ms between them, and
        // foreground-service scanning is enabled with the given notification. Without one, scans
        // last 10 s with 300 s between them, and foreground-service scanning is disabled. In both
        // cases the foreground setting is only changed when no consumer is bound to the beacon
        // manager.
        notification?.run {
            bleScanner.apply {
                beaconManager.setBackgroundScanPeriod(1500L)
                beaconManager.setBackgroundBetweenScanPeriod(1500L)
                if (!beaconManager.isAnyConsumerBound)
                    beaconManager.enableForegroundServiceScanning(this@run, 191919)
            }
        } ?: run {
            bleScanner.apply {
                beaconManager.setBackgroundScanPeriod(10000L)
                beaconManager.setBackgroundBetweenScanPeriod(300000L)
                if(!beaconManager.isAnyConsumerBound)
                    beaconManager.disableForegroundServiceScanning()
            }
        }
        if (checkWifi) {
            wifiScanner.start(wifiDataListener)
        }
        if (checkBle)
            bleScanner.start(bleDataListener, periodicBleRanging)
    }

    override fun stop() {
        started = false
        // `stop` uses the flags saved by the last start, so it only stops the scanners that start
        // actually launched.
        if (wifiEnabled)
            wifiScanner.stop()
        if (bleEnabled)
            bleScanner.stop()
    }

    private
    val wifiScanner = FACTORY.createWifiScanner(context, wifiStateListener)

    private
    val bleScanner = FACTORY.createBleScanner(context)

    private
    val bleListeners = mutableListOf<ListenerWithConfiguration>()

    private
    val wifiListeners = mutableListOf<ScannerConfig>()

    private
    val wifiDataListener = WifiScanReceiver.ScanListener { data -> dispatchWifiData(data) }

    private
    val bleDataListener = BeaconScanner.BeaconListener { data ->dispatchBleData(data)}

    private var started = false

    private var wifiEnabled = false
    private var bleEnabled = false

    /**
     * The whole loop runs inside the instance lock. Listener callbacks therefore run while it is
     * held, and registrations from other threads wait until dispatch ends.
     */
    private fun dispatchBleData(bleData: BeaconBatch?) {
        if (bleData != null) {
            synchronized(this) {
                bleListeners.forEach { listener ->
                    val filteredBeacons = when (val filter = listener.listenerConfiguration) {
                        is BleScanner.ScanFilter.FilterCustomLayouts -> BeaconScanner.filterBeacons(bleData.beacons, filter.customLayouts, true)
                        is BleScanner.ScanFilter.NoFilter -> bleData.beacons
                        is BleScanner.ScanFilter.RestrictiveFilterCustomLayouts -> BeaconScanner.filterBeacons(bleData.beacons, filter.customLayouts, false)
                    }
                    // Unfiltered listeners get the original batch object. Filtered ones get a new
                    // batch with the same timestamp and the filtered beacons.
                    // `FilterCustomLayouts` calls `filterBeacons` with true, and the restrictive
                    // variant calls it with false.
                    val data = when (listener.listenerConfiguration) {
                        is BleScanner.ScanFilter.NoFilter -> bleData
                        else -> BeaconBatch(bleData.timestamp, filteredBeacons)
                    }
                    listener.scannerListener.onRangingEvent(data)
                }
            }
        }
    }

    private fun dispatchWifiData(wifiData: WifiData?) {
        if (wifiData!=null) {
            synchronized(this) {
                wifiListeners.forEach { listener ->
                    val data = when ( val config = listener.listenerConfigurationWifi) {
                        is BleScanner.WifiVirtualMacFilter.NoWifiVirtualMacCheck -> wifiData
                        is BleScanner.WifiVirtualMacFilter.CheckWifiVirtualMacSupport -> {
                            // Only filters with the virtual-MAC flag set get altered results.
                            // Every other listener gets the same `WifiData` object.
                            if (config.isWifiVirtualMacSupportEnabled) {
                                // Replaces the last character of every BSSID with '0', in copies of the results
                                wifiData.copy(wifiScanResults = wifiData.wifiScanResults.map {
                                    // `ScanResult(it)` copies each result, so the shared data
                                    // other listeners see is unchanged. For example,
                                    // "aa:bb:cc:dd:ee:f7" becomes "aa:bb:cc:dd:ee:f0".
                                    ScanResult(it).apply { BSSID = BSSID.substring(0, BSSID.length - 1) + "0" }
                                })
                            }else{
                                wifiData
                            }
                        }
                    }
                    listener.scannerListener.onMonitoringEvent(data)
                }
            }
        }
    }

    /**
     * Builds the two scanners used by every instance, each wired to a broadcaster around
     * `AppComponents.broadcaster`.
     */
    internal class Factory {
        fun createWifiScanner(context: Context, wifiStateListener: DefaultWifiStateListener) = WifiScanReceiver(
            context,
            WifiFlags,
            WifiScansBroadcaster(
                AppComponents.broadcaster
            ), wifiStateListener
        )

        fun createBleScanner(context: Context) = BeaconScanner(
            context,
            BleScansBroadcaster(
                AppComponents.broadcaster
            )
        ) {
                // Any BLE scanner error is reported as `BLE_NOT_AVAILABLE`, whatever the error is.
                Error->
            LocationStatusNotifier.notifyStatus(LocationStatus.BLE_NOT_AVAILABLE)
        }
    }

    companion object {
        /**
         * This single shared factory supplies the scanners in every instance's property
         * initializers.
         */
        @JvmField
        internal val FACTORY = Factory()

        internal val TAG: String = "id"
    }
}
