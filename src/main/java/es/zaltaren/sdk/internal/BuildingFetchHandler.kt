/*
 * Continues a location request once a building list arrives. It picks the requested building and
 * adds that building's beacon filters, and optionally route points, to a copy of the request.
 * Power-proximity buildings then fetch indoor POIs handled by LocationTaskCallback. Other
 * buildings fetch calibration info and call startPositioning directly. Every failure, including a
 * missing building, ends in LocationRequestManager.handleBuildingError.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.configuration.network.NetworkOptions
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.internal.util.BuildingCustomFieldsUtils
import es.zaltaren.sdk.location.LocationListener
import es.zaltaren.sdk.location.LocationManager
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.location.LocationStatus
import es.zaltaren.sdk.utils.Handler

internal open class BuildingFetchHandler(
    private val locationService: LocationRequestManager,
    private val request: LocationRequest,
    private val listener: LocationListener,
    private val cacheTimeout: Long,
    private val allowCache: Boolean,
    private val maxAge: Long
) : Handler<List<BuildingWithFloors>?> {
     override fun onSuccess(result: List<BuildingWithFloors>?) {
        // The first building whose identifier equals the request's is used; if none matches, the
        // listener gets BUILDING_NOT_FOUND and nothing else runs.
        val building = result!!.find { buildingInfo -> buildingInfo.identifier == request.buildingIdentifier }
        if (building == null)
            LocationRequestManager.handleBuildingError(locationService, ErrorFactory.createLocationError(LocationManager.Code.BUILDING_NOT_FOUND, "The building is not found"), listener)
        else {
            // The building's beacon filters also set the shared wifiFlags beacon identifiers, and
            // the building decides the class-level virtual-MAC flag, so these settings reach
            // beyond this one request.
            val requestBuilder = LocationRequest.Builder(request).addBeaconFilters(
                BuildingCustomFieldsUtils.getBeaconFiltersFromCustomFields(building)
            )
            // A var because the route-point step below may replace it with a further copy.
            var builtRequest = requestBuilder.build()
            locationService.wifiFlags.beaconIdentifiers = ErrorFactory.toBeaconIdentifiers((builtRequest.beaconFilters))
            WifiFlags.isWifiVirtualMacSupportEnabled = BuildingCustomFieldsUtils.isWifiVirtualMacSupportEnabled(building)
            // The listener hears PREPARING_POSITIONING_MODEL before any preload, POI or model
            // fetch is started.
            listener.onStatusChanged(LocationStatus.PREPARING_POSITIONING_MODEL)
            if(request.isLocationDelimitedByRoute) {
                // Use the requested route points, or the building's ones for this device when none were given.
                builtRequest = if(request.routePoints.isEmpty()) {
                    LocationRequest.Builder(builtRequest).addRoutePoints(
                        building.routePointsForDevice(ZaltarenSdk.getDeviceID())
                    )
                } else {
                    LocationRequest.Builder(builtRequest).addRoutePoints(request.routePoints)
                }.build()
            }

            // With isPreloadInfo set, all of the building's floor images are also sent to the
            // cache using default fetch options.
            if (request.isPreloadInfo) {
                locationService.remoteDataFetcher.downloadFloorImagesToCache(
                    ArrayList(building.floors),
                    DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(null)
                )
            }

            // Power-proximity buildings fetch indoor POIs with a timed cache strategy, and
            // LocationTaskCallback receives the built request plus the maxAge, cacheTimeout and
            // allowCache values.
            if(BuildingCustomFieldsUtils.isPowerProximity(building)) {
                val poisRequestConfig =
                    DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder())
                        .applyOptions(NetworkOptionsImpl.Builder().setCacheStrategy(NetworkOptions.CacheStrategy.TIMED_CACHE).build())
                val positioningArtifactRepository = locationService.remoteDataFetcher
                val buildingIdentifier = builtRequest.buildingIdentifier
                // Arguments go as maxAge, cacheTimeout, allowCache. This order differs from this
                // class's constructor, so check it when editing.
                val locationTaskCallback = LocationTaskCallback(
                    locationService,
                    listener,
                    builtRequest,
                    maxAge,
                    cacheTimeout,
                    allowCache,
                )
                positioningArtifactRepository.fetchBuildingIndoorPois(buildingIdentifier, null, poisRequestConfig, locationTaskCallback)
            } else {
                // The positioning model of the building is in its building info
                locationService.remoteDataFetcher.fetchBuildingModelInfo(building.identifier,
                    DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(null),
                    object : Handler<CalibrationInfo> {
                        // The calibration info is wrapped with the building id at MODEL load
                        // priority. startPositioning takes maxAge before cacheTimeout and takes
                        // allowCache last.
                        override fun onSuccess(result: CalibrationInfo) {
                            LocationRequestManager.startPositioning(locationService, maxAge,
                                ConfigParcel(result, building.identifier, LoadPriority.MODEL), cacheTimeout, listener,
                                builtRequest, allowCache)
                        }

                        override fun onFailure(error: Error) {
                            LocationRequestManager.handleBuildingError(locationService, error, listener)
                        }
                    })
            }

        }

    }

     /**
      * Failure to get the building list takes the same error path as a building that is not found.
      */
     override fun onFailure(error: Error) {
        LocationRequestManager.handleBuildingError(locationService, error, listener)
    }

}
