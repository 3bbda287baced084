/*
 * Tests one of the activities under Robolectric: what start loads and registers, the
 * start-in-background extra, the interface's Play and certificate checks, and the back press.
 * start builds the activity through setup() and keeps it in a field, so the task and finishing
 * checks read the same instance whose WebView shadow it returns.
 */
package com.torrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.torrelio.fjd.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The three activities are one template: they are tested on one of them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    private ShadowWebView start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return shadowOf((WebView) activity.findViewById(100));
    }

    private MainActivity.WebAppInterface services(ShadowWebView webView) {
        return (MainActivity.WebAppInterface) webView.getJavascriptInterface("SERVICES");
    }

    @Test
    public void startLoadsTheLaunchUrlAndRegistersServices() {
        ShadowWebView webView = start(null);
        assertEquals("https://localhost/index.html", webView.getLastLoadedUrl());
        assertNotNull(services(webView));
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void startInBackgroundMovesTheTaskBack() {
        // cdvStartInBackground set to true makes the started activity move its task to the back.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("cdvStartInBackground", true);
        start(intent);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void googlePlayIsNotAvailableWithoutThePlayStore() {
        assertFalse(services(start(null)).isGooglePlayAvailable());
    }

    @Test
    public void certificateTransparencyConnectsOrFails() throws Exception {
        MainActivity.WebAppInterface services = services(start(null));
        HttpServer server = AppsMain.localServer();
        int port = server.getAddress().getPort();
        try {
            // The HTTPS URL passes only while the trusting local server runs; plain HTTP on that
            // port, the same URL after the server stops, and a malformed URL all give false.
            assertTrue(services.isCertificateTransparencyValid("https://127.0.0.1:" + port + "/"));
            assertFalse(services.isCertificateTransparencyValid("http://127.0.0.1:" + port + "/"));
        } finally {
            server.stop(0);
        }
        assertFalse(services.isCertificateTransparencyValid("https://127.0.0.1:" + port + "/"));
        assertFalse(services.isCertificateTransparencyValid("not a url"));
    }

    @Test
    public void backPressCallsTheWebApp() {
        ShadowWebView webView = start(null);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("app.onBackKeyDown();", webView.getLastEvaluatedJavascript());
        // Either outcome is accepted: the back press may finish the activity or move its task
        // back.
        assertTrue(activity.isFinishing() || shadowOf(activity).isTaskMovedToBack());
    }
}
