/*
 * Holds the SDK's process-wide state and is its only entry point. `init` builds the internal
 * components once, wires them into `AppComponents` and assigns the public manager fields. It then
 * loads API credentials from the manifest and may schedule a session restore. The accessor methods
 * hand out those managers and throw `IllegalStateException` when `init` has not run. Most of them
 * also throw when no email account is configured. A simulated location manager, once set, replaces
 * the real one in `locationManager()`.
 */
package es.zaltaren.sdk

import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import es.zaltaren.sdk.calibration.CalibrationManager
import es.zaltaren.sdk.communication.CommunicationManager
import es.zaltaren.sdk.communication.HttpRequestExecutor
import es.zaltaren.sdk.directions.DirectionsManager
import es.zaltaren.sdk.internal.ApiCredentials
import es.zaltaren.sdk.internal.AppCacheCleaner
import es.zaltaren.sdk.internal.AppComponents
import es.zaltaren.sdk.internal.AppStateTracker
import es.zaltaren.sdk.internal.BleRequirementCheck
import es.zaltaren.sdk.internal.BluetoothPermissionRequirement
import es.zaltaren.sdk.internal.CalibrationManagerImpl
import es.zaltaren.sdk.internal.CalibrationStorage
import es.zaltaren.sdk.internal.CompositeCache
import es.zaltaren.sdk.internal.ConfiguredUnifiedScanner
import es.zaltaren.sdk.internal.ConnectivityMonitor
import es.zaltaren.sdk.internal.ContextHolder
import es.zaltaren.sdk.internal.DataManager
import es.zaltaren.sdk.internal.DefaultWifiStateListener
import es.zaltaren.sdk.internal.DeviceUtils
import es.zaltaren.sdk.internal.DeviceIdentity
import es.zaltaren.sdk.internal.DirectionsManagerImpl
import es.zaltaren.sdk.internal.DiskRepository
import es.zaltaren.sdk.internal.EventBuffer
import es.zaltaren.sdk.internal.EventUploader
import es.zaltaren.sdk.internal.InternalBroadcaster
import es.zaltaren.sdk.internal.Label
import es.zaltaren.sdk.internal.LegacyLocationServiceController
import es.zaltaren.sdk.internal.LocationAwareScanner
import es.zaltaren.sdk.internal.LocationManagerImpl
import es.zaltaren.sdk.internal.LocationPermissionChecker
import es.zaltaren.sdk.internal.LocationRequestManager
import es.zaltaren.sdk.internal.TaskScheduler
import es.zaltaren.sdk.internal.LocationValidator
import es.zaltaren.sdk.internal.LocationValidatorChain
import es.zaltaren.sdk.internal.LogSender
import es.zaltaren.sdk.internal.LogUploader
import es.zaltaren.sdk.internal.ModelApsReader
import es.zaltaren.sdk.internal.NavigationManagerImpl
import es.zaltaren.sdk.internal.LocationPermissionHelper
import es.zaltaren.sdk.internal.CalibrationUploader
import es.zaltaren.sdk.internal.TextStreamReader
import es.zaltaren.sdk.internal.PositionSmoother
import es.zaltaren.sdk.internal.RealTimeManagerImpl
import es.zaltaren.sdk.internal.RealTimeProcessor
import es.zaltaren.sdk.internal.RealtimeManagerImpl
import es.zaltaren.sdk.internal.ReceiverRegistrar
import es.zaltaren.sdk.internal.HttpRequester
import es.zaltaren.sdk.internal.RemoteDataFetcher
import es.zaltaren.sdk.internal.ScanController
import es.zaltaren.sdk.internal.ScanUploader
import es.zaltaren.sdk.internal.SensorDataHolder
import es.zaltaren.sdk.internal.SensorRequirementCheck
import es.zaltaren.sdk.internal.SessionRestoreTask
import es.zaltaren.sdk.internal.StringUtils
import es.zaltaren.sdk.internal.TaggedPair
import es.zaltaren.sdk.internal.TaskManager
import es.zaltaren.sdk.internal.UnifiedScanner
import es.zaltaren.sdk.internal.UserHelperController
import es.zaltaren.sdk.internal.WifiFlags
import es.zaltaren.sdk.location.LocationManager
import es.zaltaren.sdk.navigation.NavigationManager
import es.zaltaren.sdk.realtime.RealTimeManager
import es.zaltaren.sdk.userhelper.UserHelperManager
import es.zaltaren.sdk.v1.LocationTracker
import es.zaltaren.sdk.v1.ZaltarenDataManager
import org.altbeacon.beacon.Beacon
import java.util.concurrent.Executors

