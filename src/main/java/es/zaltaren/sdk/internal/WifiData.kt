package es.zaltaren.sdk.internal

import android.net.wifi.ScanResult

/**
 * The Wi-Fi access points heard in one scan, strongest first.
 */
internal data class WifiData(val timestamp: Long, val wifiScanResults: List<ScanResult>)
