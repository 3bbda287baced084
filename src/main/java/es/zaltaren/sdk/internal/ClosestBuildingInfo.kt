package es.zaltaren.sdk.internal

/** The building closest to an outdoor position (its id, empty when none) and the signal-to-noise ratio of the fix. */
data class ClosestBuildingInfo(@JvmField val buildingId: String, @JvmField val snr: Double)
