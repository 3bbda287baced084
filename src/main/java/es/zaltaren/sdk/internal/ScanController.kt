package es.zaltaren.sdk.internal

import android.content.Context

/**
 * The SDK's scanners as [WifiFlags] configures them.
 */
internal class ScanController(
    val context: Context,
    val flags: WifiFlags,
    val scanner: ConfiguredUnifiedScanner
)