object ZaltarenSdk {

    /**
     * Set in `init` to the application context; it is the last field `isInitialized` tests and the
     * one `getDeviceID` requires.
     */
    @JvmField
    var appContext: Context? = null
    @Volatile
    @JvmField
    var config: Configuration? = null
    @JvmField
    var communication: CommunicationManager? = null
    @JvmField
    var location: LocationManager? = null
    @JvmField
    var directions: DirectionsManager? = null
    @JvmField
    var navigation: NavigationManager? = null
    @JvmField
    var realtime: RealTimeManager? = null
    @JvmField
    var calibration: CalibrationManager? = null
    @JvmField
    var userHelper: UserHelperManager? = null

    /**
     * Stays 0 until `init` assigns it; `getDeviceID` returns it only once `appContext` is
     * non-null.
     */
    @JvmField
    var deviceId: Long = 0

    /**
     * When non-null, `locationManager()` returns this instead of the real manager, with no
     * initialization or credential check.
     */
    @JvmField
    var simulatedLocation: LocationManager? = null

    @JvmStatic
    fun init(context: Context) {
        // Returns early only when every field tested by `isInitialized` is already set, so
        // repeated calls do not rebuild or replace components.
        if (isInitialized()) return

        // Stores the application context rather than the caller's, so the singleton does not keep
        // an Activity alive.
        val appCtx = context.applicationContext
        appContext = appCtx
        // `appContext` and `deviceId` are set here, before the later `getDeviceID()` calls in this
        // method, which would throw if `appContext` were still null.
        deviceId = DeviceUtils.getDeviceId(appCtx)

        // User agent made of app label, package, version name and version code
        var userAgent = ""
        try {
            val packageManager = appCtx.packageManager
            val packageInfo = packageManager.getPackageInfo(appCtx.packageName, 0)
            val appLabel = packageManager.getApplicationLabel(
                packageManager.getApplicationInfo(appCtx.packageName, 0)
            ).toString()
            // The regex removes every character other than letters, digits, hyphen, slash,
            // underscore, dot and space. For example, "Café App/com.x/1.0 (β)/5" becomes "Caf
            // App/com.x/1.0 /5".
            userAgent = String.format(
                "%s/%s/%s/%s",
                appLabel, appCtx.packageName, packageInfo.versionName, packageInfo.versionCode
            ).replace(Regex("[^A-Za-z0-9-/_. ]+"), "")
        } catch (e: Exception) {
            // an empty user agent is used when the package data can't be read
        }
        AppComponents.userAgent = userAgent

        val remoteStore = HttpRequester()
        val httpExecutor = HttpRequestExecutor(remoteStore)
        val cache = CompositeCache(appCtx)
        cache.cacheChildren.add(AppCacheCleaner())
        val diskRepository = DiskRepository(cache)
        // This single fetcher is shared by the event uploader, the location request manager, the
        // log sender, `DataManager`, directions, `Configuration` and `ZaltarenDataManager`.
        val poiRepo = RemoteDataFetcher(appCtx, remoteStore, httpExecutor, cache, TaskManager(), TaskManager())

        AppComponents.context = appCtx
        AppComponents.executor = Executors.newFixedThreadPool(1)
        AppComponents.setApiUrl("https://api.zaltaren.com")
        AppComponents.appStateTracker = AppStateTracker(appCtx)
        AppComponents.broadcaster = InternalBroadcaster(appCtx)
        // This realtime manager feeds the location manager built below and is a separate object
        // from the public `realtime` field set later.
        AppComponents.realtimeManager = RealtimeManagerImpl(EventUploader(poiRepo, AppComponents.executor))
        AppComponents.remoteDataFetcher = poiRepo
        val permissionHelper = LocationPermissionHelper(appCtx)
        AppComponents.unifiedScanner = UnifiedScanner(appCtx, DefaultWifiStateListener())
        // Wraps the scanner assigned on the previous line, so the two assignments must stay in
        // this order.
        AppComponents.scanController = ScanController(
            appCtx, WifiFlags,
            ConfiguredUnifiedScanner(AppComponents.unifiedScanner, WifiFlags)
        )
        AppComponents.deviceIdentity = DeviceIdentity(getDeviceID())
        AppComponents.locationService = LocationRequestManager(
            appCtx, poiRepo, WifiFlags, permissionHelper, LocationTracker()
        )
        val receiverRegistrar = ReceiverRegistrar(appCtx)

        // Checks run before location updates start
        val validatorChain = LocationValidatorChain()
        // Adds four checks in this order: sensors, location permission, Bluetooth permission, then
        // BLE.
        validatorChain.items.addAll(arrayOf<LocationValidator>(
            SensorRequirementCheck(),
            LocationPermissionChecker(permissionHelper),
            BluetoothPermissionRequirement(permissionHelper),
            BleRequirementCheck()
        ))

        val broadcastSender = LegacyLocationServiceController()
        broadcastSender.context = appCtx
        broadcastSender.localBroadcastManager = LocalBroadcastManager.getInstance(appCtx)
        val locationSink = TaskScheduler(broadcastSender)

        // Reads `locationService` and `realtimeManager` from `AppComponents`, so both must be
        // assigned above this call.
        AppComponents.locationManager = LocationManagerImpl(
            AppComponents.locationService,
            locationSink,
            AppComponents.realtimeManager,
            receiverRegistrar,
            validatorChain,
            appCtx
        )
        AppComponents.diskRepository = diskRepository
        AppComponents.compositeCache = cache
        AppComponents.connectivityMonitor = ConnectivityMonitor(appCtx)

        LogUploader.sender = LogSender(poiRepo)

        AppComponents.positionSmoother = PositionSmoother()

        val realTimeProcessor = RealTimeProcessor(
            appCtx, Handler(Looper.getMainLooper()),
            httpExecutor, TextStreamReader()
        )

        realtime = RealTimeManagerImpl(realTimeProcessor)
        val dataManager = DataManager(appCtx, poiRepo, cache)
        communication = dataManager
        location = AppComponents.locationManager
        directions = DirectionsManagerImpl(poiRepo)
        navigation = NavigationManagerImpl()
        // `config` must be set here because `scanUploader`, `configuration()` and the credential
        // steps below dereference it.
        config = Configuration(poiRepo, remoteStore, cache)

        // Turns the device model name into a file-name-safe string for the calibration manager.
        val phoneName = StringUtils.toSafeFileName(Build.MODEL)

        val contextHolder = ContextHolder(appCtx)
        // Both event buffers start with an empty list and the same 60000L argument.
        val beacons = EventBuffer<Beacon>(ArrayList(), 60000L)
        val wifi = EventBuffer<ScanResult>(ArrayList(), 60000L)
        val calibrationStorage = CalibrationStorage(appCtx)
        val workerHandler = AppComponents.workerHandler
        val repository = AppComponents.remoteDataFetcher
        val taggedPair = TaggedPair(calibrationStorage, Label())
        val modelSource = CalibrationUploader(repository, workerHandler)

        calibration = CalibrationManagerImpl(
            getDeviceID(), phoneName, contextHolder, beacons, wifi,
            calibrationStorage, modelSource, taggedPair,
            SensorDataHolder.INSTANCE, WifiFlags
        )
        userHelper = UserHelperController()

        // The cast holds because `location` was just assigned the `LocationManagerImpl` created
        // above.
        val locationManagerImpl = location as LocationManagerImpl

        val recordStore = AppComponents.database.catScanDao()
        val scanUploader = ScanUploader(
            dataManager, recordStore, config!!
        )

        val scanner = LocationAwareScanner(
            getDeviceID(), scanUploader, locationManagerImpl, AppComponents.unifiedScanner
        )
        // Registers the scanner and the user helper as internal listeners of the location manager.
        // The second cast holds because `userHelper` was set to a `UserHelperController` above.
        locationManagerImpl.internalListeners.callbacks.add(scanner)
        locationManagerImpl.internalListeners.callbacks.add(userHelper as UserHelperController)

        ZaltarenDataManager.getZaltarenDataManager().initialize(appCtx)
        // Assigns the repositories under the class lock, so code that synchronizes on the same
        // class sees both set together.
        synchronized(ZaltarenDataManager::class.java) {
            val zaltarenDataManager = ZaltarenDataManager.instance
            zaltarenDataManager.repository = poiRepo
            zaltarenDataManager.diskRepository = diskRepository
            ModelApsReader(diskRepository)
        }

        // Starts with single-space user and password values; manifest credentials, when present,
        // are applied over them next.
        configuration().setUserPass(" ", " ")
        // Credentials come from application meta-data and are applied only when both keys are
        // present.
        findApiCredentials(appCtx)?.let { creds ->
            config!!.setApiKey(creds.email, creds.apiKey)
        }
        // Skips the restore both for an empty account and for a single space, the same value
        // passed to `setUserPass` above. The restore is posted to the data manager's worker
        // handler and runs after `init` returns.
        config!!.currentEmailAccount()?.let { email ->
            if (email.isNotEmpty() && email != " ") dataManager.workerHandler.post(SessionRestoreTask(dataManager))
        }
    }

