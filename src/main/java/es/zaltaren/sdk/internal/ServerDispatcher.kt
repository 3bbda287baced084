/*
 * Routes positioning traffic between the SDK and its server back ends, and turns server responses
 * into broadcast locations. startPositioning requires initialized to be true. It either picks the
 * PHONE server and starts network monitoring, session logging and optional inertial recording, or
 * schedules positionRunnable to poll ExternalLocationManager on handler. Outgoing messages pass
 * through handleMessage, and incoming responses go through handleResponse, which builds a Location
 * with buildLocation and records it. That location is then either fed to dead reckoning or sent
 * out by broadcastLocation. stopPositioning undoes the start steps, and it and startPositioning
 * are both synchronized on the dispatcher instance.
 */
package es.zaltaren.sdk.internal

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.os.Handler
import android.telephony.TelephonyManager

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.protobuf.GeneratedMessageLite

import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.location.ExternalLocation
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.location.LocationStatus
import es.zaltaren.sdk.location.util.CoordinateConverter
import es.zaltaren.sdk.model.cartography.Point
import es.zaltaren.sdk.model.location.Angle
import es.zaltaren.sdk.model.location.CartesianCoordinate
import es.zaltaren.sdk.model.location.Coordinate
import es.zaltaren.sdk.model.location.Location
import es.zaltaren.sdk.v1.messages.Messages
import es.zaltaren.sdk.v1.messages.Responses
import es.zaltaren.sdk.v1.nat.NativePedometer
import es.zaltaren.sdk.v1.provider.common.ServerBase

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Date
import java.util.EnumMap
import java.util.HashMap
import java.util.Locale
import java.util.Timer

/**
 * The constructor is internal, so only code in this module creates instances. inPhoneEnabled
 * controls the extra smoother recording of INPHONE server locations and of external locations.
 */
