/*
 * Sends GET, body, JSON and multipart requests through one OkHttp client. Each send method first
 * checks that credentials exist, then builds the URL and headers, and hands the request to
 * enqueue. enqueue fetches a fresh token through callWithAuth when the current one is missing or
 * close to its startTime, and only then dispatches. Failures, including missing credentials and
 * bad URLs, are reported through the caller's callback rather than thrown. The one exception is an
 * unparseable content type in sendWithBody, which throws.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.communication.CommunicationManager;
import es.zaltaren.sdk.error.Error;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpRequester {
    /**
     * sendJson passes this on as a string, and sendWithBody parses it back into a MediaType.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public OkHttpClient client;
    public final JwtAuthClient credentials;
    public boolean initialized;
    public boolean allowInvalidSSLCertificate;

    /**
     * OkHttp runs application interceptors in the order they are added: duplicate check, retry,
     * auth header, logging, then error mapping. The credentials' authenticator is consulted when
     * the server answers 401. Calling this again replaces client, but it does not change calls
     * already in flight.
     */
    public final OkHttpClient buildClient() {
        OkHttpClient.Builder header = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(40, TimeUnit.SECONDS).authenticator(this.credentials.authenticator).addInterceptor(new DuplicateRequestInterceptor()).addInterceptor(new RetryInterceptor()).addInterceptor(this.credentials.headerInterceptor);
        // The logging interceptor is a shared static, so this level applies to every client that
        // uses it.
        LoggingConfig.loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        this.client = header.addInterceptor(LoggingConfig.loggingInterceptor).addInterceptor(new ErrorInterceptor()).build();
        return this.client;
    }

    /**
     * credentials must be assigned before buildClient, because buildClient reads its authenticator
     * and headerInterceptor.
     */
    public HttpRequester() {
        JwtAuthClient jwtAuthClient = new JwtAuthClient();
        this.credentials = jwtAuthClient;
        buildClient();
    }

    /**
     * The credentials check comes before URL parsing, so a missing login is reported even when the
     * URL is also bad. The tag is stored under its own type, so later code can look it up by that
     * class.
     */
    public void sendGet(String url, Map<String, String> headers, Map<String, String> queryParams, TypedValue tag, ResultCallback.RequestCallback callback) {
        if (!this.credentials.hasCredentials()) {
            callback.onFailure(ErrorMapper.toError("No credentials set"));
            return;
        }
        HttpUrl httpUrl = buildUrl(url, queryParams);
        if (httpUrl == null) {
            reportInvalidUrl(url, callback);
            return;
        }
        Request.Builder builder = new Request.Builder().headers(toHeaders(headers)).url(httpUrl);
        if (tag != null) {
            builder.tag(tag.getType(), tag.getValue());
        }
        Request request = builder.build();
        enqueue(request, new StringResponseCallback(callback));
    }

    /**
     * The failing URL goes into the extras under "DETAILED_MESSAGE", while the main message stays
     * generic.
     */
    public final void reportInvalidUrl(String url, ResultCallback callback) {
        Exception ex = new IllegalStateException(url + " is not a valid url");
        SdkError.Builder errorBuilder = ErrorMapper.newErrorBuilder();
        errorBuilder.code = CommunicationManager.Code.INVALID_REQUEST_PARAMETERS;
        errorBuilder.message = "Request payload couldn't be constructed properly. Check params are correct.";
        String message = ex.getMessage();
        errorBuilder.extras.putString("DETAILED_MESSAGE", message);
        callback.onFailure(new SdkError(errorBuilder));
    }

    /**
     * add keeps repeated names as separate headers. OkHttp rejects invalid header names or values
     * with IllegalArgumentException.
     */
    public final Headers toHeaders(Map<String, String> headers) {
        Headers.Builder headersBuilder = new Headers.Builder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            headersBuilder.add(entry.getKey(), entry.getValue());
        }
        return headersBuilder.build();
    }

    public final HttpUrl buildUrl(String url, Map<String, String> queryParams) {
        HttpUrl rawUrl = HttpUrl.parse(url);
        if (rawUrl == null) {
            return null;
        }
        HttpUrl.Builder httpBuilder = rawUrl.newBuilder();
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return httpBuilder.build();
    }

    /**
     * Wraps the caller's callback so that, after a token succeeds, remote configuration is
     * refreshed in the background when enabled. The wrapper itself is passed to RemoteConfigTask.
     */
    public void callWithAuth(final ResultCallback.RequestCallback callback) {
        JwtAuthClient credentials = this.credentials;
        ResultCallback.RequestCallback onToken = new ResultCallback.RequestCallback() {
            @Override
            public void onSuccess(Object resp) {
                callback.onSuccess((String) resp);
                if (ZaltarenSdk.configuration().isUseRemoteConfig()) {
                    AppComponents.INSTANCE.execute(new RemoteConfigTask(this));
                }
            }

            @Override
            public void onFailure(Error error) {
                callback.onFailure(error);
            }
        };
        // Locking on credentials only covers the credential check and enqueuing the token call.
        // The response arrives later on an OkHttp thread, outside the lock.
        synchronized (credentials) {
            if (!credentials.hasCredentials()) {
                callback.onFailure(ErrorMapper.toError("No credentials set"));
            } else {
                Request request = credentials.buildTokenRequest();
                // The token call goes through the credentials' own httpClient, not this.client, so
                // it does not pass back through enqueue's token check.
                credentials.httpClient.newCall(request).enqueue(new TokenResponseCallback(credentials, onToken));
            }
        }
    }

    /**
     * JSON requests carry no extra headers or query parameters.
     */
    public final void sendJson(String method, String url, String bodyJson, ResultCallback.RequestCallback callback) {
        sendWithBody(method, url, bodyJson, JSON_MEDIA_TYPE.toString(), Collections.emptyMap(), Collections.emptyMap(), callback);
    }

    /**
     * The IllegalArgumentException is thrown synchronously, before the URL is checked and before
     * any callback runs.
     */
    public final void sendWithBody(String method, String url, String bodyRaw, String contentType, Map<String, String> headerMap, Map<String, String> queryParams, ResultCallback.RequestCallback callback) throws IllegalArgumentException {
        RequestBody body;
        if (!this.credentials.hasCredentials()) {
            callback.onFailure(ErrorMapper.toError("No credentials set"));
            return;
        }
        if (bodyRaw == null) {
            // A null body still yields an empty body with no media type, because methods such as
            // POST require one. contentType is then ignored.
            body = RequestBody.create(new byte[0], (MediaType) null);
        } else {
            MediaType contentTypeValue = MediaType.parse(contentType);
            if (contentTypeValue == null) {
                throw new IllegalArgumentException("contentType is invalid");
            }
            body = RequestBody.create(bodyRaw, contentTypeValue);
        }
        HttpUrl httpUrl = buildUrl(url, queryParams);
        if (httpUrl == null) {
            reportInvalidUrl(url, callback);
            return;
        }
        Request request = new Request.Builder().url(httpUrl).headers(toHeaders(headerMap)).method(method, body).build();
        enqueue(request, new StringResponseCallback(callback));
    }

    /**
     * Attributes become plain form fields. Each file becomes its own text/plain part under the
     * same fileField name. The string URL goes straight to Request.Builder, which throws on an
     * invalid URL instead of reporting it through reportInvalidUrl.
     */
    public void uploadFiles(String url, Map<String, String> attributes, String fileField, List<File> files, ResultCallback.RequestCallback callback) {
        if (!this.credentials.hasCredentials()) {
            callback.onFailure(ErrorMapper.toError("No credentials set"));
            return;
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            multipart.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (File file : files) {
            multipart.addFormDataPart(fileField, file.getName(), RequestBody.create(file, MediaType.parse("text/plain")));
        }
        Request request = new Request.Builder().url(url).post(multipart.build()).build();
        enqueue(request, new StringResponseCallback(callback));
    }

    public final void enqueue(final Request request, final ResponseParsingCallback callback) {
        boolean needsToCheckToken;
        // now is in seconds. The token refreshes once now passes startTime minus 10. With
        // startTime 1000, now 995 refreshes and now 985 does not.
        long now = new Date().getTime() / 1000;
        // Only the token read and the comparison run under this object's monitor. The network work
        // happens outside it.
        synchronized (this) {
            TrackSession trackSession = this.credentials.token;
            needsToCheckToken = trackSession == null || trackSession.startTime - 10 < now;
        }
        if (needsToCheckToken) {
            callWithAuth(new ResultCallback.RequestCallback() {
                @Override
                public void onSuccess(Object resp) {
                    // The original request is sent only after a token was obtained. A token
                    // failure goes to the response callback instead.
                    HttpRequester.this.client.newCall(request).enqueue(callback);
                }

                @Override
                public void onFailure(Error error) {
                    callback.onFailure(error);
                }
            });
        } else {
            this.client.newCall(request).enqueue(callback);
        }
    }
}
