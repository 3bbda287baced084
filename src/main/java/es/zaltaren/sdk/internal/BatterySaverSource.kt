package es.zaltaren.sdk.internal

import es.zaltaren.sdk.internal.MotionDetector.MotionState
import kotlin.math.abs

/**
 * The battery saver (only when the request asks for it, in buildings that don't move): while the device's sensed
 * field stays unchanged for [STILL_MS], the positioning engine of [detector] pauses; the first change resumes it.
 */
internal class BatterySaverSource(private val scheduler: HandlerScheduler, private val detector: MotionDetector) :
    LocationSource, Runnable {
    private var previous: FloatArray? = null
    private var stillSince = 0L

    override fun startUpdates() {
        if (!detector.enabled) return
        stillSince = System.currentTimeMillis()
        scheduler.post(this, CHECK_MS)
    }

    override fun stop() {
        scheduler.cancel(this)
        detector.state = MotionState.MOVEMENT
    }

    override fun run() {
        val values = synchronized(scheduler.sensorData) { scheduler.sensorData.accelerationData.values.clone() }
        val last = previous
        previous = values
        val now = System.currentTimeMillis()
        if (last == null || values.indices.any { abs(values[it] - last[it]) > THRESHOLD }) stillSince = now
        setState(if (now - stillSince >= STILL_MS) MotionState.STILL else MotionState.MOVEMENT)
        scheduler.post(this, CHECK_MS)
    }

    private fun setState(state: MotionState) {
        if (state == detector.state) return
        detector.state = state
        val dispatcher = detector.gyroscope ?: return
        scheduler.onUi {
            val server = dispatcher.serverBase ?: return@onUi
            if (state == MotionState.STILL) server.stop() else server.start(dispatcher.pollIntervalMs)
        }
    }

    companion object {
        const val CHECK_MS = 5000L
        const val STILL_MS = 60000L
        const val THRESHOLD = 2f
    }
}
