/*
 * Runs one indoor positioning session driven by a local handler. startRunnable moves the state
 * from STOPPED to STARTING and builds the diagnostics recorder, storage and ServerDispatcher. It
 * then either looks the building up directly or first fetches the building model through
 * downloadModel, whose success also ends in loadBuilding. loadBuilding fetches the building list,
 * binds the matching building to the dispatcher, picks the location source, sets STARTED and
 * starts positioning. A stop during startup only turns STARTING into STOPPING, so each
 * asynchronous step calls finishStoppingIfRequested to complete it. The state field and this
 * instance's monitor are shared by the handler runnables and the network and model callbacks.
 */
package es.zaltaren.sdk.v1

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.configuration.network.NetworkOptions
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl
import es.zaltaren.sdk.internal.LocationSource
import es.zaltaren.sdk.internal.ConfigParcel
import es.zaltaren.sdk.internal.LoadPriority
import es.zaltaren.sdk.internal.ServerDispatcher
import es.zaltaren.sdk.internal.IoScope
import es.zaltaren.sdk.internal.PositioningState
import es.zaltaren.sdk.internal.MotionDetector
import es.zaltaren.sdk.internal.SensorDataHolder
import es.zaltaren.sdk.internal.BatterySaverSource
import es.zaltaren.sdk.internal.SdkUtils
import es.zaltaren.sdk.internal.NoOpLocationSource
import es.zaltaren.sdk.internal.LocationStatusNotifier
import es.zaltaren.sdk.internal.ErrorFactory
import es.zaltaren.sdk.internal.ErrorMapper
import es.zaltaren.sdk.internal.AppComponents
import es.zaltaren.sdk.internal.WifiFlags
import es.zaltaren.sdk.internal.PhoneServer
import es.zaltaren.sdk.internal.LogUploader
import es.zaltaren.sdk.internal.SensorRecorder
import es.zaltaren.sdk.internal.SampleWriter
import es.zaltaren.sdk.internal.LocationFileRecorder
import es.zaltaren.sdk.internal.BarometerSource
import es.zaltaren.sdk.internal.RemoteDataFetcher
import es.zaltaren.sdk.internal.CallbackAdapter
import es.zaltaren.sdk.internal.DefaultFetchOptions
import es.zaltaren.sdk.internal.DisabledLogUploader
import es.zaltaren.sdk.internal.EngineResponseParser
import es.zaltaren.sdk.internal.BuildingWithFloors
import es.zaltaren.sdk.internal.DataStorage
import es.zaltaren.sdk.internal.ContextDataStorage
import es.zaltaren.sdk.internal.util.BuildingCustomFieldsUtils
import es.zaltaren.sdk.internal.LocationMessageFactory
import es.zaltaren.sdk.internal.StorageUtils
import es.zaltaren.sdk.internal.HandlerScheduler
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.location.LocationStatus
import es.zaltaren.sdk.location.util.CoordinateConverter
import es.zaltaren.sdk.model.location.groundtruth.GroundTruthEvent
import es.zaltaren.sdk.v1.provider.common.ServerBase

/**
 * The session fields below are reassigned on every start, so a new start after stop gets a fresh
 * dispatcher, diagnostics recorder and storage.
 */
open class LocationTracker {

    companion object {
        const val TAG = "a"
    }

    /**
     * Used as the dispatcher's session timestamp and its location state's session start time, and
     * passed to MotionDetector.
     */
    var timeOffset: Long = 0

    /**
     * Null until startRunnable has run; stop and setGroundTruth check for null, while
     * routeReceiver asserts it is non-null.
     */
    var positioner: ServerDispatcher? = null

    var locationConfig: ConfigParcel?  = null
    var locationRequest: LocationRequest?  = null

    /**
     * Passed only to the ServerDispatcher constructor.
     */
    var debugMode: Boolean = false

    internal val requestExecutor: RemoteDataFetcher = AppComponents.remoteDataFetcher

