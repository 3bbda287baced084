package es.zaltaren.sdk.internal

import android.os.Looper
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler

/**
 * Passes the result of a [RemoteDataFetcher] request, which ends on a worker thread, to the caller's handler
 * on the main thread.
 */
internal class CallbackAdapter<T>(val fetcher: RemoteDataFetcher, private val handler: Handler<in T>) : Handler<T> {
    /**
     * Both results are posted to the main looper, so the caller's handler never runs on the worker
     * thread that ended the request.
     */
    private val mainThread = android.os.Handler(Looper.getMainLooper())

    override fun onSuccess(result: T) {
        mainThread.post { handler.onSuccess(result) }
    }

    override fun onFailure(error: Error) {
        mainThread.post { handler.onFailure(error) }
    }
}
