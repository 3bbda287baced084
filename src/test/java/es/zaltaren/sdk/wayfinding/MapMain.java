package es.zaltaren.sdk.wayfinding;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import apistub.ApiServer;

import es.zaltaren.sdk.SdkMain;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.location.Location;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The MapView example (README: The MapView example): starts the API stand-in and the SDK, loads a MapView of the
 * building -Dmap.building (default: the first) and sends it the page's messages, one JSON message a line of
 * -Dmap.messages=FILE (a line "@FLOOR,X,Y" is the user's location, another line without "{" a link the page opens), printing the app's callbacks and the messages
 * that the MapView sends back to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapMain.PrintingWebView.class)
public class MapMain {
    /**
     * Counts every line that print writes, both callbacks and scripts sent to the page. run
     * compares it before and after each message to tell whether the MapView answered.
     */
    static int printed;

    static void print(String line) { System.out.println(line); printed++; }

    /** Robolectric's WebView, printing each JavaScript that the MapView sends to the page. */
    @Implements(WebView.class)
    public static class PrintingWebView extends ShadowWebView {
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // This prints first and then hands the script on, so ShadowWebView still records it as
            // the last evaluated script, which MapViewTest reads.
            print("  to the page: " + script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Test
    public void run() throws Exception {
        ApiServer server = SdkMain.startSdk();
        try {
            ZaltarenSdk.configuration().setApiKey(System.getProperty("sdk.email", "ana@example.com"), System.getProperty("sdk.key", "ana-key-1"));
            // The building list must not be empty even when -Dmap.building is given. The default
            // argument calls iterator().next() before getProperty runs, and that throws on an
            // empty collection.
            Collection<?> buildings = (Collection<?>) SdkMain.await(h -> ZaltarenSdk.communicationManager().fetchBuildings(h));
            String building = System.getProperty("map.building", ((Building) buildings.iterator().next()).getIdentifier());
            // b is null when map.building names no fetched building. Only the "@" lines use it.
            Building b = (Building) buildings.stream().filter(o -> ((Building) o).getIdentifier().equals(building)).findFirst().orElse(null);
            String viewer = System.getProperty("map.viewer", "http://127.0.0.1:9");
            MapView view = new MapView(RuntimeEnvironment.getApplication(), null);
            // Debug mode is on only for an http: viewer, because build() refuses an http domain
            // without it (see MapViewTest.httpRefusedWithoutDebugMode).
            view.load(new MapViewConfiguration.Builder().setViewerDomain(viewer).setDebugMode(viewer.startsWith("http:"))
                    .setBuildingIdentifier(building).build(), new MapView.MapViewCallback() {
                @Override public void onLoad(MapViewController c) {
                    print("  onLoad");
                    c.onPoiSelected(r -> print("  onPoiSelected " + r.getPoi().getIdentifier() + " " + r.getPoi().getName()));
                    c.onPoiDeselected(r -> print("  onPoiDeselected " + r.getPoi().getIdentifier() + " " + r.getPoi().getName()));
                    c.onExternalLinkClicked(r -> print("  onExternalLinkClicked " + r.getUrl()));
                }
                @Override public void onError(Error error) { print("  onError " + error); }
            });
            ShadowWebView web = shadowOf((WebView) view.findViewById(es.zaltaren.sdk.R.id.mapWebView));
            System.out.println("loaded " + web.getLastLoadedUrl());
            String file = System.getProperty("map.messages");
            // Without -Dmap.messages, the lines come from messages(building), which fetches that
            // building's indoor POIs first.
            for (String line : file == null ? messages(building) : Files.readAllLines(Paths.get(file))) {
                if (line.isBlank()) continue;
                System.out.println((line.startsWith("@") ? "user at " : "page: ") + line);
                // This is captured before the message, so post counts anything printed from now on
                // as the answer.
                int before = printed;
                if (line.startsWith("@")) { // the user is at floor,x,y: a location as positioning gives it
                    // For example, "@1,10,5" gives floor "1", x 10.0 and y 5.0. Fewer than three
                    // fields throws ArrayIndexOutOfBoundsException, and a non-number throws
                    // NumberFormatException.
                    String[] at = line.substring(1).split(",");
                    walk(b, at[0], Double.parseDouble(at[1]), Double.parseDouble(at[2]));
                    continue;
                }
                if (!line.startsWith("{")) {
                    // True means the MapView keeps the link for the app and reports it to
                    // onExternalLinkClicked. False leaves the WebView to open it. MapViewTest
                    // expects true for a link off the viewer domain.
                    print("  " + (web.getWebViewClient().shouldOverrideUrlLoading(null, request(line)) ? "the app's link" : "the viewer's link"));
                    continue;
                }
                post(web, line, () -> printed != before);
                // This gives later messages that follow the first answer time to arrive before the
                // next line.
                SdkMain.idle(300);
            }
        } finally {
            // This is in finally so that a navigation started by the messages stops and the server
            // closes even when a line throws.
            ZaltarenSdk.navigationManager().removeUpdates();
            server.stop();
        }
    }

    /** The default messages: map ready, select and deselect the building's first indoor POI, an external link, and
     * directions and navigation from its first indoor POI to its last, the user then at the first and at the last. */
    @SuppressWarnings("unchecked")
    static List<String> messages(String building) throws Exception {
        Object pois = SdkMain.await(h -> ZaltarenSdk.communicationManager().fetchIndoorPOIsFromBuilding(building, h));
        // A result that is not a collection is treated as no POIs, and then only the map-ready
        // message is sent.
        List<Poi> list = pois instanceof Collection ? new ArrayList<>((Collection<Poi>) pois) : Collections.emptyList();
        if (list.isEmpty()) return List.of(message("app.map_is_ready", new JSONObject()));
        // With a single POI, first and last are the same, so the directions start and end at one
        // point.
        Poi first = list.get(0), last = list.get(list.size() - 1);
        JSONObject poi = new JSONObject().put("identifier", first.getIdentifier()).put("buildingIdentifier", building);
        JSONObject directions = new JSONObject().put("from", new JSONObject(first.getPosition().toMap()))
                .put("to", new JSONObject(last.getPosition().toMap()));
        return List.of(message("app.map_is_ready", new JSONObject()), message("cartography.poi_selected", poi),
                message("cartography.poi_deselected", poi), "https://example.com/leaflet.pdf",
                message("directions.requested", new JSONObject().put("identifier", "d1").put("directionsRequest", directions)),
                message("navigation.requested", new JSONObject().put("directionsRequest", directions)
                        .put("navigationRequest", new JSONObject().put("distanceToGoalThreshold", 1))), at(first), at(last));
    }

    static String at(Poi poi) {
        // This gives the "@FLOOR,X,Y" form that run splits back into a floor and two doubles.
        return "@" + poi.getFloorIdentifier() + "," + poi.getCartesianCoordinate().x + "," + poi.getCartesianCoordinate().y;
    }

    static String message(String type, JSONObject payload) throws Exception {
        return new JSONObject().put("type", type).put("payload", payload).toString();
    }

    /** Sends a message to the MapView as the page does, through its JavaScript interface, then runs the main looper
     * until answered (at most 5 s). */
    public static void post(ShadowWebView web, String message, BooleanSupplier answered) throws Exception {
        // The name must match the one the MapView registers. Reflection is used because only the
        // registered object's postMessage(String) is known here.
        Object handler = web.getJavascriptInterface("ZaltarenWebView");
        handler.getClass().getMethod("postMessage", String.class).invoke(handler, message);
        // The loop runs at most 50 × 100 ms = 5 s. If no answer comes, it returns without failing,
        // and the caller goes on.
        for (int i = 0; i < 50 && !answered.getAsBoolean(); i++) SdkMain.idle(100);
    }

    /** Hands the navigation a location of the user at cartesian metres (x, y) of a floor, as positioning does. */
    public static void walk(Building building, String floor, double x, double y) throws Exception {
        ZaltarenSdk.navigationManager().updateWithLocation(new Location.Builder(System.currentTimeMillis(), "example",
                SdkMain.point(building, floor, x, y), 1).build());
        // This lets the navigation's updates reach the page and the callbacks before the next line
        // is handled.
        SdkMain.idle(100);
    }

    /** A click on a link of the page. */
    public static WebResourceRequest request(String url) {
        return request(url, true);
    }

    /** A request of the page, or of a resource of it (an image, a script) when not for the main frame. */
    public static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            // Every request is a GET with a gesture, never a redirect, and has no headers.
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