    /**
     * Moves from STOPPED to STARTING in startRunnable and to STARTED in loadBuilding; STOPPING
     * marks a stop that arrived mid-start, and finishStoppingIfRequested or forceStop return it to
     * STOPPED.
     */
    var state: PositioningState = PositioningState.STOPPED

    /**
     * A LocationFileRecorder writing under logs and logs/tmp when diagnostics upload is requested,
     * otherwise a DisabledLogUploader.
     */
    internal var diagnostics: LogUploader? = null
    var storage: DataStorage? = null
    var batterySaverThread: HandlerThread? = null

    val sensors = AppComponents.accelerometerSource
    var locationState: LocationMessageFactory = AppComponents.locationMessageFactory()
    val positionCache = EngineResponseParser()
    val barometerSource = BarometerSource()

    /**
     * Starts as the default sensor source and is replaced in loadBuilding; stop and
     * batterySaverInit act on whichever source is current.
     */
    var positionProvider: LocationSource = SdkUtils.createDefaultSensorSource()

    val broadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(AppComponents.context)

    /**
     * The no-argument Handler uses the looper of the thread that constructs the tracker, so
     * startRunnable, cleanupRunnable and batterySaverInit all run on that thread.
     */
    var handler = Handler()

    /**
     * Posted 90000 ms (90 seconds) after positioning starts and removed by stop, so a stopped
     * session never starts the source's updates.
     */
    val batterySaverInit: Runnable = object : Runnable {
        override fun run() {
            IoScope.logEvent("BatterySaver: init", "time_measurement")
            positionProvider.startUpdates()
        }
    }

