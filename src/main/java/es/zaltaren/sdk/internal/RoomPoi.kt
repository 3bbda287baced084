package es.zaltaren.sdk.internal

/**
 * A POI row of one account. The main category is held apart from the full list of categories.
 */
data class RoomPoi(
    /** Zaltaren Account identifier. */
    val accountIdentifier: String,
    /** Id of the POI. */
    val poiIdentifier: String,
    val name: String,
    /** Additional information about the POI in HTML format. */
    val infoHtml: String,
    /** The main category assigned to the POI. */
    val poiCategoryIdentifier: String,
    /** A list of category identifiers assigned to this POI. */
    val poiCategoryIdentifiers: Collection<String>,
    val position: RoomPoint,
    val customFields: Map<String, String>
)
