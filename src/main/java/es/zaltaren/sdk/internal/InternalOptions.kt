package es.zaltaren.sdk.internal

import java.util.concurrent.ConcurrentHashMap

/** The debug options set by [es.zaltaren.sdk.ZaltarenSdk.setDebugOption], as text by key. */
class InternalOptions {
    val options: MutableMap<String, String> = ConcurrentHashMap()

    fun saveDebugLogs() = options["saveDebugLogs"].toBoolean()

    fun hasToPrioritizeIndoorOverGps() = options["prioritizeIndoorOverGps"].toBoolean()
}
