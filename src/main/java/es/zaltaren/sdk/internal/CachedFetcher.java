package es.zaltaren.sdk.internal;

import android.content.Context;

import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.utils.Handler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * This class is responsible to perform a "remote call" that fetch a single File and then save it in cache.
 *
 * @param <T> the expected entity at the end of the remote call process
 */
public class CachedFetcher<T> implements DataFetcher<T> {

    public String tag;

    public final HttpRequester client;
    public String url;
    public String cacheKey;
    public Cache<InputStream> cache;
    public StreamReader<? extends T> parser;

    /**
     * Instantiates the Fetcher
     *
     * @param client   The implementation of {@link HttpRequester} that would be used in the rest call
     * @param url      The url to be called
     * @param cacheKey The cacheKey where to store the file in cache
     * @param cache    The implementation of {@link Cache} where the file is cached
     * @param parser   The implementation of {@link StreamReader} that describes the logic to
     *                 parse the expected entity.
     * @param tag      The tag used to describe the action in logs.
     */
    public CachedFetcher(HttpRequester client, String url, String cacheKey, Cache<InputStream> cache, StreamReader<? extends T> parser, String tag) {
        this.client = client;
        this.url = url;
        this.cacheKey = cacheKey;
        this.cache = cache;
        this.parser = parser;
        this.tag = tag;
    }

    /**
     * @param context   The context
     * @param params    If the url contains format Strings (%d, %s, ...) then this parameter will
     *                  be used to fill that values
     * @param postBody  The parameters used to build the request url.
     * @param options   The request options holder
     * @param successor The successor of this Fetcher. Would be called if the call is successful,
     *                  and would be only parameter that a Fetcher has got for bringing the value from
     *                  that call.
     */
    @Override
    public void fetch(Context context, String[] params, Params postBody, NetworkOptionsParcel options, final Handler successor) {

        // With no successor there is nothing to answer, so no cache read or request happens at
        // all.
        if (successor == null)
            return;

        // Missing options fall back to the defaults built by RequestOptionsHolder.
        if (options == null) {
            RequestOptionsHolder optionsBuilder = new RequestOptionsHolder();
            options = optionsBuilder.buildRequestOptions();
        }
        IoScope.logEvent("Start " + tag + " - " + options.getCacheStrategy().name().toUpperCase(), "time_measurement");

        boolean ignoreCache = options.getCacheStrategy() == NetworkOptions.CacheStrategy.IGNORE_CACHE;
        boolean serverFirst = options.getCacheStrategy() == NetworkOptions.CacheStrategy.SERVER_FIRST;
        boolean cacheFirst = options.getCacheStrategy() == NetworkOptions.CacheStrategy.CACHE_FIRST;

        CacheEntry<InputStream> cachedInput = null;
        // IGNORE_CACHE skips only this read; a successful download below is still written to the
        // cache.
        if (!ignoreCache) {

            if (cacheKey != null && !cacheKey.isEmpty() && cache != null) {
                cachedInput = cache.get(cacheKey);
            }
        }

        // SERVER_FIRST never takes this branch. Otherwise CACHE_FIRST uses any entry, and other
        // strategies use a fresh entry, or an expired one when there is no network.
        if (cachedInput != null && (cacheFirst || !cachedInput.expired || !DeviceUtils.isNetworkConnected(context))
                && !serverFirst) {
            //result is in cache
            IoScope.logEvent(tag + " - getting from cache", "fetch_info");
            deliver(cachedInput.value, successor);
        } else if (!DeviceUtils.isNetworkConnected(context)) {
            IoScope.logEvent(tag + " - getting from cache; no internet", "fetch_info");
            handleFailure(ErrorMapper.noConnectionError(), cachedInput, successor);
        } else {
            IoScope.logEvent(tag + " - getting from server", "fetch_info");
            IoScope.logEvent("Thread pre http call: " + Thread.currentThread().getName(), "thread_info");
            String requestUrl;
            // url is a format string only when params are given; without params it is used
            // verbatim.
            if (params != null && params.length > 0) {
                requestUrl = String.format(url, (Object[]) params);
            } else {
                requestUrl = url;
            }
            // Final copies so the anonymous callback can capture them.
            final CacheEntry<InputStream> cachedEntry = cachedInput;
            final Handler<? super T> handler = successor;

            ResultCallback.RequestCallback callback = new ResultCallback.RequestCallback() {
                @Override
                public void onSuccess(Object result) {
                    byte[] response = (byte[]) result;
                    IoScope.logEvent("Thread FetchFile onSuccess: " + Thread.currentThread().getName(), "thread_info");

                    // Create mock stream from the downloaded byte array
                    final InputStream inputStream = new ByteArrayInputStream(response);

                    // Store the downloaded stream in cache
                    if (cacheKey != null && !cacheKey.isEmpty() && cache != null) {
                        cache.put(cacheKey, inputStream, new DiscardingCallback(CachedFetcher.this));
                    }

                    // Create fresh mock stream
                    if (handler != null) {
                        final InputStream deliverInputStream = new ByteArrayInputStream(response);
                        deliver(deliverInputStream, handler);
                    }
                }

                @Override
                public void onFailure(es.zaltaren.sdk.error.Error error) {
                    handleFailure(error, cachedEntry, handler);
                }
            };

            Map<String, String> headers = Collections.emptyMap();
            // Without credentials nothing is sent, but the failure still goes through
            // handleFailure, so a cached value can be returned.
            if (!client.credentials.hasCredentials()) {
                handleFailure(ErrorMapper.toError("No credentials set"), cachedInput, successor);
            } else {
                HttpUrl httpUrl = client.buildUrl(requestUrl, postBody);
                // A URL that cannot be built is never enqueued; the callback is handed to
                // reportInvalidUrl instead.
                if (httpUrl == null) {
                    client.reportInvalidUrl(requestUrl, callback);
                } else {
                    client.enqueue(new Request.Builder().headers(client.toHeaders(headers)).url(httpUrl).build(),
                            new FileResponseCallback(callback));
                }
            }
        }
    }