    /**
     * Stores the value as given under `key`; setting the same key again replaces it in the options
     * map.
     */
    @JvmStatic
    fun setDebugOption(key: String, value: String) {
        AppComponents.debugOptions.options[key] = value
    }

    /**
     * Stores the boolean as "true" or "false", so both overloads fill the same string map.
     */
    @JvmStatic
    fun setDebugOption(key: String, value: Boolean) {
        AppComponents.debugOptions.options[key] = java.lang.Boolean.toString(value)
    }

    /**
     * Returns the instance unchanged when it is non-null; otherwise throws `IllegalStateException`
     * with the init message. `configuration()` and `userHelperManager()` use this lighter form.
     */
    @JvmStatic
    fun <T : Any> checkInitialized(instance: T?): T {
        return checkNotNull(instance) {
            "Zaltaren SDK must be initialized by calling ZaltarenSDK.init(Context)"
        }
    }

    /**
     * After the null check, also requires a configuration with a non-null current email account.
     * It throws if `config` is missing or no account is set, so the managers using this form need
     * both init and credentials.
     */
    @JvmStatic
    fun <T : Any> checkInitialized(instance: T?, name: String): T {
        val nonNull = checkNotNull(instance) {
            "Zaltaren SDK must be initialized by calling ZaltarenSDK.init(Context). $name is null"
        }
        checkNotNull(configuration().currentEmailAccount()) {
            "Zaltaren SDK has no credentials"
        }
        return nonNull
    }

