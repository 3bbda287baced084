/*
 * Serializes a ScanEntry to a JSON string with the holder's settings, usable wherever a
 * (ScanEntry) -> String is expected.
 */
package es.zaltaren.sdk.internal

import org.json.JSONException

internal class ScanEntryMapperFunction(private val parser: SettingsHolder) :
    (ScanEntry) -> String {

    override fun invoke(scanEntry: ScanEntry): String {
        try {
            // Settings must be set; only a JSONException is rethrown with context.
            return parser.settings!!.toJson(scanEntry)
        } catch (e: JSONException) {
            throw JSONException("Failed to parse ScanEntry: " + e.message)
        }
    }
}
