package es.zaltaren.sdk.internal

import android.content.Context
import es.zaltaren.sdk.v1.messages.Messages

/** State of the positioning session's link to the engine: the features sent to it and the network monitor. */
class ConnectivityMonitor(context: Context) {
    var phoneInHand = false
    var sessionTimestamp = 0L
    val networkMonitor = BatteryMonitor(context, DeviceStatusReporter(this))
    var callback: Callback = Callback()

    /** Receives the messages for the engine. */
    open class Callback {
        open fun onMessage(message: Messages.ZaltarenMessage) = Unit
    }

    /** Tells the engine that a feature of the session is switched on or off. */
    fun setFeature(feature: Messages.Feature.Features, enabled: Boolean) {
        callback.onMessage(
            Messages.ZaltarenMessage.newBuilder().setTimestamp(System.currentTimeMillis())
                .setTimestampSession(sessionTimestamp)
                .setFeature(Messages.Feature.newBuilder().setFeature(feature).setEnabled(enabled)).build()
        )
    }
}
