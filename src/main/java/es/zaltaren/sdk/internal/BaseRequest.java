/*
 * Holds the parts of one API request: the HTTP client that sends it, the endpoint it targets and
 * the parser for its response.
 */
package es.zaltaren.sdk.internal;

public class BaseRequest<T> {
    public static final String TAG = "es.zaltaren.sdk.internal.s0";
    public final HttpRequester client;
    public ApiEndpoints.Endpoint endpoint;
    public ResponseParser<? extends T> parser;

    public BaseRequest(HttpRequester client, ApiEndpoints.Endpoint endpoint, ResponseParser<T> parser) {
        this.client = client;
        this.endpoint = endpoint;
        this.parser = parser;
    }
}
