package es.zaltaren.sdk.internal

/** A POI category of an account as stored (table poi_categories). */
data class RoomPoiCategory(
    val accountIdentifier: String,
    val poiCategoryIdentifier: String,
    val code: String,
    val name: String,
    val unselectedIconUrl: String?,
    val selectedIconUrl: String?,
    val unselectedIconBase64: String?,
    val selectedIconBase64: String?,
    val isPublic: Boolean,
    val customFields: Map<String, String>
)
