package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.location.Location

/** Keeps the last location that the engine gave, to resend it when positioning starts again. */
class PositionSmoother {
    @Volatile
    private var last: Location? = null

    fun record(location: Location) { last = location }

    fun lastKnownLocation(): Location? = last
}
