/*
 * Keeps the credentials and the current JWT for platform requests and turns them into an
 * Authorization header. The header interceptor adds that header to requests for the platform
 * hosts. On a 401 the authenticator either fetches a new token through fetchJwt or resends with a
 * header that changed in the meantime, at most twice per request. fetchJwt posts the credentials
 * to the auth endpoint, and setAccessToken decodes the returned token into a TrackSession and sets
 * the Bearer header. authHeader, currentAuthType and the credential fields are shared by all these
 * paths, and a fetch only runs once currentAuthType is not NONE and an email is set.
 */
package es.zaltaren.sdk.internal;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles JWT auth for requests
 */
public class JwtAuthClient {
    public enum AuthType {
        NONE, USERPASS, APIKEY, TOKEN;
    };

    public static final String TAG = "q2";

    /**
     * Reads how many times a request was already retried from the Integer tag the authenticator
     * puts on it; an untagged request counts as zero.
     */
    public static class RetryCounter {
        public RetryCounter(int maxRetries) {
        }

        public int getRetryCount(Response response) {
            int retryCount = 0;
            if (response.request().tag() != null) {
                // The cast unboxes the tag, so a tag of any other type throws ClassCastException.
                retryCount = (int) response.request().tag();
            }
            return retryCount;
        }
    }

    public String email;
    public String password = "";
    public String apiKey;

    /**
     * Holds "Bearer " plus the token after a successful setAccessToken, and is emptied when the
     * token is cleared.
     */
    public String authHeader = "";
    /**
     * Chooses what buildTokenRequest sends: the password for USERPASS, the email and API key for
     * any other value.
     */
    public AuthType authType = AuthType.NONE;
    /**
     * Read by hasCredentials and the authenticator. It is set to TOKEN once a token is stored and
     * to NONE after clearing; APIKEY or USERPASS make a 401 fetch a fresh token.
     */
    public AuthType currentAuthType = AuthType.NONE;

    public TrackSession token;
    public StringPair session;
    public OkHttpClient httpClient;

    /**
     * Keeps session in step with token: the pair comes from the token's device id and session key,
     * and a null token clears both.
     */
    public void setToken(TrackSession token) {
        this.token = token;
        this.session = token != null ? new StringPair(token.deviceId, token.sessionKey) : null;
    }


    /* An okhttp [Authenticator] that fetches a new token when a response
     * returns a 401 - UNAUTHORIZED
     */
    public Authenticator authenticator = new Authenticator() {
        // The counter keeps no state itself; the count travels in each request's tag.
        private RetryCounter retryCounter = new RetryCounter(2);
        // Synchronized so that concurrent 401s on this authenticator are handled one at a time.
        @Override
        public synchronized Request authenticate(Route route, Response response) throws IOException {
            // Example: the first 401 has no tag, so the count is 0 and the retry is tagged 1. The
            // second reads 1 and tags 2. A third reads 2 and returns null, so OkHttp stops
            // retrying and returns the 401.
            int priorRetryCount = retryCounter.getRetryCount(response);

            if (priorRetryCount >= 2) {
                return null;
            }

            // Count this attempt in the request tag
            Request newRequest = response.request().newBuilder()
                    .tag(priorRetryCount + 1)
                    .build();

            // The response is rebuilt around the tagged request so that every request built from
            // it below carries the new count.
            response = response.newBuilder()
                    .request(newRequest)
                    .build();

            // If the rejected request already carried the current header, the token now held was
            // refused, so a new one is fetched; otherwise the header has changed since that
            // request was sent.
            if (authHeader.equals(response.request().header("Authorization"))) {
                return retryWithAuthorization(response);
            }

            if (!hasCredentials()) return null;

            // APIKEY and USERPASS fetch a token. TOKEN only resends with the current header, which
            // by now differs from the one that was refused. NONE ends retrying.
            switch (currentAuthType) {
                case APIKEY: case USERPASS:
                    return retryWithAuthorization(response);
                case TOKEN:
                    return response.request().newBuilder()
                            .header("Authorization", authHeader).build();
                default:
                    return null;
            }
        }


        // Returns new get request with jwt header injected, or null
        private Request retryWithAuthorization(Response response) throws IOException {
            // fetchJwt blocks until the reply is processed and stores the new header first, so the
            // header read below is the fresh one.
            boolean success = fetchJwt(JwtAuthClient.this);
            if (!success) {
                return null;
            }
            return response.request().newBuilder()
                    .header("Authorization", authHeader)
                    .build();
        }
    };

    public Interceptor headerInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();

