package es.zaltaren.sdk.internal

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler as OsHandler
import android.os.HandlerThread
import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.communication.CommunicationConfig
import es.zaltaren.sdk.communication.CommunicationConfigImpl
import es.zaltaren.sdk.communication.CommunicationManager
import es.zaltaren.sdk.communication.HttpRequestExecutor
import es.zaltaren.sdk.configuration.network.NetworkOptions
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl
import es.zaltaren.sdk.directions.DistanceAlgorithm
import es.zaltaren.sdk.location.DiagnosticsOptions
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.location.RouteAdjustment
import es.zaltaren.sdk.location.util.CoordinateConverter
import es.zaltaren.sdk.model.cartography.Building
import es.zaltaren.sdk.model.cartography.BuildingInfo
import es.zaltaren.sdk.model.cartography.CalibrationArea
import es.zaltaren.sdk.model.cartography.Floor
import es.zaltaren.sdk.model.cartography.Geofence
import es.zaltaren.sdk.model.cartography.Poi
import es.zaltaren.sdk.model.cartography.PoiCategory
import es.zaltaren.sdk.model.cartography.PoiWithDistance
import es.zaltaren.sdk.model.cartography.Point
import es.zaltaren.sdk.model.cartography.ZaltarenTile
import es.zaltaren.sdk.model.cartography.calibration.Scans
import es.zaltaren.sdk.model.configuration.RemoteConfig
import es.zaltaren.sdk.model.geofencing.EventAction
import es.zaltaren.sdk.model.geofencing.EventOccurrence
import es.zaltaren.sdk.model.location.CartesianCoordinate
import es.zaltaren.sdk.model.location.Location
import es.zaltaren.sdk.model.organization.OrganizationTheme
import es.zaltaren.sdk.utils.Handler
import es.zaltaren.sdk.v1.ZaltarenEvent
import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * Implementation of [CommunicationManager] that schedules its requests on a background thread.
 *
 * @param context The context of the application.
 * @param remoteDataFetcher The remote data fetcher.
 * @param cache The cache.
 */
