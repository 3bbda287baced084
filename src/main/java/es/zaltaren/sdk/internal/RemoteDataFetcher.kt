/*
 * Turns each SDK data need into a request description and hands it to one of two task managers.
 * Most fetch methods build a RequestConfig or a CachedFetcher. Its parts are an endpoint path, a
 * cache file path, a cache, an optional task, a stream reader, a parser and a name string. The
 * fetch method then enqueues it on fetchExecutor for data or imageExecutor for images, together
 * with the network options, the handler, path arguments and sometimes query parameters. Updates
 * and uploads skip the queue and call the endpoint directly with a JSON body or files and a
 * JsonResponseHandler. Many handlers are wrapped in a CallbackAdapter that holds this fetcher.
 */
package es.zaltaren.sdk.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import es.zaltaren.sdk.communication.HttpRequestExecutor
import es.zaltaren.sdk.configuration.network.NetworkOptions
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.URL
import es.zaltaren.sdk.model.calibration.CalibrationScans
import es.zaltaren.sdk.model.calibration.ScansType
import es.zaltaren.sdk.model.cartography.Building
import es.zaltaren.sdk.model.cartography.BuildingInfo
import es.zaltaren.sdk.model.cartography.Floor
import es.zaltaren.sdk.model.cartography.Geofence
import es.zaltaren.sdk.model.cartography.Poi
import es.zaltaren.sdk.model.cartography.PoiCategory
import es.zaltaren.sdk.model.organization.OrganizationTheme
import es.zaltaren.sdk.utils.Handler
import java.io.File
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Class that handles the calls to the server to retrieve and update information,
 * using the local caches where configured.
 */
