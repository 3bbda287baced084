/*
 * Pairs scanned MAC addresses with a scan type label, such as "wifi".
 */
package es.zaltaren.sdk.internal

data class ScansData(
    val macs: List<String>,
    val type: String
)
