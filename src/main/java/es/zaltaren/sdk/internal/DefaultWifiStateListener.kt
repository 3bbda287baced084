package es.zaltaren.sdk.internal

/**
 * Given to the Wi-Fi scanner of the SDK: while present, scanning problems also stop a running calibration.
 */
internal class DefaultWifiStateListener
