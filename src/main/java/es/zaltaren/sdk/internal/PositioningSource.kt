/*
 * Bridges the repository's callback-based model AP fetch into a suspend function. fetchModelAps
 * wraps the continuation in a ContinuationHandler, gives it to a ModelApDbInserter, and adapts
 * that through CallbackAdapter. The caller resumes only once that chain completes the
 * continuation. The scope defaults to Dispatchers.IO.
 */
package es.zaltaren.sdk.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class PositioningSource(
    private val repositoryFacade: RemoteDataFetcher, coroutineContext: CoroutineContext = Dispatchers.IO
) : CoroutineScope {

    private val scope = CoroutineScope(coroutineContext)

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Suspends the coroutine until the repository delivers the requested data.
     */
    suspend fun fetchModelAps(config: NetworkOptionsParcel): Any =
        suspendCoroutine { continuation: Continuation<Boolean> ->
            val handler = ContinuationHandler(continuation)
            val inserter = ModelApDbInserter(handler)
            repositoryFacade.fetchModelAps(config, CallbackAdapter(repositoryFacade, inserter))
        }

    companion object {
        private const val TAG = "p9"
    }

}
