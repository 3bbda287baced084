/*
 * Tests the JWT auth client's token refetch against a local API server. startServer starts the
 * server on a free port with a temporary store and points ApiEndpoints at it. client sets the
 * JwtAuthClient's fields directly. The test fetches a token, then restarts the server on the same
 * port so that it no longer knows that token. The OkHttp authenticator must then fetch a new token
 * and the retried request must succeed. With the key changed, a further restart makes the refetch
 * fail, and the 401 reaches the caller.
 */
package es.zaltaren.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import apistub.ApiServer;

import java.nio.file.Paths;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The token rules of the SDK's auth client against the API stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class JwtAuthClientTest {
    @Rule public TemporaryFolder store = new TemporaryFolder();
    private ApiServer server;
    private int port;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(Paths.get("stubs/server/data"), store.getRoot().toPath());
        // start(0) lets the server pick a free port and answers it; the port is kept so that
        // restarts reuse it and the endpoint URL stays valid.
        port = server.start(0);
        ApiEndpoints.endpoint.url = "http://127.0.0.1:" + port;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** As Configuration.setApiKey / setUserPass leave it. */
    private static JwtAuthClient client(JwtAuthClient.AuthType type, String email, String secret) {
        JwtAuthClient client = new JwtAuthClient();
        // Both the current and the configured auth type are set to the same value.
        client.currentAuthType = client.authType = type;
        client.email = email;
        client.apiKey = secret;
        // password holds the HTTP Basic credential built from email and secret.
        client.password = Credentials.basic(email, secret);
        return client;
    }

    @Test
    public void unauthorizedResponseFetchesANewTokenAndRetriesOnce() throws Exception {
        JwtAuthClient auth = client(JwtAuthClient.AuthType.APIKEY, "ana@example.com", "ana-key-1");
        assertTrue(JwtAuthClient.fetchJwt(auth));
        // The header after the first fetch, kept to show later that a new token replaced it.
        String stale = auth.authHeader;
        server.stop(); // a restarted server no longer knows the tokens it gave
        server = new ApiServer(Paths.get("stubs/server/data"), store.getRoot().toPath());
        server.start(port);
        // The interceptor adds the client's current auth header to each request; the authenticator
        // answers 401 responses.
        OkHttpClient http = new OkHttpClient.Builder().authenticator(auth.authenticator).addInterceptor(auth.headerInterceptor).build();
        Request floors = new Request.Builder().url(ApiEndpoints.FLOORS.buildUrl("7")).build();
        try (Response response = http.newCall(floors).execute()) {
            assertEquals(200, response.code());
            assertTrue(response.body().string().contains("Ground floor"));
        }
        // The successful retry left a different header in the client.
        assertNotEquals(stale, auth.authHeader);

        auth.apiKey = "revoked-key"; // the next refetch fails: the 401 stands
        server.stop();
        server = new ApiServer(Paths.get("stubs/server/data"), store.getRoot().toPath());
        server.start(port);
        try (Response response = http.newCall(floors).execute()) {
            assertEquals(401, response.code());
        }
    }
}
