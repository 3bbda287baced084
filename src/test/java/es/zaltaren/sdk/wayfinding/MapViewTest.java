/*
 * Tests the MapView and its controller in both directions of their message channel. A test loads a
 * view with load or ready and posts the page's JSON messages through the view's JavaScript
 * interface with send. It then checks either the events recorded from the app's callbacks or the
 * last script the view evaluated, which is how the view answers the page. Directions and
 * navigation requests from the page run against building 7 on the local API server. They use the
 * route from floor 1 (6, 5) to floor 2 (20, 14), with the same numbers as NavigationTest. tearDown
 * stops navigation in case a test leaves it running.
 */
package es.zaltaren.sdk.wayfinding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import apistub.ApiServer;

import es.zaltaren.sdk.SdkMain;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.directions.DirectionsManager;
import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.navigation.NavigationListener;
import es.zaltaren.sdk.wayfinding.model.MapViewDirectionsOptions;
import es.zaltaren.sdk.wayfinding.model.NavigationFilter;
import es.zaltaren.sdk.wayfinding.model.SearchFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The map view against the stand-in server, the page's messages sent through its JavaScript interface. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    private ApiServer server;
    /**
     * App callbacks as readable strings, in order; the first is "loaded", added when the page
     * signals readiness.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set by onLoad and null until app.map_is_ready has been sent, so controller calls must come
     * after ready.
     */
    private MapViewController controller;

    @Before
    public void setUp() throws Exception {
        server = SdkMain.startSdk();
        ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1");
    }

    @After
    public void tearDown() {
        ZaltarenSdk.navigationManager().removeUpdates();
        server.stop();
    }

    private ShadowWebView load(MapViewConfiguration configuration) {
        MapView view = new MapView(RuntimeEnvironment.getApplication(), null);
        view.load(configuration, new MapView.MapViewCallback() {
            @Override public void onLoad(MapViewController c) { controller = c; events.add("loaded"); }
            @Override public void onError(Error error) { events.add("error " + error); }
        });
        // The shadow of the view's inner WebView exposes the loaded URL, the last evaluated
        // script, the client and the JavaScript interface.
        return shadowOf((WebView) view.findViewById(es.zaltaren.sdk.R.id.mapWebView));
    }

    private void send(ShadowWebView web, String type, JSONObject payload) throws Exception {
        // The event count and the last script are captured before posting, so the wait ends on a
        // new callback or a changed script. An answer identical to the previous script goes
        // unnoticed, and the wait runs to its 5 s limit.
        int size = events.size();
        String js = web.getLastEvaluatedJavascript();
        MapMain.post(web, MapMain.message(type, payload), () -> size != events.size() || !Objects.equals(js, web.getLastEvaluatedJavascript()));
    }

    @Test
    public void loadSelectLinkAndDirections() throws Exception {
        ShadowWebView web = load(new MapViewConfiguration.Builder().setViewerDomain("http://127.0.0.1:9")
                .setDebugMode(true).setBuildingIdentifier("7").build());
        // The readiness message makes the view call onLoad with the controller.
        send(web, "app.map_is_ready", new JSONObject());
        assertEquals(Arrays.asList("loaded"), events);
        // Handlers are registered only after loading, because the controller exists only from
        // onLoad.
        controller.onPoiSelected(r -> events.add("selected " + r.getPoi().getIdentifier() + " " + r.getPoi().getName()));
        controller.onPoiDeselected(r -> events.add("deselected " + r.getPoi().getIdentifier()));
        controller.onExternalLinkClicked(r -> events.add("link " + r.getUrl()));
        send(web, "cartography.poi_selected", new JSONObject().put("identifier", "101").put("buildingIdentifier", "7"));
        send(web, "cartography.poi_deselected", new JSONObject().put("identifier", "101").put("buildingIdentifier", "7"));
        // true means a link outside the viewer domain is handed to the app and reaches
        // onExternalLinkClicked; false means a link within the viewer domain stays in the page.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(null, MapMain.request("https://example.com/a.pdf")));
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(null, MapMain.request("http://127.0.0.1:9/b")));
        assertEquals(Arrays.asList("loaded", "selected 101 Reception", "deselected 101", "link https://example.com/a.pdf"), events);

        send(web, "directions.requested", new JSONObject().put("identifier", "d1").put("directionsRequest", directions()));
        // The answer carries the request's identifier d1, so the page can match it to its request.
        assertPosted(web, "directions.update", "\"identifier\":\"d1\"", "Turn left and go ahead for 9 metres");
    }

    @Test
    public void navigationRequestedSendsItsUpdatesToThePage() throws Exception {
        ShadowWebView web = ready(new MapViewConfiguration.Builder().setBuildingIdentifier("7"));
        // One JSONObject is reused: each put below replaces directionsRequest and keeps the
        // navigationRequest thresholds.
        JSONObject request = new JSONObject().put("navigationRequest", new JSONObject().put("outsideRouteThreshold", 3).put("distanceToGoalThreshold", 1));
        send(web, "navigation.requested", request.put("directionsRequest", directions().put("to", new JSONObject(SdkMain.point(building(), "3", 35, 6).toMap()))));
        // The floor 3 destination has no route, so the page gets a directions.update carrying only
        // the error code.
        assertSent(web, "directions.update", "{\"error\":" + DirectionsManager.Code.GRAPH_NOT_FOUND + "}");
        send(web, "navigation.requested", request.put("directionsRequest", directions()));
        // No accessibility mode was given, so the start message reports the default type
        // CHOOSE_SHORTEST.
        assertPosted(web, "navigation.start", "\"type\":\"CHOOSE_SHORTEST\"");
        MapMain.walk(building(), "1", 10, 5);
        // 19 m from (10, 5) to the goal, as in NavigationTest.
        assertPosted(web, "navigation.update", "\"type\":\"PROGRESS\"", "\"distanceToGoal\":19");
        MapMain.walk(building(), "2", 20, 13.5);
        // (20, 13.5) is 0.5 m from (20, 14), within the 1 m threshold, so the page gets
        // DESTINATION_REACHED and navigation stops.
        assertSent(web, "navigation.update", "{\"type\":\"DESTINATION_REACHED\"}");
        assertFalse(ZaltarenSdk.navigationManager().isRunning());
    }

    @Test
    public void viewerNavigationReachesTheNavigationListeners() throws Exception {
        ShadowWebView web = ready(new MapViewConfiguration.Builder().setBuildingIdentifier("7"));
        Building b = building();
        DirectionsRequest request = new DirectionsRequest.Builder().from(SdkMain.point(b, "1", 6, 5), null).to(SdkMain.point(b, "2", 20, 14)).build();
        Route route = (Route) SdkMain.await(h -> ZaltarenSdk.directionsManager().requestDirections(request, h));
        NavigationListener listener = new NavigationListener() {
            @Override public void onStart(Route r) { events.add("start " + r.getSteps().size()); }
            @Override public void onProgress(es.zaltaren.sdk.model.navigation.NavigationProgress p) { events.add("progress " + p.distanceToGoal + " " + p.closestLocationInRoute.getPosition()); }
            @Override public void onDestinationReached() { events.add("reached"); }
            @Override public void onCancellation() { events.add("cancelled"); }
            @Override public void onUserOutsideRoute() { events.add("outside"); }
        };
        ZaltarenSdk.navigationManager().addNavigationListener(listener);
        try {
            // A page-driven run: the viewer reports the start, progress and end, and the SDK
            // forwards each to the listeners added to the navigation manager.
            send(web, "viewer.navigation.started", new JSONObject(route.toMap()));
            ((LocationListener) ZaltarenSdk.locationManager()).onLocationChanged(new Location.Builder(1, "example", SdkMain.point(b, "1", 10, 5), 1).build());
            // The distance in the progress event comes from the page's message (7), not from the
            // route.
            send(web, "viewer.navigation.updated", new JSONObject().put("type", "PROGRESS").put("distanceToGoal", 7));
            send(web, "viewer.navigation.updated", new JSONObject().put("type", "DESTINATION_REACHED"));
            send(web, "viewer.navigation.started", new JSONObject(route.toMap()));
            send(web, "viewer.navigation.updated", new JSONObject().put("type", "OUT_OF_ROUTE"));
            send(web, "viewer.navigation.started", new JSONObject(route.toMap()));
            // Each run begins with started; stopped ends the third run as a cancellation, so the
            // list ends with cancelled and nothing keeps running.
            send(web, "viewer.navigation.stopped", new JSONObject());
        } finally {
            // Removed in finally, so the listener does not stay registered with the SDK when an
            // assertion fails.
            ZaltarenSdk.navigationManager().removeNavigationListener(listener);
        }
        String start = "start " + route.getSteps().size();
        assertEquals(Arrays.asList("loaded", start, "progress 7.0 " + SdkMain.point(b, "1", 10, 5), "reached", start, "outside", start, "cancelled"), events);
        assertFalse(ZaltarenSdk.navigationManager().isRunning());
    }

    @Test
    public void controllerCallsPostTheirMessagesToThePage() throws Exception {
        ShadowWebView web = ready(new MapViewConfiguration.Builder().setBuildingIdentifier("7").setUseViewerNavigation(true));
        // With viewer navigation, the view sets the page's navigation library on ready, and that
        // is the last script it sends.
        assertSent(web, "app.set_config_item", "[{\"key\":\"internal.navigationLibrary\",\"value\":\"webAssembly\"}]");
        controller.navigateToPoi("12", DirectionsRequest.AccessibilityMode.ONLY_ACCESSIBLE);
        // The POI identifier reaches the page as the number 12, and the mode as its name.
        assertSent(web, "navigation.start", "{\"navigationTo\":12,\"type\":\"ONLY_ACCESSIBLE\"}");
        controller.selectPoi("101");
        assertSent(web, "cartography.select_poi", "{\"identifier\":\"101\"}");
        controller.search(new SearchFilter("bar", "C1"));
        assertSent(web, "ui.set_search_filter", "{\"text\":\"bar\",\"poiCategoryIdentifier\":\"C1\"}");
        controller.setLanguage("es");
        // The language is sent as a quoted JavaScript string, not as a JSON object.
        assertSent(web, "ui.set_language", "'es'");
        controller.setDirectionsOptions(new MapViewDirectionsOptions(List.of("lift"), List.of("stairs")));
        assertSent(web, "directions.set_options", "{\"includedTags\":[\"lift\"],\"excludedTags\":[\"stairs\"]}");
        controller.setCurrentLocation(new Location.Builder(1L, "test", SdkMain.point(building(), "2", 20, 8), 1).build());
        // The location reaches the page with its floor and building; only these parts are checked.
        assertPosted(web, "location.update", "\"floorIdentifier\":\"2\"", "\"buildingIdentifier\":\"7\"");
    }

    @Test
    public void navigateToWithoutAModeSendsNoType() throws Exception {
        ShadowWebView web = ready(new MapViewConfiguration.Builder().setBuildingIdentifier("7"));
        controller.navigateTo(new NavigationFilter("C1", null), null);
        // The script itself is the failure message, shown if it contains a type key.
        assertFalse(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("\"type\""));
    }

    @Test
    public void onlyAFailedPageIsALoadError() throws Exception {
        ShadowWebView web = load(new MapViewConfiguration.Builder().setBuildingIdentifier("7").build());
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // A failed sub-resource, one not for the main frame, gives no onError.
        web.getWebViewClient().onReceivedError(view, MapMain.request("https://viewer.test/logo.png", false), error);
        assertEquals(List.of(), events);
        // Only a failure of the main frame reaches onError, exactly once.
        web.getWebViewClient().onReceivedError(view, MapMain.request("https://viewer.test"), error);
        assertEquals(1, events.size());
    }

    @Test
    public void aMapViewOffTheScreenGetsNoLocationUntilItIsBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView view = new MapView(activity, null);
        view.load(new MapViewConfiguration.Builder().setBuildingIdentifier("7").build(), new MapView.MapViewCallback() {
            @Override public void onLoad(MapViewController c) { }
            @Override public void onError(Error error) { }
        });
        ShadowWebView web = shadowOf((WebView) view.findViewById(es.zaltaren.sdk.R.id.mapWebView));
        LocationListener sdk = (LocationListener) ZaltarenSdk.locationManager();
        activity.setContentView(view);
        // Replacing the content detaches the view from the window.
        activity.setContentView(new FrameLayout(activity));
        sdk.onStatusChanged(LocationStatus.USER_NOT_IN_BUILDING);
        // While the view is detached, a status change sends the page nothing; null means no script
        // has been evaluated at all.
        assertNull(web.getLastEvaluatedJavascript());
        activity.setContentView(view);
        sdk.onStatusChanged(LocationStatus.USER_NOT_IN_BUILDING);
        // Once the view is attached again, the next status change reaches the page.
        assertSent(web, "location.update_status", "{\"status\":\"USER_NOT_IN_BUILDING\"}");
    }

    @Test
    public void directionsToAPoiOfThePageOrAnErrorForAnUnknownPoi() throws Exception {
        ShadowWebView web = ready(new MapViewConfiguration.Builder().setBuildingIdentifier("7"));
        // from is taken from the default route and there is no to, since destinationCategory and
        // destinationIdentifier name the destination.
        JSONObject request = new JSONObject().put("identifier", "d2").put("destinationCategory", "POI")
                .put("directionsRequest", new JSONObject().put("from", directions().get("from")));
        send(web, "directions.requested", request.put("destinationIdentifier", "104"));
        // The answer names the destination POI 104, Radiology.
        assertPosted(web, "directions.update", "\"destinationIdentifier\":\"104\"", "\"poiName\":\"Radiology\"");
        send(web, "directions.requested", request.put("destinationIdentifier", "199"));
        // The unknown POI 199 gives an error answer that keeps the request's identifier and the
        // default type.
        assertSent(web, "directions.update", "{\"error\":3031,\"identifier\":\"d2\",\"type\":\"CHOOSE_SHORTEST\"}");
    }

    @Test
    public void urlFromEachConfigurationField() throws Exception {
        String device = "&deviceId=" + ZaltarenSdk.getDeviceID();
        // A profile adds /id/p1 to the path and a language adds lng; the API key, mode, building
        // and device ID appear in both URLs.
        assertEquals("https://viewer.test/id/p1?apikey=ana-key-1&mode=embed&buildingid=7&lng=es" + device,
                load(new MapViewConfiguration.Builder().setViewerDomain("https://viewer.test").setProfile("p1")
                        .setBuildingIdentifier("7").setLanguage("es").build()).getLastLoadedUrl());
        // Without a profile or language, the URL is the bare domain with no lng parameter.
        assertEquals("https://viewer.test?apikey=ana-key-1&mode=embed&buildingid=7" + device,
                load(new MapViewConfiguration.Builder().setViewerDomain("https://viewer.test").setBuildingIdentifier("7").build()).getLastLoadedUrl());
    }

    @Test
    public void unknownPoiReachesNoCallback() throws Exception {
        ShadowWebView web = ready(new MapViewConfiguration.Builder().setBuildingIdentifier("7"));
        controller.onPoiSelected(r -> events.add("selected " + r.getPoi().getIdentifier()));
        send(web, "cartography.poi_selected", new JSONObject().put("identifier", "199").put("buildingIdentifier", "7"));
        // A POI absent from the building calls no handler, so events still holds only the load.
        assertEquals(Arrays.asList("loaded"), events);
    }

    /**
     * An http viewer domain is accepted only with debug mode, as loadSelectLinkAndDirections
     * shows.
     */
    @Test(expected = IllegalArgumentException.class)
    public void httpRefusedWithoutDebugMode() {
        new MapViewConfiguration.Builder().setViewerDomain("http://127.0.0.1:9").setBuildingIdentifier("7").build();
    }

    private ShadowWebView ready(MapViewConfiguration.Builder configuration) throws Exception {
        ShadowWebView web = load(configuration.build());
        send(web, "app.map_is_ready", new JSONObject());
        return web;
    }

    private static void assertPosted(ShadowWebView web, String type, String... parts) {
        String js = web.getLastEvaluatedJavascript();
        // A prefix check for the type; the parts are then matched as substrings, so their order in
        // the payload does not matter.
        assertTrue(js, js.startsWith("window.postMessage({type: '" + type + "'"));
        for (String part : parts) assertTrue(js, js.contains(part));
    }

    private static Building building() throws Exception {
        // Fetches the buildings again on each call and takes the first.
        return (Building) ((Collection<?>) SdkMain.await(h -> ZaltarenSdk.communicationManager().fetchBuildings(h))).iterator().next();
    }

    private static JSONObject directions() throws Exception {
        // Built from SdkMain.point maps of the first building; these are the same endpoints as the
        // route in NavigationTest.
        return new JSONObject().put("from", new JSONObject(SdkMain.point(building(), "1", 6, 5).toMap()))
                .put("to", new JSONObject(SdkMain.point(building(), "2", 20, 14).toMap()));
    }

    private static void assertSent(ShadowWebView web, String type, String payload) {
        // An exact match of the whole script, so the payload's keys and their order must be
        // exactly as the view writes them.
        assertEquals("window.postMessage({type: '" + type + "', payload: " + payload + "})", web.getLastEvaluatedJavascript());
    }
}
