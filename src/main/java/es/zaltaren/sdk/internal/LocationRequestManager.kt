/*
 * Starts, restarts and stops indoor positioning, and hands route-limited location requests to the
 * positioning controller over a local broadcast. startLocationUpdates checks permissions and that
 * location is enabled, then tears down any earlier session. It posts a delayed task that stamps
 * lastRequestTime and fetches buildings. The fetch handler later reaches handleBuildingError or
 * startPositioning, and startPositioning only acts while lastRequestTime still equals the stamp it
 * was given. That stamp works as a session token: stopLocationUpdates resets it to 0, so a fetch
 * that finishes late is ignored. Once positioning starts, poses and sensor errors reach the
 * listener through broadcast receivers registered on this manager.
 */
package es.zaltaren.sdk.internal

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Handler
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.configuration.network.NetworkOptions
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationListener
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.model.URL
import es.zaltaren.sdk.model.cartography.BuildingInfo
import es.zaltaren.sdk.v1.LocationTracker

/**
 * Start delay used when delayed is true; a new start within this window cancels the pending one,
 * so only the last call runs.
 */
private const val DEBOUNCE_MS: Long = 500

open class LocationRequestManager internal constructor(
    private val context: Context,
    internal val remoteDataFetcher: RemoteDataFetcher,
    val wifiFlags: WifiFlags,
    private val permissionChecker: LocationPermissionHelper,
    internal val locationSdkController: LocationTracker,
) {
    /**
     * 0 means no session is running; any other value is the start time of the current session and
     * serves as its token.
     */
    var lastRequestTime: Long = 0
        private set
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the manager, so the
     * start task runs there.
     */
    private val handler = Handler()
    val localBroadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)
    /**
     * Kept so that a pending start can be removed by a later start or by a stop before it runs.
     */
    private var delayedStartTask: Runnable? = null
    private var poseReceiver: PoseBroadcastReceiver? = null
    private var sensorErrorReceiver: SensorErrorBroadcastReceiver? = null

    /**
     * A request is broadcast at once unless it is route-limited and has no route points; in that
     * case route points are first looked up in the building info.
     */
    @Synchronized
    open fun requestLocationUpdates(request: LocationRequest) {
        if (!request.isLocationDelimitedByRoute) {
            broadcastLocationRequest(request)
        } else if (request.routePoints.size > 0) {
            broadcastLocationRequest(request)
        } else {
            // Cache-first without image preload, so a cached building answers quickly and no
            // images are downloaded just to read route points.
            val networkOptions = NetworkOptionsImpl.Builder()
                .setPreloadImages(false)
                .setCacheStrategy(NetworkOptions.CacheStrategy.CACHE_FIRST)
                .build()
            val configuration = DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(networkOptions)
            remoteDataFetcher.fetchBuildingInfoWrapped(
                request.buildingIdentifier, configuration, object : es.zaltaren.sdk.utils.Handler<BuildingInfo> {
                    override fun onSuccess(response: BuildingInfo?) {
                        val newRequest = LocationRequest.Builder(request)
                            .apply {
                                // Route points come from the building for this device's ID; if
                                // there are none, the request is broadcast unchanged.
                                val points = response!!.building.routePointsForDevice(ZaltarenSdk.getDeviceID())
                                if (points.size > 0) {
                                    addRoutePoints(points)
                                }
                            }
                            .build()
                        broadcastLocationRequest(newRequest)
                    }

                    override fun onFailure(error: Error) {
                        // Nothing is broadcast when the building info can't be fetched.
                    }
                })
        }
    }

    /**
     * Each check that fails reports an error and returns before any running session is touched;
     * only after all checks pass is the old session stopped and a new one scheduled.
     */
    @Synchronized
    open fun startLocationUpdates(
        request: LocationRequest,
        listener: LocationListener,
        delayed: Boolean,
        timeOffset: Long,
        debug: Boolean,
    ) {
        // When the SDK is set to use external locations, the permission and provider checks are
        // skipped entirely.
        if (!ZaltarenSdk.configuration().useExternalLocaltions) {
            if (request.useGps() && ContextCompat.checkSelfPermission(
                    permissionChecker.context, Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                val errorMessage = "ACCESS_FINE_LOCATION is required to use GPS in global positioning mode"
                listener.onError(ErrorFactory.createLocationError(8001, errorMessage))
                return
            }

            if (!permissionChecker.hasLocationPermission()) {
                val errorMessage = "ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION are required to scan Bluetooth and Wifi."
                listener.onError(ErrorFactory.createLocationError(8001, errorMessage))
                return
            }

            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // If the provider query throws, location is treated as disabled, so the 8002 error is
            // reported.
            val locationEnabled = try {
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            } catch (e: Exception) {
                false
            }

            if (!locationEnabled) {
                listener.onError(
                    ErrorFactory.createLocationError(
                        8002,
                        "Location must be enabled to scan Bluetooth, Wi-FI and GPS"
                    )
                )
                return
            }
        }

        // The controller is stopped even when this manager holds no session, because it may have
        // been started some other way.
        if (locationSdkController.state == PositioningState.STARTED) {
            locationSdkController.stop()
        }

        // Stopping here resets the token to 0, so the handler of any earlier fetch sees a mismatch
        // in startPositioning and does nothing.
        if (lastRequestTime != 0L) {
            stopLocationUpdates()
        }
        delayedStartTask?.let { handler.removeCallbacks(it) }

        delayedStartTask = object : Runnable {
            @Synchronized
            override fun run() {
                // Example: a start at time 1000 stamps 1000. If a restart stamps 2000 before the
                // first fetch returns, the first handler's 1000 no longer matches and is dropped.
                lastRequestTime = System.currentTimeMillis()
                val requestTimestamp = lastRequestTime
                val configuration = DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(null)
                val startHandler = BuildingFetchHandler(
                    this@LocationRequestManager,
                    request,
                    listener,
                    requestTimestamp,
                    debug,
                    timeOffset
                )
                // Every start fetches buildings with default options; the handler carries the
                // stamp into startPositioning or handleBuildingError.
                remoteDataFetcher.fetchBuildings(configuration, CallbackAdapter(remoteDataFetcher, startHandler))

            }
        }
        // With delayed false the task is still posted rather than run inline, so it executes on
        // the handler's thread after this call returns.
        handler.postDelayed(delayedStartTask!!, if (delayed) DEBOUNCE_MS else 0)
    }

    @Synchronized
    open fun stopLocationUpdates() {
        // The pending start is cancelled even when nothing is running, so a stop issued during the
        // debounce window prevents the start.
        delayedStartTask?.let { handler.removeCallbacks(it) }
        if (lastRequestTime == 0L) {
            return
        }

        // Resetting the token first makes any fetch still in flight fail the match in
        // startPositioning.
        lastRequestTime = 0
        wifiFlags.entries = mutableListOf()
        unregisterReceivers()
        locationSdkController.stop()
    }

    companion object {
        const val TAG = "z9"

        /**
         * The token is reset first, so a failed start leaves the manager idle. A 404 becomes error
         * 8006, an error with code 8005 is passed through unchanged, and any other error is
         * wrapped as a download error.
         */
        fun handleBuildingError(
            manager: LocationRequestManager,
            e: Error,
            listener: LocationListener
        ) {
            manager.lastRequestTime = 0
            when (e.code) {
                404 -> listener.onError(
                    ErrorFactory.createLocationError(
                        8006,
                        "The building is not found"
                    )
                )

                8005 -> listener.onError(e)
                else -> listener.onError(ErrorFactory.createDownloadError(e))
            }
        }

        /**
         * Takes effect only if requestTime still matches manager.lastRequestTime, meaning no stop
         * or newer start happened since the fetch began.
         */
        fun startPositioning(manager: LocationRequestManager, timeOffset: Long, config: ConfigParcel, requestTime: Long, listener: LocationListener, request: LocationRequest, debug: Boolean) {
            if (manager.lastRequestTime == requestTime) {
                if (!ZaltarenSdk.configuration().useExternalLocaltions) {
                    val model = config.origin
                    // An origin whose download URL equals URL.EMPTY ends the session with error
                    // 8003; a null origin is allowed through.
                    if (model != null && URL.EMPTY == model.downloadUrl) {
                        manager.lastRequestTime = 0L
                        listener.onError(ErrorFactory.createLocationError(8003, "The building is not calibrated"))
                        return
                    }
                }
                manager.locationSdkController.apply {
                    this.timeOffset = timeOffset
                    locationRequest = request
                    locationConfig = config
                    debugMode = debug
                    val broadcastManager = manager.localBroadcastManager
                    // The holder is static and shared, so it is written under a lock on its class.
                    synchronized(BroadcastManagerHolder::class.java) {
                        BroadcastManagerHolder.localBroadcastManager = broadcastManager
                    }
                    val intentFilter = IntentFilter("es.zaltaren.sdk.UPDATE_LOCATION_REQUEST")
                    // This receiver picks up the intents sent by broadcastLocationRequest, which
                    // is how route updates reach a running controller.
                    manager.localBroadcastManager.registerReceiver(routeReceiver, intentFilter)
                    handler.post(startRunnable)
                }
                // Earlier pose and error receivers are removed before new ones are made, so a
                // restarted session does not deliver each event twice.
                manager.unregisterReceivers()
                LocationStatusNotifier.listener = listener
                manager.poseReceiver = PoseBroadcastReceiver(listener)
                manager.sensorErrorReceiver = SensorErrorBroadcastReceiver(listener)
                val newLocalBroadcastManager = LocalBroadcastManager.getInstance(manager.context)
                newLocalBroadcastManager.registerReceiver(manager.poseReceiver!!, IntentFilter("ZALTAREN_POSE"))
                newLocalBroadcastManager.registerReceiver(manager.sensorErrorReceiver!!, IntentFilter("es.zaltaren.sdk.utils.error.ACTION_SENSOR_ERROR"))
            }
        }
    }

    /**
     * Both fields are cleared after unregistering, so a second call does nothing and does not
     * unregister the same receiver again.
     */
    fun unregisterReceivers() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        poseReceiver?.let { localBroadcastManager.unregisterReceiver(it) }
        sensorErrorReceiver?.let { localBroadcastManager.unregisterReceiver(it) }
        poseReceiver = null
        sensorErrorReceiver = null
    }

    /**
     * Fire-and-forget: if no controller receiver is registered yet, nothing receives the request.
     */
    fun broadcastLocationRequest(request: LocationRequest) {
        val intent = Intent("es.zaltaren.sdk.UPDATE_LOCATION_REQUEST")
        intent.putExtra("es.zaltaren.sdk.EXTRA_LOCATION_REQUEST", request)
        localBroadcastManager.sendBroadcast(intent)
    }
}
