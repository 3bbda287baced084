package es.zaltaren.sdk.internal

/** State of the indoor positioning of [es.zaltaren.sdk.v1.LocationTracker]. */
enum class PositioningState {
    STOPPED, STARTING, STARTED, STOPPING
}
