/*
 * Reads the stored POI records for one account, maps them into PoiCategory models, and reports
 * whether any records were found at all.
 */
package es.zaltaren.sdk.internal

import org.json.JSONException

internal class AllPoiCategoriesRequest(val accountIdentifier: String) : IndoorPoiSyncTask() {

    @Throws(JSONException::class)
    override fun load(): DBResponse<Collection<es.zaltaren.sdk.model.cartography.PoiCategory>> {
        val accountPois = poiDao.findAll(accountIdentifier)
        return DBResponse(PoiCategoryMapper.toPoiCategories(accountPois), accountPois.isNotEmpty())
    }
}
