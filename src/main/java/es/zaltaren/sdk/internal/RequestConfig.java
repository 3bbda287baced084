/*
 * Fetches one resource and hands the parsed model to a Handler. It picks cache or server from the
 * cache strategy, the entry's expiry and the connection state. Server replies are written to the
 * cache first and delivered once the write completes. A server failure falls back to the cached
 * entry unless the error is a 4xx. deliverStream reads and parses the stream and, when a Loadable
 * task is set, answers with that task's loaded data instead of the parsed value.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;

import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.utils.Handler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Fetch a resource that could be retrieved from cache.
 * Specifies how to fetch and how to parse the data fetched into an SDK model.
 *
 * @param <T> SDK model type
 */
public class RequestConfig<T> implements DataFetcher<T> {

    public static final String TAG = "q0";

    public final HttpRequester requester;

    /**
     * A null or empty key turns off both cache reads and cache writes.
     */
    public String cacheKey;
    public ApiEndpoints.Endpoint urlBuilder;
    public StreamReader<String> reader;
    /**
     * A null cache likewise turns off reading and writing.
     */
    public Cache<InputStream> cache;
    public ResponseParser<? extends T> parser;
    public String label;
    public Loadable task;

    /**
     * Also sets the Loadable, so results are answered from it after it receives the parsed data.
     */
    public RequestConfig(HttpRequester requester, ApiEndpoints.Endpoint urlBuilder, String key,
                         Cache<InputStream> cache, Loadable task, StreamReader<String> reader,
                         ResponseParser<? extends T> parser, String label) {
        this(requester, urlBuilder, key, cache, reader, parser, label);
        this.task = task;
    }

    public RequestConfig(HttpRequester requester, ApiEndpoints.Endpoint urlBuilder, String key,
                        Cache<InputStream> cache, StreamReader<String> reader,
                        ResponseParser<? extends T> parser, String label) {
        this.requester = requester;
        this.cacheKey = key;
        this.urlBuilder = urlBuilder;
        this.reader = reader;
        this.cache = cache;
        this.parser = parser;
        this.label = label;
    }

