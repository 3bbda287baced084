package es.zaltaren.sdk.internal

import android.os.Handler

/** Runs the battery saver's checks on its own thread (the UI thread without one) and the engine calls on the UI thread. */
internal class HandlerScheduler(worker: Handler?, private val ui: Handler, val sensorData: SensorDataHolder) {
    private val handler = worker ?: ui

    fun post(task: Runnable, delayMs: Long) = handler.postDelayed(task, delayMs)

    fun cancel(task: Runnable) = handler.removeCallbacks(task)

    fun onUi(task: Runnable) = ui.post(task)
}
