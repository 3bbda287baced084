/*
 * Tests run the SDK's communication manager against a local API server, started before each test
 * by SdkMain.startSdk and stopped after it. Each test sets credentials on the configuration, then
 * calls the manager or its request executor through await, which hands in a handler and returns
 * what the callback received. A failed call reads as text starting with "failure", so checks
 * compare String.valueOf of the result. Some tests reach into the executor's httpClient to inspect
 * its connection pool and its cached token.
 */
package es.zaltaren.sdk.communication;

import static es.zaltaren.sdk.SdkMain.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import apistub.ApiServer;

import es.zaltaren.sdk.SdkMain;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.internal.JwtAuthClient;
import es.zaltaren.sdk.internal.TrackSession;
import es.zaltaren.sdk.utils.Handler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.ConnectionPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Init, credentials, token expiry, logout (invalidateCache: DataFetchTest.cacheOptions) and the authenticated request executor against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationManagerTest {
    /**
     * Replaced in each start, so each test stops only the server it started.
     */
    private ApiServer server;

    @Before
    public void start() throws Exception {
        // startSdk also initializes the SDK, which the first test relies on when it asserts
        // isInitialized.
        server = SdkMain.startSdk();
    }

    @After
    public void stop() {
        server.stop();
        // Two tests switch remote configuration off, and this puts it back so the setting does not
        // carry into later tests that read the same configuration.
        ZaltarenSdk.configuration().setUseRemoteConfig(true);
    }

    @Test
    public void credentialsByApiKeyOrPasswordAreValidatedAndAWrongKeyFails() throws Exception {
        assertTrue(ZaltarenSdk.isInitialized());
        CommunicationManager cm = ZaltarenSdk.communicationManager();
        ZaltarenSdk.configuration().setApiKey("ana@example.com", "wrong-key");
        // The wrong key is tried first, and its failure shows that validation really goes to the
        // server.
        assertTrue(String.valueOf(await(cm::validateUserCredentials)).startsWith("failure"));
        ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1");
        assertFalse(String.valueOf(await(cm::validateUserCredentials)).startsWith("failure"));
        // Validation also passes with user and password credentials.
        ZaltarenSdk.configuration().setUserPass("ana@example.com", "ana-pass");
        assertFalse(String.valueOf(await(cm::validateUserCredentials)).startsWith("failure"));
        assertFalse(String.valueOf(await(cm::logout)).startsWith("failure"));
    }

    @Test
    public void executorSendsAnAuthenticatedRequestToARelativePath() throws Exception {
        ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1");
        Object body = get();
        // The assertion message shows the result, so a failure text is visible when the body is
        // not a stream.
        assertTrue(String.valueOf(body), body instanceof InputStream);
        String json = new String(((InputStream) body).readAllBytes(), StandardCharsets.UTF_8);
        // The body is read fully as UTF-8 and must contain the building with id 7.
        assertTrue(json, json.contains("\"id\": \"7\""));
    }

    /** A copy of a request keeps its response file, which gets the whole body although the callback reads the stream. */
    @Test
    public void executorWritesTheResponseFileOfACopiedRequestWhoseCallbackReadsTheStream() throws Exception {
        ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1");
        File file = File.createTempFile("buildings", ".json");
        // The inner builder's request is passed to a second Builder that copies it, so the copy
        // must carry both the destination file and the callback.
        Object json = await(h -> ZaltarenSdk.communicationManager().getHttpRequestExecutor().execute(RuntimeEnvironment.getApplication(),
                new HttpRequest.Builder(new HttpRequest.Builder().url("api/v1/buildings").responseDestinationFile(file).callback(new Handler<InputStream>() {
                    @Override public void onSuccess(InputStream in) {
                        try { h.onSuccess(new String(in.readAllBytes(), StandardCharsets.UTF_8)); } catch (IOException e) { throw new UncheckedIOException(e); }
                    }
                    @Override public void onFailure(Error error) { h.onFailure(error); }
                }).build()).build()));
        assertTrue(String.valueOf(json), String.valueOf(json).contains("\"id\": \"7\""));
        // Polls up to 50 times at 20 ms, about one second, and stops as soon as the file matches
        // the text the callback read.
        for (int i = 0; i < 50 && !json.equals(Files.readString(file.toPath())); i++) Thread.sleep(20); // written after the callback
        assertEquals(json, Files.readString(file.toPath()));
    }

    /** A request the server refuses fails, and its response is closed: no connection stays taken. */
    @Test
    public void executorFailsOnAMissingPathAndReleasesTheConnection() throws Exception {
        // Following the note in the token test, this keeps a configuration request from running
        // next to the failing one while the pool is checked.
        ZaltarenSdk.configuration().setUseRemoteConfig(false);
        ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1");
        Object failure = await(h -> ZaltarenSdk.communicationManager().getHttpRequestExecutor().execute(
                RuntimeEnvironment.getApplication(), new HttpRequest.Builder().url("api/v1/nothing-here").callback(h).build()));
        assertTrue(String.valueOf(failure), String.valueOf(failure).startsWith("failure"));
        ConnectionPool pool = ZaltarenSdk.communicationManager().getHttpRequestExecutor().httpClient.client.connectionPool();
        // Equal counts mean every pooled connection is idle, so no response body is left holding
        // one.
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());
    }

    /**
     * Requests the relative path api/v1/buildings with await's handler as the callback, returning
     * the body stream or the failure.
     */
    private static Object get() throws Exception {
        return await(h -> ZaltarenSdk.communicationManager().getHttpRequestExecutor().execute(
                RuntimeEnvironment.getApplication(), new HttpRequest.Builder().url("api/v1/buildings").callback(h).build()));
    }

    /** A token is fetched anew before a request when its exp claim ends within 10 s (short@example.com's 5-s token); a lasting one is kept. */
    @Test
    public void anExpiringTokenIsFetchedAnewBeforeARequest() throws Exception {
        // The token field is read directly so tests can compare object identity before and after a
        // request.
        JwtAuthClient auth = ZaltarenSdk.communicationManager().getHttpRequestExecutor().httpClient.credentials;
        ZaltarenSdk.configuration().setUseRemoteConfig(false); // each new token fetches it, a request of its own that may renew the token
        ZaltarenSdk.configuration().setApiKey("short@example.com", "short-key");
        assertTrue(get() instanceof InputStream);
        TrackSession expiring = auth.token;
        assertTrue(get() instanceof InputStream);
        // The 5-s token falls within the 10-s window, so the second request must have replaced it.
        assertNotSame(expiring, auth.token);
        ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1");
        get();
        TrackSession lasting = auth.token;
        assertTrue(get() instanceof InputStream);
        // The same object shows that no new token was fetched.
        assertSame(lasting, auth.token);
    }
}
