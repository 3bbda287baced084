package es.zaltaren.sdk.internal;

/**
 * Callback given to the cache when a fetched file is stored; it does nothing with the result.
 */
public class DiscardingCallback extends BaseCallback {

    /**
     * Constructs DiscardingCallback
     *
     * @param fetcher fetcher, this callback will be connected to.
     */
    public DiscardingCallback(CachedFetcher fetcher) {
    }
}
