package es.zaltaren.sdk.internal

/** How the positioning of a building loads: from its downloaded model, or from its beacons' POIs alone. */
enum class LoadPriority {
    MODEL, POWER_PROXIMITY
}
