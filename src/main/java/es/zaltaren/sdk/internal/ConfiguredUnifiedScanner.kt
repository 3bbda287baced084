/*
 * Wraps a `UnifiedScanner` and applies the `WifiFlags` settings to it. A listener is only
 * registered when its sensor type is enabled. Registering also starts foreground scanning, unless
 * the foreground service is disabled. Removing a listener stops the scanner once none remain, but
 * only in that foreground mode. `startForeground` and `stop` pass straight through.
 */
package es.zaltaren.sdk.internal

import android.app.Notification

internal class ConfiguredUnifiedScanner(
    private val unifiedScanner: UnifiedScanner,
    private val sensorConfigurator: WifiFlags
) : BleScanner {

    fun isForegroundRequired() = !sensorConfigurator.foregroundServiceDisabled

    override fun removeListener(scannerListener: BleScanner.ScanListener) {
        unifiedScanner.removeListener(scannerListener)
        // When the foreground service is disabled, removing the last listener leaves the scanner
        // running.
        if (isForegroundRequired() && !unifiedScanner.hasListeners()) unifiedScanner.stop()
    }

    override fun addListenerWithFilter(
        scannerListener: BleScanner.ScanListener,
        listenerConfigurationBle: BleScanner.ScanFilter
    ) {
        // With BLE disabled the listener is dropped without notice and never receives events.
        if (!sensorConfigurator.bleEnabled) return
        // The flags passed here come from the configurator, not the listener type, so a BLE
        // registration also starts Wi-Fi scanning if Wi-Fi is enabled. Repeat calls are ignored by
        // `UnifiedScanner` until `stop`.
        if (isForegroundRequired()) unifiedScanner.run {
            startForeground(
                NotificationHolder.notification,
                sensorConfigurator.wifiEnabled,
                sensorConfigurator.bleEnabled,
                sensorConfigurator.periodicRanging
            )
        }
        unifiedScanner.addListenerWithFilter(scannerListener, listenerConfigurationBle)
    }

    override fun addListenerWithWifiCheck(scannerListener: BleScanner.ScanListener, listenerConfigurationWifi: BleScanner.WifiVirtualMacFilter) {
        // With Wi-Fi disabled the listener is dropped without notice.
        if (!sensorConfigurator.wifiEnabled) return
        if (isForegroundRequired()) unifiedScanner.run {
            startForeground(
                NotificationHolder.notification,
                sensorConfigurator.wifiEnabled,
                sensorConfigurator.bleEnabled,
                sensorConfigurator.periodicRanging
            )
        }
        unifiedScanner.addListenerWithWifiCheck(scannerListener, listenerConfigurationWifi)
    }

    override fun startForeground(
        notification: Notification?,
        checkWifi: Boolean,
        checkBle: Boolean,
        periodicBleRanging: Boolean
    ) {
        unifiedScanner.startForeground(notification, checkWifi, checkBle, periodicBleRanging)
    }

    override fun stop() {
        unifiedScanner.stop()
    }
}
