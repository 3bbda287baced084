package es.zaltaren.sdk.internal;

/**
 * A store of entries by key.
 *
 * @param <T> the stored value
 */
public interface Cache<T> {
    /** @return the entry of the key, null when there is none. */
    CacheEntry<T> get(String key);

    /** Stores the value under the key, then calls the callback. */
    void put(String key, T value, BaseCallback callback);
}
