/*
 * Converts POI categories both ways between the SDK model and stored rows, keeping the localized
 * name as a JSON object from language to text.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.I18nString
import es.zaltaren.sdk.model.URL
import es.zaltaren.sdk.model.cartography.PoiCategory
import org.json.JSONObject

/** The POI categories fetched, as rows of the account's table (names kept as JSON by language). */
internal fun Collection<*>.toPoisWithCategories(): Collection<RoomPoiCategory> = filterIsInstance<PoiCategory>().map {
    // filterIsInstance drops any element that isn't a category, and each row is keyed by
    // AppComponents.deviceId; a name given in "en" and "es" is stored as {"en":"…","es":"…"}.
    RoomPoiCategory(
        AppComponents.deviceId, it.identifier, it.code, JSONObject(it.nameAsI18n.values as Map<*, *>).toString(),
        it.unselectedIconUrl.value, it.selectedIconUrl.value, it.unselectedIconBase64, it.selectedIconBase64,
        it.isPublic, it.customFields
    )
}

internal object PoiCategoryMapper {
    /** The stored categories as the SDK's model. */
    fun toPoiCategories(entities: Collection<RoomPoiCategory>): Collection<PoiCategory> = entities.map { e ->
        val names = JSONObject(e.name)
        // Rebuilds the I18nString from each JSON key, and a null icon URL column stays a null
        // icon.
        PoiCategory.Builder().identifier(e.poiCategoryIdentifier).customFields(e.customFields).code(e.code)
            .name(I18nString.Builder().apply { names.keys().forEach { put(it, names.getString(it)) } }.build())
            .unselectedIcon(e.unselectedIconUrl?.let { URL(it) }).selectedIcon(e.selectedIconUrl?.let { URL(it) })
            .unselectedIconBase64(e.unselectedIconBase64).selectedIconBase64(e.selectedIconBase64)
            .isPublic(e.isPublic).build()
    }
}