class ServerDispatcher internal constructor(
    var locationState: LocationMessageFactory,
    internal var messageLogger: LogUploader,
    val recordingStorage: DataStorage,
    var responseParser: EngineResponseParser,
    val inPhoneEnabled: Boolean
) : ServerMessageListener {

    /**
     * Must be set before any location is broadcast, because broadcastLocation dereferences it with
     * !! and throws NullPointerException while it is null.
     */
    var localBroadcastManager: LocalBroadcastManager? = null
    /**
     * Read with !! in startPositioning outside demo mode. Its token supplies the session key and
     * start time that are logged for the session.
     */
    var authClient: JwtAuthClient? = null
    /**
     * Dereferenced with !! by both startPositioning and stopPositioning outside demo mode, so it
     * must be assigned before either runs.
     */
    var recorder: SensorRecorder? = null
    /**
     * Used only as the building of points made from external locations. Server-derived locations
     * take their building from locationRequest instead.
     */
    var buildingId: String? = null
    var config: ConfigParcel? = null

    /**
     * An EnumMap keyed by descriptor holds at most one server per descriptor. startPositioning
     * uses only the PHONE entry, while stopPositioning stops every entry.
     */
    val servers: MutableMap<ServerBase.ServerDescriptor, ServerBase> =
        EnumMap(ServerBase.ServerDescriptor::class.java)
    /**
     * Null until startPositioning picks the PHONE server, which it then dereferences with !!, so
     * servers must hold a PHONE entry before positioning on the server path.
     */
    var serverBase: ServerBase? = null
    /**
     * startPositioning throws IllegalStateException while this is false. stopPositioning treats
     * false as not started and skips the release and teardown steps.
     */
    var initialized: Boolean = false
    /**
     * Passed to serverBase.start when positioning begins; it defaults to 1000 ms.
     */
    var pollIntervalMs: Int = 1000

    //Dead reckoning
    var useDeadReckoning: Boolean = true
    /**
     * Created lazily by startPositioning the first time dead reckoning is requested, then reused
     * by later sessions.
     */
    var deadReckoning: DeadReckoning? = null

    /**
     * Stamped into every response by handleResponse and copied into the connectivity monitor on
     * start. It is also used in the session log and recording file names, and stopPositioning
     * resets only the monitor's copy to 0.
     */
    var sessionTimestamp: Long = 0

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so positionRunnable
     * runs on that thread, which must have a Looper.
     */
    var handler: Handler = Handler()

    /**
     * Runs for every outgoing message. Non-ping messages first sync the PHONE_IN_HAND feature, and
     * the monitor is updated only when SensorDataHolder's active flag differs from its cached
     * phoneInHand, so an unchanged state sends no repeated feature change. Every message, pings
     * included, is then logged and announced.
     */
    override fun handleMessage(message: Messages.ZaltarenMessage) {
        // Si es un ping se ignora al considerar que ya esta conectado.
        if (message.submessageCase != Messages.ZaltarenMessage.SubmessageCase.PING) {
            // connectivityMonitor must be set before the first non-ping message arrives.
            val monitor = connectivityMonitor!!
            val phoneInHand = SensorDataHolder.INSTANCE.active
            if (monitor.phoneInHand != phoneInHand) {
                monitor.setFeature(
                    Messages.Feature.Features.PHONE_IN_HAND,
                    phoneInHand
                )
                monitor.phoneInHand = phoneInHand
            }
        }
        messageLogger.writeRequest(message)
        AppComponents.broadcaster.notifyMessageInfo(message)
    }

    /**
     * Dereferenced with !! by handleMessage, startPositioning and stopPositioning, so it must be
     * set before any of them runs.
     */
    var connectivityMonitor: ConnectivityMonitor? = null
    /**
     * Converts between geographic and cartesian coordinates. It must be set before buildLocation
     * or the external polling runs.
     */
    var coordinateConverter: CoordinateConverter? = null
    /**
     * Set by startPositioning. buildLocation reads its building identifier, and positionRunnable
     * reads its interval for rescheduling.
     */
    var locationRequest: LocationRequest? = null
    var running: Boolean = false
    /**
     * Holds the location of the latest posed positioning response and is cleared by branch 1 of
     * handleResponse.
     */
    var lastLocation: Location? = null
    /**
     * Polling loop for the external-location path. Each run converts the latest external fix into
     * a Location with provider "INPHONE", broadcasts it, then reposts itself after the request
     * interval, so it keeps running until stopPositioning removes it from handler.
     */
    var positionRunnable: Runnable = object : Runnable {
        override fun run() {
            var externalLocation: ExternalLocation?
            synchronized(ExternalLocationManager.getInstance()) {
                externalLocation = ExternalLocationManager.getInstance().lastExternalLocation
            }
            if (externalLocation != null) {
                val coordinate = Coordinate(
                    externalLocation!!.latLng.latitude,
                    externalLocation!!.latLng.longitude
                )
                // The point carries the geographic coordinate together with its cartesian
                // conversion, plus the floor from the external fix.
                val point = Point(
                    buildingId,
                    externalLocation!!.floorId,
                    coordinate,
                    coordinateConverter!!.toCartesianCoordinate(coordinate)
                )
                val builder: Location.Builder =
                    Location.Builder(System.currentTimeMillis(), "INPHONE", point,
                        externalLocation!!.accuracy)
                // Bearing is optional; a fix without one yields a location with no cartesian
                // bearing.
                if (externalLocation!!.hasBearing()) {
                    val bearing: Angle = externalLocation!!.bearing
                    builder.cartesianBearing(coordinateConverter!!.toCartesianAngle(bearing),
                        bearing)
                }
                val location: Location = builder.build()
                if (inPhoneEnabled) {
                    AppComponents.positionSmoother.record(location)
                }
                broadcastLocation(location)
            }
            // Reposted even when there was no fix, so a missing fix skips only the broadcast.
            handler.postDelayed(
                this,
                locationRequest!!.interval.toInt().toLong()
            )
        }
    }

    /**
     * Converts a positioning response into a Location. The pose x and y are cartesian and
     * converted to latitude and longitude, and the level number becomes the floor string. Quality
     * is HIGH only when positioning converged, and bearing quality follows yawConverged. Needs
     * locationRequest and coordinateConverter to be non-null.
     */
    fun buildLocation(mResponse: Responses.Response): Location {
        val coordinateConverter: CoordinateConverter? = coordinateConverter
        val buildingID: String? = locationRequest!!.buildingIdentifier
        val positioning: Responses.Positioning = mResponse.positioning
        val pose: Pose = positioning.pose
        val cartesianCoordinate = CartesianCoordinate(pose.x.toDouble(), pose.y.toDouble())
        val coordinate: Coordinate = coordinateConverter!!.toCoordinate(cartesianCoordinate)
        val point = Point(buildingID, positioning.level.toString(), coordinate, cartesianCoordinate)
        val customFields = HashMap<String, String>()
        // An area identifier of 0 counts as none and leaves customFields empty.
        if (positioning.areaIdentifier != 0) {
            customFields["area_identifier"] = positioning.areaIdentifier.toString()
        }
        val builder: Location.Builder = Location.Builder(
            mResponse.timestamp, "ZALTAREN_PROVIDER", point,
            positioning.radius
        )
            .quality(if (positioning.converged) Location.Quality.HIGH else Location.Quality.LOW)
            .customFields(customFields)
            .deviceId(ZaltarenSdk.getDeviceID().toString())
        // Yaw is in radians, so a yaw of -π/2 gives -90 degrees, which the next line shifts to
        // 270.
        val yawDegrees = Math.toDegrees(pose.yaw.toDouble()).toFloat()
        // Cartesian bearing is kept within [0, 360)
        val cartesianDegrees = if (yawDegrees < 0.0f) yawDegrees + 360.0f else yawDegrees
        // The geographic bearing is the converter's mapping of the yaw plus 90 degrees, while the
        // cartesian bearing is the raw yaw in degrees.
        val bearing = Angle.fromDegrees(
            coordinateConverter.toAngle(Angle.fromRadians(pose.yaw.toDouble())).degrees() + 90.0
        )
        val bearingQuality =
            if (positioning.yawConverged) Location.Quality.HIGH else Location.Quality.LOW
        builder.cartesianBearing(Angle.fromDegrees(cartesianDegrees.toDouble()), bearing, bearingQuality)
        return builder.build()
    }

    /**
     * Stamps each response with the session timestamp and logs it, then dispatches on the ordinal
     * of its submessage case. Branch 0 reads the positioning submessage, branch 1 stops dead
     * reckoning and reports USER_NOT_IN_BUILDING, branches 2 and 5 report CALCULATING, and all
     * other cases end after logging.
     */
    override fun handleResponse(mResponse: Responses.Response) {
        val response: Responses.Response = Responses.Response.newBuilder(mResponse)
            .setTimestampSession(this.sessionTimestamp)
            .build()
        messageLogger.writeResponse(response)
        // The branch numbers are enum ordinals, so they depend on the declaration order of the
        // generated submessage-case enum.
        when (response.responseSubmessageCase.ordinal) {
            0 -> {
                // A positioning response without a pose produces no location and no status.
                if (response.positioning.hasPose()) {
                    val location: Location = buildLocation(response)
                    lastLocation = location
                    if (inPhoneEnabled && response.provider == PositioningProvider.INPHONE) {
                        AppComponents.positionSmoother.record(location)
                    }
                    // Records every posed location in the smoother, so an INPHONE response with
                    // inPhoneEnabled set is recorded twice.
                    cacheLastLocation(location)
                    AppComponents.locationUploader.onLocationUpdate(location)
                    // When dead reckoning exists, the server fix is handed to the pedometer as its
                    // pose and the method returns without broadcasting. The broadcast below is
                    // reached only when dead reckoning is off or not yet created.
                    if (useDeadReckoning) {
                        val deadReckoning = this.deadReckoning
                        if (deadReckoning != null) {
                            // running is read under the object's lock, and start() is called if it
                            // was stopped.
                            val isRunning = synchronized(deadReckoning) { deadReckoning.running }
                            if (!isRunning) {
                                this.deadReckoning!!.start()
                            }
                            val current = this.deadReckoning!!
                            val serverLocation: Location = Location.Builder(buildLocation(response)).build()
                            val currentRunning = synchronized(current) { current.running }
                            // If dead reckoning is still not running after start, the response
                            // ends here with nothing broadcast.
                            if (!currentRunning) {
                                return
                            }
                            current.serverLocation = serverLocation
                            val pedometer: NativePedometer? = current.pedometer
                            if (pedometer != null) {
                                // The pedometer receives the server fix's cartesian x and y and
                                // its cartesian bearing in radians.
                                pedometer.setServerPose(
                                    serverLocation.cartesianCoordinate.x.toFloat(),
                                    current.serverLocation.cartesianCoordinate.y.toFloat(),
                                    current.serverLocation.cartesianBearing.radians().toFloat()
                                )
                            }
                            return
                        }
                    }
                    broadcastLocation(location)
                }
            }
            1 -> {
                // Clears the last location. The pedometer is stopped and running cleared under the
                // dead-reckoning lock, and running stays true when there is no pedometer.
                lastLocation = null
                if (useDeadReckoning) {
                    val deadReckoning = this.deadReckoning
                    if (deadReckoning != null) {
                        synchronized(deadReckoning) {
                            val pedometer: NativePedometer? = deadReckoning.pedometer
                            if (pedometer != null) {
                                pedometer.stopDeadReckoning()
                                deadReckoning.running = false
                            }
                        }
                    }
                }
                LocationStatusNotifier.notifyStatus(LocationStatus.USER_NOT_IN_BUILDING)
            }
            2, 5 -> LocationStatusNotifier.notifyStatus(LocationStatus.CALCULATING)
            else -> { }
        }
    }

    /**
     * Requires initialize to have run and then begins a session for the request. Fresh pending and
     * acked ID lists are set before any server starts.
     */
    @Synchronized
    fun startPositioning(mRequest: LocationRequest, isDemoMode: Boolean) {
        if (!initialized) throw IllegalStateException("ServerDispatcher is not initialized. You must call initialize() first")

        this.locationRequest = mRequest
        this.useDeadReckoning = mRequest.useDeadReckoning()
        if (useDeadReckoning) {
            if (deadReckoning == null) {
                deadReckoning = DeadReckoning(this)
            }
            deadReckoning!!.start()
        }

        locationState.pendingIds = ArrayList()
        locationState.ackedIds = ArrayList()
        locationState.request = mRequest

        // This configuration flag chooses between the server path and external-location polling.
        if (!ZaltarenSdk.configuration().useExternalLocaltions) {
            serverBase = servers[ServerBase.ServerDescriptor.PHONE]
            val monitor = connectivityMonitor!!
            monitor.sessionTimestamp = sessionTimestamp
            val networkMonitor: BatteryMonitor = monitor.networkMonitor
            // Guarded by started, so monitoring starts once per start/stop cycle, and only when a
            // listener is attached.
            if (networkMonitor.listener != null && !networkMonitor.started) {
                val task = networkMonitor.BatteryLevelTask()
                val timer = Timer()
                networkMonitor.timer = timer
                // The first battery task runs 10 s after start and then every 60 s.
                timer.scheduleAtFixedRate(task, 10000, 60000)
                synchronized(networkMonitor) {
                    // The state reset and receiver registration happen under the monitor's lock,
                    // which stopPositioning also takes when it unregisters.
                    networkMonitor.networkState = NetworkInfo.State.UNKNOWN
                    val filter = IntentFilter()
                    filter.addAction("android.intent.action.SCREEN_ON")
                    filter.addAction("android.intent.action.SCREEN_OFF")
                    filter.addAction("android.net.wifi.STATE_CHANGE")
                    filter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
                    filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED")
                    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                    filter.addAction("android.intent.action.AIRPLANE_MODE")
                    filter.addAction("android.net.wifi.SCAN_RESULTS")
                    filter.addAction("android.location.PROVIDERS_CHANGED")
                    filter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED")
                    filter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED")
                    val receiver = NetworkStateReceiver(networkMonitor)
                    networkMonitor.receiver = receiver
                    networkMonitor.context.registerReceiver(receiver, filter)
                }
                synchronized(networkMonitor) {
                    // The phone-state listener registration is posted to the main handler rather
                    // than run on the caller's thread.
                    AppComponents.mainHandler.post(PhoneStateListenerRegistration(networkMonitor))
                }
                networkMonitor.started = true
            }
            val cachedLocation: Location? = AppComponents.positionSmoother.lastKnownLocation()
            if (mRequest.useLocationsCache()) {
                // A cached fix is reused only when the request allows it, the fix is indoor, and
                // it is in the requested building.
                if ((cachedLocation?.isIndoor == true) && cachedLocation != null && cachedLocation.buildingIdentifier == mRequest.buildingIdentifier) {
                    val server = serverBase!!
                    server.useCachedLocation = true
                    server.cachedLocation = cachedLocation
                }
            }

            // The cached location is set on the server before start is called.
            serverBase!!.start(pollIntervalMs)
            // Session data is only recorded outside demo mode
            if (!isDemoMode) {
                // The token stays empty and the creation time null when the auth client has no
                // token.
                var userToken: String? = ""
                var creationTime: Date? = null
                val credentials: TrackSession? = authClient!!.token
                if (credentials != null) {
                    userToken = credentials.sessionKey
                    creationTime = Date(credentials.startTime)
                }
                messageLogger.startLocation(
                    mRequest, sessionTimestamp, userToken,
                    creationTime
                )
                messageLogger.logServer(serverBase!!.serverInfo())
                val recorder = this.recorder!!
                // When recording is enabled, the writer gets a new file named Inertial_<session
                // timestamp>_<now>_<formatted now> in the "inertial" data directory. The recorder
                // is then added as a sensor listener so samples reach it.
                if (recorder.enabled) {
                    val now = System.currentTimeMillis()
                    val fileWriter: SampleWriter = recorder.writer
                    synchronized(fileWriter) {
                        fileWriter.startTime = now
                        val directory: File = StorageUtils.getDataDir(AppComponents.context, "inertial")
                        val fileName = String.format(
                            Locale.getDefault(), "Inertial_%d_%d_%s",
                            sessionTimestamp, now, DateFormats.fileDateFormat.format(Date(now))
                        )
                        fileWriter.file = File(directory, fileName)
                        fileWriter.recording = true
                    }
                    val sensors: SensorDataHolder = recorder.settings
                    synchronized(sensors) {
                        sensors.listeners.add(recorder)
                    }
                }
                // recordingStorage must be a ContextDataStorage. The request record is written
                // length-delimited to <filePrefix>_<session timestamp>, and onRecordWritten runs
                // only after a successful write.
                val storage = recordingStorage as ContextDataStorage
                val record: GeneratedMessageLite<*, *> = SdkUtils.buildLocationRequestMessage(
                    AppComponents.context, mRequest, sessionTimestamp, userToken, creationTime
                )
                val file = File(storage.directory, storage.filePrefix + "_" + sessionTimestamp.toString())
                try {
                    FileOutputStream(file).use { record.writeDelimitedTo(it) }
                    storage.onRecordWritten()
                } catch (e: IOException) {
                }
            }
            connectivityMonitor!!.callback = object : ConnectivityMonitor.Callback() { }
        } else {
            // On the external path, the first poll runs as soon as handler processes the posted
            // runnable.
            handler.post(positionRunnable)
        }
    }

    /**
     * Stops every server and removes the polling callback, then returns early unless positioning
     * had started. Otherwise it releases the servers and tears down recording, dead reckoning,
     * network monitoring and external listeners in that order.
     */
    @Synchronized
    fun stopPositioning(isDemoMode: Boolean) {
        // Positioning counts as started when the dispatcher is initialized and either the chosen
        // server reports started or external locations are configured.
        val started = initialized && (serverBase != null && serverBase!!.isStarted() || ZaltarenSdk.configuration().useExternalLocaltions)
        for (server in servers.values) {
            server.stop()
        }
        handler.removeCallbacks(positionRunnable)
        if (!started) return

        for (server in servers.values) {
            server.release()
        }

        if (!isDemoMode) {
            messageLogger.isActive
            val recorder = this.recorder!!
            // Undoes the recording set up in startPositioning: the recorder leaves the sensor
            // listeners, the buffer is flushed and recording is cleared.
            synchronized(recorder) {
                if (recorder.enabled) {
                    val sensors: SensorDataHolder = recorder.settings
                    synchronized(sensors) {
                        sensors.listeners.remove(recorder)
                    }
                    val fileWriter: SampleWriter = recorder.writer
                    synchronized(fileWriter) {
                        fileWriter.flush(fileWriter.buffer)
                        fileWriter.recording = false
                    }
                }
            }
        }
        if (useDeadReckoning) {
            deadReckoning?.stop()
        }

        val monitor = connectivityMonitor!!
        monitor.sessionTimestamp = 0L
        val networkMonitor: BatteryMonitor = monitor.networkMonitor
        // Runs only if start set started, and clears the flag at the end so the next start
        // registers everything again.
        if (networkMonitor.started) {
            networkMonitor.timer?.cancel()
            synchronized(networkMonitor) {
                val receiver: BroadcastReceiver? = networkMonitor.receiver
                if (receiver != null) {
                    networkMonitor.context.unregisterReceiver(receiver)
                }
                networkMonitor.receiver = null
            }
            synchronized(networkMonitor) {
                if (networkMonitor.phoneStateListener != null) {
                    (networkMonitor.context.getSystemService("phone") as TelephonyManager)
                        .listen(networkMonitor.phoneStateListener, 0)
                    networkMonitor.phoneStateListener = null
                }
            }
            networkMonitor.started = false
        }

        val mZaltarenConfig = ZaltarenSdk.configuration()
        if (mZaltarenConfig.useExternalLocaltions) {
            ExternalLocationManager.getInstance().clearListeners()
        }
    }

    /**
     * Puts a copy of the location into a "ZALTAREN_POSE" intent and sends it through
     * LocalBroadcastManager, which delivers only to receivers registered in this app process.
     */
    fun broadcastLocation(location: Location) {
        val locationUpdatedIntent =
            Intent("ZALTAREN_POSE")
                .putExtra(
                    "es.zaltaren.sdk.v1.provider.ZALTAREN_LOCATION",
                    Location.Builder(location).build()
                )
        localBroadcastManager!!.sendBroadcast(locationUpdatedIntent)
    }

    /**
     * Records unconditionally, unlike the smoother calls gated by inPhoneEnabled.
     */
    private fun cacheLastLocation(location: Location) {
        AppComponents.positionSmoother.record(location)
    }
}
