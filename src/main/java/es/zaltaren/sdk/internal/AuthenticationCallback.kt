package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler

/**
 * Hands the result of a token request ([HttpRequester.callWithAuth]) on to a handler.
 */
internal class AuthenticationCallback(fetcher: RemoteDataFetcher, private val handler: Handler<Any>) :
    ResultCallback.RequestCallback {
    override fun onSuccess(result: Any) = handler.onSuccess(result)

    override fun onFailure(error: Error) = handler.onFailure(error)
}
