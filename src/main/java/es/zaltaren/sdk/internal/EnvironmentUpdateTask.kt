package es.zaltaren.sdk.internal

/**
 * Classifies the environment (indoor or outdoor) from the GPS satellites of the last interval, every interval.
 */
internal class EnvironmentUpdateTask(private val positioner: PositioningManager) : Runnable {
    override fun run() {
        val classifier = positioner.outdoorDetector as IndoorOutdoorClassifier
        // The count is intervalMs / 1000, at least 1: 2500 ms gives 2 and 500 ms gives 1.
        positioner.detectionMode =
            classifier.classify(positioner.outdoorTracker.getRecentSnapshots(maxOf(1, positioner.intervalMs / 1000)))
        // The task reschedules itself. While intervalHandler is null, nothing more is posted.
        positioner.intervalHandler?.postDelayed(this, positioner.intervalMs.toLong())
    }
}
