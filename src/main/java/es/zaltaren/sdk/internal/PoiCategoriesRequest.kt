/*
 * Reads the account's POI category entities with the given ids and maps them; the response flag is
 * true only when some entity matched.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.cartography.PoiCategory

internal class PoiCategoriesRequest(
    private val accountIdentifier: String, private val ids: Collection<String?>) :
    IndoorPoiSyncTask() {
    override fun load(): DBResponse<Collection<PoiCategory>> {
        val entities = poiDao.findAllIn(accountIdentifier, ids)
        return DBResponse(PoiCategoryMapper.toPoiCategories(entities), entities.isNotEmpty())
    }
}
