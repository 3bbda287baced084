package es.zaltaren.sdk.communication;

import es.zaltaren.sdk.internal.ApiEndpoints;
import es.zaltaren.sdk.utils.Handler;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Basic HTTP request.
 */
public class HttpRequest {
    /**
     * Empty by default. HttpRequestExecutor.validate rejects an empty url, so a request built
     * without url() cannot be executed.
     */
    public String url = "";
    public String method = HttpMethod.GET;
    /**
     * No default. HttpRequestExecutor calls onSuccess or onFailure on this handler for every
     * result, so requests run through it need one.
     */
    public Handler<? super InputStream> callback;
    public String contentType = "application/json; charset=utf-8";
    public String body = null;
    /**
     * The two maps default to immutable empty maps. The constructor skips null builder values, so
     * these fields are never null, and validate and toStringParams iterate them without a null
     * check.
     */
    public Map<String, Object> requestParams = Collections.emptyMap();
    public Map<String, String> customHeaders = Collections.emptyMap();
    @Deprecated
    public File responseDestinationFile = null;

    /**
     * Each field is overwritten only when the builder value is non-null, so the defaults above
     * survive. For example, new Builder().url("x").build() gives method GET and the JSON content
     * type.
     */
    public HttpRequest(Builder builder) {
        if (builder.url != null) this.url = builder.url;
        if (builder.method != null) this.method = builder.method;
        if (builder.body != null) this.body = builder.body;
        if (builder.contentType != null) this.contentType = builder.contentType;
        if (builder.requestParams != null)
            this.requestParams = builder.requestParams;
        if (builder.customHeaders != null)
            this.customHeaders = builder.customHeaders;
        if (builder.callback != null) this.callback = builder.callback;
        if (builder.responseDestinationFile != null) this.responseDestinationFile = builder.responseDestinationFile;
    }

    /**
     * Absolute URL that this request performs.
     *
     * @return absolute url
     */
    public String getAbsoluteUrl() {
        // A relative url is resolved by ApiEndpoints into an absolute one. getUrl() returns the
        // value exactly as given.
        return ApiEndpoints.INSTANCE.toAbsoluteUrl(url);
    }

    /**
     * URL that this request performs, as provided.
     *
     * @return url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Method that this request performs.
     *
     * @return method.
     */
    public String getMethod() {
        return method;
    }

    /**
     * Receives notifications of the HttpRequest result.
     *
     * @return the handler
     */
    public Handler<? super InputStream> getCallback() {
        return callback;
    }

    /**
     * Content type if this is a raw POST or PUT request.
     *
     * @return body mime type.
     * @see HttpRequest#getBody()
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Raw body to send in a POST or PUT request.
     *
     * @return body, or null if not present.
     * @see HttpRequest#getContentType()
     */
    public String getBody() {
        return body;
    }

    /**
     * Request post by-form parameters.
     *
     * @return parameters.
     */
    public Map<String, Object> getRequestParams() {
        return requestParams;
    }

    /**
     * Request custom headers
     *
     * @return the headers.
     */
    public Map<String, String> getCustomHeaders() {
        return customHeaders;
    }

    /**
     * The file where the bytes obtained in the response
     * will be stored.
     *
     * @return the destination file, can be null if not provided
     */
    @Deprecated
    public File getResponseDestinationFile() {
        return responseDestinationFile;
    }

    /**
     * HttpRequest builder.
     */
    public static final class Builder {
        private String url;
        private String method;
        private Handler<? super InputStream> callback;
        private String body;
        private String contentType;

        /**
         * The builder starts with fresh mutable maps. build() hands these same map objects to the
         * request rather than copies, so later changes through the builder show up in built
         * requests.
         */
        private Map<String, Object> requestParams = new HashMap<>();
        private Map<String, String> customHeaders = new HashMap<>();

        @Deprecated
        private File responseDestinationFile = null;

        /**
         * Creates empty builder.
         */
        public Builder() {
        }

        /**
         * Creates a builder from an already created request.
         *
         * @param request request.
         */
        public Builder(HttpRequest request) {
            // The maps are shared with the source request, not copied. Mutating them here also
            // changes that request, and if the source held the empty defaults, they are immutable.
            this.url = request.url;
            this.method = request.method;
            this.body = request.body;
            this.contentType = request.contentType;
            this.requestParams = request.requestParams;
            this.customHeaders = request.customHeaders;
            this.callback = request.callback;
            this.responseDestinationFile = request.responseDestinationFile;
        }

        /**
         * Set URL request
         *
         * @param url url, which can be relative to the default server url.
         * @return the builder.
         */
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Set Method request
         *
         * @param method method.
         * @return the builder.
         */
        public Builder method(@HttpMethod String method) {
            this.method = method;
            return this;
        }

        /**
         * Set callback request
         *
         * @param callback callback.
         * @return the builder.
         */
        public Builder callback(Handler<? super InputStream> callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Set body request
         *
         * @param body raw body.
         * @param contentType mime type.
         * @return the builder.
         */
        public Builder body(String body, String contentType) {
            // A null contentType here leaves the request's JSON default in place, because the
            // constructor ignores nulls.
            this.body = body;
            this.contentType = contentType;
            return this;
        }

        /**
         * Set body json request
         *
         * @param json json body.
         * @return the builder.
         */
        public Builder bodyJson(String json) {
            this.body = json;
            this.contentType = "application/json; charset=utf-8";
            return this;
        }

        /**
         * Set request params request
         *
         * @param jsonParams json request params.
         * @return the builder.
         */
        public Builder requestParams(Map<String, Object> jsonParams) {
            // A null map is ignored, so earlier params are kept.
            if (jsonParams != null) this.requestParams = jsonParams;
            return this;
        }

        /**
         * Set headers request
         *
         * @param headers headers request.
         * @return the builder.
         */
        public Builder customHeaders(Map<String, String> headers) {
            // Null is accepted here, and the built request then falls back to an empty header map.
            this.customHeaders = headers;
            return this;
        }

        /**
         * Set file response
         *
         * @param responseDestinationFile destination file.
         * @return the builder.
         */
        @Deprecated
        public Builder responseDestinationFile(File responseDestinationFile) {
            this.responseDestinationFile = responseDestinationFile;
            return this;
        }

        /**
         * Set options request; the options are ignored.
         *
         * @param options options.
         * @return the builder.
         */
        public Builder options(Map<String, Object> options){
            // The options are neither stored nor checked. The builder is returned unchanged.
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }

    }
}
