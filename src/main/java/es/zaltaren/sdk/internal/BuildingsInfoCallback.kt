/*
 * Handles the result of fetching the user's buildings and starts the next prefetch step. It picks
 * which building identifiers to prefetch and asks the remote data fetcher for model access points.
 * A PrefetchDownloadCallback carries the buildings, identifiers, network options and final
 * callback forward. A null or empty result fails the final callback with a location error. A fetch
 * failure is recorded on the prefetch task before the task's own handler fails with its prefetch
 * message.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationManager
import es.zaltaren.sdk.model.cartography.Building
import es.zaltaren.sdk.utils.Handler

/**
 * Callback for the internal fetch of the buildings.
 */
internal class BuildingsInfoCallback(
    private val callback: Handler<String>,
    private val prefetchTask: BuildingPrefetchTask,
) : Handler<List<Building>?> {

    override fun onSuccess(result: List<Building>?) {
        val buildings = result

        // Branches are checked in order, so an empty building list wins even when identifiers were
        // given; after isNullOrEmpty is false, buildings is used as non-null.
        when {
            //If there are no buildings just resolve the callback.
            buildings.isNullOrEmpty() -> callback
                .onFailure(
                    ErrorFactory.createLocationError(
                        LocationManager.Code.USER_WITHOUT_BUILDINGS,
                        "The user doesn't have buildings"
                    )
                )

            //If identifiers were provided, those are the ones to prefetch.
            prefetchTask.identifiers.isNotEmpty() -> {
                // toMutableList gives the callback its own new list instead of the task's list.
                val identifiers = prefetchTask.identifiers.toMutableList()
                AppComponents.remoteDataFetcher.fetchModelAps(
                    prefetchTask.networkOptions,
                    PrefetchDownloadCallback(
                        prefetchTask,
                        buildings,
                        identifiers,
                        prefetchTask.networkOptions,
                        callback
                    )
                )
            }
            else -> {
                //If there are no buildingIds provided, every building of the user is prefetched.
                val identifiers = buildings.map { building ->
                    building.identifier
                }
                IoScope.logEvent("Buildings to prefetch: $identifiers", "fetch_info")
                AppComponents.remoteDataFetcher.fetchModelAps(
                    prefetchTask.networkOptions,
                    PrefetchDownloadCallback(
                        prefetchTask,
                        buildings,
                        identifiers,
                        prefetchTask.networkOptions,
                        callback
                    )
                )
            }
        }

    }

    override fun onFailure(error: Error) {
        IoScope.logEvent("Buildings info prefetch failed. Error: $error", "fetch_info")
        prefetchTask.provideHandlerMessage(error)
        // The final callback held by this object is not called on this path; the failure goes to
        // the task's mHandler.
        prefetchTask.mHandler.onFailure(prefetchTask.prefetchMsg)
    }

}
