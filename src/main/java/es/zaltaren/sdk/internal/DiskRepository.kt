package es.zaltaren.sdk.internal

/**
 * The store of what the SDK downloads to the device: its [CacheManager].
 */
class DiskRepository(private val cacheManager: Marker2) {
    fun getCacheManager(): Marker2 = cacheManager
}
