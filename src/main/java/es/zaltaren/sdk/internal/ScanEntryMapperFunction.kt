package es.zaltaren.sdk.internal

import org.json.JSONException

internal class ScanEntryMapperFunction(private val parser: SettingsHolder) :
    (ScanEntry) -> Any? {

    override fun invoke(scanEntry: ScanEntry): Any? {
        try {
            return parser.settings!!.toJson(scanEntry)
        } catch (e: JSONException) {
            throw JSONException("Failed to parse ScanEntry: " + e.message)
        }
    }
}
