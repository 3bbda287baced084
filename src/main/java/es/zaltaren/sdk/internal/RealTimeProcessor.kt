/*
 * Polls a building's realtime positions on handler. start stops any previous poll, then posts a
 * task that sends the request and reschedules itself. stop removes the pending task.
 */
package es.zaltaren.sdk.internal

import android.content.Context
import android.os.Handler
import es.zaltaren.sdk.communication.HttpRequest
import es.zaltaren.sdk.communication.HttpRequestExecutor
import es.zaltaren.sdk.realtime.RealTimeListener
import es.zaltaren.sdk.realtime.RealTimeRequest

/**
 * Requests the last positions of the devices in the building of a [RealTimeRequest] every update interval,
 * and hands each response to a [RealTimeUpdateHandler].
 */
internal class RealTimeProcessor(
    private val context: Context,
    private val handler: Handler,
    private val executor: HttpRequestExecutor,
    @JvmField val reader: StreamReader<String>
) {
    private var task: Runnable? = null

    @Synchronized
    fun start(request: RealTimeRequest, listener: RealTimeListener) {
        stop()
        val poll = object : Runnable {
            override fun run() {
                executor.execute(
                    context, HttpRequest.Builder()
                        .url(ApiEndpoints.REALTIME_POSITIONS.buildUrl(request.building.identifier))
                        .callback(RealTimeUpdateHandler(this@RealTimeProcessor, request, listener))
                        .build()
                )
                // The next poll is scheduled right after the request goes to the executor, not
                // after its answer comes back; updateInterval is taken in milliseconds, as
                // postDelayed expects.
                handler.postDelayed(this, request.updateInterval)
            }
        }
        task = poll
        handler.post(poll)
    }

    @Synchronized
    fun stop() {
        // Removing by the task reference cancels only this processor's pending poll.
        task?.let { handler.removeCallbacks(it) }
        task = null
    }
}
