package es.zaltaren.sdk.internal;

/**
 * Contains a value that has been cached previously.
 * Cached value is considered expired, if {@link #expired} flag is {@code true}
 *
 * @param <T> type of cached entry
 */
public final class CacheEntry<T> {

    /**
     * The value we want to save
     */
    public T value;

    /**
     * Flag indicating, if cached value is expired
     */
    public boolean expired = false;

    /**
     * Constructs new cache entry with given value, considered to be non-expired (ie not requiring
     * additional validation)
     *
     * @param value value of cache entry
     */
    public CacheEntry(T value) {
        // expired keeps its false default, so the value counts as fresh.
        this.value = value;
    }

    /**
     * Constructs cache entry with supplied parameters
     *
     * @param value   value of cache entry
     * @param expired specifies, if cached value is expired
     */
    public CacheEntry(T value, boolean expired) {
        this.value = value;
        // CachedFetcher can still serve an expired value: under CACHE_FIRST, when offline, or as a
        // fallback after a failed request.
        this.expired = expired;
    }
}