            Request.Builder builder = original.newBuilder();
            // Only requests to the platform hosts carry the authorization header
            if (original.url().host().contains(".api-provider.example")) {
                builder.header("Authorization", authHeader);
            }
            Request request = builder.build();
            return chain.proceed(request);
        }
    };

    /**
     * Returns true when a 2xx body was handled, and false with no credentials, on a non-2xx code
     * or on malformed JSON. It holds the client's lock for the whole exchange, so setAccessToken
     * and clearCredentials on the same client wait for it.
     */
    public static boolean fetchJwt(JwtAuthClient jwtAuthClient) throws IOException {
        synchronized (jwtAuthClient) {
            if (!jwtAuthClient.hasCredentials()) {
                return false;
            }
            Request request = jwtAuthClient.buildTokenRequest();

            // Blocks the calling thread until the auth endpoint answers; transport failures
            // propagate as IOException.
            Response response = jwtAuthClient.httpClient.newCall(request).execute(); // Synchronous

            int responseCode = response.code();
            if (responseCode >= 200 && responseCode < 300) {
                try {
                    String stringResponse = response.body().string();
                    // Process response
                    String json = stringResponse;
                    String tokenJwt = null;
                    // A blank body clears the token. Because setAccessToken(null) sets
                    // currentAuthType to NONE, later 401s stop retrying, yet the call still
                    // returns true.
                    if ((json == null) || (json.trim().isEmpty())) {
                        jwtAuthClient.setAccessToken(null);
                    } else {
                        JSONObject jsonObject = new JSONObject(json);
                        // A missing or JSON-null access_token leaves tokenJwt null and clears the
                        // token the same way.
                        if (!jsonObject.isNull("access_token")) {
                            tokenJwt = jsonObject.optString("access_token", null);
                        }

                        jwtAuthClient.setAccessToken(tokenJwt);
                    }
                    return true;
                } catch (JSONException e) {
                    // JSON errors fall through to close the response and return false.
                    e.printStackTrace();
                }
            }

            // Reached only on a non-2xx code or a JSON error, since the successful path returns
            // earlier.
            response.close();
            return false;
        }
    }

    public JwtAuthClient() {
        initClient();
    }

    /**
     * The logging interceptor is a single static instance, so setting its level here applies to
     * every client that uses it.
     */
    public final void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new RetryInterceptor());
        LoggingConfig.loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        httpClient = builder.addInterceptor(LoggingConfig.loggingInterceptor).build();
    }

    /**
     * USERPASS sends the password as the Authorization header. Every other authType, NONE
     * included, sends the email and API key headers. Both post an empty body to the auth endpoint.
     */
    public final Request buildTokenRequest() {
        Request.Builder tokenRequestBuilder;
        if (authType == AuthType.USERPASS) {
            tokenRequestBuilder = new Request.Builder()
                    .post(RequestBody.create("", null))
                    .header("Authorization", password);
            tokenRequestBuilder.url(ApiEndpoints.AUTH.buildUrl());
        } else {
            tokenRequestBuilder = new Request.Builder()
                    .post(RequestBody.create("", null))
                    .header("X-API-EMAIL", email)
                    .header("X-API-KEY", apiKey);
            tokenRequestBuilder.url(ApiEndpoints.AUTH.buildUrl());
        }

        return tokenRequestBuilder.build();
    }

    // Parse a token jwt and transform into a [TrackSession] object
    public synchronized TrackSession parseToken(String tokenString) throws UnsupportedEncodingException, JSONException, NullPointerException, IndexOutOfBoundsException {
        // Only the payload is read, the second dot-separated part, decoded as URL-safe Base64 in
        // UTF-8. A token with fewer than two parts throws IndexOutOfBoundsException and a null one
        // NullPointerException; setAccessToken catches both.
        String[] sections = tokenString.split("\\.");
        String decoded = new String(Base64.decode(sections[1], Base64.URL_SAFE), "UTF-8");

        if (decoded.isEmpty()) return null;

        JSONObject json = new JSONObject(decoded);

        Date currentDate = new Date();
        String sub = json.optString("sub", "");
        String email = json.optString("email", "");
        String organizationUuid = json.optString("organization_uuid", "");
        long iat = json.optLong("iat");
        // Shifts exp into device time by the gap between the device clock and the server's issue
        // time. Example: device time 1000 s, iat 900 and exp 4500 give a gap of 100 and a stored
        // exp of 4600. A missing iat reads as 0, so the gap becomes the whole device time.
        long difBetweenServerAndClient = (currentDate.getTime() / 1000) - iat;
        long exp = json.optLong("exp") + difBetweenServerAndClient;

        return new TrackSession(sub, email, organizationUuid, iat, exp);
    }

    /**
     * The token is parsed before any field changes, so a token that throws while parsing leaves
     * header, session and auth type as they were.
     */
    public synchronized void setAccessToken(String token) {
        try {
            if (token != null) {
                setToken(parseToken(token));
                currentAuthType = AuthType.TOKEN;
                authHeader = "Bearer " + token;
            } else {
                setToken(null);
                currentAuthType = AuthType.NONE;
                authHeader = "";
            }
        } catch (UnsupportedEncodingException | JSONException | NullPointerException | IndexOutOfBoundsException e) {
            // A malformed token leaves the current state unchanged
        }
    }

    /**
     * Both fetchJwt and the authenticator check this before contacting the server.
     */
    public boolean hasCredentials() {
        if (currentAuthType == AuthType.NONE) return false;

        return (!(email == null || email.equals(" ")));
    }

    public synchronized void clearCredentials() {
        currentAuthType = AuthType.NONE;
        authType = AuthType.NONE;
        email = "";
        password = "";
        authHeader = "";
        session = null;
        token = null;
    }
}
