/*
 * Builds a CommunicationConfigImpl from an optional settings map by filling a NetworkOptionsImpl
 * builder. A null map leaves every builder default untouched.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.communication.CommunicationConfigImpl
import es.zaltaren.sdk.configuration.network.NetworkOptions
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl

internal fun Map<String, Any>?.fromMap(): CommunicationConfigImpl {
    val networkMap = this
    return CommunicationConfigImpl(NetworkOptionsImpl.Builder().apply {
        if (networkMap != null) {
            // Image preloading is set only when the key is present with a non-null value;
            // otherwise the builder default stays.
            if (networkMap.containsKey("preload_images")) {
                val preloadImages = networkMap["preload_images"]
                if (preloadImages != null) {
                    setPreloadImages(preloadImages as Boolean)
                }
            }

            // The first flag that is true wins, checked in the order force_download, server_first,
            // cache_first. For example, server_first and cache_first both true gives SERVER_FIRST.
            // If none is true, TIMED_CACHE is used. A present key holding null or a non-Boolean
            // value fails the cast and throws.
            val cacheStrategy = when {
                networkMap.containsKey("force_download") && (networkMap["force_download"] as Boolean) -> NetworkOptions.CacheStrategy.IGNORE_CACHE
                networkMap.containsKey("server_first") && (networkMap["server_first"] as Boolean) -> NetworkOptions.CacheStrategy.SERVER_FIRST
                networkMap.containsKey("cache_first") && (networkMap["cache_first"] as Boolean) -> NetworkOptions.CacheStrategy.CACHE_FIRST
                else -> NetworkOptions.CacheStrategy.TIMED_CACHE
            }
            setCacheStrategy(cacheStrategy)
        }
    }.build())
}
