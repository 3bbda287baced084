/*
 * Adapts the callback-style Handler to a suspended coroutine. Success resumes the continuation
 * with the result, and failure resumes it with a FetchException wrapping the error. A continuation
 * can be resumed only once, so exactly one callback may fire, one time.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ContinuationHandler<T>(private val continuation: Continuation<T>) : Handler<T> {
    override fun onFailure(error: Error?) {
        continuation.resumeWithException(FetchException(error))
    }

    override fun onSuccess(result: T) {
        continuation.resume(result)
    }
}