    @Override
    public void fetch(Context context, String[] params, Params queryParams, NetworkOptionsParcel options, final Handler<T> dataHandler) {
        // Without a handler nothing is fetched and nothing is reported.
        if (dataHandler == null) return;
        // Null options fall back to the default builder's options.
        if (options == null) {
            options = new DefaultFetchOptions(new DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(null);
        }

        IoScope.logEvent("Start "+ label + " - " + options.getCacheStrategy().name().toUpperCase(), "time_measurement");

        boolean ignoreCache = options.getCacheStrategy() == NetworkOptions.CacheStrategy.IGNORE_CACHE;
        boolean serverFirst = options.getCacheStrategy() == NetworkOptions.CacheStrategy.SERVER_FIRST;
        boolean cacheFirst = options.getCacheStrategy() == NetworkOptions.CacheStrategy.CACHE_FIRST;

        CacheEntry<InputStream> cached = null;
        if (!ignoreCache && cacheKey != null && !cacheKey.isEmpty() && cache != null) {
            cached = cache.get(cacheKey);
        }

        // The cache wins when an entry exists, the strategy is not SERVER_FIRST, and the strategy
        // is CACHE_FIRST, the entry is unexpired or the device is offline. Example: CACHE_FIRST
        // with an expired entry while online reads the cache, whereas SERVER_FIRST with a fresh
        // entry goes to the server.
        if (cached != null && (cacheFirst || !cached.expired || !DeviceUtils.isNetworkConnected(context)) && !serverFirst) {
            deliverStream(parser, cached.value, dataHandler);
            IoScope.logEvent(label + " - getting from cache", "fetch_info");
        } else if (!DeviceUtils.isNetworkConnected(context)) {
            // No connection: fall back to the cached entry, if any
            IoScope.logEvent(label + " - getting from cache; no internet", "fetch_info");
            // cached can only be non-null here under SERVER_FIRST, and handleError then still
            // delivers it.
            handleError(ErrorMapper.noConnectionError(), cached, dataHandler);
        } else {
            // Fetch from server
            IoScope.logEvent(label + " - getting from server", "fetch_info");
            // Without params the endpoint's default URL is used.
            String url = params == null ? urlBuilder.buildUrl() : urlBuilder.buildUrl(params);

            // IGNORE_CACHE leaves cached null, so a server failure then has nothing to fall back
            // to.
            final CacheEntry<InputStream> finalCached = cached;
            requester.sendGet(url, new HashMap<>(), queryParams, null,
                    new ResultCallback.RequestCallback() {
                @Override
                public void onSuccess(Object response) {
                    final String body = (String) response;
                    final byte[] bodyBytes = body.getBytes();
                    CacheWriteCallback cacheDeliverer = new CacheWriteCallback(dataHandler, body);
                    // The reply is written to the cache under every strategy, IGNORE_CACHE
                    // included.
                    if (cacheKey != null && !cacheKey.isEmpty() && cache != null) {
                        cache.put(cacheKey, new ByteArrayInputStream(bodyBytes), cacheDeliverer);
                    } else {
                        cacheDeliverer.deliver();
                    }
                }

                @Override
                public void onFailure(es.zaltaren.sdk.error.Error error) {
                    handleError(error, finalCached, dataHandler);
                }
            });
        }
    }

    /**
     * Example: a 404 with a cached entry fails, while a 500 with the same entry delivers the
     * cached data. Without a cached value, any error fails.
     */
    public final void handleError(es.zaltaren.sdk.error.Error error, CacheEntry<InputStream> cached, Handler<? super T> dataHandler) {
        if (cached != null && cached.value != null
                && !(error.getCode() >= 400 && error.getCode() <= 499)) {
            deliverStream(parser, cached.value, dataHandler);
        } else {
            IoScope.logEvent("Error "+ label, "time_measurement");
            dataHandler.onFailure(error);
        }
    }

    public final void deliverStream(ResponseParser<? extends T> parser,
                               InputStream content, Handler<? super T> dataHandler) {
        try {
            // A cached entry or body without content is reported as an internal error.
            if (content == null) {
                IoScope.logEvent("Error "+ label, "time_measurement");
                dataHandler.onFailure(ErrorFactory.createInternalError("jsonStream is null"));
            } else if (parser != null) {
                String string = reader.read(content);
                IoScope.logEvent("Finish "+ label, "time_measurement");
                // A JSONException from parsing is caught below and mapped; other exceptions
                // propagate to the caller.
                T parsed = parser.parse(string);
                if (task != null) {
                    // the database answers the query once it holds what was fetched
                    task.deliver(parsed);
                    dataHandler.onSuccess((T) task.load().getData());
                } else {
                    dataHandler.onSuccess(parsed);
                }
            } else {
                // Without a parser the handler succeeds with null, and the content is never read.
                IoScope.logEvent("Finish "+ label, "time_measurement");
                dataHandler.onSuccess(null);
            }
        } catch (JSONException je) {
            IoScope.logEvent("Error "+ label, "time_measurement");
            dataHandler.onFailure(ErrorMapper.fromJsonException(je));
        }
    }


    /** Delivers the fetched body once the cache holds it. */
    public class CacheWriteCallback extends BaseCallback {
        public final Handler handler;
        public final String body;

        public CacheWriteCallback(Handler handler, String body) {
            this.handler = handler;
            this.body = body;
        }

        /**
         * Called by the cache once the put is done, so with a cache the handler hears nothing
         * before the write finishes.
         */
        @Override
        public void onComplete() {
            deliver();
        }

        /**
         * Each call builds a new stream from the kept body, separate from the stream handed to the
         * cache.
         */
        public void deliver() {
            deliverStream(parser, new ByteArrayInputStream(body.getBytes()), handler);
        }
    }
}
