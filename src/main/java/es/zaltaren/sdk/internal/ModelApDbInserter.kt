/*
 * Stores downloaded access point lists in the local database and reports the outcome to a
 * continuation handler.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler

internal class ModelApDbInserter(private val resultListener: ContinuationHandler<Boolean>) : Handler<Any?> {

    /**
     * A failed download is still reported as success true unless the cache consistency check says
     * the stored data is empty; only then is the error forwarded.
     */
    override fun onFailure(error: Error) {
        val scope = ModelApsCoroutineScope(AppComponents.database.modelApsDao())
        val onResult: (Boolean) -> Unit = { isEmpty ->
            if (isEmpty) {
                resultListener.onFailure(error)
            } else
                resultListener.onSuccess(true)
        }
        scope.checkCacheConsistencyForEmpty(onResult)
    }

    override fun onSuccess(result: Any?) {
        val aps = result as List<ModelAp>?

        val scope = ModelApsCoroutineScope(AppComponents.database.modelApsDao())
        // A null list skips the insert, but the method still logs "null" as the size and reports
        // success true.
        aps?.let {
            scope.insertApsInRangeAndSetFinishedState(it)
        }
        IoScope.logEvent("Finish DB INSERTS - " + aps?.size, "time_measurement")
        resultListener.onSuccess(true)
    }
}
