package es.zaltaren.sdk.internal

import android.content.Context

/**
 * Registers a [TimeSetReceiver] that tells a listener when the user sets the system clock, while positioning runs.
 */
class ReceiverRegistrar(private val context: Context) {
    private var receiver: TimeSetReceiver? = null

    fun register(listener: TimeSetReceiver.TimeSetListener) {
        unregister()
        receiver = TimeSetReceiver(context).also { it.listeners = listOf(listener) }
    }

    fun unregister() {
        receiver?.let { context.unregisterReceiver(it) }
        receiver = null
    }
}
