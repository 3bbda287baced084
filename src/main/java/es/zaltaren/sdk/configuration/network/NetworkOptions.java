package es.zaltaren.sdk.configuration.network;

/**
 * Network parameters.
 *
 * <p>
 * Defines the behaviour of the SDK requests before a server.
 * </p>
 *
 */
public interface NetworkOptions {

    /**
     * Strategy to use for downloading files from the network.
     */
    enum CacheStrategy {
        /**
         * Cache the result and use this result while the cache time is not reached or the strategy changes.
         */
        TIMED_CACHE,
        /**
         * Read files from cache, and only download from server if file is not in cache.
         */
        CACHE_FIRST,
        /**
         * Don't write nor read from the cache, every file is downloaded.
         */
        IGNORE_CACHE,
        /**
         * Always attempt to use more recent files when available.
         * First checks the server and only if server is not available, uses cached files.
         */
        SERVER_FIRST,
    }

    /**
     * Get the cache strategy.
     *
     * @return The cache strategy used for the SDK requests.
     */
    CacheStrategy getCacheStrategy();

    /**
     * Get if images preloading is allowed.
     *
     * @return Whether SDK is allowed to preload resources sequentially so that they are cached beforehand.
     */
    Boolean getPreloadImages();
}
