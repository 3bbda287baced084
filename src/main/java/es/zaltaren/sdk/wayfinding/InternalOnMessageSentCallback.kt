package es.zaltaren.sdk.wayfinding

/**
 * Callback for internal messages sent by the MapView.
 */
interface InternalOnMessageSentCallback {
    /**
     * Payload values are nullable, so handlers must check each entry before use.
     */
    fun onInternalMessageSent(type: String, payload: Map<String, Any?>)
}
