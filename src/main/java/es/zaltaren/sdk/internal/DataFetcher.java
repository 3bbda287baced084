package es.zaltaren.sdk.internal;

import android.content.Context;

import es.zaltaren.sdk.utils.Handler;

/**
 * A request that {@link TaskManager} runs: fetches its resource from the server or the cache, as the options say.
 *
 * @param <T> the entity delivered to the handler
 */
public interface DataFetcher<T> {
    void fetch(Context context, String[] params, Params queryParams, NetworkOptionsParcel options, Handler<T> handler);
}
