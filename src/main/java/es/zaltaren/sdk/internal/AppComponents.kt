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
    lateinit var context: Context
    lateinit var executor: ExecutorService
    @JvmField
    var userAgent = ""

    /** Sets the base URL of every [ApiEndpoints] path. */
    @JvmStatic
    fun setApiUrl(url: String) {
        ApiEndpoints.endpoint.url = url
    }

    fun execute(task: Runnable) = executor.execute(task)

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    val workerHandler: Handler by lazy { Handler(HandlerThread("ZaltarenWorker").apply { start() }.looper) }

    /** The API client; its callers also name it after what they fetch with it. */
    internal lateinit var poiRepository: RemoteDataFetcher
    internal val repository get() = poiRepository
    internal val remoteDataFetcher get() = poiRepository
    internal val dataLoader get() = poiRepository
    internal val calibrationApi get() = poiRepository
    internal val positioningArtifactRepository get() = poiRepository
    internal val zaltarenApiDataProvider get() = poiRepository
    internal val communicationManager get() = poiRepository
    internal val modelDownloader get() = poiRepository

    /** The account whose data is stored: the key of the database's rows. */
    internal val deviceId: String get() = ZaltarenSdk.configuration().currentEmailAccount()
    lateinit var deviceIdentity: DeviceIdentity

    lateinit var appStateTracker: AppStateTracker
    lateinit var broadcaster: InternalBroadcaster
    val messageInfoNotifier get() = broadcaster
    val locationRequestHolder get() = broadcaster

    internal lateinit var taskScheduler: RealtimeManager
    internal val realtimeManager get() = taskScheduler
    internal lateinit var unifiedScanner: UnifiedScanner
    internal lateinit var scanController: ScanController
    lateinit var locationService: LocationRequestManager
    lateinit var locationManager: LocationManagerImpl
    internal lateinit var diskRepository: DiskRepository
    internal lateinit var compositeCache: CompositeCache
    internal val cacheCleaner get() = compositeCache
    internal val buildingsCache get() = compositeCache.checkInitialized().buildingsCache
    lateinit var connectivityMonitor: ConnectivityMonitor
    lateinit var positionSmoother: PositionSmoother
    val locationRecorder get() = positionSmoother
    val locationCache get() = positionSmoother

    /** The debug options ([ZaltarenSdk.setDebugOption]) and the settings read from them. */
    @JvmField
    val options = InternalOptions()
    val debugOptions get() = options
    val settings get() = options

    /** The SDK's Room database, opened on first use. */
    internal val database: SdkDatabase by lazy {
        Room.databaseBuilder(context, SdkDatabase::class.java, "zaltaren-sdk.db").addMigrations(
            SdkDatabase.modelApsMigration, SdkDatabase.realtimeMigration, SdkDatabase.realtimeFoundItemsMigration,
            SdkDatabase.configurationMigration, SdkDatabase.foreignKeyMigration, SdkDatabase.poiMigration,
            SdkDatabase.catScanMigration
        ).build()
    }
    internal val localDatabase get() = database
    internal fun registry() = database.configurationDao()
    internal fun indoorPoisWithCategoriesDao() = database.poiDao()

    internal val rotationSensor by lazy { RotationSensorHelper(context) }
    @JvmStatic
    val accelerometerSource by lazy { AccelerometerSource(context) }
    fun locationMessageFactory() = LocationMessageFactory(ZaltarenSdk.getDeviceID())
    internal val locationUploader get() = realtimeManager as RealtimeManagerImpl
}

/** Opens the database behind the registry (running its migrations) away from the caller's thread. */
internal fun Registry.initialize() = AppComponents.execute { AppComponents.database.openHelper.writableDatabase }
