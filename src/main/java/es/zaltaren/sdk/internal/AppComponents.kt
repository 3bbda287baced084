package es.zaltaren.sdk.internal

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.room.Room
import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.internal.db.SdkDatabase
import java.util.concurrent.ExecutorService

/**
 * The SDK's service locator: the components that [es.zaltaren.sdk.ZaltarenSdk.init] creates, shared by the rest.
 */
object AppComponents {
    /**
     * context and executor must be set before any component is used. Reading them earlier throws.
     */
    lateinit var context: Context
    lateinit var executor: ExecutorService
    @JvmField
    var userAgent = ""

    /** Sets the base URL of every [ApiEndpoints] path. */
    @JvmStatic
    fun setApiUrl(url: String) {
        ApiEndpoints.endpoint.url = url
    }

    /**
     * Throws if called before the executor is set.
     */
    fun execute(task: Runnable) = executor.execute(task)

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The thread starts on first use and is never quit here, so it lives as long as the process.
     */
    val workerHandler: Handler by lazy { Handler(HandlerThread("ZaltarenWorker").apply { start() }.looper) }

    /** The API client. */
    internal lateinit var remoteDataFetcher: RemoteDataFetcher

    /** The account whose data is stored: the key of the database's rows. */
    internal val deviceId: String get() = ZaltarenSdk.configuration().currentEmailAccount()
    lateinit var deviceIdentity: DeviceIdentity

    lateinit var appStateTracker: AppStateTracker
    lateinit var broadcaster: InternalBroadcaster

    internal lateinit var realtimeManager: RealtimeManager
    internal lateinit var unifiedScanner: UnifiedScanner
    internal lateinit var scanController: ScanController
    lateinit var locationService: LocationRequestManager
    lateinit var locationManager: LocationManagerImpl
    internal lateinit var diskRepository: DiskRepository
    internal lateinit var compositeCache: CompositeCache
    /**
     * Throws IllegalStateException until the caches of an account have been initialized.
     */
    internal val buildingsCache get() = compositeCache.checkInitialized().buildingsCache
    lateinit var connectivityMonitor: ConnectivityMonitor
    lateinit var positionSmoother: PositionSmoother

    /** The debug options ([ZaltarenSdk.setDebugOption]) and the settings read from them. */
    @JvmField
    val debugOptions = InternalOptions()

    /** The SDK's Room database, opened on first use. */
    internal val database: SdkDatabase by lazy {
        // Keep every migration listed, because a device with any older schema needs the whole
        // chain. Without it, Room fails to open the database.
        Room.databaseBuilder(context, SdkDatabase::class.java, "zaltaren-sdk.db").addMigrations(
            SdkDatabase.modelApsMigration, SdkDatabase.realtimeMigration, SdkDatabase.realtimeFoundItemsMigration,
            SdkDatabase.configurationMigration, SdkDatabase.foreignKeyMigration, SdkDatabase.poiMigration,
            SdkDatabase.catScanMigration
        ).build()
    }
    internal fun registry() = database.configurationDao()
    internal fun indoorPoisWithCategoriesDao() = database.poiDao()

    internal val rotationSensor by lazy { RotationSensorHelper(context) }
    @JvmStatic
    val accelerometerSource by lazy { AccelerometerSource(context) }
    /**
     * Builds a new factory on each call, using the device ID of that moment.
     */
    fun locationMessageFactory() = LocationMessageFactory(ZaltarenSdk.getDeviceID())
    /**
     * Throws ClassCastException if realtimeManager is any other implementation.
     */
    internal val locationUploader get() = realtimeManager as RealtimeManagerImpl
}

/** Opens the database behind the registry (running its migrations) away from the caller's thread. */
internal fun Registry.initialize() = AppComponents.execute { AppComponents.database.openHelper.writableDatabase }
