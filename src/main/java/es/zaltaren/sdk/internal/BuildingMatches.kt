package es.zaltaren.sdk.internal

/**
 * Pairs a building id with its count of matched access points.
 */
internal data class BuildingMatches(val buildingId: String, val matches: Int)
