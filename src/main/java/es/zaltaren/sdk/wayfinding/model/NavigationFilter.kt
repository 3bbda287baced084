package es.zaltaren.sdk.wayfinding.model

/**
 * Chooses the destination of a MapView navigation: the closest POI of a category, or with a text.
 */
data class NavigationFilter(val poiCategoryIdentifier: String? = null, val text: String? = null) {
    fun toPayload(): Map<String, Any?> = mapOf("poiCategoryIdentifier" to poiCategoryIdentifier, "text" to text)
}
