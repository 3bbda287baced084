/*
 * Runs the positioning lifecycle: a start request is delayed 500 ms, merged through
 * RemoteConfigOptions, validated and turned into process-wide sensor flags, and then a
 * PositioningService is started, bound and configured. The state, transitionState, pendingStart,
 * serviceBound and positioningService fields, together with the request held in
 * locationRequestHolder, record how far that sequence has got, and stopPositioning undoes it in
 * reverse. Locations, status changes and errors reach the internal callbacks first, each call
 * guarded, and then the public listeners. Route and parameter updates go to the running system and
 * wait in pendingUpdates until a local broadcast reports their result by route id.
 */
package es.zaltaren.sdk.internal

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Parcelable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.configuration.network.NetworkOptions
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.ExternalArData
import es.zaltaren.sdk.location.ExternalLocation
import es.zaltaren.sdk.location.GeofenceListener
import es.zaltaren.sdk.location.LocationListener
import es.zaltaren.sdk.location.LocationManager
import es.zaltaren.sdk.location.LocationParametersUpdate
import es.zaltaren.sdk.location.LocationParametersUpdateListener
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.location.LocationStatus
import es.zaltaren.sdk.location.internal.FGPositioningService
import es.zaltaren.sdk.location.internal.PositioningService
import es.zaltaren.sdk.model.location.Location
import es.zaltaren.sdk.model.cartography.BuildingInfo
import es.zaltaren.sdk.model.location.groundtruth.GroundTruthEvent
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Serves as both the public LocationManager and the LocationListener that receives service events,
 * so onLocationChanged, onStatusChanged and onError here feed back into the same notify methods
 * used for outgoing events.
 */
