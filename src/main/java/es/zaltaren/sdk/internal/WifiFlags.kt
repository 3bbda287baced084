package es.zaltaren.sdk.internal

import es.zaltaren.sdk.location.LocationRequest
import org.altbeacon.beacon.Identifier

/**
 * The scanning settings of the running request, shared by the scanners (also called FeatureFlags, ScanSettings
 * and DataStore by its callers).
 */
object WifiFlags {
    @JvmField val DEFAULT = this
    @JvmField var enabled = true
    @JvmField var accel = true
    @JvmField var wifiEnabled = true
    @JvmField var bleEnabled = true
    @JvmField var periodicRanging = false
    @JvmField var foregroundServiceDisabled = false
    @JvmField var navMode = LocationRequest.DEFAULT_MOTION_MODE
    @JvmField var entries: MutableList<Any> = mutableListOf()
    @JvmField var beaconIdentifiers: List<Identifier> = emptyList()
    @JvmField var isWifiVirtualMacSupportEnabled = false
}
