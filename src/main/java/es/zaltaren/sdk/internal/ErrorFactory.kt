package es.zaltaren.sdk.internal

internal object ErrorFactory {

    /** The query of a realtime upload: the device whose positions go. */
    @JvmStatic
    fun buildBeaconQuery(events: List<RealtimePosition>) = "device_id=" + events[0].deviceId
}