class LocationManagerImpl internal constructor(
    private val locationService: LocationRequestManager,
    private val outdoorManager: TaskScheduler,
    private val dataManager: RealtimeManager,
    private val receiverRegistrar: ReceiverRegistrar,
    private var requestValidators: LocationValidatorChain,
    private var context: Context
) : LocationManager, LocationListener, TimeSetReceiver.TimeSetListener {

    /**
     * The same instance registers updateReceiver in applyLocationRequest and unregisters it in
     * stopPositioning.
     */
    private var localBroadcastManager = LocalBroadcastManager.getInstance(context)

    /**
     * Built with this manager as its target. A null request means positioning is not active:
     * bindRunnable and onServiceConnected both give up when they see it, and applyLocationRequest
     * compares against it to skip a request identical to the current one.
     */
    private var locationRequestHolder = FilteredLocationListener(this)
    /**
     * The last request applied by applyLocationRequest, without its notification. It is not
     * cleared on stop, so stopPositioning and queueUpdate may read a request from an earlier run.
     */
    private var locationRequest: LocationRequest? = null
    private var positioningService: PositioningService? = null
    /**
     * Set to true as soon as bindService is called, before the connection arrives. It goes back to
     * false only where this class calls unbindService.
     */
    private var serviceBound = false
    /**
     * Handler() with no argument uses the looper of the thread that builds this manager, so the
     * delayed start and bindRunnable run on that thread.
     */
    private var handler = Handler()
    /**
     * The delayed start runnable. A newer start or a stop cancels it. It is never set back to
     * null, so removing it after it has run does nothing.
     */
    private var pendingStart: Runnable? = null
    private var state = State.STOPPED
    /**
     * STARTED while a delayed start is waiting or running, null otherwise. startUpdates uses it to
     * ignore a second start during that window, and stopWithListener clears it so a later start is
     * accepted.
     */
    private var transitionState: State? = null

    /**
     * Set each time a different request is applied. The same value goes to realtime scanning and
     * to the service's startPositioning.
     */
    private var lastUpdateTime: Long = 0

    /**
     * Updates sent to the running system that are still waiting for their result broadcast. They
     * are matched by routeId and are all dropped when a different request is applied.
     */
    private var pendingUpdates: ArrayList<LocationParametersHolder> = ArrayList()
    /**
     * Backed by a ConcurrentHashMap, so the notify loops can iterate while listeners are added or
     * removed without a ConcurrentModificationException.
     */
    private var locationListeners =
        Collections.newSetFromMap(ConcurrentHashMap<LocationListener, Boolean>())

    /**
     * Notified before the public listeners. Each call is wrapped so that an exception goes to that
     * callback's onException and does not stop the loop.
     */
    internal val internalListeners = CallbackRegistry()

    /**
     * Reads message.position, message.eulerRotation.y and message.timestamp from the raw JSON,
     * swapping X and Y: position {x:1.5, y:2.0, z:0} gives core.x = 2.0 and core.y = 1.5. Only the
     * Y rotation is kept. A null argument does nothing.
     */
    override fun addExternalArData(externalArData: ExternalArData?) {
        if (externalArData != null) {
            val core = InertialEvent()
            val correctTranslation: JSONObject
            val json = externalArData.rawJsonString
            try {
                correctTranslation = JSONObject(json)
                val message = correctTranslation.getJSONObject("message")
                val translation = message.getJSONObject("position")
                val rotation = message.getJSONObject("eulerRotation")
                //los ejes X e Y se intercambian
                core.y = translation.getDouble("x").toFloat()
                core.x = translation.getDouble("y").toFloat()
                core.z = translation.getDouble("z").toFloat()
                core.rotationY = rotation.getDouble("y").toFloat()
                core.timeStamp = message.getLong("timestamp")
                // Set only after every field has parsed, so the flag marks a complete event.
                core.mcoreEvent = true

                val sensorDataHolder = SensorDataHolder.INSTANCE
                // Storing the event and handing it to listeners happen under the holder's own
                // lock, so each listener is called while this event is the current inertialEvent.
                synchronized(sensorDataHolder) {
                    sensorDataHolder.inertialEvent = core
                    for (listener in sensorDataHolder.listeners) {
                        listener.onInertial(sensorDataHolder.inertialEvent)
                    }
                }
            } catch (e: Exception) {
                // Any missing key or malformed JSON drops the event. No listener is called and no
                // error is reported.
                core.mcoreEvent = false
            }

        }
    }

    /**
     * Stores the location and delivers it to the singleton's listeners under its lock. Null input
     * is ignored.
     */
    override fun addExternalLocation(externalLocation: ExternalLocation?) {
        if (externalLocation != null) {
            val externalLocationManager = ExternalLocationManager.getInstance()
            synchronized(externalLocationManager) {
                externalLocationManager.setNewExternalLocation(externalLocation)
                for (listener in externalLocationManager.listeners) {
                    listener.onExternalLocation(externalLocation)
                }
            }
        }
    }

    /**
     * Reports true if the indoor side has a request time above zero, or if the outdoor side has a
     * start time above zero or a running controller service. It takes this manager's lock and then
     * each manager's lock in turn.
     */
    @Synchronized
    fun hasActiveUpdates(): Boolean {
        val indoorUpdates = synchronized(locationService) { locationService.lastRequestTime > 0 }
        return indoorUpdates || synchronized(outdoorManager) {
            outdoorManager.startTime > 0 || outdoorManager.controller.isLocationServiceRunning()
        }
    }

    /**
     * Reverses the start sequence. It unregisters the update receiver, stops realtime scanning
     * only if the stored request used it, and clears the holder request so that a bindRunnable or
     * onServiceConnected still pending gives up. It then releases, unbinds and stops the service,
     * cancels any queued bind, and reports STOPPED. notifyError also calls it, so every reported
     * error stops positioning.
     */
    private fun stopPositioning() {
        localBroadcastManager.unregisterReceiver(updateReceiver)
        locationRequest?.let {
            if (it.realtimeUpdateInterval != LocationRequest.RealtimeUpdateInterval.NEVER) {
                (dataManager as RealtimeManagerImpl).stopScanning()
            }
        }
        receiverRegistrar.unregister()
        locationRequestHolder.request = null
        state = State.STOPPED
        positioningService?.apply { releaseResources() }
        if (serviceBound) {
            context.unbindService(serviceConnection)
            serviceBound = false
        }

        handler.removeCallbacks(bindRunnable)
        PositioningService.stop(AppComponents.context)

        notifyStatus(LocationStatus.STOPPED)
    }

    /**
     * Moves only from STOPPED to STARTING. A manager already STARTED is not moved back.
     */
    private fun markStarting() {
        val alive = synchronized(this) {
            state == State.STARTING || state == State.STARTED
        }
        if (!alive) {
            state = State.STARTING
        }
    }

    override fun getLocationRequest(): LocationRequest? {
        return locationRequestHolder.request
    }

    /**
     * Any delivered location counts as proof that positioning is running.
     */
    override fun onLocationChanged(location: Location) {
        state = State.STARTED
        notifyLocation(location)
    }

    /**
     * STARTING, CALCULATING and STOPPED also update the internal state. Every status, including
     * those, is then passed on unchanged.
     */
    override fun onStatusChanged(status: LocationStatus) {
        when (status) {
            LocationStatus.STARTING -> markStarting()
            LocationStatus.CALCULATING -> {
                state = State.STARTED
            }
            LocationStatus.STOPPED -> {
                state = State.STOPPED
            }
            else -> {}
        }
        notifyStatus(status)
    }

    override fun removeAllGeofenceListeners() {
        locationRequestHolder.removeAllGeofenceListeners()
    }

    override fun removeGeofenceListener(geofenceListener: GeofenceListener?) {
        locationRequestHolder.removeGeofenceListener(geofenceListener)
    }

    /**
     * Returns false until a service has connected, or after it has disconnected.
     */
    override fun sendGroundTruth(x: Float, y: Float, floorId: Int): Boolean {
        val service = positioningService
        return if (service != null) {
            service.sendGroundTruth(GroundTruthEvent(x, y, floorId), locationService)
        } else {
            false
        }
    }

    override fun setGeofenceListener(geofenceListener: GeofenceListener?) {
        locationRequestHolder.setGeofenceListener(geofenceListener)
    }

    /**
     * Checks are made in order and the first failure ends the call with onError. Positioning must
     * be active. A devices-to-follow update is handled alone. Route id 0 is refused. Updates not
     * bounded by a route are queued at once. Bounded updates need a building id, and their route
     * points are checked against the fetched building before queuing.
     */
    override fun updateLocationParameters(
        update: LocationParametersUpdate,
        listener: LocationParametersUpdateListener
    ) {
        if (!hasActiveUpdates()) {
            listener.onError(createError(
                ErrorCode.LOCATION_SYSTEM_STOPPED,
                "Trying to update location system when it is stopped. Use requestLocationUpdates instead to start it."
            ))
            return
        }

        if (update.updateDevicesToFollow) {
            for (device in update.devicesToFollow) {
                // Each id must be all digits. "0042" passes, while "12a" or "" rejects the whole
                // update, and no device is applied.
                if (device.isEmpty() || !device.matches("\\d+".toRegex())) {
                    listener.onError(createError(ErrorCode.INVALID_ARGUMENTS,
                        "Device identifier must be a string that contains digits and must not be empty. "))
                    return
                }
            }
            (AppComponents.realtimeManager as RealtimeManagerImpl).updater
                .setDevicesToFollow(update.devicesToFollow)
            // The follow list is applied directly, so the listener is called here and no result
            // broadcast is awaited.
            listener.onApplied(update)
            return
        }


        // Route id 0 must be refused because updateReceiver treats identifier 0 as "no matching
        // update", so such an update could never be resolved.
        if (update.routeId == 0) {
            listener.onError(createError(
                ErrorCode.INVALID_ARGUMENTS,
                "Invalid route identifier. Must be greated than 0"
            ))
            return
        }

        if (!update.isLocationDelimitedByRoute) {
            queueUpdate(update, listener)
            return
        }

        if (update.buildingIdentifier.isEmpty()) {
            listener.onError(createError(
                ErrorCode.INVALID_ARGUMENTS,
                "Building identifier property is empty"
            ))
            return
        }

        // Loads the building from cache first and without images, since only its geometry and
        // configured route points are needed.
        val options = NetworkOptionsImpl.Builder()
            .setPreloadImages(false)
            .setCacheStrategy(NetworkOptions.CacheStrategy.CACHE_FIRST).build()

        AppComponents.remoteDataFetcher
            .fetchBuildingInfo(update.buildingIdentifier,
                DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(options),
                object : es.zaltaren.sdk.utils.Handler<BuildingInfo> {
                    override fun onSuccess(result: BuildingInfo) {
                        var identifiedUpdate = update
                        // With no points in the update, the route set up for this device's ID on
                        // the building is used instead. An empty result is an error.
                        if (update.routePoints.size == 0) {
                            // No points are found, so we have to find a route
                            val deviceID = ZaltarenSdk.getDeviceID()
                            val routePointsForDevice =
                                result.building.routePointsForDevice(deviceID)
                            if (routePointsForDevice.size <= 0) {
                                listener.onError(createError(ErrorCode.INVALID_ARGUMENTS,
                                    "Unable to find a route to follow. Add poins to the update of configure them on dashboard."))
                                return
                            }

                            identifiedUpdate =
                                LocationParametersUpdate.Builder(update).addRoutePoints(
                                    routePointsForDevice
                                ).build()
                        }

                        // Every point must lie inside the building. The first invalid point
                        // rejects the update and nothing is queued.
                        for (point in identifiedUpdate.routePoints) {
                            val isValid = result.containsPoint(point)
                            if (!isValid) {
                                listener.onError(createError(
                                    ErrorCode.INVALID_ARGUMENTS,
                                    "Invalid points included. Points must be indoors, they have to include a valid floor and the need to be inside the building dimensions."
                                ))
                                return
                            }
                        }

                        queueUpdate(identifiedUpdate, listener)
                    }

                    // Every fetch failure, including a network error, is reported as
                    // INVALID_ARGUMENTS.
                    override fun onFailure(error: Error) {
                        listener.onError(createError(
                            ErrorCode.INVALID_ARGUMENTS,
                            "Unable to find building with this identifier. A network error is also possible; in that case try it later"
                        ))
                    }
                })
    }

    /**
     * Records the listener first, then builds a request that carries only the building, route
     * flag, route points and routeId. The routeId is the identifier that updateReceiver later
     * matches. If positioning is not active, nothing is sent, and the holder waits until a newly
     * applied request clears the list.
     */
    private fun queueUpdate(
        update: LocationParametersUpdate,
        listener: LocationParametersUpdateListener
    ) {
        pendingUpdates.add(LocationParametersHolder(update, listener))
        val builder = LocationRequest.Builder()
        builder.buildingIdentifier(update.buildingIdentifier)
        builder.locationDelimitedByRoute(update.isLocationDelimitedByRoute)
        builder.addRoutePoints(update.routePoints)
        builder.routeId(update.routeId)
        val locationRequest = builder.build()

        if (hasActiveUpdates()) {
            // In global mode the request goes to the outdoor controller as a local broadcast.
            // Otherwise it is passed straight to the indoor request manager. The !! depends on
            // applyLocationRequest having stored a request earlier.
            if (this.locationRequest!!.useGlobalLocation()) {
                synchronized(outdoorManager) {
                    val intent = Intent("updateLocationRequestIntent")
                    intent.putExtra("es.zaltaren.sdk.EXTRA_LOCATION_REQUEST", locationRequest)
                    outdoorManager.controller.localBroadcastManager.sendBroadcast(intent)
                }
            } else {
                locationService.requestLocationUpdates(locationRequest)
            }
        }
    }

    /**
     * Uses the numeric value of the private ErrorCode as the location error code.
     */
    private fun createError(code: ErrorCode, message: String): Error {
        return ErrorFactory.createLocationError(code.code, message)
    }

    /**
     * Only reports the status. Positioning keeps running.
     */
    override fun onTimeSet() {
        notifyStatus(LocationStatus.TIME_SETTINGS_MANUAL)
    }

    /**
     * Cancels a waiting start before stopping, so a start inside its 500 ms delay never runs. It
     * then clears transitionState so the next requestLocationUpdates is not ignored.
     */
    @Synchronized
    private fun stopWithListener(listener: LocationListener?) {
        state = State.STOPPED
        val pending = pendingStart
        if (pending != null) {
            handler.removeCallbacks(pending)
        }
        stopPositioning()
        if (listener != null) {
            removeLocationListener(listener)
        }
        transitionState = null
    }

    override fun addGeofenceListener(geofenceListener: GeofenceListener) {
        locationRequestHolder.addGeofenceListener(geofenceListener)
    }

    /**
     * Null is refused with an exception. Adding the same listener twice keeps one entry, because
     * the set holds each listener once.
     */
    @Synchronized
    override fun addLocationListener(locationListener: LocationListener?) {
        if (locationListener == null) {
            throw IllegalArgumentException("locationListener was null")
        }
        locationListeners.add(locationListener)
    }

    @Synchronized
    override fun isRunning(): Boolean {
        return state == State.STARTING || state == State.STARTED
    }

    /**
     * Errors from the holder and the service go through notifyError, which also stops positioning.
     */
    override fun onError(error: Error) {
        notifyError(error)
    }

    @Synchronized
    override fun removeAllLocationListeners() {
        locationListeners.clear()
    }

    @Synchronized
    override fun removeLocationListener(locationListener: LocationListener?) {
        locationListeners.remove(locationListener)
    }

    /**
     * Stops positioning for everyone, not just this listener, and then removes it. stopPositioning
     * sends STOPPED before the removal, so this listener also receives that status.
     */
    @Synchronized
    override fun removeUpdates(locationListener: LocationListener?) {
        if (locationListener == null) {
            throw IllegalArgumentException("locationListener was null")
        }
        stopWithListener(locationListener)
    }

    @Synchronized
    override fun removeUpdates() {
        stopWithListener(null)
    }

    @Synchronized
    override fun requestLocationUpdates(locationRequest: LocationRequest) {
        startUpdates(locationRequest, null)
    }

    @Synchronized
    override fun requestLocationUpdates(
        locationRequest: LocationRequest?,
        locationListener: LocationListener?
    ) {
        IoScope.logEvent("Start positioning", "time_measurement")
        if (locationRequest == null) {
            throw IllegalArgumentException("locationRequest was null")
        }
        if (locationListener == null) {
            throw IllegalArgumentException("locationListener was null")
        }
        startUpdates(locationRequest, locationListener)
    }

    /**
     * The first start in a 500 ms window wins. If A is requested and then B 200 ms later, B
     * returns early at this check, so neither B's request nor its listener is used. Otherwise the
     * start is scheduled, STARTING is sent only when moving from STOPPED, and the state becomes
     * STARTING.
     */
    private fun startUpdates(locationRequest: LocationRequest, listener: LocationListener?) {
        synchronized(this) {
            // A start that is already pending is not repeated
            val transitionIsPending = transitionState != null

            if (transitionIsPending && transitionState == State.STARTED) {
                return
            }
            transitionState = State.STARTED

            // If there is a pendingStart detected, cancel it
            val previousStart = pendingStart
            if (previousStart != null) {
                // Cancels a previous delayed start that has not yet run, so at most one start is
                // ever queued on the handler.
                handler.removeCallbacks(previousStart)
            }

            // Schedule a new pendingStart
            val start = Runnable { startLocalUpdates(locationRequest) }
            pendingStart = start

            // Update listeners if present
            listener?.let {
                // A listener given with the request replaces every listener registered so far.
                synchronized(this) {
                    locationListeners.clear()
                }
                addLocationListener(it)
            }

            // Notify STARTING only when the system was not already starting or started
            val alreadyStarted = state == State.STARTING || state == State.STARTED
            if (!alreadyStarted) {
                notifyStatus(LocationStatus.STARTING)
            }

            markStarting()

            // The request is applied after a 500 ms delay
            handler.postDelayed(start, 500)

            return
        }
    }

    /**
     * The request is first merged through RemoteConfigOptions, which calls back with the request
     * to apply. transitionState is cleared once getLocationRequest returns, whether or not that
     * callback has run yet.
     */
    private fun startLocalUpdates(positioningRequest: LocationRequest) {
        RemoteConfigOptions.getLocationRequest(
            positioningRequest,
            object : RemoteConfigOptions.LocationRequestListener {
                override fun onLocationRequest(locationRequest: LocationRequest) = applyLocationRequest(locationRequest)
            }
        )
        transitionState = null
    }

    /**
     * Applies a merged request. The internal callbacks see it first, then it is checked, the
     * foreground notification is resolved, and the request is stored and shared. If it equals the
     * current request, nothing more happens. Otherwise it sets up scanning, the filter, global
     * flags, the update receiver and BLE status, and then restarts the service bind.
     */
    private fun applyLocationRequest(request: LocationRequest) {
        var currentRequest = request
        val listeners = internalListeners.callbacks
        for (listener in listeners) {
            try {
                listener.onMergedLocationRequest(currentRequest)
            } catch (e: Exception) {
                listener.onException(e)
            }
        }

        // Global mode and external locations cannot be combined. notifyError reports this and also
        // stops positioning.
        if (currentRequest.useGlobalLocation() && ZaltarenSdk.configuration().useExternalLocaltions) {
            notifyError(ErrorFactory.createError(LocationManager.Code.CONFIGURATION_ERROR, "Global mode does not work with the external locations enabled"))
            return
        }


        // Validators run only when external locations are off. The first failing validator that
        // has an error ends the apply. A failing validator with no error only stops the validator
        // loop, and the apply continues.
        if (!ZaltarenSdk.configuration().useExternalLocaltions) {
            for (validator in requestValidators.items) {
                val validation = validator.validate(currentRequest)
                if (!validation) {
                    val error = validator.getError()
                    if (error != null) {
                        notifyError(error)
                        return
                    } else {
                        break
                    }
                }
            }
        }


        // With no notification given, one is built from the request's options and written into the
        // request. A notification that is given must have a channel id when both the device and
        // the app's target SDK are at Oreo or later. If the package lookup fails, targetSdk is 0
        // and that check is skipped.
        if (currentRequest.useForegroundService()) {
            var notification = currentRequest.foregroundServiceNotification
            if (notification == null) {
                notification = ErrorFactory.buildForegroundNotification(
                    context,
                    currentRequest.foregroundServiceNotificationOptions
                )
                currentRequest = LocationRequest.Builder(currentRequest)
                    .foregroundServiceNotification(notification).build()
            } else {
                var targetSdk = 0
                val pm = context.packageManager
                try {
                    val ai = pm.getApplicationInfo(context.packageName, 0)
                    targetSdk = ai.targetSdkVersion
                } catch (e: PackageManager.NameNotFoundException) {
                    targetSdk = 0
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && targetSdk >= Build.VERSION_CODES.O
                    && (notification.channelId == null
                            || notification.channelId.isEmpty())
                ) {
                    // Thrown to the caller of applyLocationRequest. The request is not stored and
                    // nothing is started.
                    throw ChannelIdException("Notification does not have a channel id, which is mandatory on Android Oreo and later. Please create one")
                }
            }

            NotificationHolder.notification = notification
        } else {
            NotificationHolder.notification = null
        }

        currentRequest = LocationRequest.Builder(currentRequest).foregroundServiceNotification(null)
            .build()

        // Update locationRequest
        locationRequest = currentRequest
        // Stored and shared before the equality check, so even an unchanged request refreshes
        // both.
        AppComponents.broadcaster
            .updateSharedLocationRequestState(currentRequest)


        // Si el job es el mismo no hacemos nada
        if (currentRequest == locationRequestHolder.request) {
            return
        }

        lastUpdateTime = System.currentTimeMillis()

        // Scanning starts only when the interval is not NEVER. stopPositioning uses the same rule
        // on the stored request to decide whether to stop it.
        if (currentRequest.realtimeUpdateInterval != LocationRequest.RealtimeUpdateInterval.NEVER) {
            (dataManager as RealtimeManagerImpl).startScanning(
                currentRequest.realtimeUpdateInterval,
                lastUpdateTime,
                context
            )
        }

        // El request difiere -> actualizamos el filtro de la location con el nuevo request
        locationRequestHolder.request = currentRequest
        // The holder filters locations using the request's smallest displacement and its interval,
        // narrowed to Int.
        locationRequestHolder.minDistance = currentRequest.smallestDisplacement
        locationRequestHolder.minInterval = currentRequest.interval.toInt()

        // config global flags
        WifiFlags.setScanningEnabled(currentRequest.useWifi())
        WifiFlags.setBLEScanningEnabled(currentRequest.useBle())
        WifiFlags.setAutoBLEOnEnabled(currentRequest.autoEnableBleDuringPositioning())
        WifiFlags.setMotionMode(currentRequest.motionMode)
        WifiFlags.enableGPS(currentRequest.useGps())
        WifiFlags.enableMagnetometer(currentRequest.useCompass())
        WifiFlags.enableGyroscope(currentRequest.useGyro())
        WifiFlags.enableBarometer(currentRequest.useBarometer())
        WifiFlags.setIgnoreWifiThrottling(currentRequest.isIgnoreWifiThrottling())
        val detector = currentRequest.outdoorLocationOptions.buildingDetector
        // Open-building detection is active only in global mode when the building detector uses
        // Wi-Fi or BLE.
        WifiFlags.setActivelyDetectOpenBuilding(
            currentRequest.useGlobalLocation() && (detector.useWifi() || detector.useBle())
        )

        pendingUpdates.clear()


        // Configure update filter
        val filter = IntentFilter(
            "es.zaltaren.sdk.internal.ACTION_INTERNAL_LOCATION_PARAMETER_UPDATE"
        )
        // Listens for parameter-update results only while this request is active. stopPositioning
        // unregisters it.
        localBroadcastManager.registerReceiver(updateReceiver, filter)

        // With BLE requested and Bluetooth off, the user is warned only if auto-enable is off or
        // forbidden. If auto-enable is on and allowed, no status is sent, since Bluetooth will be
        // switched on.
        if (currentRequest.useBle() && !ErrorFactory.isBluetoothEnabled()) {
            // BLE is off and will not be switched on automatically
            if (!(currentRequest.autoEnableBleDuringPositioning()) || ErrorFactory.isAutoEnableBleForbidden()) {
                notifyStatus(LocationStatus.BLE_SENSOR_DISABLED_BY_USER)
            }
        }

        // Sent whenever auto-enable is requested but forbidden, whatever the current Bluetooth
        // state.
        if (ErrorFactory.isAutoEnableBleForbidden() && currentRequest.autoEnableBleDuringPositioning()) {
            notifyStatus(LocationStatus.AUTO_ENABLE_BLE_FORBIDDEN)
        }

        // A service bound to an older request is released, unbound and stopped, so the new request
        // starts on a fresh service.
        if (serviceBound) {
            if (positioningService != null) {
                positioningService!!.releaseResources()
            }
            context.unbindService(serviceConnection)
            serviceBound = false
            PositioningService.stop(context)
        }

        // Start the location system
        handler.post(bindRunnable)
        for (listener in listeners) {
            try {
                listener.onFinalLocationRequest(currentRequest)
            } catch (e: Exception) {
                listener.onException(e)
            }
        }
        // Undone by receiverRegistrar.unregister in stopPositioning.
        receiverRegistrar.register(this)
    }

    /**
     * Gives up if positioning stopped after this was posted. While an earlier bind is still marked
     * bound, it retries every 500 ms.
     */
    private val bindRunnable = object : Runnable {
        override fun run() {
            if (locationRequestHolder.request == null) {
                return
            }
            if (serviceBound) {
                handler.postDelayed(this, 500)
                return
            }
            val appContext = AppComponents.context
            var intent = Intent(appContext, PositioningService::class.java)

            // For a foreground request, FGPositioningService is started as a foreground service.
            // If that fails, the error is reported and the service is still bound, with an extra
            // flag set on the intent.
            if (locationRequestHolder.request!!.useForegroundService()) {
                intent = Intent(appContext, FGPositioningService::class.java)
                intent.putExtra("es.zaltaren.sdk.EXTRA_USE_FOREGROUND_SERVICE", true)
                try {
                    androidx.core.content.ContextCompat.startForegroundService(
                        appContext,
                        intent
                    )
                } catch (e: Exception) {
                    intent.putExtra("es.zaltaren.sdk.EXTRA_FOREGROUND_SERVICE_NOT_ALLOWED", true)
                    locationRequestHolder.onError(
                        ErrorFactory.createError(
                            LocationManager.Code.FOREGROUND_SERVICE_NOT_ALLOWED,
                            e.message
                        )
                    )
                }
            } else {
                // Without a foreground service, the plain PositioningService is started. An
                // IllegalStateException from startService, which Android throws for background
                // starts on Oreo and later, is reported and binding still goes ahead.
                try {
                    appContext.startService(Intent(appContext, PositioningService::class.java))
                } catch (e: java.lang.IllegalStateException) {
                    locationRequestHolder.onError(
                        ErrorFactory.createError(
                            LocationManager.Code.START_SERVICE_FAILED,
                            e.message
                        )
                    )
                }

            }
            // BIND_AUTO_CREATE creates the service through the bind even when the start call
            // failed.
            appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            serviceBound = true
        }
    }

    /**
     * On connection, the service gets the holder as its listener before it is configured and
     * started, so its first updates reach the holder.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as PositioningService.LocalBinder
            positioningService = binder.service

            // Positioning stopped while the bind was pending, so the new service is unbound and
            // stopped at once.
            if (locationRequestHolder.request == null) {
                if (serviceBound) {
                    context.unbindService(this)
                    serviceBound = false
                    PositioningService.stop(context)
                }
                return
            }

            positioningService!!.setUpdateListener(locationRequestHolder)
            positioningService!!.configure(outdoorManager, locationService)
            positioningService!!.startPositioning(locationRequestHolder.request!!, lastUpdateTime)
            state = State.STARTED
        }

        // Only drops the reference. serviceBound stays true, so a later bindRunnable keeps
        // retrying until something unbinds.
        override fun onServiceDisconnected(className: ComponentName) {
            positioningService = null
        }
    }

    /**
     * Resolves one pending update per result broadcast. With pending route ids [5, 7], identifier
     * 7 removes the holder for 7 and posts its onApplied on the main looper. If two updates share
     * an id, the first is resolved and the other keeps waiting.
     */
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val success = intent.getBooleanExtra("es.zaltaren.sdk.internal.EXTRA_UPDATE_RESULT", false)
            val identifier = intent.getIntExtra("es.zaltaren.sdk.internal.EXTRA_UPDATE_IDENTIFIER", 0)
            if (identifier == 0) {
                // Not ours
                return
            }

            // An empty holder is the fallback. The routeId 0 check below treats it as "no match".
            var holder = LocationParametersHolder()
            for (externalHolder in pendingUpdates) {
                if (externalHolder.parametersUpdate.routeId == identifier) {
                    holder = externalHolder
                    break
                }
            }

            if (holder.parametersUpdate.routeId == 0) {
                // Not ours
                return
            }
            pendingUpdates.remove(holder)

            if (success) {
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post(Runnable { holder.parametersListener.onApplied(holder.parametersUpdate) })
            } else {
                // The error may be missing. ErrorNotification is still posted with whatever value
                // was read.
                val error = intent.getParcelableExtra<Parcelable>("es.zaltaren.sdk.internal.EXTRA_UPDATE_ERROR") as Error?

                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post(ErrorNotification(holder, error))
            }
        }
    }

    /**
     * Order matters: internal callbacks first, then stopPositioning, which sends STOPPED, then the
     * public onError. Public listeners therefore get STOPPED before the error.
     */
    private fun notifyError(error: Error) {
        val listeners = internalListeners.callbacks
        for (listener in listeners) {
            try {
                listener.onLocationError(error)
            } catch (e: Exception) {
                listener.onException(e)
            }
        }
        stopPositioning()
        for (listener in locationListeners) {
            listener.onError(error)
        }
    }

    /**
     * Internal callbacks are guarded, but an exception from a public listener is not caught. It
     * leaves the loop and reaches the caller.
     */
    private fun notifyLocation(location: Location) {
        val listeners = internalListeners.callbacks
        for (listener in listeners) {
            try {
                listener.onLocationChanged(location)
            } catch (e: Exception) {
                listener.onException(e)
            }
        }
        for (listener in locationListeners) {
            listener.onLocationChanged(location)
        }
    }

    /**
     * Same order and guards as notifyLocation. Public listeners also get statuses raised inside
     * this class, such as STOPPED and the BLE warnings.
     */
    private fun notifyStatus(status: LocationStatus) {
        val listeners = internalListeners.callbacks
        for (listener in listeners) {
            try {
                listener.onStatusChanged(status)
            } catch (e: Exception) {
                listener.onException(e)
            }
        }
        for (listener in locationListeners) {
            listener.onStatusChanged(status)
        }
    }

    /**
     * Local codes used only by updateLocationParameters, turned into errors through createError.
     */
    private enum class ErrorCode(val code: Int) {
        LOCATION_SYSTEM_STOPPED(1), INVALID_ARGUMENTS(2)
    }

    /**
     * Thrown by applyLocationRequest when a given foreground notification has no channel id on
     * Oreo or later.
     */
    private inner class ChannelIdException(detailMessage: String) : RuntimeException(detailMessage)

    /**
     * Internal lifecycle. STARTED is set by a connected service, a CALCULATING status or any
     * delivered location.
     */
    private enum class State {
        STARTING, STOPPED, STARTED
    }

    companion object {
        internal const val TAG = "k8"
    }
}
