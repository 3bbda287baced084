/*
 * Hands realtime requests to a RealTimeProcessor; a new request replaces the running one because
 * start stops the previous poll first.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.realtime.RealTimeListener
import es.zaltaren.sdk.realtime.RealTimeManager
import es.zaltaren.sdk.realtime.RealTimeRequest

internal class RealTimeManagerImpl(private val processor: RealTimeProcessor) : RealTimeManager {

    override fun requestRealTimeUpdates(request: RealTimeRequest, listener: RealTimeListener) =
        processor.start(request, listener)

    override fun removeRealTimeUpdates() = processor.stop()
}