    /**
     * Copies the route settings from the incoming request into the dispatcher's current request
     * through the copy builder, keeping its other fields.
     */
    val routeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val routeRequest =
                intent.getParcelableExtra<LocationRequest>("es.zaltaren.sdk.EXTRA_LOCATION_REQUEST")!!
            val dispatcherState = positioner!!.locationState
            dispatcherState.request = LocationRequest.Builder(dispatcherState.request)
                .locationDelimitedByRoute(routeRequest.isLocationDelimitedByRoute())
                .routeId(routeRequest.routeId)
                .addRoutePoints(routeRequest.routePoints)
                .build()
            // Reports the route id once the merged request is in place.
            AppComponents.broadcaster.notifyAppliedLocationUpdate(routeRequest.routeId)
        }
    }

    /**
     * Pending start and cleanup runnables are removed first, so no new start begins while the rest
     * is torn down: listener, sensors, dispatcher, delayed battery saver start, location source,
     * handler thread and route receiver.
     */
    open fun stop() {
        handler.removeCallbacks(startRunnable)
        handler.removeCallbacks(cleanupRunnable)

        // Locking on the notifier class keeps clearing the listener from interleaving with other
        // code synchronized on that class.
        synchronized(LocationStatusNotifier::class.java) {
            LocationStatusNotifier.listener = null
        }

        sensors.clear()
        sensors.release()

        // positioner is still null when stop runs before any start has built a dispatcher.
        if (positioner != null) {
            positioner!!.stopPositioning(false)
        }

        handler.removeCallbacks(batterySaverInit)
        positionProvider.stop()

        // quitSafely lets messages already due on the battery saver thread run before its looper
        // ends.
        batterySaverThread?.apply {
            if (isAlive) {
                quitSafely()
            }
        }

        broadcastManager.unregisterReceiver(routeReceiver)
        // For example, a stop during the building fetch leaves STOPPING; onSuccess then sees it
        // through finishStoppingIfRequested, which sets STOPPED, and calls stop again, which now
        // ends in STOPPED.
        state = if (state == PositioningState.STARTING) PositioningState.STOPPING else PositioningState.STOPPED
    }

    /**
     * Setting STOPPED first makes stop end in STOPPED even mid-start; every start failure path
     * uses this.
     */
    fun forceStop() {
        state = PositioningState.STOPPED
        stop()
    }

    /**
     * Returns false when no dispatcher exists yet or it has no serverBase; otherwise hands the
     * event to that server and returns true.
     */
    open fun setGroundTruth(event: GroundTruthEvent): Boolean {
        if (positioner == null) {
            return false
        }
        val server = positioner!!.serverBase ?: return false
        server.groundTruthEvent = event
        return true
    }

    val startRunnable: Runnable = object : Runnable {
        override fun run() {
            // Starts only from STOPPED; in any other state the runnable reposts itself every 500
            // ms, so a start requested while a previous session is STOPPING waits until it reaches
            // STOPPED.
            if (state == PositioningState.STOPPED) {
                state = PositioningState.STARTING
                // Built under the tracker's monitor, the same lock downloadModel and the success
                // path of loadBuilding take.
                synchronized(this@LocationTracker) {
                    val ctx = AppComponents.context
                    val request = locationRequest

                    val path = StorageUtils.getDataDir(ctx, "logs")
                    val tmpPath = StorageUtils.getDataDir(AppComponents.context, "logs/tmp")

                    // Requires locationRequest, and below locationConfig, to be set before this
                    // runnable runs; both are asserted non-null.
                    val buildingIdentifier = request!!.buildingIdentifier
                    // Comparing with true makes a null answer count as disabled; the result also
                    // sets the global LogUploader.uploadEnabled flag.
                    val uploadEnabled = true == request.diagnosticsOptions.isUploadDiagnosticsData()
                    LogUploader.uploadEnabled = uploadEnabled
                    diagnostics =
                        if (uploadEnabled) LocationFileRecorder(ctx, buildingIdentifier, path, tmpPath)
                        else DisabledLogUploader()

                    storage = ContextDataStorage(AppComponents.context)

                    positioner = ServerDispatcher(
                        locationState,
                        diagnostics!!,
                        storage!!,
                        positionCache,
                        debugMode
                    )

                    // Posted rather than run inline, so the sensor reset runs on the handler after
                    // this runnable returns.
                    handler.post(cleanupRunnable)

                    // POWER_PROXIMITY skips the model download and looks up the request's building
                    // identifier; other modes start the model download with retry count 0.
                    if (locationConfig!!.mode == LoadPriority.POWER_PROXIMITY) {
                        loadBuilding(locationRequest!!.buildingIdentifier)
                    } else {
                        downloadModel(0)
                    }

                }

            } else {
                handler.postDelayed(this, 500)
            }
        }
    }

    /**
     * Resets the shared accelerometer source for the new session.
     */
    val cleanupRunnable: Runnable = object : Runnable {
        override fun run() {
            sensors.clear()
            sensors.prepare()
        }
    }

    /**
     * Fetches buildings cache-first and takes the first whose identifier equals the argument; a
     * missing match or a fetch failure reports an error and force-stops.
     */
    fun loadBuilding(identifier: String?) {
        val cacheStrategy = NetworkOptions.CacheStrategy.CACHE_FIRST

        val fetchCallback = CallbackAdapter(requestExecutor, object : es.zaltaren.sdk.utils.Handler<List<BuildingWithFloors>?> {
            override fun onSuccess(response: List<BuildingWithFloors>?) {
                var foundBuilding: BuildingWithFloors? = null

                // Kotlin's == on String? is null-safe, so a null identifier matches only a
                // building whose identifier is also null.
                for (building in response!!) {
                    if (building.identifier == identifier) {
                        foundBuilding = building
                        break
                    }
                }

                if (foundBuilding == null) {
                    LocationStatusNotifier.notifyError(
                        ErrorMapper.fromException(
                            Exception(
                                ZaltarenModelTask.ModelOfBuildingTaskCallback.ErrorType.DOWNLOADING.name
                            )
                        )
                    )
                    forceStop()
                    return
                }

                // First stop checkpoint, before any session object is built from the fetched
                // building.
                if (finishStoppingIfRequested()) {
                    stop()
                    return
                }

                // A null context ends the start without reporting an error.
                if (AppComponents.context == null) {
                    forceStop()
                    return
                }

                // Checked again after taking the monitor, because the state may have changed while
                // waiting for the lock.
                synchronized(this@LocationTracker) {
                    if (finishStoppingIfRequested()) {
                        stop()
                        return
                    }

                    val request = locationRequest
                    val positioningHandler: Handler?
                    if (request!!.useBatterySaver()) {
                        batterySaverThread = HandlerThread("BatterySavingHandlerThread")
                        batterySaverThread!!.start()
                        positioningHandler = Handler(batterySaverThread!!.looper)
                    } else {
                        positioningHandler = null
                    }
                    val uiHandler = Handler(Looper.getMainLooper())
                    val sensorData = SensorDataHolder.INSTANCE
                    // A building whose custom fields mark it movable gives isStatic false.
                    val isStatic = !BuildingCustomFieldsUtils.isMovable(foundBuilding)
                    // BatterySaverSource is built only when the request uses battery saver;
                    // otherwise a NoOpLocationSource is used.
                    positionProvider = if (request.useBatterySaver()) BatterySaverSource(
                        HandlerScheduler(positioningHandler, uiHandler, sensorData),
                        MotionDetector(
                            sensors,
                            positioner,
                            diagnostics,
                            barometerSource,
                            foundBuilding,
                            timeOffset,
                            isStatic
                        )
                    ) else NoOpLocationSource()

                    LocationStatusNotifier.notifyStatus(LocationStatus.STARTING_POSITIONING)

                    val dispatcher = positioner!!
                    val config = locationConfig
                    // Bind the dispatcher to the found building and register the phone server
                    synchronized(dispatcher) {
                        // All building-dependent fields are filled while holding the dispatcher's
                        // lock, and initialized is set only after them.
                        dispatcher.sessionTimestamp = timeOffset
                        dispatcher.buildingId = foundBuilding.identifier
                        // The same converter instance goes to the dispatcher and to its location
                        // state.
                        val converter = CoordinateConverter(
                            foundBuilding.dimensions,
                            foundBuilding.center,
                            foundBuilding.rotation
                        )
                        dispatcher.coordinateConverter = converter
                        dispatcher.config = config
                        dispatcher.localBroadcastManager = broadcastManager
                        val dispatcherState = dispatcher.locationState
                        dispatcherState.sessionStartTime = timeOffset
                        dispatcherState.building = foundBuilding
                        dispatcherState.converter = converter
                        val diskRepository = AppComponents.diskRepository
                        val phoneServer = PhoneServer(config, dispatcher.locationState, diskRepository, dispatcher)
                        dispatcher.servers.put(ServerBase.ServerDescriptor.PHONE, phoneServer)
                        dispatcher.recorder = SensorRecorder(false, sensorData, WifiFlags.DEFAULT, SampleWriter())
                        dispatcher.connectivityMonitor = AppComponents.connectivityMonitor
                        dispatcher.authClient = ZaltarenSdk.configuration().accountSettings.credentials
                        dispatcher.initialized = true
                    }

                    // Last stop checkpoint before positioning starts.
                    if (finishStoppingIfRequested()) {
                        stop()
                        return
                    }

                    // STARTED is set before startPositioning, so a later stop takes the STOPPED
                    // branch directly.
                    state = PositioningState.STARTED
                    dispatcher.startPositioning(locationRequest!!, false)

                    handler.postDelayed(batterySaverInit, 90000)
                }
            }

            // Logs the failure, reports a download error built from the given error and
            // force-stops.
            override fun onFailure(error: es.zaltaren.sdk.error.Error?) {
                IoScope.logEvent("8005 - Failed to download buildingInfo", "time_measurement")
                LocationStatusNotifier.notifyError(ErrorFactory.createDownloadError(error))
                forceStop()
            }
        })

        val networkOptions = NetworkOptionsImpl.Builder()
            .setCacheStrategy(cacheStrategy)
            .build()

        val builder = DefaultFetchOptions.NetworkOptionsBuilder()
        requestExecutor.fetchBuildings(
            DefaultFetchOptions(builder).applyOptions(
                networkOptions
            ), fetchCallback
        )
    }

    /**
     * Runs under the tracker's monitor, the same lock startRunnable holds when it calls this
     * method.
     */
    @Synchronized
    fun downloadModel(retries: Int) {
        if (finishStoppingIfRequested()) {
            stop()
            return
        }

        // With external locations configured, no model is downloaded and the building is looked up
        // by the config label.
        if (ZaltarenSdk.configuration().getUseExternalLocaltions()) {
            loadBuilding(locationConfig!!.label)
            return
        }

        // Attempts count from 0, so retries 0, 1 and 2 are the three allowed downloads; a call
        // with 3 reports the failure and force-stops.
        if (retries > 2) {
            IoScope.logEvent("8005 - Failed to download model", "time_measurement")
            LocationStatusNotifier.notifyError(ErrorMapper.fromException(Exception(ZaltarenModelTask.ModelOfBuildingTaskCallback.ErrorType.DOWNLOADING.name)))
            forceStop()
            return
        }

        // Only repeated attempts announce a retry status.
        if (retries > 0) {
            LocationStatusNotifier.notifyStatus(LocationStatus.RETRY_DOWNLOAD_POSITIONING_MODEL)
        }

        // Requires locationConfig with a non-null origin; the callback below drives the rest of
        // the start.
        ZaltarenDataManager.getZaltarenDataManager()
            .retrieveModelForBuilding(locationConfig!!.origin!!,
                DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(null),
                object : ZaltarenModelTask.ModelOfBuildingTaskCallback {
                    override fun onAddedToQueue(buildingIdentifier: String?) {}

                    override fun onStarted(buildingIdentifier: String?) {}

                    // A status is announced only when the downloading or installing step reports
                    // progress exactly 0.
                    override fun onStep(buildingIdentifier: String?, step: ZaltarenModelTask.ProcessingSteps, progress: Float) {
                        if (step == ZaltarenModelTask.ProcessingSteps.DOWNLOADING && progress == 0f) {
                            LocationStatusNotifier.notifyStatus(LocationStatus.START_DOWNLOADING_POSITIONING_MODEL)
                        } else if (step == ZaltarenModelTask.ProcessingSteps.INSTALLING && progress == 0f) {
                            LocationStatusNotifier.notifyStatus(LocationStatus.PROCESSING_POSITIONING_MODEL)
                        }
                    }

                    // Once the model is ready, a pending stop is completed; otherwise the start
                    // continues with loadBuilding on the config label.
                    @Synchronized
                    override fun onFinish(buildingIdentifier: String?) {
                        if (finishStoppingIfRequested()) {
                            stop()
                            return
                        }
                        loadBuilding(locationConfig!!.label)
                    }

                    // Only DOWNLOADING errors retry, by calling downloadModel with the count
                    // raised by one; any other error type reports a building model error and
                    // force-stops at once.
                    override fun onError(buildingIdentifier: String?, errorType: ZaltarenModelTask.ModelOfBuildingTaskCallback.ErrorType) {
                        if (errorType == ZaltarenModelTask.ModelOfBuildingTaskCallback.ErrorType.DOWNLOADING) {
                            downloadModel(retries + 1)
                        } else {
                            LocationStatusNotifier.notifyError(SdkUtils.createBuildingModelError())
                            forceStop()
                        }
                    }

                    override fun onCancel(buildingIdentifier: String?) {}
                })


    }

    /**
     * Completes a pending stop request.
     *
     * @return true if the tracker was stopping and is now stopped.
     */
    fun finishStoppingIfRequested(): Boolean {
        // Each caller calls stop after a true result, which then leaves the state STOPPED and
        // releases the session's resources.
        if (state == PositioningState.STOPPING) {
            state = PositioningState.STOPPED
            return true
        }
        return false
    }
}
