package es.zaltaren.sdk.wayfinding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import apistub.ApiServer;

import es.zaltaren.sdk.SdkMain;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.cartography.Building;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** S11: the map view against the stand-in server, the page's messages sent through its JavaScript interface. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    private ApiServer server;
    private final List<String> events = new ArrayList<>();
    private MapViewController controller;

    @Before
    public void setUp() throws Exception {
        server = SdkMain.startSdk();
        ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ShadowWebView load(MapViewConfiguration configuration) {
        MapView view = new MapView(RuntimeEnvironment.getApplication(), null);
        view.load(configuration, new MapView.MapViewCallback() {
            @Override public void onLoad(MapViewController c) { controller = c; events.add("loaded"); }
            @Override public void onError(Error error) { events.add("error " + error); }
        });
        return shadowOf((WebView) view.findViewById(es.zaltaren.sdk.R.id.mapWebView));
    }

    private void send(ShadowWebView web, String type, JSONObject payload) throws Exception {
        Object handler = web.getJavascriptInterface("ZaltarenWebView");
        Method post = handler.getClass().getMethod("postMessage", String.class);
        int size = events.size();
        String js = web.getLastEvaluatedJavascript();
        post.invoke(handler, new JSONObject().put("type", type).put("payload", payload).toString());
        for (int i = 0; i < 50 && size == events.size() && Objects.equals(js, web.getLastEvaluatedJavascript()); i++) SdkMain.idle(100);
    }

    @Test
    public void loadSelectLinkAndDirections() throws Exception {
        ShadowWebView web = load(new MapViewConfiguration.Builder().setViewerDomain("http://127.0.0.1:9")
                .setDebugMode(true).setBuildingIdentifier("B1").build());
        send(web, "app.map_is_ready", new JSONObject());
        assertEquals(Arrays.asList("loaded"), events);
        controller.onPoiSelected(r -> events.add("selected " + r.getPoi().getIdentifier() + " " + r.getPoi().getName()));
        controller.onPoiDeselected(r -> events.add("deselected " + r.getPoi().getIdentifier()));
        controller.onExternalLinkClicked(r -> events.add("link " + r.getUrl()));
        send(web, "cartography.poi_selected", new JSONObject().put("identifier", "P1").put("buildingIdentifier", "B1"));
        send(web, "cartography.poi_deselected", new JSONObject().put("identifier", "P1").put("buildingIdentifier", "B1"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(null, request("https://example.com/a.pdf")));
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(null, request("http://127.0.0.1:9/b")));
        assertEquals(Arrays.asList("loaded", "selected P1 Reception", "deselected P1", "link https://example.com/a.pdf"), events);

        Building building = (Building) ((Collection<?>) SdkMain.await(h -> ZaltarenSdk.communicationManager().fetchBuildings(h))).iterator().next();
        send(web, "directions.requested", new JSONObject().put("identifier", "d1")
                .put("directionsRequest", new JSONObject().put("from", new JSONObject(SdkMain.point(building, "1", 6, 5).toMap()))
                        .put("to", new JSONObject(SdkMain.point(building, "2", 20, 14).toMap()))));
        String js = web.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("window.postMessage({type: 'directions.update'") && js.contains("\"identifier\":\"d1\"")
                && js.contains("Turn left and go ahead for 9 metres"));
    }

    @Test
    public void urlFromEachConfigurationField() throws Exception {
        String device = "&deviceId=" + ZaltarenSdk.getDeviceID();
        assertEquals("https://viewer.test/id/p1?apikey=ana-key-1&mode=embed&buildingid=B1&lng=es" + device,
                load(new MapViewConfiguration.Builder().setViewerDomain("https://viewer.test").setProfile("p1")
                        .setBuildingIdentifier("B1").setLanguage("es").build()).getLastLoadedUrl());
        assertEquals("https://viewer.test?apikey=ana-key-1&mode=embed&buildingid=B1" + device,
                load(new MapViewConfiguration.Builder().setViewerDomain("https://viewer.test").setBuildingIdentifier("B1").build()).getLastLoadedUrl());
    }

    @Test
    public void unknownPoiReachesNoCallback() throws Exception {
        ShadowWebView web = load(new MapViewConfiguration.Builder().setBuildingIdentifier("B1").build());
        send(web, "app.map_is_ready", new JSONObject());
        controller.onPoiSelected(r -> events.add("selected " + r.getPoi().getIdentifier()));
        send(web, "cartography.poi_selected", new JSONObject().put("identifier", "P99").put("buildingIdentifier", "B1"));
        assertEquals(Arrays.asList("loaded"), events);
    }

    @Test(expected = IllegalArgumentException.class)
    public void httpRefusedWithoutDebugMode() {
        new MapViewConfiguration.Builder().setViewerDomain("http://127.0.0.1:9").setBuildingIdentifier("B1").build();
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
