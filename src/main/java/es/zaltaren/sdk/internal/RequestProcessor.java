/*
 * Groups the HTTP client, endpoint and response parser for one request type; JsonResponseHandler
 * reads its parser to decode responses, and a null parser yields null results.
 */
package es.zaltaren.sdk.internal;

public class RequestProcessor<T> {

    public static final String TAG;

    public final HttpRequester client;
    public ApiEndpoints.Endpoint config;
    public ResponseParser<? extends T> parser;

    static {
        TAG = "es.zaltaren.sdk.internal.m1";
    }

    public RequestProcessor(HttpRequester client, ApiEndpoints.Endpoint config, ResponseParser<? extends T> parser) {
        this.client = client;
        this.config = config;
        this.parser = parser;
    }
}
