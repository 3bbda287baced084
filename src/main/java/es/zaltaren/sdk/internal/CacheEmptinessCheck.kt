/*
 * Reports through onResult true when listing the composite cache root gives null or no entries.
 */
package es.zaltaren.sdk.internal

class CacheEmptinessCheck(private val onResult: (Boolean) -> Unit) {
    fun check() {
        val cache = AppComponents.compositeCache
        onResult.invoke(cache.root.list().isNullOrEmpty())
    }
}
