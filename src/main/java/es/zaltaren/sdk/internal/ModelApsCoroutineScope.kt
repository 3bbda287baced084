/*
 * Runs model access-point database work on its own coroutine scope, which uses the IO dispatcher
 * unless another context is passed. Every method launches a coroutine and returns at once, and
 * results come back only through callbacks.
 */
package es.zaltaren.sdk.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ModelApsCoroutineScope(
    val modelApsDao: ModelApDao,
    coroutineContext: CoroutineContext = Dispatchers.IO,
) : CoroutineScope {

    private val scope: CoroutineScope = CoroutineScope(coroutineContext)

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    internal fun insertBuildingAps(buildingAps: BuildingAps) = BuildingApsInserter(this, buildingAps).insertAps()

    fun insertApsInRangeAndSetFinishedState(aps: List<ModelAp>) {
        launch { modelApsDao.insertAll(aps) }
    }

    /** Tells whether no model aps are stored. */
    fun checkCacheConsistencyForEmpty(onResult: (Boolean) -> Unit) {
        // The callback runs on the scope's dispatcher, not on the caller's thread.
        launch { onResult(modelApsDao.getAll().isEmpty()) }
    }
}
