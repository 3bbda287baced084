package es.zaltaren.sdk.internal

import android.os.Looper
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler

/**
 * Hands the result of a [DataManager] request to the caller's handler (if any) on the main thread.
 */
internal class MainThreadCallback<T>(manager: DataManager, private val handler: Handler<T>?) : Handler<T> {
    private val mainThread = android.os.Handler(Looper.getMainLooper())

    /**
     * With no handler the result is dropped; otherwise it is always delivered on the main thread.
     */
    override fun onSuccess(result: T) {
        mainThread.post { handler?.onSuccess(result) }
    }

    override fun onFailure(error: Error) {
        mainThread.post { handler?.onFailure(error) }
    }
}
