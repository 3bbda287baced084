package es.zaltaren.sdk.wayfinding.model

/**
 * Options of the routes that the MapView asks for: the graph tags to include and to exclude.
 */
data class MapViewDirectionsOptions(
    val includedTags: List<String> = emptyList(),
    val excludedTags: List<String> = emptyList()
) {
    fun toMap(): Map<String, Any?> = mapOf("includedTags" to includedTags, "excludedTags" to excludedTags)
}
