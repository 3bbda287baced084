/*
 * Bundles the fetcher, its result handler and the inputs of one request into an object whose
 * references are all final, so none can be swapped before the request runs.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;

import es.zaltaren.sdk.utils.Handler;

/** A request queued in {@link TaskManager}, with what its fetch needs. */
public class Task<T> {
    public final DataFetcher<T> fetcher;
    /**
     * The shared type parameter T ties the handler to the fetcher, so the fetched result reaches
     * it without a cast.
     */
    public final Handler<T> handler;
    public final NetworkOptionsParcel source;
    public final String[] paramKeys;
    public final Params params;
    public final Context context;

    public Task(DataFetcher<T> fetcher, Handler<T> handler, NetworkOptionsParcel source, String[] paramKeys,
                Params params, Context context) {
        this.fetcher = fetcher;
        this.handler = handler;
        this.source = source;
        this.paramKeys = paramKeys;
        this.params = params;
        this.context = context;
    }
}
