/*
 * Replaces the local POI store with a delivered collection: it clears the store, converts the
 * items while blocking on a coroutine, then inserts them all. cancel flushes and then clears the
 * store.
 */
package es.zaltaren.sdk.internal

import kotlinx.coroutines.runBlocking

internal abstract class IndoorPoiSyncTask : Loadable<Any> {
    protected val poiDao: LocalStore = AppComponents.indoorPoisWithCategoriesDao()

    override fun deliver(parsedData: Any) {
        val items = parsedData as Collection<*>
        poiDao.clear()
        val syncedItems = runBlocking { items.toPoisWithCategories() }
        poiDao.insertAll(syncedItems)
    }

    override fun cancel() {
        poiDao.flush()
        poiDao.clear()
    }
}