internal class RemoteDataFetcher(
    context: Context,
    @JvmField val endpoint: HttpRequester,
    @JvmField val executor: HttpRequestExecutor,
    @JvmField val cacheStore: CacheStore,
    @JvmField val fetchExecutor: TaskManager,
    @JvmField val imageExecutor: TaskManager
) {
    /**
     * Only the application context is kept, so this long-lived object does not hold on to an
     * Activity or any other short-lived context passed in.
     */
    @JvmField val context: Context = context.applicationContext

    /**
     * Downloads a model from the given URL.
     *
     * @param url     The URL of the model to download.
     * @param options Network options to use when downloading the model.
     * @param handler Handler to callback with the model data or an error.
     */
    fun downloadModel(
        url: String,
        options: NetworkOptionsParcel,
        handler: Handler<in ByteArray>,
    ) {
        // The URL goes through Endpoint.build as the path. The fetcher gets no cache path, no
        // cache and no path arguments.
        fetchExecutor.enqueue(
            options, handler, CachedFetcher(
                endpoint, ApiEndpoints.Endpoint.build(url).build(), null, null,
                RawBytesParser(), "downloadModel"
            ), null, context
        )
    }

    /**
     * Fetches building info.
     */
    fun fetchBuildingInfo(
        buildingId: String,
        options: NetworkOptionsParcel,
        handler: Handler<BuildingInfo>,
    ) {
        // fetchBuildingModelInfo uses this same building_info.json file and the same buildingInfo
        // endpoint, so both read one cached response but parse it with different parsers.
        val cacheFile = ErrorFactory.buildBuildingPath(buildingId, "building_info.json")

        IoScope.logEvent("Thread fetchBuildingInfo: " + Thread.currentThread().name, "thread_info")

        // Casting cacheStore to CacheManager throws ClassCastException if it is any other
        // CacheStore. checkInitialized is called before buildingsCache is taken.
        val request = RequestConfig(
            endpoint,
            ApiEndpoints.buildingInfo,
            cacheFile,
            (cacheStore as CacheManager).checkInitialized().buildingsCache,
            null,
            TextStreamReader(),
            ParserRegistry.ConfigParser(),
            "fetchBuildingInfo"
        )

        val params = Params()
        // The compact view is sent as a query parameter, and buildingId fills the endpoint's path
        // argument.
        params.put("view", "compact")
        fetchExecutor.enqueue(options, handler, request, arrayOf(buildingId), params, context)
    }

    /**
     * Fetches model info.
     */
    fun fetchBuildingModelInfo(
        buildingId: String,
        options: NetworkOptionsParcel,
        handler: Handler<CalibrationInfo>,
    ) {
        IoScope.logEvent(
            "Thread fetchBuildingModelInfo: " + Thread.currentThread().name,
            "thread_info"
        )
        val cacheFile = ErrorFactory.buildBuildingPath(buildingId, "building_info.json")

        val request = RequestConfig(
            endpoint, ApiEndpoints.buildingInfo, cacheFile,
            (cacheStore as CacheManager).checkInitialized().buildingsCache,
            null, TextStreamReader(), CalibrationJsonParser.INSTANCE,
            "fetchBuildingModelInfo"
        )

        // The wrapper turns a null parse result into a building model error, after calling
        // clearBuilding for this building. Errors pass through to handler unchanged.
        fetchExecutor.enqueue(
            options, object : Handler<Any> {
                override fun onSuccess(result: Any?) {
                    val calibrationInfo = result as CalibrationInfo?
                    if (calibrationInfo != null) {
                        handler.onSuccess(calibrationInfo)
                    } else {
                        (cacheStore as CacheManager).clearBuilding(buildingId)
                        IoScope.logEvent("8005 - Failed to download modelInfo", "time_measurement")
                        handler.onFailure(SdkUtils.createBuildingModelError())
                    }
                }

                override fun onFailure(error: Error) {
                    handler.onFailure(error)
                }
            },
            request, arrayOf(buildingId), context
        )
    }

    /**
     * Fetches the path graph of a building.
     */
    fun fetchPathGraph(
        buildingId: String,
        options: NetworkOptionsParcel,
        handler: Handler<GraphData>,
    ) {
        // Same request shape as fetchBuildingInfo, but with the path graph endpoint and cache file
        // and no query parameters. The handler is passed unwrapped.
        val cacheFile = ErrorFactory.buildBuildingPath(buildingId, "paths.json")
        IoScope.logEvent("Thread fetchPathGraph: " + Thread.currentThread().name, "thread_info")
        val request = RequestConfig(
            endpoint, ApiEndpoints.pathGraph, cacheFile,
            (cacheStore as CacheManager).checkInitialized().buildingsCache,
            null,
            TextStreamReader(),
            StringJsonParser(),
            "fetchPathGraph"
        )

        fetchExecutor.enqueue(options, handler, request, arrayOf(buildingId), context)
    }

    /**
     * Fetch building info, delivering the result through a [CallbackAdapter].
     *
     * @param buildingIdentifier The building to fetch the info.
     * @param options            Some extra options to configure the request.
     * @param handler            To handle the success or fail of the operation.
     */
    fun fetchBuildingInfoWrapped(
        buildingIdentifier: String,
        options: NetworkOptionsParcel,
        handler: Handler<BuildingInfo>,
    ) {
        // Same request as fetchBuildingInfo; the only difference is that the handler is wrapped in
        // a CallbackAdapter bound to this fetcher.
        fetchBuildingInfo(
            buildingIdentifier,
            options,
            CallbackAdapter(this, handler)
        )
    }

    /**
     * Fetch the list of internal geofences associated to the given building.
     *
     * @param buildingIdentifier The building identifier
     * @param options            Some extra options to configure the request.
     * @param handler            To handle the success or fail of the operation.
     */
    fun fetchInternalGeofences(
        buildingIdentifier: String,
        options: NetworkOptionsParcel,
        handler: Handler<List<Geofence>>,
    ) {
        // Each building keeps its own geofences.json, and results reach handler through a
        // CallbackAdapter.
        val cacheFile = ErrorFactory.buildBuildingPath(buildingIdentifier, "geofences.json")
        val request = RequestConfig(
            endpoint,
            ApiEndpoints.internalGeofences,
            cacheFile,
            (cacheStore as CacheManager).checkInitialized().buildingsCache,
            null,
            TextStreamReader(),
            GeofenceListParser(),
            "fetchInternalGeofences"
        )
        fetchExecutor.enqueue(options, CallbackAdapter(this, handler), request, arrayOf(buildingIdentifier), context)
    }

    /**
     * Fetch the list of geofences used by the building selector.
     *
     * @param organizationIdentifier The identifiers used to build the request.
     * @param options            Some extra options to configure the request.
     * @param handler            To handle the success or fail of the operation.
     */
    fun fetchBuildingSelectorGeofences(
        organizationIdentifier: Array<String?>,
        options: NetworkOptionsParcel,
        handler: Handler<List<Geofence>>,
    ) {
        // The cache path is fixed, so every call shares one cached file whatever
        // organizationIdentifier holds. The identifiers only fill the path arguments of the same
        // internalGeofences endpoint used for building geofences.
        val cacheFilePath =
            String.format(
                "%s/%s",
                "building_selector_geofences",
                "building_selector_geofences.json"
            )
        val request = RequestConfig(
            endpoint,
            ApiEndpoints.internalGeofences,
            cacheFilePath,
            (cacheStore as CacheManager).checkInitialized().buildingsCache, null,
            TextStreamReader(), GeofenceListParser(),
            "fetchBuildingSelectorGeofences"
        )

        fetchExecutor.enqueue(options, handler, request, organizationIdentifier, context)
    }

    /**
     * Fetches the model APs.
     */
    fun fetchModelAps(options: NetworkOptionsParcel, handler: Handler<List<ModelAp>?>) {
        IoScope.logEvent("Thread fetchModelAps: " + Thread.currentThread().name, "thread_info")
        // The scan mapping is not tied to a building id: there are no path arguments and the cache
        // file sits at scan_map/scans_mapping.json.
        val cacheFile = String.format("%s/%s", "scan_map", "scans_mapping.json")
        val request = RequestConfig(
            endpoint, ApiEndpoints.scanMapping, cacheFile,
            (cacheStore as CacheManager).checkInitialized().buildingsCache,
            null,
            TextStreamReader(),
            ApsJsonParser.instance_,
            "fetchModelAps"
        )

        fetchExecutor.enqueue(options, handler, request, null, context)
    }

    /**
     * Fetches all the possible buildings, each with its floors
     */
    fun fetchBuildings(options: NetworkOptionsParcel, handler: Handler<in List<BuildingWithFloors>?>) {
        IoScope.logEvent("Thread fetchBuildings: " + Thread.currentThread().name, "thread_info")
        val request = RequestConfig<List<BuildingWithFloors>>(
            endpoint, ApiEndpoints.buildings, "buildings.json",
            (cacheStore as CacheManager).checkInitialized().buildingsCache,
            null,
            TextStreamReader(),
            ListParser(object : JsonParser<BuildingWithFloors> {
                // Each element becomes a building plus its floors. optJSONArray gives null when
                // the object has no "floors" key, and that null is handed to parseArray.
                override fun parse(json: JSONObject) = BuildingWithFloors(BuildingsParser.ItemParser().parse(json),
                    ListParser(FloorJsonParser()).parseArray(json.optJSONArray("floors")))
            }), "fetchBuildings"
        )

        fetchExecutor.enqueue(options, handler, request, null, context)
    }

    /**
     * Sends the logout request.
     */
    fun logout(callback: Handler<Any>): Boolean {
        // The inner synchronized block takes the same monitor again, which the JVM allows because
        // monitors are reentrant. The request is run at once with default options instead of being
        // enqueued. The method returns true whatever the outcome, which arrives through
        // LogoutResponseHandler.
        synchronized(this) {
            val adapter = CallbackAdapter(this, callback)
            synchronized(this) {
                // Built without a cache path, cache, task or parser.
                val request = RequestConfig<Any>(
                    endpoint, ApiEndpoints.logout, null, null, null,
                    TextStreamReader(), null, "logout"
                )
                request.fetch(
                    context,
                    null,
                    Params(),
                    DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(null),
                    LogoutResponseHandler(this, adapter)
                )
            }
        }
        return true
    }

    /**
     * Fetches POI categories.
     */
    fun fetchPoiCategories(
        categoryIds: Collection<String?>?,
        options: NetworkOptionsParcel,
        handler: Handler<Collection<PoiCategory>?>,
    ) {
        // A null collection selects the task for all categories. An empty collection still goes to
        // PoiCategoriesRequest.
        val task: IndoorPoiSyncTask = if (categoryIds == null)
            AllPoiCategoriesRequest(AppComponents.deviceId)
        else
            PoiCategoriesRequest(AppComponents.deviceId, categoryIds)


        val request = RequestConfig(
            endpoint,
            ApiEndpoints.poiCategories,
            "poi_categories.json",
            (cacheStore as CacheManager).checkInitialized().buildingsCache,
            task,
            TextStreamReader(),
            PoiCategoryParser(),
            "fetchPoiCategories"
        )

        val params = Params()
        // Every category request sends base64_enabled=true. fetchPoiCategoryIcon later prefers the
        // categories' base64 icon fields over downloading by URL.
        params.put("base64_enabled", "true")
        fetchExecutor.enqueue(options, handler, request, null, params, context)
    }

    /**
     * Updates marked APs.
     */
    fun updateMarkedAps(
        buildingIdentifier: String,
        version: Long,
        aps: List<String>,
        handler: Handler<Any>,
    ) {
        // Example body: building "b1", version 3 and aps ["x","y"] give
        // {"building_id":"b1","version":3,"marked":["x","y"]}. It is sent as PATCH to the URL
        // built from buildingIdentifier. A JSONException reaches handler through ErrorMapper.
        try {
            val request = RequestProcessor<Any>(endpoint, ApiEndpoints.markedAps, null)
            val json = JSONObject()
            json.put("building_id", buildingIdentifier)
            json.put("version", version)
            val arrayAps = JSONArray()
            for (ap in aps) {
                arrayAps.put(ap)
            }
            json.put("marked", arrayAps)

            val body = json.toString()
            val callback = CallbackAdapter(this, handler)
            val url = request.config.buildUrl(buildingIdentifier)
            request.client.sendJson("PATCH", url, body, JsonResponseHandler(request, callback, body))
        } catch (e: JSONException) {
            handler.onFailure(ErrorMapper.fromException(e))
        }
    }

    /**
     * Fetches POIs for a building.
     */
    fun fetchBuildingIndoorPois(
        buildingIdentifier: String,
        poiId: String?,
        options: NetworkOptionsParcel,
        handler: Handler<Collection<Poi>>,
    ) {
        val cacheFile = ErrorFactory.buildBuildingPath(buildingIdentifier, "data/points_of_interest.json")
        // A null poiId selects the task for all POIs of the building; otherwise the task fetches
        // that one POI. Both cases use the same cache file and the same path argument.
        val task: PoiSaver<Collection<Poi>> = if (poiId == null) {
            PoiBuildingFetchTask(AppComponents.deviceId, buildingIdentifier)
        } else {
            PoiFetchTask(AppComponents.deviceId, poiId)
        }
        val request = RequestConfig(
            endpoint,
            ApiEndpoints.indoorPois,
            cacheFile,
            (cacheStore as CacheManager).checkInitialized().buildingsCache,
            task,
            TextStreamReader(),
            ListParser<Poi>(PoiJsonParser()),
            "fetchBuildingIndoorPois"
        )
        val params = Params()
        params.put("view", "compact")
        fetchExecutor.enqueue(options, CallbackAdapter(this, handler), request, arrayOf(buildingIdentifier), params, context)
    }

    /**
     * Fetches configurations.
     */
    fun fetchConfigurations(handler: Handler<in List<RemoteConfigurationValue?>?>) {
        // Configurations always use default options, so callers cannot choose a cache strategy.
        // The request object is given Dispatchers.IO.
        val request = BuildingDataFetcher(
            endpoint,
            ApiEndpoints.configurations,
            TextStreamReader(),
            "fetchConfigurations",
            Dispatchers.IO
        )
        fetchExecutor.enqueue(
            DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(null),
            CallbackAdapter(this, handler), request, null, context
        )
    }

    /**
     * Fetches organization theme.
     */
    fun fetchOrganizationTheme(
        authResult: Handler<OrganizationTheme>,
        authInfo: StringPair,
    ) {
        // Only authInfo.second is used, as the path argument. The theme is cached at the top
        // level, not per building.
        val cacheFile = "organization_theme.json"
        val request = RequestConfig(
            endpoint, ApiEndpoints.organizationTheme, cacheFile,
            (cacheStore as CacheManager).checkInitialized().buildingsCache,
            null, TextStreamReader(), OrganizationThemeParser(),
            "fetchOrganizationTheme"
        )
        fetchExecutor.enqueue(
            DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(null),
            CallbackAdapter(this, authResult), request, arrayOf(authInfo.second), context
        )
    }

    /**
     * Fetches a POI category icon.
     */
    fun <T> fetchPoiCategoryIcon(
        category: PoiCategory,
        selected: Boolean,
        options: NetworkOptionsParcel,
        handler: Handler<in T>,
        decoder: StreamReader<T>,
    ) {
        val iconBase64 = if (selected) category.selectedIconBase64 else category.unselectedIconBase64
        // The base64 path needs both base64 fields to be non-null and the chosen one to be
        // non-empty. For example, selected true with an empty selectedIconBase64 falls through to
        // the URL download. Base64.decode throws IllegalArgumentException on malformed input, and
        // BitmapFactory.decodeByteArray returns null for bytes it cannot decode. The bitmap is
        // cast to T, so decoder is unused on this path.
        if (category.selectedIconBase64 != null && category.unselectedIconBase64 != null
            && !iconBase64.isEmpty()
        ) {
            val decodedString =
                Base64.decode(iconBase64, 0)
            handler.onSuccess(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size) as T)
            return
        }

        val url: URL
        val dir: String
        val tag: String
        // Selected and normal icons use separate cache directories and separate name strings.
        if (selected) {
            url = category.selectedIconUrl
            dir = "state-selected"
            tag = "fetchPoiCategorySelectedIcon"
        } else {
            url = category.unselectedIconUrl
            dir = "state-normal"
            tag = "fetchPoiCategoryUnselectedIcon"
        }

        // The cache key is poi_category/<dir>/<category identifier>_<url.lastTerm>, stored in
        // imagesCache rather than buildingsCache and fetched on imageExecutor.
        val request = CachedFetcher(
            endpoint, url.asStringURL(),
            String.format(
                "%s/%s/%s_%s",
                "poi_category",
                dir,
                category.identifier,
                url.lastTerm
            ),
            (cacheStore as CacheManager).checkInitialized().imagesCache, decoder, tag
        )

        imageExecutor.enqueue(options, handler, request, null, context)
    }

    /**
     * Fetches the rail width from remote service.
     */
    fun fetchRailWidth(
        buildingIdentifier: String,
        handler: Handler<Float>,
    ) {
        val cacheFile = ErrorFactory.buildBuildingPath(buildingIdentifier, "rail_width.json")
        val request = RequestConfig(
            endpoint, ApiEndpoints.railWidth, cacheFile,
            (cacheStore as CacheManager).checkInitialized().buildingsCache,
            null, TextStreamReader(), RailWidthParser(),
            "fetchRailWidth"
        )
        // SERVER_FIRST is forced whatever the caller wants. applyOptions copies only the fields
        // these built options set onto the defaults.
        val options: NetworkOptions =
            NetworkOptionsImpl.Builder().setCacheStrategy(NetworkOptions.CacheStrategy.SERVER_FIRST).build()

        fetchExecutor.enqueue(
            DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(options),
            CallbackAdapter(this, handler), request, arrayOf(buildingIdentifier), context
        )
    }

    /**
     * Fetches ground truth scans of a floor.
     */
    fun fetchScans(
        apiEndpoint: ApiEndpoints.Endpoint?,
        floor: Floor,
        type: ScansType,
        handler: Handler<List<CalibrationScans>>,
    ) {
        // Types with ordinal 0, 1 or 2 all map to gt_scans.json. Any other type returns at once
        // without calling handler.
        val fileName = when (type.ordinal) {
            0, 1, 2 -> "gt_scans.json"
            else -> null
        }

        if (fileName == null) {
            return
        }

        val cacheFile = ErrorFactory.floorResourcePath(floor.buildingIdentifier, floor.identifier, fileName)
        // apiEndpoint is nullable and passed as is. The floor id and the type name fill its path
        // arguments.
        val request = RequestConfig(
            endpoint, apiEndpoint, cacheFile,
            (cacheStore as CacheManager).checkInitialized().buildingsCache,
            null, TextStreamReader(), CalibrationScansParser(),
            "fetchScans"
        )
        val options: NetworkOptions =
            NetworkOptionsImpl.Builder().setCacheStrategy(NetworkOptions.CacheStrategy.SERVER_FIRST).build()

        fetchExecutor.enqueue(
            DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(options),
            CallbackAdapter(this, handler), request, arrayOf(floor.identifier, type.name), context
        )
    }

    /**
     * Updates the rail width on the remote service
     */
    fun updateRailWidth(
        buildingIdentifier: String,
        railWidth: Float,
        handler: Handler<Any>,
    ) {
        try {
            // The body is {"rail_width": railWidth}, sent as PUT straight through endpoint to the
            // URL built from buildingIdentifier. A JSONException while building it goes to
            // handler.
            val json = JSONObject().put("rail_width", railWidth).toString()
            val request = RequestProcessor<Any>(endpoint, ApiEndpoints.railWidth, null)
            val callback = CallbackAdapter(this, handler)

            endpoint.sendJson(
                "PUT",
                request.config.buildUrl(buildingIdentifier),
                json,
                JsonResponseHandler(request, callback, json)
            )
        } catch (e: JSONException) {
            handler.onFailure(ErrorMapper.fromException(e))
        }

    }

    /**
     * Uploads a scan file.
     */
    fun uploadScanFile(
        buildingIdentifier: String,
        file: File,
        handler: Handler<in ByteArray>,
    ) {
        val request = RequestProcessor<ByteArray>(endpoint, ApiEndpoints.scanUpload, null)
        val files = listOf(file)
        val callback = CallbackAdapter(this, handler)
        val url = request.config.buildUrl(buildingIdentifier)
        // A single multipart upload with no extra form fields, with the file under the
        // "sim_file[attachment]" field. No request body is passed to JsonResponseHandler.
        endpoint.uploadFiles(url, emptyMap(), "sim_file[attachment]", files, JsonResponseHandler(request, callback, null))
    }

    /**
     * Fetches building image.
     */
    fun fetchBuildingImage(
        buildingIdentifier: String,
        url: URL,
        options: NetworkOptionsParcel,
        handler: Handler<in Bitmap>,
    ) {
        // Building images use that building's image cache, keyed by url.lastTerm, and run on
        // imageExecutor. Unlike the other cached fetches, this one makes no checkInitialized call.
        val request = CachedFetcher<Bitmap>(
            endpoint, url.asStringURL(), url.lastTerm,
            (cacheStore as CacheManager).buildingImages(buildingIdentifier), BitmapStreamDecoder(),
            "fetchBuildingImage"
        )

        imageExecutor.enqueue(options, handler, request, null, context)
    }

    /**
     * Download the floors images associated with the given [floors] and save them in the cache
     */
    fun downloadFloorImagesToCache(floors: List<Floor>, options: NetworkOptionsParcel) {
        if (floors.isEmpty()) {
            return
        }

        // Every floor's image goes into the first floor's building cache. One request is queued
        // per floor, and EMPTY_HANDLER discards each result and error.
        val buildingIdentifier = floors[0].buildingIdentifier
        val cache = (cacheStore as CacheManager).buildingImages(buildingIdentifier)
        for (floor in floors) {
            val url = floor.mapUrl
            val request = CachedFetcher<ByteArray?>(
                endpoint, url.asStringURL(), url.lastTerm, cache, RawBytesParser(),
                "downloadFloorImagesToCache"
            )
            imageExecutor.enqueue(options, Handler.EMPTY_HANDLER, request, null, context)
        }
    }

    companion object {
        const val TAG = "p1"
    }

    /**
     * Downloads the zip of a building's tiles, at a path relative to the API's base URL.
     */
    fun downloadTiles(path: String, options: NetworkOptionsParcel, handler: Handler<ByteArray>) {
        // Same shape as downloadModel: the path goes through Endpoint.build, with no cache path or
        // cache.
        fetchExecutor.enqueue(
            options, handler, CachedFetcher(
                endpoint, ApiEndpoints.Endpoint.build(path).build(), null, null,
                RawBytesParser(), "downloadTiles"
            ), null, context
        )
    }
    /** The API client, which holds the credentials. */
    val settings: HttpRequester get() = endpoint
    /**
     * settings and httpClient both expose endpoint itself.
     */
    @JvmField
    val httpClient: HttpRequester = endpoint

    /** Downloads the maps of a building's floors to the cache; [handler] gets the building's info. */
    fun downloadMaps(buildingId: String, options: NetworkOptionsParcel, handler: Handler<Any?>) =
        fetchBuildingInfo(buildingId, options, object : Handler<BuildingInfo> {
            // handler gets the info right after the image requests are queued; it is not told
            // whether the images download.
            override fun onSuccess(info: BuildingInfo) {
                downloadFloorImagesToCache(info.floors.toList(), options)
                handler.onSuccess(info)
            }

            override fun onFailure(error: Error) = handler.onFailure(error)
        })
}
