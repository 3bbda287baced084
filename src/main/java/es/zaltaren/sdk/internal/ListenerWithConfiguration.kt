package es.zaltaren.sdk.internal

/**
 * Pairs a scanner listener with its BLE listener configuration.
 */
internal class ListenerWithConfiguration(
    val scannerListener: BleScanner.ScanListener,
    val listenerConfiguration: BleScanner.ScanFilter
)
