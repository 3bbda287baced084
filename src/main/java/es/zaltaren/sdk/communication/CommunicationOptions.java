package es.zaltaren.sdk.communication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Communication options allow to change the behaviour of every request.
 * <p>
 * Note: some options may not be available.
 */
@Retention(RetentionPolicy.CLASS)
@Deprecated
public @interface CommunicationOptions {

    /**
     * Fetch the data from the server if there is an internet connection.
     * If the internet connection fails (or takes too much time) the data gets obtained from cache.
     * If there is no internet connection the data gets obtained from cache.
     */
    String SERVER_FIRST = "server_first";

    /**
     * Fetch the data from the cache if exists.
     * If the cache is empty the data gets obtained from the server.
     * If there is no internet connection the data gets obtained from cache.
     */
    String CACHE_FIRST = "cache_first";

    /**
     * Same behaviour as {@link CommunicationOptions#SERVER_FIRST} but storing every downloaded resource to cache.
     *
     * This behaviour does not invalidate the cache, so old cache data will persist even after calling this method.
     *      In order to invalidate the cache use {@link CommunicationManager#invalidateCache()}.
     */
    String FORCE_DOWNLOAD = "force_download";

    /**
     * Same behaviour as {@link CommunicationOptions#SERVER_FIRST} but preloading every image to disk.
     *
     * This behaviour does not invalidate the cache, so old cache data will persist even after calling this method.
     *      In order to invalidate the cache use {@link CommunicationManager#invalidateCache()}.
     */
    String PRELOAD_IMAGES = "preload_images";

    /**
     * CommunicationOptions is deprecated, and HttpRequest.Builder.options() discards whatever it
     * is given. These strings therefore change nothing when passed through that builder.
     */
    String DEFAULT = "default";
}
