package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler

/**
 * Fetches the organization's remote configuration once a token is had; [BuildingDataFetcher] stores it.
 */
internal class RemoteConfigTask(private val callback: ResultCallback.RequestCallback) : Runnable {
    /**
     * Both outcomes end here: nothing is passed on to the caller, not even an error.
     */
    override fun run() = AppComponents.remoteDataFetcher.fetchConfigurations(object : Handler<List<RemoteConfigurationValue?>?> {
        override fun onSuccess(result: List<RemoteConfigurationValue?>?) {}
        override fun onFailure(error: Error) {}
    })
}
