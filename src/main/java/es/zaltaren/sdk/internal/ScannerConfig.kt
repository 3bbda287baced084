package es.zaltaren.sdk.internal

/**
 * Pairs a scanner listener with its WiFi listener configuration.
 */
internal class ScannerConfig(
    val scannerListener: BleScanner.ScanListener,
    val listenerConfigurationWifi: BleScanner.WifiVirtualMacFilter
)
