package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error

/**
 * Receives the result of a request, or its error.
 */
interface ResultCallback<T> {
    fun onSuccess(result: T)

    fun onFailure(error: Error)

    /** Receives the response body of a request, as a String. */
    interface RequestCallback : ResultCallback<Any>
}
