package es.zaltaren.sdk.internal

import es.zaltaren.sdk.utils.Handler

/**
 * Starts a prefetch with the user's buildings; its result reaches the handler with a fixed success message.
 */
internal class PrefetchDownload(private val handler: Handler<String>, private val task: BuildingPrefetchTask) : Runnable {
    /**
     * The fetch follows the task's network options, and the handler is reached only through the
     * two wrapping callbacks.
     */
    override fun run() {
        AppComponents.remoteDataFetcher.fetchBuildings(task.networkOptions, BuildingsInfoCallback(InfoDownloadCallback(handler), task))
    }
}
