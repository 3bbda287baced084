package es.zaltaren.sdk.internal

/**
 * The store of what the SDK downloads to the device: its [CacheManager].
 */
class DiskRepository(private val cacheManager: CacheStore) {
    /**
     * The same store given at construction is returned, not a new one.
     */
    fun getCacheManager(): CacheStore = cacheManager
}
