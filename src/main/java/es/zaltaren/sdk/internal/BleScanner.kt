/*
 * Declares the contract of a scanner that reports beacon ranging batches and Wi-Fi monitoring data
 * to registered listeners. It runs in the foreground with an optional notification and flags for
 * location, Bluetooth and Wi-Fi. Listeners are added with either a scan filter or a Wi-Fi virtual
 * MAC check, and stop ends the scanning.
 */
package es.zaltaren.sdk.internal

import android.app.Notification
import org.altbeacon.beacon.Identifier

internal interface BleScanner {
    /**
     * Runs the scanner in the foreground, showing [notification] while it is alive.
     */
    fun startForeground(
        notification: Notification?, withLocation: Boolean, withBluetooth: Boolean,
        withWifi: Boolean,
    )

    /**
     * Unregisters a listener of the scan events.
     */
    fun removeListener(listener: ScanListener)

    fun addListenerWithFilter(listener: ScanListener, filter: ScanFilter)

    fun addListenerWithWifiCheck(listener: ScanListener, helper: WifiVirtualMacFilter)

    /**
     * The two layout variants carry a list of beacon identifiers, while NoFilter carries none.
     */
    sealed class ScanFilter {
        object NoFilter : ScanFilter()
        data class FilterCustomLayouts(val customLayouts: List<Identifier>) : ScanFilter()
        data class RestrictiveFilterCustomLayouts(val customLayouts: List<Identifier>) : ScanFilter()
    }

    sealed class WifiVirtualMacFilter {
        object NoWifiVirtualMacCheck : WifiVirtualMacFilter()
        data class CheckWifiVirtualMacSupport(val isWifiVirtualMacSupportEnabled: Boolean) : WifiVirtualMacFilter()
    }

    interface ScanListener {
        fun onRangingEvent(scan: BeaconBatch)
        fun onMonitoringEvent(scanInfo: WifiData)
    }

    fun stop()
}
