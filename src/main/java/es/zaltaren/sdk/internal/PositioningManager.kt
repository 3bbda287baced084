/*
 * Drives the positioning service for one start-stop session. start stores the request and
 * listener, then sets up the GPS tracker, a building detector (GPS proximity, or scans plus a
 * coroutine that fetches model data), the building fetch, the indoor/outdoor classifier and the
 * rotation sensor. It then moves to INITIALIZING, which posts a delayed init task, while STARTED
 * posts the periodic environment and building detection tasks. A detected building reaches
 * startIndoor, which starts indoor updates on indoorTracker; those come back through
 * internalListener and, like every outgoing location, pass through sendPosition. When no indoor
 * location is newer, an outdoor loop resends GPS positions every updateInterval until cancelSend
 * or stop.
 */
package es.zaltaren.sdk.internal

import android.content.Context
import android.os.Handler

import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.internal.util.BuildingCustomFieldsUtils
import es.zaltaren.sdk.location.LocationManager
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.location.OutdoorLocationOptions
import es.zaltaren.sdk.model.cartography.Building
import es.zaltaren.sdk.model.cartography.Point
import es.zaltaren.sdk.model.location.Angle
import es.zaltaren.sdk.model.location.Coordinate
import es.zaltaren.sdk.model.location.Location

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class PositioningManager {
    companion object {
        const val TAG = "na"

        /** Found when no building has the identifier asked for. */
        val EMPTY_BUILDING: Building = Building.Builder().identifier("-1").build()
    }

    private var context: Context? = null

    internal var currentBuildingId: String = ""

    private var locationPending: Boolean = false

    lateinit var buildings: List<Building>
    /**
     * True once buildings has been assigned. findBuilding, computeNearestBuilding and the
     * non-outdoor path of sendPosition read buildings and throw
     * UninitializedPropertyAccessException before that.
     */
    val buildingsLoaded get() = ::buildings.isInitialized

    private val scanner: UnifiedScanner = AppComponents.unifiedScanner

    private val cache: BuildingsConfig = BuildingsConfig()
    private var positioningListener: LocationServiceListener? = null

    @JvmField
    internal val logger: EventListener =
        if (AppComponents.debugOptions.saveDebugLogs()) DebugEventListener() else EmptySyncCallback()

    /**
     * Reset to 0 by start, along with sampleCount.
     */
    var failureCount = 0
    var sampleCount = 0
    var startTime = 0L

    /**
     * Delay in ms between runs of the environment update task, set by initializeTasks.
     */
    var intervalMs : Int = 0

    var intervalHandler: Handler? = null
    var intervalRunnable: Runnable? = null
    var computeHandler: Handler? = null
    var computeRunnable: Runnable? = null

    internal var indoorRequest = LocationRequest.Builder().build()
    /**
     * Set by start. internalListener, initializeTasks, computeNearestBuilding and startIndoor read
     * it, so none of them may run before the first start.
     */
    internal lateinit var request :LocationRequest

    /**
     * Last state passed to setState. stop returns early when it is STOPPED, and
     * changeState(STARTED) reports an error when it is already STARTED.
     */
    private var state = ServiceState.STOPPED

    internal var outdoorDetector: LocationTypes? = null
    /**
     * sendOutdoorPosition builds a GPS location only while this is false; sendLocation clears it
     * for every indoor location.
     */
    private var outdoorSent = false

    /**
     * [LocationDispatcher] used to process tracker locations.
     */
    private val locationProcessor: LocationDispatcher = LocationDispatcher()

    /**
     * Listener used to receive tracker locations.
     */
    private val internalListener: LocationServiceListener = object : LocationServiceListener {
        // Indoor locations are forwarded only when the request uses dead reckoning. The non-null
        // argument cancels any pending outdoor send before sendPosition runs.
        override fun onLocationChanged(location: Location) {
            if(request.useDeadReckoning()){
                sendLocationOrLastKnown(location,false)
            }
        }

        // Uses !!, so it throws if called before start has set positioningListener.
        override fun onStatusChanged(state: ServiceState) {
            positioningListener!!.onStatusChanged(state)
        }

        override fun onError(error: Error) {
            positioningListener!!.onError(error)
        }
    }

    // Listeners for signals obtained from each source.
    internal val indoorTracker: LocationTracker = LocationTracker()
    internal val outdoorTracker: GpsLocationProvider = GpsLocationProvider()

    private var stopRequested = false

    /**
     * Copied from the debug options on each start.
     */
    internal var prioritizeIndoor = false

    /**
     * Detector used when the GPS_PROXIMITY building detector is requested.
     */
    internal var gpsProximityDetector: GpsProximityDetector? = null
    private var retryCount: Int = 0

    /**
     * Scans based detector used for any other building detector.
     */
    internal var buildingDetector: BuildingDetectionRetrier? = null

    internal var floorDetector: GeofencePolygonCache? = null

    fun postDelayed(handler: Handler, runnable: Runnable, delay: Int) {
        handler.postDelayed(runnable, delay.toLong())
    }

    /**
     * Handler() binds to the calling thread's Looper, so this must run on a thread that has one.
     * PositioningInitTask runs after 1000 ms, while the state becomes INITIALIZING at once.
     */
    private fun initializePositioningEngine() {
        val handler = Handler()
        handler.postDelayed(PositioningInitTask(this, handler), 1000L)
        setState(ServiceState.INITIALIZING)
    }

    private fun initializeTasks() {
        val outdoorOptions = request.outdoorLocationOptions

        // A computeInterval of 0 falls back to 1000 ms; any other value, say 2500, is used as is.
        // Both branches keep a new EnvironmentUpdateTask and its Handler, so stop can remove it.
        if (outdoorOptions.computeInterval.toInt() == 0) {
            val handler = Handler()
            val runnable = EnvironmentUpdateTask(this)
            intervalMs = 1000
            intervalRunnable = runnable
            intervalHandler = handler
        } else {
            val computeInterval: Int = outdoorOptions.computeInterval
            val handler = Handler()
            val runnable = EnvironmentUpdateTask(this)
            intervalMs = computeInterval
            intervalRunnable = runnable
            intervalHandler = handler
        }

        intervalHandler!!.postDelayed(intervalRunnable!!, intervalMs.toLong())

        val computeHandler = Handler()
        this.computeHandler = computeHandler
        // Building detection first runs 1000 ms later and receives its Handler, the same one stop
        // removes callbacks from.
        val computeRunnable = BuildingDetectionTask(this, computeHandler)
        this.computeRunnable = computeRunnable
        computeHandler.postDelayed(computeRunnable, 1000)

        setState(ServiceState.STARTED)
    }

    internal var detectionMode: LocationTypes.Environment = LocationTypes.Environment.OUTDOOR


    /**
     * Delay in ms between outdoor sends; start replaces this default with the request's
     * updateInterval.
     */
    private var updateInterval: Int = 1000
    /**
     * Keeps startOutdoorPositionLoop from posting a second loop; cancelSend clears it.
     */
    private var scheduled = false

    private var sendRunnable: Runnable? = null
    private var sendHandler: Handler? = null

    /**
     * PositioningSource used as the coroutine scope for the model fetch launched in start; stop
     * cancels it.
     */
    internal var scope: PositioningSource? = null

    /**
     * Runs on every construction, before any start.
     */
    init {
        AppComponents.registry().initialize()
    }


    fun isInsideBuilding() = indoorTracker.hasActiveRequests

    fun stopIndoor() {
        indoorTracker.reset()
        logger.log("stop indoor")
    }


    /**
     * Logs an indoor or outdoor summary, sets indoorTracker.listenerAttached to whether the
     * location is indoor, and hands the location to sendPosition.
     */
    fun sendLocation(location: Location) {
        val logText = StringBuilder()
        if (location.isIndoor) {
            outdoorSent = false
            logText.append("indoor ")
                .append("building: ")
                .append(location.buildingIdentifier)
                .append(" floor: ")
                .append(location.floorIdentifier)
                .append(" x: ")
                .append(location.cartesianCoordinate.x)
                .append(" y: ")
                .append(location.cartesianCoordinate.y)
        } else {
            logText.append("outdoor ")
                .append("lat: ")
                .append(location.coordinate.latitude)
                .append(" lon: ")
                .append(location.coordinate.longitude)
        }
        logText.append(" acc: ")
            .append(location.accuracy)
        indoorTracker.listenerAttached = location.isIndoor
        logger.log("send location: $logText")
        sendPosition(location)
    }

    /**
     * Linear search returning the first building with that identifier, or EMPTY_BUILDING when none
     * matches.
     */
    fun findBuilding(buildingIdentifier: String): Building {
        var building: Building = EMPTY_BUILDING
        for (currentBuilding in buildings) {
            if (currentBuilding.identifier == buildingIdentifier) {
                building = currentBuilding
                break
            }
        }
        return building
    }

    fun computeNearestBuilding(location: Location) {
        // Does nothing when realtime updates are NEVER, so locationProcessor receives no location
        // in that case.
        if (request.realtimeUpdateInterval != LocationRequest.RealtimeUpdateInterval.NEVER) {
            // Compute nearest building.
            val position = location.coordinate
            val locationPos = android.location.Location("")
            locationPos.latitude = position.latitude
            locationPos.longitude = position.longitude
            var nearestDistance = Float.MAX_VALUE
            var nearestBuilding = ""
            // Straight-line distance from the location to each building center via
            // android.location.Location.distanceTo, keeping the smallest. The strict < keeps the
            // first of equal distances. Example: centers at 120 m and 80 m pick the second.
            for (building in buildings) {
                val buildingPos = android.location.Location("")
                buildingPos.latitude = building.center.latitude
                buildingPos.longitude = building.center.longitude
                val distance = buildingPos.distanceTo(locationPos)
                if (distance < nearestDistance) {
                    nearestBuilding = building.identifier
                    nearestDistance = distance
                }
            }
            // The cast relies on start having set outdoorDetector to an IndoorOutdoorClassifier.
            // Its average is dispatched together with the location and the nearest building
            // identifier.
            val averageValue = (outdoorDetector as IndoorOutdoorClassifier).averageValue
            // Dispatch location with nearest building identifier
            locationProcessor.dispatchLocation(location,nearestBuilding, averageValue)
        }
    }

    /**
     * A null location makes sendLocationOrLastKnown choose between the last indoor location and
     * the outdoor loop.
     */
    fun resendLastKnownPosition() {
        sendLocationOrLastKnown(null, false)
    }

    /**
     * Stops the positioning service.
     * Has no effect if the service is already stopped.
     */
    fun stop() {
        logger.log("Stop indoor-outdoor")
        logger.reset()

        // The scan-based detector, the scanner and the model fetch scope are stopped even when the
        // state is already STOPPED, because this block runs before the early return.
        if (buildingDetector != null) {
            scanner.stop()
            buildingDetector!!.stop()
            if (scope != null) {
                scope!!.cancel()
            }
        }
        if (state == ServiceState.STOPPED) {
            return
        }
        // Tears down in order: the indoor tracker, GPS if running, the rotation sensor, the
        // outdoor loop, then the two periodic tasks, and finally reports STOPPED.
        indoorTracker.reset()
        if (outdoorTracker.running) {
            outdoorTracker.stop()
        }
        AppComponents.rotationSensor.stopListening()
        cancelSend()

        if (computeHandler != null && computeRunnable != null) {
            computeHandler!!.removeCallbacks(computeRunnable!!)
        }
        if (intervalHandler != null && intervalRunnable != null) {
            intervalHandler!!.removeCallbacks(intervalRunnable!!)
        }
        setState(ServiceState.STOPPED)
    }

    private fun sendOutdoorPosition() {
        // The lock on this covers reading GPS and building the location. lastBestLocation is
        // preferred, with filteredLocation as the fallback, and nothing is sent when both are
        // null.
        synchronized(this) {
            if (!outdoorSent) {
                val gpsLocation = outdoorTracker.lastBestLocation ?: outdoorTracker.filteredLocation

                if (gpsLocation != null) {
                    val position = Point(Coordinate(gpsLocation.latitude, gpsLocation.longitude))

                    // Stamped with the current time rather than the GPS fix time, with the device
                    // ID as a decimal string and the GPS bearing in degrees.
                    val locationBuilt = Location.Builder(System.currentTimeMillis(), "ZALTAREN_PROVIDER", position,
                        gpsLocation.accuracy).deviceId(
                        java.lang.Long.toString(
                            ZaltarenSdk.getDeviceID())).bearing(Angle.fromDegrees(gpsLocation.bearing.toDouble()))

                    // Attaches the rotation matrix only when SensorDataHolder has one.
                    SensorDataHolder.INSTANCE.rotationMatrixData?.let {
                        DebugLog.log("RotationSource: GOOGLE", "rotation_source")
                        locationBuilt.rotationMatrix(it.rotationMatrix)
                    }

                    sendLocation(locationBuilt.build())
                }
            }
        }
        // Reposts itself after updateInterval ms whether or not a location was sent, so the loop
        // runs until cancelSend removes it. startOutdoorPositionLoop sets sendHandler and
        // sendRunnable before the first run.
        sendHandler!!.postDelayed(sendRunnable!!, updateInterval.toLong())
    }


    /**
     * Removes the pending outdoor send task, if any.
     */
    fun cancelSend() {
        // Does nothing until the loop has been started once; scheduled is cleared only here.
        if (sendHandler != null && sendRunnable != null) {
            scheduled = false
            sendHandler!!.removeCallbacks(sendRunnable!!)
        }
    }

    fun startOutdoorPositionLoop() {
        if (scheduled) {
            return
        }
        // Creates a new Handler on the calling thread's Looper for each start; the first send runs
        // as soon as that Looper processes it.
        sendHandler = Handler()
        val runnable = Runnable { sendOutdoorPosition() }
        sendRunnable = runnable
        scheduled = true
        sendHandler!!.postDelayed(runnable, 0L)
    }

    /**
     * Applies the transition to the target state.
     *
     * @param newState New service state.
     */
    fun changeState(newState: ServiceState) {
        // STOPPED and INITIALIZING delegate to stop and initializePositioningEngine. STARTED
        // schedules the tasks only when coming from another state and otherwise reports
        // SERVICE_ALREADY_RUNNING. NO_OUTDOOR_LOCATION only records the state, and other values
        // are ignored.
        when (newState) {
            ServiceState.STOPPED -> {
                stop()
            }
            ServiceState.INITIALIZING -> {
                initializePositioningEngine()
            }
            ServiceState.STARTED -> {
                DebugLog.log("Start building detection", "time_measurement")
                if (state == ServiceState.STARTED) {
                    sendError(
                        ErrorFactory.createLocationError(
                            LocationManager.Code.SERVICE_ALREADY_RUNNING,
                            "The Positioning Service is already running, please stop it first"))
                } else {
                    initializeTasks()
                }
            }
            ServiceState.NO_OUTDOOR_LOCATION -> {
                setState(ServiceState.NO_OUTDOOR_LOCATION)
            }
            else -> {
            }
        }
    }

    fun sendPosition(location: Location) {
        var locationToSend: Location.Builder = Location.Builder(location)
        // Any location that is not outdoor is checked for a movable building. When one is found
        // and GPS has a filtered fix, the position keeps its building, floor and cartesian
        // coordinate but takes the GPS latitude, longitude and accuracy with the current time.
        // Quality, custom fields, bearings, pitch, roll and device ID are copied over.
        if(!location.isOutdoor){
            val building = buildings.find { it.identifier == location.buildingIdentifier }
            if(building != null && BuildingCustomFieldsUtils.isMovable(building)){
                // Movable buildings take the current outdoor coordinates.
                val outdoorLocation = outdoorTracker.filteredLocation
                if(outdoorLocation != null){
                    locationToSend = Location.Builder(
                        System.currentTimeMillis(),
                        location.provider,
                        Point(
                            location.position.buildingIdentifier,
                            location.position.floorIdentifier,
                            Coordinate(
                                outdoorLocation.latitude,
                                outdoorLocation.longitude),
                            location.position.cartesianCoordinate
                        ),
                        outdoorLocation.accuracy
                    ).quality(location.quality)
                        .customFields(location.customFields)
                        .cartesianBearing(location.cartesianBearing,location.bearing, location.bearingQuality)
                        .pitch(location.pitch)
                        .roll(location.roll)
                        .deviceId(location.deviceId)
                }
            }
            // The nearest building is computed on the adjusted location, and the listener later
            // receives a fresh build from the same builder.
            computeNearestBuilding(locationToSend.build())
        }else{
            computeNearestBuilding(location)
        }
        positioningListener?.onLocationChanged(locationToSend.build())
    }

    /**
     * Sends [newLocation] or, when it is null, the last known indoor location if it is newer than
     * the outdoor one or there is no outdoor one; otherwise the outdoor position loop is started.
     *
     * @param firstCalibrationData Whether [newLocation] is sent through [sendLocation] instead of
     *                             [sendPosition].
     */
    fun sendLocationOrLastKnown(newLocation: Location?, firstCalibrationData: Boolean) {
        // A new location cancels the outdoor loop first, so GPS sends stop competing with it.
        if (newLocation != null) {
            cancelSend()
            if (firstCalibrationData) {
                sendLocation(newLocation)
            } else {
                sendPosition(newLocation)
            }
        } else {
            logger.log("sendLastKnownPosition")
            // Read under the indoorTracker lock.
            val location = synchronized(indoorTracker) { indoorTracker.lastLocation }
            if (location == null) {
                startOutdoorPositionLoop()
            } else {
                val outdoorLocation: android.location.Location? = outdoorTracker.filteredLocation
                if (outdoorLocation != null) {
                    val timestampIndoor = location.time
                    val timestampOutdoor = outdoorLocation.time
                    logger.log(String.format("sendLastKnownPosition: timestampIndoor: %s timestampOutdoor: %s",
                        timestampIndoor, timestampOutdoor))
                    val thirtySeconds = 30000L

                    // The indoor location wins only when it is more than 30 s newer than the GPS
                    // fix. Example: indoor at 100000 and outdoor at 75000 gives 105000 > 100000,
                    // so the outdoor loop starts. Outdoor at 60000 gives 90000, so the indoor
                    // location is resent instead.
                    val isOutdoorLatest = timestampOutdoor + thirtySeconds > timestampIndoor

                    if (isOutdoorLatest) {
                        startOutdoorPositionLoop()
                    } else {
                        // The indoor location may be old, so its time is refreshed before sending it.
                        cancelSend()
                        sendLocation(Location.Builder(location).timestamp(System.currentTimeMillis()).build())
                    }
                } else {
                    // Without any GPS fix, the last indoor location is resent, stamped with the
                    // current time.
                    cancelSend()
                    sendLocation(Location.Builder(location).timestamp(System.currentTimeMillis()).build())
                }
            }
        }
    }

    /**
     * Stores the listener and request before anything that reads them, resets the per-session
     * flags and counters, and ends by moving to INITIALIZING.
     */
    @Throws(MissingPermissionException::class, GpsDisabledException::class)
    fun start(
        appContext: Context,
        listener: LocationServiceListener,
        request: LocationRequest,
        startTime: Long
    ) {
        positioningListener = listener
        this.request = request

        retryCount = 0
        locationPending = false
        stopRequested = false
        updateInterval = request.outdoorLocationOptions.updateInterval

        this.startTime = startTime
        val buildingDetector: OutdoorLocationOptions.BuildingDetector = request.outdoorLocationOptions.buildingDetector

        // The GPS accuracy filter settings come from the outdoor options.
        outdoorTracker.minAccuracy = request.outdoorLocationOptions.minimumOutdoorLocationAccuracy
        outdoorTracker.filterByAccuracy  = request.outdoorLocationOptions.isOutdoorPositionsEnabled

        // GPS_PROXIMITY uses only GpsProximityDetector, with image preload off. Any other detector
        // scans WiFi and BLE when either the request or the detector asks for them, and starts a
        // retrying scan-based BuildingDetector on the IO dispatcher. It also launches the model
        // fetch, whose result goes to BuildingModelsCallback.
        if (buildingDetector == OutdoorLocationOptions.BuildingDetector.GPS_PROXIMITY) {
                indoorTracker.preloadImagesEnabled = false
                gpsProximityDetector = GpsProximityDetector()
            } else {
                val useWifi = request.useWifi() || buildingDetector.useWifi()
                val useBle = request.useBle() || buildingDetector.useBle()

                indoorTracker.preloadImagesEnabled = request.outdoorLocationOptions.centerPositionInBuildingDuringTransition()

            scanner.startForeground(NotificationHolder.notification, useWifi, useBle, request.autoEnableBleDuringPositioning())
            this.buildingDetector = BuildingDetectionRetrier(
                BuildingDetector(
                    buildingDetector,
                    scanner,
                    BuildingFinder(AppComponents.database.modelApsDao(), 1),
                    logger,
                    Dispatchers.IO
                )
            )
            this.buildingDetector!!.start()
            logger.log("scansBasedBuildingDetector: : start")
            val source = PositioningSource(AppComponents.remoteDataFetcher)
            scope = source
            source.launch { PositioningCoroutine(source, DefaultFetchOptions(), BuildingModelsCallback(this@PositioningManager)).run() }
            }


        prioritizeIndoor = AppComponents.debugOptions.hasToPrioritizeIndoorOverGps()
        val fetcher = AppComponents.remoteDataFetcher
        // Buildings are fetched on every start, and the result is delivered to BuildingsCallback
        // wrapping this manager.
        fetcher.fetchBuildings(
            DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()
        ).applyOptions(null), CallbackAdapter(fetcher, BuildingsCallback(this)))

        context = appContext
        failureCount = 0
        sampleCount = 0
        val outdoorOptions = request.outdoorLocationOptions

        // A new classifier is created for each start and configured from the SNR settings in the
        // outdoor options; computeNearestBuilding later reads its average.
        val detector = IndoorOutdoorClassifier()
        outdoorDetector = detector
        val snrConfig = SnrConfig.fromOptions(outdoorOptions)
        detector.threshold = snrConfig
        detector.emissionMatrix = snrConfig.weights

        outdoorTracker.start(appContext)

        val rotationSensor = AppComponents.rotationSensor
        // Throws if the rotation sensor still has a listener from an earlier start.
        if (rotationSensor.listener != null) throw RuntimeException("alguien no paro...antes de rearrancar...")
        val rotationListener = RotationVectorListener()
        rotationSensor.listener = rotationListener

        val sensor = rotationSensor.sensor
        if (sensor != null) {
            // The period is in microseconds: 1000 * 1000 / 16 = 62500 µs, about 16 samples per
            // second. Registration is skipped when the device has no such sensor.
            rotationSensor.sensorManager.registerListener(rotationListener, sensor, 1000 * 1000 / 16)
        }

        changeState(ServiceState.INITIALIZING)
    }

    /**
     * Stores the flag and returns the same value.
     */
    fun setStopRequested(stopRequested: Boolean): Boolean {
        this.stopRequested = stopRequested
        return stopRequested
    }

    fun setLocationPending(locationPending: Boolean): Boolean {
        this.locationPending = locationPending
        return locationPending
    }

    /**
     * Notifies with the given [error].
     */
    fun sendError(error: Error) {
        logger.log("send error: $error")
        positioningListener?.onError(error)
    }

    /**
     * Changes the state of the service to the given [newState].
     *
     * @param newState The new state of this service.
     */
    fun setState(newState: ServiceState) {
        // Every state change is logged and forwarded to the listener, if one is set.
        state = newState
        logger.log("send state: $newState")
        positioningListener?.onStatusChanged(newState)
    }

    fun startIndoor(building: Building){
        val buildingId = building.identifier

        // Unless the scans-based detector is set to always on, detection stops once a building is
        // found.
        if (!request.outdoorLocationOptions.isScansBasedDetectorAlwaysOn && buildingDetector != null) {
            buildingDetector!!.stop()
            logger.log("scansBasedBuildingDetector: : stop")
        }
        // An active tracker on the same building is left alone. One on another building is reset
        // so the new request can start.
        if (indoorTracker.hasActiveRequests) {
            if (indoorTracker.buildingId == buildingId) {
                // This indoor tracker is already started, skip.
                return
            }
            // The indoor tracker is requesting locations from another building, reset it.
            indoorTracker.reset()
        }

        DebugLog.log("Building detected - $buildingId", "time_measurement")

        val builder = LocationRequest.Builder(request)
        builder.buildingIdentifier(buildingId)

        if (request.isLocationDelimitedByRoute) {
            // Route points come from the request or, if it has none, from the building.
            var pointsForDevice = request.routePoints
            if (request.routePoints.size <= 0) {
                pointsForDevice = building.routePointsForDevice(ZaltarenSdk.getDeviceID())
            }
            // When both sources are empty, the builder keeps the request's route points as copied.
            if (pointsForDevice.size > 0) {
                builder.addRoutePoints(pointsForDevice)
            }

        }

        indoorRequest = builder.build()

        val tracker = indoorTracker
        val listener: LocationServiceListener = internalListener
        val time = startTime

        // Only a tracker without active requests is touched. It always gets internalListener, and
        // location updates are restarted only under the condition below.
        if (!tracker.hasActiveRequests) {
            tracker.updateListener = listener

            val currentTimestamp = System.currentTimeMillis()
            // Location updates restart unless the tracker is on the same building, in
            // BUILDING_WITH_NO_CALIBRATIONS, and was updated less than 1200000 ms (20 minutes)
            // ago. Example: same building, that state, 10 minutes since the last update keeps the
            // tracker as is; 25 minutes restarts it.
            if (tracker.buildingId != indoorRequest.buildingIdentifier
                        || tracker.state != LocationTracker.State.BUILDING_WITH_NO_CALIBRATIONS
                        || currentTimestamp - tracker.lastUpdateTime >= 1200000) {
                tracker.lastLocation = null
                tracker.notInBuildingCount = 0
                tracker.state = LocationTracker.State.STARTING
                tracker.lastUpdateTime = System.currentTimeMillis()
                tracker.buildingId = indoorRequest.buildingIdentifier
                AppComponents.locationService.startLocationUpdates(indoorRequest, tracker.locationListener, false, time, false)
            }
        }
        logger.log("Starting indoor at " + building.identifier)
        logger.log("Indoor LocationRequest: $indoorRequest")
    }

}
