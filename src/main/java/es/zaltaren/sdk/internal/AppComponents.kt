package es.zaltaren.sdk.internal

import android.content.Context
import es.zaltaren.sdk.ZaltarenSdk
import androidx.room.Room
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

    internal lateinit var poiRepository: RemoteDataFetcher

    /** The account whose data the database holds. */
    val deviceId: String get() = ZaltarenSdk.configuration().currentEmailAccount() ?: ""

    lateinit var diskRepository: DiskRepository
    @JvmField
    val mainHandler = android.os.Handler(android.os.Looper.getMainLooper())

    lateinit var realtimeManager: RealtimeManager

    /** The SDK's Room database, opened on first use. */
    internal val database: SdkDatabase by lazy {
        Room.databaseBuilder(context, SdkDatabase::class.java, "zaltaren-sdk.db").addMigrations(
            SdkDatabase.modelApsMigration, SdkDatabase.realtimeMigration, SdkDatabase.realtimeFoundItemsMigration,
            SdkDatabase.configurationMigration, SdkDatabase.foreignKeyMigration, SdkDatabase.poiMigration,
            SdkDatabase.catScanMigration
        ).build()
    }
}
