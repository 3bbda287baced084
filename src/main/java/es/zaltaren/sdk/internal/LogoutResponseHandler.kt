package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler

/**
 * Forgets the session and the credentials once the server has logged the user out.
 */
internal class LogoutResponseHandler(private val fetcher: RemoteDataFetcher, private val handler: Handler<Any>) : Handler<Any> {
    override fun onSuccess(result: Any?) {
        fetcher.endpoint.credentials.clearCredentials()
        handler.onSuccess(result)
    }

    override fun onFailure(error: Error) = handler.onFailure(error)
}
