package es.zaltaren.sdk.wayfinding.model

/**
 * The search of the MapView: a text and a POI category, either of them optional.
 */
data class SearchFilter(val text: String? = null, val poiCategoryIdentifier: String? = null) {
    fun toMap(): Map<String, Any?> = mapOf("text" to text, "poiCategoryIdentifier" to poiCategoryIdentifier)
}
