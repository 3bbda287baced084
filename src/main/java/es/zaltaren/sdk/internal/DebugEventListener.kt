package es.zaltaren.sdk.internal

/**
 * Logs the steps of the global positioning.
 */
internal class DebugEventListener : EventListener {
    override fun reset() = Unit
    /**
     * Nothing is kept; each record goes straight to the log with its time first.
     */
    override fun record(time: Long, data: String) = DebugLog.log("$time $data", PositioningManager.TAG)
    override fun log(message: String) = DebugLog.log(message, PositioningManager.TAG)
}
