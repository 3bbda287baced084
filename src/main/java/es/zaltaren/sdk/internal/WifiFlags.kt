/*
 * Keeps the scanning and sensor switches of the running request as mutable fields of a single
 * object. The setter methods and the two property aliases only assign fields, so readers see a
 * change on their next read.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.location.LocationRequest.MotionMode
import org.altbeacon.beacon.Identifier

/**
 * The scanning settings of the running request, shared by the scanners (also called FeatureFlags, ScanSettings
 * and DataStore by its callers).
 */
object WifiFlags {
    /**
     * DEFAULT is the object itself, so Java code that reads WifiFlags.DEFAULT reaches the same
     * shared fields.
     */
    @JvmField val DEFAULT = this
    /** Wi-Fi scanning, as [wifiEnabled]. */
    var enabled: Boolean get() = wifiEnabled; set(on) { wifiEnabled = on }
    /**
     * enableGPS and recordGps both read and write this field, so it is the GPS switch.
     */
    @JvmField var accel = true
    /**
     * Also read and written through enabled and setScanningEnabled.
     */
    @JvmField var wifiEnabled = true
    @JvmField var bleEnabled = true
    @JvmField var periodicRanging = false
    @JvmField var foregroundServiceDisabled = false
    /**
     * Starts at the request's default motion mode until setMotionMode replaces it.
     */
    @JvmField var navMode = LocationRequest.DEFAULT_MOTION_MODE
    @JvmField var entries: MutableList<Any> = mutableListOf()
    @JvmField var beaconIdentifiers: List<Identifier> = emptyList()
    @JvmField var isWifiVirtualMacSupportEnabled = false
    /** GPS fixes recorded/requested (read by the GPS sources as [accel]). */
    var recordGps: Boolean get() = accel; set(on) { accel = on }
    @JvmField var calibrationMode = false
    @JvmField var autoBleOn = false
    @JvmField var magnetometer = true
    @JvmField var gyroscope = true
    @JvmField var barometer = true
    @JvmField var ignoreWifiThrottling = false
    @JvmField var activelyDetectOpenBuilding = false
    fun setScanningEnabled(on: Boolean) { enabled = on }
    fun setBLEScanningEnabled(on: Boolean) { bleEnabled = on }
    fun setAutoBLEOnEnabled(on: Boolean) { autoBleOn = on }
    fun setMotionMode(mode: MotionMode) { navMode = mode }
    fun enableGPS(on: Boolean) { accel = on }
    fun enableMagnetometer(on: Boolean) { magnetometer = on }
    fun enableGyroscope(on: Boolean) { gyroscope = on }
    fun enableBarometer(on: Boolean) { barometer = on }
    fun setIgnoreWifiThrottling(on: Boolean) { ignoreWifiThrottling = on }
    fun setActivelyDetectOpenBuilding(on: Boolean) { activelyDetectOpenBuilding = on }
}
