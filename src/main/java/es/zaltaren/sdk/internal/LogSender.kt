package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.Resource

/**
 * Uploads the archived positioning logs as sim files of the account's first building, deleting each one uploaded.
 */
internal class LogSender(val requester: RemoteDataFetcher) {

    fun processPending(buildings: List<*>, items: List<*>) {
        val building = (buildings.firstOrNull() as? Resource)?.identifier ?: return
        for (item in items) {
            val file = (item as FileHolder).file
            requester.httpClient.uploadFiles(
                ApiEndpoints.scanUpload.buildUrl(building), emptyMap(), "file", listOf(file),
                object : ResultCallback.RequestCallback {
                    override fun onSuccess(result: Any) {
                        file.delete()
                    }

                    override fun onFailure(error: Error) = Unit
                })
        }
    }
}
