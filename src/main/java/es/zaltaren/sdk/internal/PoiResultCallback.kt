package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.cartography.Poi
import es.zaltaren.sdk.model.cartography.PoiCategory
import es.zaltaren.sdk.utils.Handler

/**
 * Hands the POIs on with their categories taken from the fetched ones.
 */
internal class PoiResultCallback(
    private val parent: PoiCategoryCallback,
    private val resultHandler: Handler<Collection<Poi>?>,
    private val pois: Collection<Poi>?
) : HandlerCallback<Collection<PoiCategory>?>(resultHandler) {

    override fun onSuccess(categories: Collection<PoiCategory>?) {
        resultHandler.onSuccess(DataManager.assignCategories(parent.owner, categories, pois))
    }
}