open class DataManager internal constructor(
        val context: Context,
        @JvmField internal val remoteDataFetcher: RemoteDataFetcher,
        cache: Clearable
) : CommunicationManager {

    /**
     * Cache cleared by [invalidateCache].
     */
    var cache: Clearable = cache

    /**
     * Handler used to post operations and execute them away from the UI thread.
     */
    val workerHandler: OsHandler

    init {
        // The thread must be started before its looper is read, because the looper exists only
        // once the thread is running. All posted tasks, including delayed retries, run one at a
        // time on this single thread, in the order they were posted.
        val handlerThread = HandlerThread("DataManagerThread")
        handlerThread.start()
        workerHandler = OsHandler(handlerThread.looper)
    }

    /**
     * Tell DataManager you have seen an event.
     * @param event The event you have seen.
     * @param handler Callback to notify the success or failure of the request.
     * @return _false_ if there were illegal parameters, _true_ if the operation has been scheduled,
     * but not if it has been successful.
     */
    override fun createOccurrenceForEvent(event: ZaltarenEvent?, handler: Handler<EventOccurrence>?): Boolean {
        if (event == null || handler == null) {
            return false
        }

        val occurrence = EventOccurrence(event.id, ZaltarenSdk.getDeviceID())
        val callback = MainThreadCallback(this, handler)
        // Same single-retry rule as for occurrence updates. The first failure schedules one more
        // attempt 30 seconds later with the unwrapped callback, and a second failure goes straight
        // to the caller.
        val retryingCallback = object : DelegatingHandler<EventOccurrence>(callback) {
            override fun onFailure(error: es.zaltaren.sdk.error.Error) {
                // Retries once after 30 seconds
                workerHandler.postDelayed(CreateOccurrence(this@DataManager, occurrence, callback), 30000L)
            }
        }
        return workerHandler.post(CreateOccurrence(this, occurrence, retryingCallback))
    }

    /**
     * Fetches all the Pois of the user.
     * @param config Communication configuration. See [CommunicationConfig]
     * @param handler Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [Poi]
     * @return _false_ if there were illegal parameters, _true_ if the operation has been scheduled,
     * but not if it has been successful.
     */
    override fun fetchAllPOIsFromUser(config: CommunicationConfig?, handler: Handler<Collection<Poi>>?): Boolean {
        if (handler == null) {
            return false
        }
        val mainThreadCallback = MainThreadCallback(this, handler)
        val options = config?.networkOptions
        val requestOptions = DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(options)
        val optionsHolder = RequestOptionsHolder()
        optionsHolder.options = options
        val poisCallback = PoiCategoryCallback(this, mainThreadCallback, null, optionsHolder, mainThreadCallback)
        // The result is "all_pois/all_pois.json". An empty argument array is passed because this
        // path has no building placeholder.
        val path = String.format("%s/%s", "all_pois", "all_pois.json")
        // The fetcher's cache store must be a CacheManager, otherwise this cast throws
        // ClassCastException. checkInitialized() is called before the buildings cache is read.
        val cacheStore = (remoteDataFetcher.cacheStore as CacheManager).checkInitialized()
        val request = RequestConfig(remoteDataFetcher.endpoint, ApiEndpoints.ALL_POIS, path, cacheStore.buildingsCache, null,
                TextStreamReader(), ListParser(PoiJsonParser()), "fetchAllUserPois")
        remoteDataFetcher.fetchExecutor.enqueue(requestOptions, CallbackAdapter(remoteDataFetcher, poisCallback),
                request, arrayOf<String>(), remoteDataFetcher.context)
        return true
    }

    /**
     * Fetches the building information of a building.
     * @param buildingId The buildingId of which we want the building information.
     * @param config Communication configuration. See [CommunicationConfig]
     * @param handler Callback to notify the success or failure of the request.
     * @return _false_ if there were illegal parameters, _true_ if the operation has been scheduled,
     * but not if it has been successful.
     */
    override fun fetchBuildingInfo(buildingId: String?, config: CommunicationConfig?, handler: Handler<BuildingInfo>?): Boolean {
        val optionsHolder = RequestOptionsHolder()
        optionsHolder.options = config?.networkOptions
        // An empty id is rejected the same way as a null one.
        return if (buildingId == null || buildingId.isEmpty() || handler == null) {
            false
        } else workerHandler.post(BuildingInfoTask(this, optionsHolder, MainThreadCallback(this, handler), buildingId))
    }

    /**
     * Fetches all the buildings registered in the particular user's organization.
     * @param config A CommunicationConfig containing the options for the request.
     * @param callback Callback to notify the success or failure of the request. If the operation succeeds,
     * it will provide a [Collection] of [Building].
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    override fun fetchBuildings(config: CommunicationConfig?, callback: Handler<Collection<Building>>?): Boolean {
        if (callback == null) {
            return false
        }
        val listCallback = object : HandlerCallback<Collection<Building>>(callback) {
            override fun onSuccess(obj: Collection<Building>) {
                // The result is copied into a new ArrayList, so the caller gets a list of its own,
                // separate from the fetcher's collection.
                val list = ArrayList<Building>(obj)
                callback.onSuccess(list)
            }
        }
        val mainThreadCallback = MainThreadCallback(this, listCallback)
        val requestOptions = DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(config?.networkOptions)
        remoteDataFetcher.fetchBuildings(requestOptions, CallbackAdapter(remoteDataFetcher, mainThreadCallback))

        return true
    }

    /**
     * Fetches the calibrated areas of a floor.
     * @param building The building the floor belongs to.
     * @param floor The floor of which we want the calibrated areas.
     * @param handler Callback to notify the success or failure of the request.
     * @return _false_ if there were illegal parameters, _true_ if the operation has been scheduled,
     * but not if it has been successful.
     */
    override fun fetchCalibratedArea(building: Building?, floor: Floor?, handler: Handler<Collection<CalibrationArea>>?): Boolean {
        // The callback is built before the arguments are checked, and a null handler is accepted.
        // In that case the task still runs, and its result is dropped.
        val callback = object : HandlerCallback<Collection<CalibrationArea>>(handler) {
            override fun onSuccess(obj: Collection<CalibrationArea>) {
                val list = ArrayList<CalibrationArea>(obj)

                handler?.onSuccess(list)
            }
        }
        if (building == null || floor == null) {
            return false
        }
        val mainThreadCallback = MainThreadCallback(this, callback)

        return workerHandler.post(CalibratedAreasFetchTask(this, floor, mainThreadCallback, building))
    }

    /**
     * Fetches the BLE calibrations scans of a floor.
     * @param building The building the floor belongs to.
     * @param floor The floor of which we want the calibrated BLE scans.
     * @param handler Callback to notify the success or failure of the request.
     * @return _false_ if there were illegal parameters, _true_ if the operation has been scheduled,
     * but not if it has been successful.
     */
    override fun fetchCalibrationBleScans(building: Building?, floor: Floor?, handler: Handler<Scans>?): Boolean {
        // A null handler is accepted. The scans are fetched, and the result is dropped.
        val callback = object : HandlerCallback<CartesianScans>(handler) {
            override fun onSuccess(obj: CartesianScans) {
                handler?.onSuccess(obj)
            }
        }
        if (building == null || floor == null) {
            return false
        }
        val mainThreadCallback = MainThreadCallback(this, callback)

        return workerHandler.post(BleScansFetchTask(this, floor, mainThreadCallback, building))
    }

    /**
     * Fetches the WiFi calibrations scans of a floor.
     * @param building The building the floor belongs to.
     * @param floor The floor of which we want the calibrated WiFi scans.
     * @param handler Callback to notify the success or failure of the request.
     * @return _false_ if there were illegal parameters, _true_ if the operation has been scheduled,
     * but not if it has been successful.
     */
    override fun fetchCalibrationWifiScans(building: Building?, floor: Floor?, handler: Handler<Scans>?): Boolean {
        // Same handling as for the BLE scans. A null handler is accepted, and the result is
        // dropped.
        val callback = object : HandlerCallback<CartesianScans>(handler) {
            override fun onSuccess(obj: CartesianScans) {
                handler?.onSuccess(obj)
            }
        }
        if (building == null || floor == null) {
            return false
        }
        val mainThreadCallback = MainThreadCallback(this, callback)

        return workerHandler.post(WifiScansFetchTask(this, floor, mainThreadCallback, building))
    }

    /**
     * Fetches the indoor Pois of the location's building closest to an indoor location.
     * @param location The indoor location.
     * @param categoryId The category used to filter the Pois.
     * @param limit The limit passed to the filter.
     * @param algorithm The distance algorithm; HAVERSINE if null.
     * @param handler Callback to notify the success or failure of the request.
     * @return _false_ if there were illegal parameters, _true_ if the operation has been scheduled,
     * but not if it has been successful.
     */
    override fun fetchClosestPOIs(location: Location?, categoryId: String?, limit: Int, algorithm: DistanceAlgorithm?,
                                  handler: Handler<Collection<PoiWithDistance>>?): Boolean {
        if (location == null || handler == null) {
            return false
        }
        // A non-indoor location is reported twice. The handler's onFailure is called synchronously
        // on the caller's thread, without the main-thread wrapper, and the method also returns
        // false.
        if (!location.isIndoor) {
            val detailedMessage = "Only INDOOR locations allowed, the given location is: $location"
            val builder = ErrorMapper.newErrorBuilder()
            builder.code = CommunicationManager.Code.ILLEGAL_ARGUMENT
            builder.message = "The request could not be performed due to an illegal argument in the caller method."
            builder.extras.putString("DETAILED_MESSAGE", detailedMessage)
            handler.onFailure(SdkError(builder))
            return false
        }
        val distanceAlgorithm = algorithm ?: DistanceAlgorithm.HAVERSINE
        // Image preloading is always off for this lookup, whatever configuration the caller uses
        // elsewhere. Only the Poi data is needed to compute distances.
        val options = NetworkOptionsImpl.Builder().setPreloadImages(false).build()
        val config = CommunicationConfigImpl(options)
        fetchIndoorPOIsFromBuilding(location.buildingIdentifier, config, object : HandlerCallback<Collection<Poi>>(handler) {
            override fun onSuccess(obj: Collection<Poi>) {
                val empty = ArrayList<PoiWithDistance>()
                // Only the algorithm at ordinal 0 runs the distance filter. Any other algorithm
                // delivers an empty list as a success, not a failure.
                val result = if (distanceAlgorithm.ordinal == 0) {
                    CacheDirFactory.filterClosestPois(obj, categoryId, limit, location)
                } else empty
                handler.onSuccess(result)
            }
        })
        return true
    }

    /**
     * Fetches all the events of a building.
     * @param buildingId The id where the events will be fetched from
     * @param config     Communication configuration. See [CommunicationConfig]
     * @param callback  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [ZaltarenEvent]
     * @return boolean indicating whether the task was successfully scheduled for execution.
     **/
    override fun fetchEventsFromBuilding(buildingId: String?, config: CommunicationConfig?, callback: Handler<Collection<ZaltarenEvent>>?): Boolean {
        if (callback == null || buildingId == null || buildingId.isEmpty()) {
            return false
        }
        val handler = MainThreadCallback(this, callback)
        val requestOptions = DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(config?.networkOptions)
        val path = ErrorFactory.buildBuildingPath(buildingId, "events.json")
        val cacheStore = (remoteDataFetcher.cacheStore as CacheManager).checkInitialized()
        val request = RequestConfig(remoteDataFetcher.endpoint, ApiEndpoints.EVENTS, path, cacheStore.buildingsCache, null,
                TextStreamReader(), EventParser.ListParser(), "fetchBuildingEvents")
        // The building id is passed as the single path argument for the events endpoint.
        remoteDataFetcher.fetchExecutor.enqueue(requestOptions, CallbackAdapter(remoteDataFetcher, handler),
                request, arrayOf(buildingId), remoteDataFetcher.context)

        return true
    }

    /**
     * Fetches all the floors from a particular building.
     *
     * @param buildingId The id where the floors will be fetched from.
     * @param config     Communication configuration. See [CommunicationConfig]
     * @param handler    Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [Floor]
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    override fun fetchFloorsFromBuilding(buildingId: String?, config: CommunicationConfig?, handler: Handler<Collection<Floor>>?): Boolean {
        // An empty id is rejected like a null one. The options holder is passed to the floors
        // callback along with the request options built from it.
        if (buildingId == null || buildingId.isEmpty() || handler == null) {
            return false
        }
        val callback = MainThreadCallback(this, handler)
        val optionsHolder = RequestOptionsHolder()
        optionsHolder.options = config?.networkOptions
        val requestOptions = optionsHolder.buildRequestOptions()
        val floorsCallback = FloorsCallback(this, callback, callback, optionsHolder)
        val path = ErrorFactory.buildBuildingPath(buildingId, "floors.json")
        val cacheStore = (remoteDataFetcher.cacheStore as CacheManager).checkInitialized()
        val request = RequestConfig(remoteDataFetcher.endpoint, ApiEndpoints.FLOORS, path, cacheStore.buildingsCache, null,
                TextStreamReader(), ListParser(FloorJsonParser()), "fetchBuildingFloors")
        remoteDataFetcher.fetchExecutor.enqueue(requestOptions, CallbackAdapter(remoteDataFetcher, floorsCallback),
                request, arrayOf(buildingId), remoteDataFetcher.context)

        return true
    }

    /**
     * Fetches the geofences of a building.
     * @param building The building of which we want the geofences and their polygons.
     * @param config Communication configuration. See [CommunicationConfig]
     * @param handler Callback to notify the success or failure of the request.
     * @return _false_ if there were illegal parameters, _true_ if the operation has been scheduled,
     * but not if it has been successful.
     */
    override fun fetchGeofencesFromBuilding(building: Building?, config: CommunicationConfig?, handler: Handler<List<Geofence>>?): Boolean {
        val optionsHolder = RequestOptionsHolder()
        optionsHolder.options = config?.networkOptions
        // The geofences are copied into a new list before delivery. A null handler is accepted,
        // and the result is dropped.
        val callback = object : HandlerCallback<List<Geofence>>(handler) {
            override fun onSuccess(obj: List<Geofence>) {
                val list = ArrayList<Geofence>(obj)

                handler?.onSuccess(list)
            }
        }
        return if (building == null) {
            false
        } else workerHandler.post(GeofencesFetchTask(this, building, optionsHolder, MainThreadCallback(this, callback)))
    }

    /**
     * Fetches one indoor Poi of a building.
     * @param poiId The Poi's identifier
     * @param buildingId The building's identifier
     * @param config Communication configuration. See [CommunicationConfig]
     * @param poisHandler Callback to notify the success or failure of the request.
     * @return _false_ if there were illegal parameters, _true_ if the operation has been scheduled,
     * but not if it has been successful.
     */
    override fun fetchIndoorPOIFromBuilding(buildingId: String?, poiId: String?, config: CommunicationConfig?, poisHandler: Handler<Poi>?): Boolean {
        // Unlike the other fetches, this handler is passed on without a main-thread wrapper. The
        // Poi is filtered by poiId after the categories have been assigned.
        if (poisHandler == null || poiId == null || poiId.isEmpty() || buildingId == null || buildingId.isEmpty()) return false
        val optionsHolder = RequestOptionsHolder()
        if (config != null) {
            optionsHolder.options = config.networkOptions
        }
        val callback = PoiByIdentifierHandler(this, poisHandler, poiId, poisHandler)
        remoteDataFetcher.fetchBuildingIndoorPois(buildingId, poiId, optionsHolder.buildRequestOptions(), PoiCategoryCallback(this, callback, poiId, optionsHolder, callback))
        return true
    }

    /**
     * Fetches all the indoor Pois from a building.
     *
     * @param buildingId The id where the Pois will be fetched from
     * @param config     Communication configuration. See [CommunicationConfig]
     * @param poiHandler  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [Poi]
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    override fun fetchIndoorPOIsFromBuilding(buildingId: String?, config: CommunicationConfig?, poiHandler: Handler<Collection<Poi>>?): Boolean {
        if (poiHandler == null || buildingId == null || buildingId.isEmpty()) {
            return false
        }
        val handler = MainThreadCallback(this, poiHandler)
        val requestOptions = RequestOptionsHolder()
        requestOptions.options = config?.networkOptions

        // A null Poi id asks for every indoor Poi of the building. The callback also receives the
        // options holder.
        remoteDataFetcher.fetchBuildingIndoorPois(buildingId, null, requestOptions.buildRequestOptions(),
                PoiCategoryCallback(this, handler, null, requestOptions, handler))

        return true
    }

    /**
     * Fetch the map of a floor and return it.
     * @param floor The floor we want the map from.
     * @param config Communication configuration. See [CommunicationConfig]
     * @param handler Callback to notify the success or failure of the request.
     * @return _false_ if there were illegal parameters, _true_ if the operation has been scheduled,
     * but not if it has been successful.
     */
    override fun fetchMapFromFloor(floor: Floor?, config: CommunicationConfig?, handler: Handler<Bitmap>?): Boolean {
        if (floor == null || handler == null) {
            return false
        }
        val callback = MainThreadCallback(this, handler)
        val requestOptions = DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(config?.networkOptions)
        // The map is looked up by the floor's building identifier and map URL.
        remoteDataFetcher.fetchBuildingImage(floor.buildingIdentifier, floor.mapUrl, requestOptions, CallbackAdapter(remoteDataFetcher, callback))

        return true
    }

    /**
     * Fetches the organization theme, authenticating first when there is no session yet.
     * @param handler Callback to notify the success or failure of the request.
     */
    override fun fetchOrganizationTheme(handler: Handler<OrganizationTheme>?): Boolean {
        if (handler == null) {
            return false
        }
        val callback = MainThreadCallback(this, handler)
        val session = remoteDataFetcher.endpoint.credentials.session
        // With no session yet, the call authenticates first and lets the success callback continue
        // to fetch the theme. With an existing session, the theme is fetched directly.
        if (session == null) {
            val themeCallback = ApiSuccessCallback(remoteDataFetcher, callback, callback)
            // Authentication calls are serialized on the fetcher's monitor. This keeps this call
            // and validateUserCredentials from starting concurrent logins.
            synchronized(remoteDataFetcher) {
                remoteDataFetcher.endpoint.callWithAuth(AuthenticationCallback(remoteDataFetcher, themeCallback))
            }
        } else {
            remoteDataFetcher.fetchOrganizationTheme(callback, session)
        }

        return true
    }

    /**
     * Fetches all the outdoor Pois from a building.
     * @param buildingId The id where the Pois will be fetched from
     * @param config     Communication configuration. See [CommunicationConfig]
     * @param poiHandler  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [Poi]
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    override fun fetchOutdoorPOIsFromBuilding(buildingId: String?, config: CommunicationConfig?, poiHandler: Handler<Collection<Poi>>?): Boolean {
        if (poiHandler == null || buildingId == null || buildingId.isEmpty()) {
            return false
        }
        val callback = MainThreadCallback(this, poiHandler)
        val optionsHolder = RequestOptionsHolder()
        optionsHolder.options = config?.networkOptions
        // The categories are loaded first, and the outdoor Pois for buildingId are requested from
        // within their callback.
        loadPoiCategories(null, optionsHolder, OutdoorPoiCallback(this, callback, buildingId, optionsHolder, callback))

        return true
    }

    /**
     * Fetches all the available poi categories on this account.
     * @param config Communication configuration. See [CommunicationConfig]
     * @param handler  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [PoiCategory]
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    override fun fetchPoiCategories(config: CommunicationConfig?, handler: Handler<Collection<PoiCategory>>?): Boolean {
        if (handler == null) {
            return false
        }
        val callback = MainThreadCallback(this, handler)
        val optionsHolder = RequestOptionsHolder()
        optionsHolder.options = config?.networkOptions

        loadPoiCategories(null, optionsHolder, callback)
        return true
    }

    /**
     * Fetches the icon for a given category
     * @param category The PoiCategory we want the icon from
     * @param selected Indicates if the icon is for the selected or normal state
     * @param config Communication configuration. See [CommunicationConfig]
     * @param handler Callback to notify the success or failure of the request.
     */
    override fun fetchPoiCategoryIcon(category: PoiCategory?, selected: Boolean, config: CommunicationConfig?, handler: Handler<Bitmap>?): Boolean {
        if (category == null || handler == null) {
            return false
        }
        val callback = MainThreadCallback(this, handler)
        val requestOptions = DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(config?.networkOptions)
        // The decoder turns the icon stream into a Bitmap.
        remoteDataFetcher.fetchPoiCategoryIcon(category, selected, requestOptions, CallbackAdapter(remoteDataFetcher, callback), BitmapStreamDecoder())
        return true
    }

    /**
     * Deprecated. Use fetchPoiCategoryIcon(category, false, config, handler)
     */
    @Deprecated(message = "Use fetchPoiCategoryIcon(PoiCategory, Boolean, CommunicationConfig, Handler) instead")
    override fun fetchPoiCategoryIconNormal(category: PoiCategory?, handler: Handler<Bitmap>?): Boolean {
        return fetchPoiCategoryIcon(category, false, CommunicationConfigImpl(), handler)
    }

    /**
     * Deprecated. Use fetchPoiCategoryIcon(category, true, config, handler)
     */
    @Deprecated(message = "Use fetchPoiCategoryIcon(PoiCategory, Boolean, CommunicationConfig, Handler) instead")
    override fun fetchPoiCategoryIconSelected(category: PoiCategory?, handler: Handler<Bitmap>?): Boolean {
        return fetchPoiCategoryIcon(category, true, CommunicationConfigImpl(), handler)
    }

    /**
     * Fetches the rail width to draw the polylines.
     * @param building The building we want the rail width from.
     * @param handler Callback to notify the success or failure of the request.
     * @return _false_ if there were illegal parameters, _true_ if the operation has been scheduled,
     * but not if it has been successful.
     */
    @Deprecated(message = "Use fetchRailWidth(String, Handler) instead")
    override fun fetchRailWidth(building: Building?, handler: Handler<Float>?): Boolean {
        if (handler == null || building == null) {
            return false
        }
        val mainThreadCallback = MainThreadCallback(this, handler)
        remoteDataFetcher.fetchRailWidth(building.identifier, mainThreadCallback)
        return true
    }

    /**
     * Downloads the tiles of a building into the tiles folder.
     * @param buildingID The building's identifier
     * @param handler Callback to notify the success or failure of the request.
     * @return always _true_.
     */
    override fun fetchTilesFromBuilding(buildingID: String?, handler: Handler<String>?): Boolean {
        val mainThreadCallback = MainThreadCallback(this, handler)
        // The archive path is "uploads/tiles/buildings/<id>.zip". For building b7 that is
        // "uploads/tiles/buildings/b7.zip".
        val path = "uploads/tiles/buildings/$buildingID.zip"
        IoScope.logEvent("Thread download tiles from building: $buildingID", "thread_info")
        val builder = DefaultFetchOptions.NetworkOptionsBuilder()
        // The cache is bypassed so the archive is always downloaded again rather than served from
        // a stored response.
        builder.cacheStrategy = NetworkOptions.CacheStrategy.IGNORE_CACHE
        val requestOptions = DefaultFetchOptions(builder)
        val folder = CacheDirFactory.tilesDirectory(remoteDataFetcher.context)
        // The tiles folder is created before the download starts, so the callback has a
        // destination to write into. mkdir() creates only the last directory level.
        if (!folder.exists()) {
            folder.mkdir()
        }
        remoteDataFetcher.downloadTiles(path, requestOptions, TilesDownloadCallback(remoteDataFetcher, buildingID, mainThreadCallback))
        return true
    }

    /**
     * Returns the executor used to make the HTTP requests.
     */
    override fun getHttpRequestExecutor(): HttpRequestExecutor {
        return remoteDataFetcher.executor
    }

    /**
     * Returns a tile of a building.
     * @return the local tile for the given identifiers if it has been downloaded. Else, the network URL to fetch it.
     */
    override fun getTileFromBuilding(buildingID: String?, floorID: String?, x: Int, y: Int, zoom: Int): ZaltarenTile {
        IoScope.logEvent("Get Tile: $buildingID $floorID $zoom $x $y", "fetch_info")
        // Local tiles are laid out as <building>/<floor>/<zoom>/<x>/<y>.png. For example, floor
        // f2, zoom 18, x 5 and y 7 map to f2/18/5/7.png.
        val directory = File(CacheDirFactory.buildingDestination(context, buildingID),
                floorID + File.separator + zoom + File.separator + x + File.separator + y + ".png")
        val build: ZaltarenTile
        // A downloaded tile always takes precedence over the network URL.
        if (directory.exists()) {
            build = ZaltarenTile.Builder().localPath(directory.toString()).build()
        } else {
            // The remote URL uses the same segment order as the local path, so a downloaded tile
            // and its URL identify the same tile.
            val url = ApiEndpoints.TILES.append(floorID).append(zoom.toString()).append(x.toString()).append(y.toString() + ".png")
            build = ZaltarenTile.Builder().url(url.build()).build()
        }
        IoScope.logEvent(build.toString(), "fetch_info")
        return build
    }

    /**
     * Prefetch the positioning information.
     * @param handler Callback to notify the success or failure of the request.
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    override fun prefetchPositioningInfo(handler: Handler<String>?): Boolean {
        // Uses an empty building list and the default configuration.
        return prefetchPositioningInfo(ArrayList(), CommunicationConfigImpl(), handler)
    }

    /**
     * Tell DataManager you have performed an action on an event.
     * The action can be clicking on the event or converting it.
     * @param occurrence The occurrence of the event of which you want to credit an action.
     * @param action One of the predefined, standard actions on an event.
     * @param handler Callback to notify the success or failure of the request.
     * @return _false_ if there were illegal parameters, _true_ if the operation has been scheduled,
     * but not if it has been successful.
     */
    override fun updateOccurrence(occurrence: EventOccurrence?, action: EventAction?, handler: Handler<EventOccurrence>?): Boolean {
        if (occurrence == null || !occurrence.hasId() || handler == null || action == null) {
            return false
        }
        // Any action other than the enum's first constant is accepted only on an occurrence that
        // is already clicked, and it stamps the conversion time once. The first constant stamps
        // the click time once. A repeated action leaves the existing timestamp untouched. These
        // stamps are written into the caller's object before the upload, so they stay set even
        // when the upload fails.
        if (action.ordinal != 0) {
            if (!occurrence.isClicked) {
                return false
            }
            if (!occurrence.isConverted) {
                occurrence.convertedNow()
            }
        } else if (!occurrence.isClicked) {
            occurrence.clickedNow()
        }
        val callback = MainThreadCallback(this, handler)
        // The delayed retry is built with the plain main-thread callback rather than this wrapper,
        // so a second failure reaches the caller directly and no further retry is scheduled. Each
        // call therefore makes at most two attempts.
        val retryingCallback = object : DelegatingHandler<EventOccurrence>(callback) {
            override fun onFailure(error: es.zaltaren.sdk.error.Error) {
                // Retries once after 30 seconds
                workerHandler.postDelayed(EventActionUploadTask(this@DataManager, occurrence, action, callback), 30000L)
            }
        }
        return workerHandler.post(EventActionUploadTask(this, occurrence, action, retryingCallback))
    }

    /**
     * Deprecated. Updates the rail width of a building.
     */
    @Deprecated(message = "Use updateRailWidth(String, Float, Handler) instead")
    override fun updateRailWidth(building: Building?, width: Float, handler: Handler<Any>?): Boolean {
        if (building == null) {
            return false
        }
        // Widths outside the inclusive range from 1 to 12 are rejected before any request. For
        // example, 0.5 and 12.5 return false, while 1 and 12 are accepted. A null handler is
        // allowed.
        if (width < 1.0f || width > 12.0f) {
            return false
        }
        val mainThreadCallback = MainThreadCallback(this, handler)
        remoteDataFetcher.updateRailWidth(building.identifier, width, mainThreadCallback)
        return true
    }

    /**
     * Checks the validity of the current tokens.
     * @param handler Callback to notify the success or failure of the request.
     */
    override fun validateUserCredentials(handler: Handler<Any>?): Boolean {
        // On success, the post-validation task is queued on the worker thread before the handler
        // is notified. The handler is not wrapped for the main thread, so it runs on whatever
        // thread the authentication callback uses. A null handler is accepted; the validation
        // still runs, and the result is dropped.
        val callback = object : HandlerCallback<Any>(handler) {
            override fun onSuccess(obj: Any) {
                workerHandler.post(ValidationSuccessTask(this@DataManager))
                handler?.onSuccess(obj)
            }
        }
        synchronized(remoteDataFetcher) {
            remoteDataFetcher.endpoint.callWithAuth(AuthenticationCallback(remoteDataFetcher, callback))
        }
        return true
    }

    /**
     * Prefetch the positioning information.
     * @param remoteConfig The remote config for the request
     * @param handler Callback to notify the success or failure of the request.
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    @Deprecated("Use prefetchPositioningInfo(List, CommunicationConfig, Handler) instead")
    override fun prefetchPositioningInfo(remoteConfig: Map<String, Any>, handler: Handler<String>?): Boolean {
        return prefetchPositioningInfo(ArrayList(), remoteConfig.fromMap(), handler)
    }

    /**
     * Fetches the rail width to draw the polylines.
     * @param buildingId The identifier of the building we want the rail width from.
     * @param handler Callback to notify the success or failure of the request.
     * @return _false_ if there were illegal parameters, _true_ if the operation has been scheduled,
     * but not if it has been successful.
     */
    override fun fetchRailWidth(buildingId: String?, handler: Handler<Float>?): Boolean {
        if (handler == null || buildingId == null || buildingId.isEmpty()) {
            return false
        }
        val mainThreadCallback = MainThreadCallback(this, handler)
        remoteDataFetcher.fetchRailWidth(buildingId, mainThreadCallback)
        return true
    }

    /**
     * Updates the rail width value to draw the polylines.
     * @param buildingId The buildingId of the building we want the rail width from.
     * @param width The new value for rail width.
     * @param handler Callback to notify the success or failure of the request.
     * @return _false_ if there were illegal parameters, _true_ if the operation has been scheduled,
     * but not if it has been successful.
     */
    override fun updateRailWidth(buildingId: String?, width: Float, handler: Handler<Any>?): Boolean {
        if (buildingId == null || buildingId.isEmpty()) {
            return false
        }
        // Same inclusive range from 1 to 12 as the deprecated overload.
        if (width < 1.0f || width > 12.0f) {
            return false
        }
        val mainThreadCallback = MainThreadCallback(this, handler)
        remoteDataFetcher.updateRailWidth(buildingId, width, mainThreadCallback)
        return true
    }

    /**
     * Fetches one indoor Poi of a building with the default configuration.
     * @param poiId The Poi's identifier
     * @param buildingId The building's identifier
     * @param handler Callback to notify the success or failure of the request.
     */
    override fun fetchIndoorPOIFromBuilding(buildingId: String, poiId: String, handler: Handler<Poi>?): Boolean {
        val config: CommunicationConfig = CommunicationConfigImpl()
        // This overload uses the default network options and applies the same empty-id checks. A
        // null handler is passed on unchecked.
        if (poiId.isEmpty() || buildingId.isEmpty()) {
            return false
        }
        val optionsHolder = RequestOptionsHolder()
        optionsHolder.options = config.networkOptions
        val callback = PoiByIdentifierHandler(this, handler, poiId, handler)
        remoteDataFetcher.fetchBuildingIndoorPois(buildingId, poiId, optionsHolder.buildRequestOptions(), PoiCategoryCallback(this, callback, poiId, optionsHolder, callback))
        return true
    }

    /**
     * Fetches the remote configuration and builds a [LocationRequest] from it, merged with the
     * given request when there is one.
     *
     * @param request an optional LocationRequest used as a base for the new instance.
     * @param handler a callback to be called once the new configuration is ready.
     *
     * @return _false_ if there is no handler, else whether the task was scheduled.
     */
    fun fetchRemoteConfigFor(request: LocationRequest?, handler: Handler<RemoteConfig>?): Boolean {

        if (handler == null) {
            return false
        }

        val mainThreadCallback = MainThreadCallback(this, handler)
        // Only the posting happens here. The fetch and the merge run on the worker thread, and the
        // result reaches the handler through the main-thread wrapper. The return value says
        // whether the post was accepted, not whether the fetch succeeded.
        return workerHandler.post {
            remoteDataFetcher.fetchConfigurations(object : Handler<List<RemoteConfigurationValue?>?> {
                override fun onSuccess(obj: List<RemoteConfigurationValue?>?) {
                    // The cast requires the fetcher to deliver a non-null list. Null elements are
                    // not filtered out before their names and values are read.
                    @Suppress("UNCHECKED_CAST")
                    val config = obj as List<RemoteConfigurationValue>
                    val outdoorOptions = RemoteConfigOptions.createOutdoorLocationOptions(config)

                    // Remote values are laid over a copy of the defaults, so a key missing from
                    // the remote config keeps its default value. When two remote entries share a
                    // name, the later one wins. The shared defaults map itself is never modified.
                    var remoteConfigValues = RemoteConfigOptions.DEFAULT_ROUTE_ADJUSTMENT_VALUES
                        .toMutableMap()

                    // Iterate through the remoteConfig list and update the corresponding values in configMap
                    config.forEach { configValue -> // Update the corresponding value in configMap
                        remoteConfigValues[configValue.name] = configValue.value
                    }
                    IoScope.logEvent("Remote config - createRemoteRouteAdjustment", "remote_config")
                    // Get the boolean value indicating whether to use route adjustment
                    val useRouteAdjustment = remoteConfigValues["use_route_adjustment"].toString()

                    // Get the distance threshold for updating route adjustment
                    val routeAdjustmentDistanceThreshold = remoteConfigValues["route_adjustment_distance_threshold"].toString()

                    // Get the angle difference threshold for updating route adjustment
                    val routeAdjustmentAngleDifferenceThreshold = remoteConfigValues["route_adjustment_angle_difference_threshold"].toString()

                    // Create a new RouteAdjustment object using the fetched remote configuration values and the default values
                    var routeAdjustment = RouteAdjustment.Builder()
                        .useRouteAdjustment(useRouteAdjustment.toBoolean())
                        .distanceThreshold(routeAdjustmentDistanceThreshold.toFloat())
                        .angleDifferenceThreshold(routeAdjustmentAngleDifferenceThreshold.toFloat())

                    // The diagnostics defaults get the same overlay as the route adjustment
                    // values. They are kept in a separate map so that each group only reads its
                    // own keys.
                    var remoteDiagnosticsConfigValues = RemoteConfigOptions.DEFAULT_DIAGNOSTICS_VALUES
                        .toMutableMap()

                    config.forEach { configValue -> // Update the corresponding value in configMap
                        remoteDiagnosticsConfigValues[configValue.name] = configValue.value
                    }
                    val uploadDiagnosticsData = remoteDiagnosticsConfigValues["upload_diagnostics_data"].toString()
                    var diagnosticsOptions = DiagnosticsOptions.Builder().uploadDiagnosticsData(uploadDiagnosticsData.toBoolean())
                    IoScope.logEvent("Remote config - createRemoteDiagnosticsOptions", "remote_config")

                    val assetTrackingOptions = RemoteConfigOptions.createAssetTrackingOptions(config)

                    val builder = RemoteConfigOptions.createLocationRequestBuilder(config)

                    // With a caller request, the remote options are merged into it. Without one,
                    // the request is built only from remote values and defaults, and every option
                    // group is set explicitly.
                    val mergedConfig = request?.let {
                        RemoteConfigOptions.mergeLocalConfig(
                            builder,
                            outdoorOptions,
                            routeAdjustment,
                            diagnosticsOptions,
                            assetTrackingOptions,
                            it
                        )
                    } ?: run {
                        // If LocationRequest it's not provided we must return the LocationRequest with all configuration parameters
                        builder.outdoorLocationOptions(outdoorOptions.build())
                            .routeAdjustment(routeAdjustment.build())
                            .diagnosticsOptions(diagnosticsOptions.build())
                            .assetTrackingOptions(assetTrackingOptions.build())
                            .build()
                    }
                    // Return the merged configuration through the provided Handler
                    mainThreadCallback.onSuccess(RemoteConfig(mergedConfig))
                }
                override fun onFailure(error: es.zaltaren.sdk.error.Error) {
                    mainThreadCallback.onFailure(error)
                }
            })

        }
    }

    /**
     * Fetches the list of categories.
     * @param identifiers Not used; all the categories are requested.
     * @param optionsHolder Utility object with the params required to make the request.
     * @param poiHandler Callback to notify the success or failure of the request.
     */
    fun loadPoiCategories(identifiers: Collection<String>?, optionsHolder: RequestOptionsHolder, poiHandler: Handler<Collection<PoiCategory>>?) {
        // The identifiers are ignored; null is always passed, so every category is requested.
        val requestOptions = optionsHolder.buildRequestOptions()
        val callback = PoiCategoriesCallback(this, poiHandler, optionsHolder, poiHandler)
        remoteDataFetcher.fetchPoiCategories(null, requestOptions, CallbackAdapter(remoteDataFetcher, callback))
    }

    /**
     * Uploads the given lines as newline-separated text.
     */
    private fun uploadLogLines(logLines: Collection<ScanEntry>, handler: Handler<Any>) {
        // Any exception raised while serializing or posting is reported through the handler, so it
        // does not escape the worker thread.
        try {
            val serializer = SettingsHolder()
            // Each entry becomes one line of the body, with no trailing newline.
            val body = logLines.joinToString("\n", transform = ScanEntryMapperFunction(serializer))
            GzipPostRequest<Any>(remoteDataFetcher.endpoint, ApiEndpoints.ENTRIES_UPLOAD)
                    .post(body, arrayOf<String>(), HashMap<String, String>(), handler)
        } catch (e: Exception) {
            handler.onFailure(ErrorMapper.fromException(e))
        }
    }

    /**
     * Fetches all the Pois of the user with the default configuration.
     */
    override fun fetchAllPOIsFromUser(handler: Handler<Collection<Poi>>?): Boolean {
        return fetchAllPOIsFromUser(CommunicationConfigImpl(), handler)
    }

    /**
     * Sends the log lines.
     * @param logLines The lines we want to upload.
     * @param handler Callback to notify the success or failure of the request.
     * @return boolean Indicating whether the upload task has been scheduled for execution.
     */
    internal fun sendLogLines(logLines: Collection<ScanEntry>, handler: Handler<Any>): Boolean {
        // The upload runs on the worker thread. The return value only says whether the post was
        // accepted.
        return workerHandler.post(Runnable { uploadLogLines(logLines, handler) })
    }

    @Deprecated("Use updateOccurrence(EventOccurrence, EventAction, Handler) instead")
    override fun eventClicked(occurrence: EventOccurrence?, handler: Handler<EventOccurrence>?): Boolean {
        return updateOccurrence(occurrence, EventAction.EVENT_CLICKED, handler)
    }

    @Deprecated("Use updateOccurrence(EventOccurrence, EventAction, Handler) instead")
    override fun eventClicked(occurrence: EventOccurrence?, remoteConfig: Map<String, Any>?, handler: Handler<EventOccurrence>?): Boolean {
        return updateOccurrence(occurrence, EventAction.EVENT_CLICKED, handler)
    }

    @Deprecated("Use updateOccurrence(EventOccurrence, EventAction, Handler) instead")
    override fun eventConverted(occurrence: EventOccurrence?, handler: Handler<EventOccurrence>?): Boolean {
        return updateOccurrence(occurrence, EventAction.EVENT_CONVERTED, handler)
    }

    @Deprecated("Use updateOccurrence(EventOccurrence, EventAction, Handler) instead")
    override fun eventConverted(occurrence: EventOccurrence?, remoteConfig: Map<String, Any>?, handler: Handler<EventOccurrence>?): Boolean {
        return updateOccurrence(occurrence, EventAction.EVENT_CONVERTED, handler)
    }

    @Deprecated("Use createOccurrenceForEvent(ZaltarenEvent, Handler) instead")
    override fun eventSeen(event: ZaltarenEvent?, handler: Handler<EventOccurrence>?): Boolean {
        return createOccurrenceForEvent(event, handler)
    }

    @Deprecated("Use createOccurrenceForEvent(ZaltarenEvent, Handler) instead")
    override fun eventSeen(event: ZaltarenEvent?, remoteConfig: Map<String, Any>?, handler: Handler<EventOccurrence>?): Boolean {
        return createOccurrenceForEvent(event, handler)
    }

    @Deprecated("Use fetchBuildingInfo(String, CommunicationConfig, Handler) instead")
    override fun fetchBuildingInfo(building: Building, handler: Handler<BuildingInfo>?): Boolean {
        return fetchBuildingInfo(building.identifier,
                CommunicationConfigImpl(NetworkOptionsImpl.Builder().build()), handler)
    }

    @Deprecated("Use fetchBuildingInfo(String, CommunicationConfig, Handler) instead")
    override fun fetchBuildingInfo(building: Building, remoteConfig: Map<String, Any>, handler: Handler<BuildingInfo>?): Boolean {
        return fetchBuildingInfo(building.identifier, remoteConfig.fromMap(), handler)
    }

    override fun fetchBuildingInfo(buildingId: String?, handler: Handler<BuildingInfo>?): Boolean {
        return fetchBuildingInfo(buildingId, CommunicationConfigImpl(), handler)
    }

    /**
     * Fetches all the buildings registered in the particular user's organization.
     * @param handler Callback to notify the success or failure of the request. If the operation succeeds,
     * it will provide a [Collection] of [Building]
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    override fun fetchBuildings(handler: Handler<Collection<Building>>?): Boolean {
        return fetchBuildings(CommunicationConfigImpl(), handler)
    }

    /**
     * Fetches all the buildings registered in the particular user's organization.
     * @param handler Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [Building]
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    @Deprecated("Use fetchBuildings(CommunicationConfig, Handler) instead")
    override fun fetchBuildings(remoteConfig: Map<String, Any>, handler: Handler<Collection<Building>>?): Boolean {
        return fetchBuildings(remoteConfig.fromMap(), handler)
    }

    /**
     * Fetches all the events of a building.
     * @param building The building where the events will be fetched from
     * @param handler  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [ZaltarenEvent]
     * @return boolean indicating whether the task was successfully scheduled for execution.
     **/
    @Deprecated("Use fetchEventsFromBuilding(String, CommunicationConfig, Handler) instead")
    override fun fetchEventsFromBuilding(building: Building,
                                         handler: Handler<Collection<ZaltarenEvent>>?): Boolean {
        return fetchEventsFromBuilding(building.identifier, CommunicationConfigImpl(), handler)
    }

    /**
     * Fetches all the events of a building.
     * @param building The building where the events will be fetched from
     * @param remoteConfig The remote config for the request
     * @param handler  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [ZaltarenEvent]
     * @return boolean indicating whether the task was successfully scheduled for execution.
     **/
    @Deprecated("Use fetchEventsFromBuilding(String, CommunicationConfig, Handler) instead")
    override fun fetchEventsFromBuilding(building: Building, remoteConfig: Map<String, Any>, handler: Handler<Collection<ZaltarenEvent>>?): Boolean {
        return fetchEventsFromBuilding(building.identifier, remoteConfig.fromMap(), handler)
    }

    override fun fetchEventsFromBuilding(buildingId: String?, handler: Handler<Collection<ZaltarenEvent>>?): Boolean {
        return fetchEventsFromBuilding(buildingId, CommunicationConfigImpl(), handler)
    }

    /**
     * Fetches all the floors from a particular building.
     * @param building The building where the floors will be fetched from.
     * @param handler  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [Floor]
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    @Deprecated(message = "Use fetchFloorsFromBuilding(String, CommunicationConfig, Handler) instead")
    override fun fetchFloorsFromBuilding(building: Building, handler: Handler<Collection<Floor>>?): Boolean {
        return fetchFloorsFromBuilding(building.identifier,
                CommunicationConfigImpl(NetworkOptionsImpl.Builder().build()), handler)
    }

    /**
     * Fetches all the floors from a particular building.
     * @param building The building where the floors will be fetched from
     * @param remoteConfig The remote config for the request
     * @param poiHandler  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [Floor]
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    @Deprecated("Use fetchFloorsFromBuilding(String, CommunicationConfig, Handler) instead")
    override fun fetchFloorsFromBuilding(building: Building,
                                         remoteConfig: Map<String, Any>, poiHandler: Handler<Collection<Floor>>?): Boolean {
        return fetchFloorsFromBuilding(building.identifier, remoteConfig.fromMap(),
                poiHandler)
    }

    /**
     * Fetches all the floors from a particular building.
     *
     * @param building The building where the floors will be fetched from
     * @param handler  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [Floor].
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    override fun fetchFloorsFromBuilding(building: String?, handler: Handler<Collection<Floor>>?): Boolean {
        return fetchFloorsFromBuilding(building, CommunicationConfigImpl(NetworkOptionsImpl.Builder().build()), handler)
    }

    /**
     * Fetches all the geofences of a building.
     * @param building The building where the geofences will be fetched from
     * @param handler  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [List] of [Geofence]
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    override fun fetchGeofencesFromBuilding(building: Building?, handler: Handler<List<Geofence>>?): Boolean {
        return fetchGeofencesFromBuilding(building, CommunicationConfigImpl(), handler)
    }

    /**
     * Fetches all the geofences of a building.
     * @param building The building where the geofences will be fetched from
     * @param config The remote config for the request
     * @param handler  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [List] of [Geofence]
     * @return  boolean indicating whether the task was successfully scheduled for execution.
     */
    @Deprecated("Use fetchGeofencesFromBuilding(Building, CommunicationConfig, Handler) instead")
    override fun fetchGeofencesFromBuilding(building: Building?, config: Map<String, Any>, handler: Handler<List<Geofence>>?): Boolean {
        return fetchGeofencesFromBuilding(building, config.fromMap(), handler)
    }

    /**
     * Fetches all the indoor Pois from a building.
     * @param building The building where the Pois will be fetched from
     * @param handler  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [Poi]
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    @Deprecated(message = "Use fetchIndoorPOIsFromBuilding(String, CommunicationConfig, Handler) instead")
    override fun fetchIndoorPOIsFromBuilding(building: Building, handler: Handler<Collection<Poi>>?): Boolean {
        return fetchIndoorPOIsFromBuilding(building.identifier, CommunicationConfigImpl(), handler)
    }

    /**
     * Fetches all the indoor Pois from a building.
     *
     * @param building The building where the Pois will be fetched from
     * @param remoteConfig The remote config for the request
     * @param handler  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [Poi].
     * @return  boolean indicating whether the task was successfully scheduled for execution.
     */
    @Deprecated("Use fetchIndoorPOIsFromBuilding(String, CommunicationConfig, Handler) instead")
    override fun fetchIndoorPOIsFromBuilding(building: Building, remoteConfig: Map<String, Any>, handler: Handler<Collection<Poi>>?): Boolean {
        return fetchIndoorPOIsFromBuilding(building.identifier,
                remoteConfig.fromMap(), handler)
    }

    /**
     * Fetches all the indoor Pois from a building.
     *
     * @param building The building where the Pois will be fetched from
     * @param handler  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [Poi]
     * @return boolean indicating whether the task was successfully scheduled for execution
     */
    override fun fetchIndoorPOIsFromBuilding(building: String?, handler: Handler<Collection<Poi>>?): Boolean {
        return fetchIndoorPOIsFromBuilding(building, CommunicationConfigImpl(), handler)
    }

    override fun fetchMapFromFloor(floor: Floor?, handler: Handler<Bitmap>?): Boolean {
        return fetchMapFromFloor(floor, CommunicationConfigImpl(), handler)
    }

    @Deprecated("Use fetchMapFromFloor(Floor, CommunicationConfig, Handler) instead")
    override fun fetchMapFromFloor(floor: Floor?, remoteConfig: Map<String, Any>, handler: Handler<Bitmap>?): Boolean {
        return fetchMapFromFloor(floor, remoteConfig.fromMap(), handler)
    }

    /**
     * Fetches all the outdoor Pois from a building.
     * @param building The building where the Pois will be fetched from
     * @param handler  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [Poi].
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    @Deprecated(message = "Use fetchOutdoorPOIsFromBuilding(String, CommunicationConfig, Handler) instead")
    override fun fetchOutdoorPOIsFromBuilding(building: Building,
                                              handler: Handler<Collection<Poi>>?): Boolean {
        return fetchOutdoorPOIsFromBuilding(building.identifier, CommunicationConfigImpl(), handler)
    }

    /**
     * Fetches all the outdoor Pois from a building.
     *
     * @param building The building where the Pois will be fetched from
     * @param config The remote config for the request
     * @param handler  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [Poi].
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    @Deprecated("Use fetchOutdoorPOIsFromBuilding(String, CommunicationConfig, Handler) instead")
    override fun fetchOutdoorPOIsFromBuilding(building: Building, config: Map<String, Any>, handler: Handler<Collection<Poi>>?): Boolean {
        return fetchOutdoorPOIsFromBuilding(building.identifier, config.fromMap(), handler)
    }

    /**
     * Fetches all the outdoor Pois from a building.
     * @param building The building where the Pois will be fetched from
     * @param handler  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [Poi]
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    override fun fetchOutdoorPOIsFromBuilding(building: String?, handler: Handler<Collection<Poi>>?): Boolean {
        return fetchOutdoorPOIsFromBuilding(building, CommunicationConfigImpl(), handler)
    }

    /**
     * Fetches all the available poi categories on this account.
     * @param handler  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [PoiCategory].
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    override fun fetchPoiCategories(handler: Handler<Collection<PoiCategory>>?): Boolean {
        return fetchPoiCategories(CommunicationConfigImpl(), handler)
    }

    /**
     * Fetches all the available poi categories on this account.
     *
     * @param remoteConfig The remote config for the request
     * @param handler  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide a [Collection] of [PoiCategory].
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    @Deprecated("Use fetchPoiCategories(CommunicationConfig, Handler) instead")
    override fun fetchPoiCategories(remoteConfig: Map<String, Any>, handler: Handler<Collection<PoiCategory>>?): Boolean {
        return fetchPoiCategories(remoteConfig.fromMap(), handler)
    }

    override fun fetchPoiCategoryIcon(category: PoiCategory?, selected: Boolean, handler: Handler<Bitmap>?): Boolean {
        return fetchPoiCategoryIcon(category, selected, CommunicationConfigImpl(), handler)
    }

    /**
     * Fetches the icon corresponding to the normal state of a poi category.
     *
     * @param category  The corresponding poi category.
     * @param remoteConfig The remote config for the request
     * @param callback  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide the fetched [Bitmap].
     * @return  boolean indicating whether the task was successfully scheduled for execution.
     */
    @Deprecated("Use fetchPoiCategoryIcon(PoiCategory, Boolean, CommunicationConfig, Handler) instead")
    override fun fetchPoiCategoryIconNormal(category: PoiCategory?, remoteConfig: Map<String, Any>, callback: Handler<Bitmap>?): Boolean {
        return fetchPoiCategoryIcon(category, false, remoteConfig.fromMap(), callback)
    }

    /**
     * Fetches the icon corresponding to the selected state of a poi category.
     *
     * @param category  The corresponding poi category.
     * @param remoteConfig The remote config for the request
     * @param callback  Callback to notify the success or failure of the request.
     * If the operation succeeds, it will provide the fetched [Bitmap].
     * @return  boolean indicating whether the task was successfully scheduled for execution.
     */
    @Deprecated("Use fetchPoiCategoryIcon(PoiCategory, Boolean, CommunicationConfig, Handler) instead")
    override fun fetchPoiCategoryIconSelected(category: PoiCategory?, remoteConfig: Map<String, Any>, callback: Handler<Bitmap>?): Boolean {
        return fetchPoiCategoryIcon(category, true, remoteConfig.fromMap(), callback)
    }

    /**
     * Fetches the remote configuration and builds a [LocationRequest] from it, merged with the
     * given request when there is one.
     *
     * @param request an optional LocationRequest used as a base for the new instance.
     * @param handler a callback to be called once the new configuration is ready.
     *
     * @return _false_ if there is no handler, else whether the task was scheduled.
     */
    override fun fetchRemoteConfig(request: LocationRequest?, handler: Handler<RemoteConfig>?): Boolean {
        return fetchRemoteConfigFor(request, handler)
    }

    /**
     * Fetches the remote configuration and builds a [LocationRequest] from it.
     *
     * @param handler a callback to be called once the new configuration is ready.
     *
     * @return _false_ if there is no handler, else whether the task was scheduled.
     */
    override fun fetchRemoteConfig(handler: Handler<RemoteConfig>?): Boolean {
        return fetchRemoteConfigFor(null, handler)
    }

    /**
     * Invalidates the cache information the application holds.
     * Note: this cache is not the tile cache
     */
    override fun invalidateCache() {
        // This clears only the data cache. Downloaded tiles are kept until invalidateTiles is
        // called.
        cache.clear()
    }

    /**
     * Invalidates the tile cache.
     */
    override fun invalidateTiles() {
        // Deletes the whole tiles directory, including every building's downloaded tiles.
        FileUtils.deleteRecursively(CacheDirFactory.tilesDirectory(context))
    }

    /**
     * Logs the user out.
     * @param handler Callback to notify the success or failure of the request.
     * @return always _true_.
     */
    override fun logout(handler: Handler<Any>?): Boolean {
        // Always returns true. The outcome is reported only through the handler, and a null
        // handler is accepted.
        remoteDataFetcher.logout(MainThreadCallback(this, handler))
        return true
    }

    /**
     * Prefetch the positioning information.
     * @param config Communication configuration. See [CommunicationConfig]
     * @param handler Callback to notify the success or failure of the request.
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    override fun prefetchPositioningInfo(config: CommunicationConfig?, handler: Handler<String>?): Boolean {
        return prefetchPositioningInfo(ArrayList(), config, handler)
    }

    /**
     * Prefetch the positioning information.
     * @param list The list of buildings to prefetch.
     * @param config Communication configuration. See [CommunicationConfig]
     * @param handler Callback to notify the success or failure of the request.
     * @return boolean indicating whether the task was successfully scheduled for execution.
     */
    override fun prefetchPositioningInfo(list: List<String>?, config: CommunicationConfig?, handler: Handler<String>?): Boolean {
        if (handler == null) {
            return false
        }
        // The worker thread only prepares the task. The download itself runs on the shared
        // application executor, so the worker queue is not blocked while it runs.
        return workerHandler.post(object : Runnable {
            override fun run() {
                IoScope.logEvent("Buildings to prefetch: $list", "fetch_info")
                IoScope.logEvent("Thread prefetch start: ${Thread.currentThread().name}", "thread_info")

                val requestOptions = DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(config?.networkOptions)

                val prefetchTask = BuildingPrefetchTask(list, requestOptions)
                val callback = MainThreadCallback(this@DataManager, handler)
                // The callback must be attached before the task is handed to the executor, because
                // the executor may start the task right away.
                prefetchTask.mHandler = callback

                AppComponents.executor.execute(PrefetchDownload(callback, prefetchTask))
            }
        })
    }

    override fun prefetchPositioningInfo(list: List<String>?, handler: Handler<String>?): Boolean {
        return prefetchPositioningInfo(list, CommunicationConfigImpl(), handler)
    }

    /**
     * Deprecated prefetch positioning function. Use prefetchPositioningInfo(List, CommunicationConfig, Handler) instead.
     */
    @Deprecated("Use prefetchPositioningInfo(List, CommunicationConfig, Handler) instead")
    override fun prefetchPositioningInfo(list: List<String>?, remoteConfig: Map<String, Any>, handler: Handler<String>?): Boolean {
        return prefetchPositioningInfo(list, remoteConfig.fromMap(), handler)
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Returns the Pois with their main category and categories taken from the given categories,
         * or the Pois unchanged when either collection is null or empty.
         */
        @JvmStatic
        fun assignCategories(manager: DataManager, categories: Collection<PoiCategory>?, pois: Collection<Poi>?): Collection<Poi>? {
            // When either input is null or empty, the original collection instance is returned
            // unchanged, not a copy.
            if (categories == null || pois == null || categories.isEmpty() || pois.isEmpty()) {
                return pois
            }
            // Categories are indexed by identifier. When identifiers are duplicated, the last
            // category wins.
            val categoriesById = HashMap<String, PoiCategory>()
            for (category in categories) {
                categoriesById[category.identifier] = category
            }
            val result = ArrayList<Poi>(pois.size)
            for (poi in pois) {
                // The main category is null when its identifier is unknown. Unknown entries in the
                // category list are dropped. For example, identifiers [a, x, b] with only a and b
                // known give [a, b].
                val category = categoriesById[poi.categoryIdentifier]
                val poiCategories = ArrayList<PoiCategory>()
                for (identifier in poi.categoryIdentifiers) {
                    val found = categoriesById[identifier]
                    if (found != null) {
                        poiCategories.add(found)
                    }
                }
                // New Pois are built from the originals, so the input Pois are not modified.
                result.add(Poi.Builder(poi).category(category).categories(poiCategories).build())
            }
            return result
        }

        /**
         * Returns copies of the geofences with their polygon points in both global and cartesian coordinates.
         */
        @JvmStatic
        fun withPolygonPoints(manager: DataManager, building: Building, geofences: List<Geofence>?): List<Geofence> {
            val converter = CoordinateConverter(building.dimensions, building.center, building.rotation)
            val result = ArrayList<Geofence>()
            // A null list gives an empty result rather than null.
            if (geofences != null) {
                for (geofence in geofences) {
                    val points = ArrayList<Point>()
                    for (coordinate in geofence.polygonPoints.map { it.coordinate }) {
                        // Each point keeps both its global coordinate and its cartesian
                        // coordinate, computed against the building's dimensions, center and
                        // rotation.
                        points.add(Point(geofence.buildingIdentifier, geofence.floorIdentifier, coordinate,
                                converter.toCartesianCoordinate(coordinate)))
                    }
                    result.add(Geofence.Builder(geofence).polygonPoints(points).build())
                }
            }
            return result
        }

        /**
         * Sets the points of the scans, converting their cartesian coordinates (y axis flipped
         * against the building height) to global coordinates.
         */
        @JvmStatic
        fun setScanPoints(manager: DataManager, scans: CartesianScans, building: Building, floor: Floor) {
            // Scan coordinates arrive with the y axis flipped against the building height, so each
            // y is mirrored before conversion. For example, with a height of 40 and a scan at y =
            // 10, the converter receives y = 30. The stored Point keeps the original, unflipped
            // cartesian coordinate next to the converted global one.
            val coordinates = scans.cartesianCoordinates
            val converter = CoordinateConverter(building.dimensions, building.center, building.rotation)
            val points = ArrayList<Point>()
            for (coordinate in coordinates) {
                val global = converter.toCoordinate(CartesianCoordinate(coordinate.x,
                        building.dimensions.height - coordinate.y))
                points.add(Point(floor.buildingIdentifier, floor.identifier, global, coordinate))
            }
            // This mutates the passed scans in place and returns nothing, so callers must call it
            // before handing the scans on.
            scans.setPoints(points)
        }
    }

}