    /**
     * The cached value replaces the error for any code outside 400–499. For example, 503 delivers
     * the cached value, while 404 reaches onFailure even when the cache holds one.
     */
    public final void handleFailure(es.zaltaren.sdk.error.Error error, CacheEntry<InputStream> cachedInput, Handler<? super T> handler) {
        if (handler == null) {
            return;
        }
        if (cachedInput != null && cachedInput.value != null && (error.getCode() < 400 || error.getCode() > 499)) {
            deliver(cachedInput.value, handler);
        } else {
            String serverErrorMessage = "fetch: server error: " + error.getMessage();
            IoScope.logEvent("Error " + tag, "time_measurement");
            handler.onFailure(error);
        }
    }

    /**
     * Null stream or null parse result fails with an internal error; no parser means success with
     * null. handler is not null-checked here.
     */
    public final void deliver(InputStream inputStream, Handler<? super T> handler) {
        if (inputStream != null) {
            T parsedInput = null;
            if (parser == null) {
                IoScope.logEvent("Finish " + tag, "time_measurement");
                handler.onSuccess(parsedInput);
                return;
            }
            parsedInput = parser.read(inputStream);
            if (parsedInput != null) {
                IoScope.logEvent("Finish " + tag, "time_measurement");
                handler.onSuccess(parsedInput);
                return;
            } else {
                IoScope.logEvent("Error " + tag, "time_measurement");
                handler.onFailure(ErrorFactory.createInternalError("content is null"));
                return;
            }
        }
        IoScope.logEvent("Error " + tag, "time_measurement");
        String errorMessage = "response is null";
        handler.onFailure(ErrorFactory.createInternalError(errorMessage));
    }

}
