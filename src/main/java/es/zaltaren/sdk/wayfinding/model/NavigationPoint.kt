package es.zaltaren.sdk.wayfinding.model

/**
 * A point of a building to navigate to from the MapView.
 */
data class NavigationPoint(
    val buildingIdentifier: String,
    val floorIdentifier: String,
    val latitude: Double,
    val longitude: Double,
    val name: String? = null
) {
    fun toMap(): Map<String, Any?> = mapOf(
        "buildingIdentifier" to buildingIdentifier,
        "floorIdentifier" to floorIdentifier,
        "lat" to latitude,
        "lng" to longitude,
        "navigationName" to name
    )
}
