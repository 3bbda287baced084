package es.zaltaren.sdk.internal

import android.os.Handler

/**
 * Starts the tasks of the global positioning once the buildings are known.
 */
internal class PositioningInitTask(private val positioner: PositioningManager, private val handler: Handler) : Runnable {
    override fun run() {
        if (positioner.buildingsLoaded) positioner.changeState(ServiceState.STARTED) else handler.postDelayed(this, 1000)
    }
}