    @JvmStatic
    fun calibrationManager(): CalibrationManager = checkInitialized(calibration, "CalibrationManager")

    @JvmStatic
    fun communicationManager(): CommunicationManager = checkInitialized(communication, "CommunicationManager")

    @JvmStatic
    fun configuration(): Configuration = checkInitialized(config)

    /**
     * Throws if `init` has not yet stored the application context; otherwise returns the stored
     * id.
     */
    @JvmStatic
    fun getDeviceID(): Long {
        checkInitialized(appContext)
        return deviceId
    }

    @JvmStatic
    fun getVersion(): String = "3.31.2"

    /**
     * Returns true only when all eight manager and configuration fields and `appContext` are
     * non-null. During `init` that first happens once `userHelper` is assigned.
     */
    @JvmStatic
    fun isInitialized(): Boolean {
        if (location == null) return false
        if (config == null) return false
        if (calibration == null) return false
        if (communication == null) return false
        if (directions == null) return false
        if (navigation == null) return false
        if (realtime == null) return false
        if (userHelper == null) return false
        return appContext != null
    }

    @JvmStatic
    fun isUsingSimulatedLocationManager(): Boolean = simulatedLocation != null

    /**
     * A simulated manager takes precedence and skips both the initialization and the credential
     * checks.
     */
    @JvmStatic
    fun locationManager(): LocationManager = simulatedLocation ?: checkInitialized(location, "LocationManager")

    @JvmStatic
    fun directionsManager(): DirectionsManager = checkInitialized(directions, "DirectionsManager")

    @JvmStatic
    fun navigationManager(): NavigationManager = checkInitialized(navigation, "NavigationManager")

    @JvmStatic
    fun realtimeManager(): RealTimeManager = checkInitialized(realtime, "RealtimeManager")

    @JvmStatic
    fun userHelperManager(): UserHelperManager = checkInitialized(userHelper)

    /**
     * Passing null restores the real location manager for later `locationManager()` calls.
     */
    @JvmStatic
    fun setSimulatedLocationManager(simulatedLocationManager: LocationManager?) {
        simulatedLocation = simulatedLocationManager
    }

    /**
     * Returns null when the package has no meta-data, when either key is missing or when the
     * package is not found. Other exceptions are not caught here.
     */
    private fun findApiCredentials(context: Context): ApiCredentials? {
        return try {
            val applicationContext = context.applicationContext
            val packageManager: PackageManager = applicationContext.packageManager
            val appInfo = packageManager.getApplicationInfo(
                applicationContext.packageName,
                PackageManager.GET_META_DATA
            )
            val metaData = appInfo.metaData
            if (metaData != null) {
                val apiUser = metaData.getString("es.zaltaren.sdk.API_USER")
                val apiKey = metaData.getString("es.zaltaren.sdk.API_KEY")

                if (apiUser != null && apiKey != null) {
                    // The meta-data user goes in the first argument, the key in the third, and the
                    // second is null.
                    return ApiCredentials(apiUser, null, apiKey)
                }
            }
            null
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
