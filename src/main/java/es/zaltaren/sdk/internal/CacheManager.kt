package es.zaltaren.sdk.internal

import android.content.Context
import java.io.File
import java.util.concurrent.Executors

/**
 * The SDK's disk caches, one set per account under [root]: the buildings' data and the images.
 */
internal open class CacheManager(context: Context) : CacheStore {
    val root: File = File(context.applicationContext.cacheDir, "zaltaren")
    /**
     * One writer thread is shared by every cache, so all file writes run one at a time in order.
     */
    private val writer = Executors.newSingleThreadExecutor()
    private var accountDir: File? = null
    lateinit var buildingsCache: BuildingsCache
    lateinit var imagesCache: BuildingsCache

    /** Opens the caches of the account. */
    @Synchronized
    fun initialize(email: String) {
        val dir = File(root, email)
        // For the same account again, the open caches are kept rather than rebuilt.
        if (dir == accountDir) return
        accountDir = dir
        buildingsCache = BuildingsCache(File(dir, "buildings"), writer)
        imagesCache = BuildingsCache(File(dir, "images"), writer)
    }

    @Synchronized
    fun checkInitialized(): CacheManager {
        // Throws IllegalStateException before the first initialize.
        checkNotNull(accountDir) { "No credentials set" }
        return this
    }

    /** The images of a building's floors. */
    fun buildingImages(buildingId: String) = BuildingsCache(File(checkInitialized().imagesCache.dir, buildingId), writer)

    /** Forgets what is cached of a building. */
    fun clearBuilding(buildingId: String) = FileUtils.deleteRecursively(File(checkInitialized().buildingsCache.dir, buildingId))
}
