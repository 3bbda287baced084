package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationListener
import es.zaltaren.sdk.location.LocationStatus

/** Hands the statuses and errors of the indoor positioning to the listener of the running request. */
object LocationStatusNotifier {
    @JvmField
    var listener: LocationListener? = null

    @JvmStatic
    fun notifyStatus(status: LocationStatus) {
        listener?.onStatusChanged(status)
    }

    @JvmStatic
    fun notifyError(error: Error) {
        listener?.onError(error)
    }
}
