package es.zaltaren.sdk.internal

import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.configuration.network.NetworkOptions
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.internal.util.BuildingCustomFieldsUtils
import es.zaltaren.sdk.location.LocationListener
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.location.LocationStatus
import es.zaltaren.sdk.utils.Handler

internal open class BuildingFetchHandler(
    private val locationService: LocationService,
    private val request: LocationRequest,
    private val listener: LocationListener,
    private val cacheTimeout: Long,
    private val allowCache: Boolean,
    private val maxAge: Long
) : Handler<List<BuildingInfo>> {
     override fun onSuccess(result: List<BuildingInfo>) {
        val building = result.find { buildingInfo -> buildingInfo.identifier == request.buildingIdentifier }
        if (building == null)
            locationService.handleBuildingError(ErrorFactory.createLocationError(8006, "The building is not found"), listener)
        else {
            val requestBuilder = LocationRequest.Builder(request).addBeaconFilters(
                BuildingCustomFieldsUtils.getBeaconFiltersFromCustomFields(building)
            )
            var builtRequest = requestBuilder.build()
            locationService.dataStore.beaconIdentifiers = ErrorFactory.toBeaconIdentifiers((builtRequest.beaconFilters))
            DataStore.isWifiVirtualMacSupportEnabled = BuildingCustomFieldsUtils.isWifiVirtualMacSupportEnabled(building)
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

            if (request.isPreloadInfo) {
                locationService.positioningArtifactRepository.downloadFloorImagesToCache(
                    ArrayList(building.buildingFloors),
                    ConfigBuilder(ConfigBuilder.ConfigBuilderOptions()).applyOptions(null)
                )
            }

            val buildingsCache = AppComponents.buildingsCache
            if(BuildingCustomFieldsUtils.isPowerProximity(building)) {
                val poisRequestConfig =
                    ConfigBuilder(ConfigBuilder.ConfigBuilderOptions())
                        .applyOptions(NetworkOptionsImpl.Builder().setCacheStrategy(NetworkOptions.CacheStrategy.TIMED_CACHE).build())
                val positioningArtifactRepository = locationService.positioningArtifactRepository
                val buildingIdentifier = builtRequest.buildingIdentifier
                val locationTaskCallback = LocationTaskCallback(
                    locationService,
                    listener,
                    builtRequest,
                    maxAge,
                    cacheTimeout,
                    allowCache,
                )
                val destinationPath = ErrorFactory.buildBuildingPath(buildingIdentifier, "data/points_of_interest.json")
                val storage = positioningArtifactRepository.configProvider as BaseStorage
                storage.ensureInitialized()

                val jsonPoiParser = ListParser(
                    PoiJsonParser()
                )
                val configType = "fetchBuildingIndoorPoisWaitingToSaveCache"
                (positioningArtifactRepository.fetchExecutor).execute(
                    poisRequestConfig,
                    PoiFetchCallback(positioningArtifactRepository,locationTaskCallback),
                    FetchTask(positioningArtifactRepository.endpoint,ApiEndpoints.indoorPois,destinationPath,storage.buildingsCache,PoiSource(),jsonPoiParser,configType),
                    arrayOf(buildingIdentifier),
                    positioningArtifactRepository.context
                )
            } else {
                val request = ModelDownloadRequest.from(
                    building,
                    buildingsCache
                )
                locationService.startPositioning(
                    maxAge,
                    request,
                    cacheTimeout,
                    listener,
                    this@BuildingFetchHandler.request,
                    allowCache
                )
            }

        }

    }

     override fun onFailure(error: Error) {
        locationService.handleBuildingError(error, listener)
    }

}
