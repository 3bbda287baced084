/*
 * After a successful step, clears the fetcher's cache store and the pending tasks of both
 * executors, then reports success; a failure is only forwarded.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

public class CacheClearingHandler implements Handler<Object> {
    public final RemoteDataFetcher owner;
    public final Handler callback;

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        // The callback may be null, in which case results go nowhere.
        if (callback != null) {
            callback.onFailure(error);
        }
    }

    @Override
    public void onSuccess(Object value) {
        ((Clearable) owner.cacheStore).clear();

        // Each task list is cleared while holding its executor's lock.
        synchronized (owner.fetchExecutor) {
            owner.fetchExecutor.tasks.clear();
        }
        synchronized (owner.imageExecutor) {
            owner.imageExecutor.tasks.clear();
        }

        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public CacheClearingHandler(RemoteDataFetcher owner, Handler callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
