/*
 * Tests route requests over the graph of the first building that the local API server lists. setUp
 * starts the SDK and that server, sets an API key and fetches the building; tearDown stops the
 * server. Each routing test builds a DirectionsRequest, has a route helper add the start point,
 * and awaits the directions manager's answer: a Route on success, and otherwise an object whose
 * text carries an error code. path and texts flatten a Route into "floor:x,y" strings and rendered
 * sentences, so the assertions compare plain lists. Other tests round-trip a request and an
 * Indication through an Android Parcel, or build a Route by hand.
 */
package es.zaltaren.sdk.directions;

import static org.junit.Assert.*;

import android.os.Parcel;

import apistub.ApiServer;

import es.zaltaren.sdk.SdkMain;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Circle;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Indication;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.directions.RouteStep;
import es.zaltaren.sdk.model.location.Coordinate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Routes over the graph of building 7 (stubs/server/data/api/v1/buildings/7/graph.json). */
@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {
    /**
     * Started afresh in setUp and stopped in tearDown, so each test runs against its own server.
     */
    private ApiServer server;
    /**
     * Test points are placed on this building by floor identifier and cartesian x, y through
     * SdkMain.point.
     */
    private Building building;

    @Before
    public void setUp() throws Exception {
        server = SdkMain.startSdk();
        ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1");
        // await answers Object, so the result is cast to Collection and its first element is
        // taken; an empty answer throws NoSuchElementException here and fails setUp.
        building = (Building) ((Collection<?>) SdkMain.await(h -> ZaltarenSdk.communicationManager().fetchBuildings(h))).iterator().next();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The default start is floor "1" at cartesian (6, 5), which is the first entry of the path in
     * routeBetweenTwoFloors.
     */
    private Object route(DirectionsRequest.Builder builder) throws InterruptedException {
        return route(SdkMain.point(building, "1", 6, 5), builder);
    }

    private Object route(Point from, DirectionsRequest.Builder builder) throws InterruptedException {
        // from is set here, after the caller has set the destination and options; its second
        // argument is passed as null.
        DirectionsRequest request = builder.from(from, null).build();
        // Answers whatever the handler delivered, a Route or a failure, so callers cast only where
        // they expect success.
        return SdkMain.await(h -> ZaltarenSdk.directionsManager().requestDirections(request, h));
    }

    /**
     * Each point's x and y are rounded to whole metres so that floating error can't break string
     * equality; for example floor "2" at x 19.6, y 5.2 becomes "2:20,5".
     */
    private static List<String> path(Object route) {
        List<String> out = new ArrayList<>();
        for (Point p : ((Route) route).getPoints()) out.add(p.getFloorIdentifier() + ":" + Math.round(p.getCartesianCoordinate().getX()) + "," + Math.round(p.getCartesianCoordinate().getY()));
        return out;
    }

    /**
     * Sentences are rendered with the Robolectric application context, so their wording comes from
     * the SDK's string resources.
     */
    private List<String> texts(Object route) {
        List<String> out = new ArrayList<>();
        for (Indication i : ((Route) route).getIndications()) out.add(i.toText(RuntimeEnvironment.getApplication()));
        return out;
    }

    @Test
    public void routeBetweenTwoFloors() throws Exception {
        // Expected path: 14 m east on floor "1" from (6,5) to (20,5), a floor change at the same
        // x, y, then 9 m north on floor "2" to (20,14). Four points give three steps, and there
        // are four texts, the last being the arrival sentence.
        Object route = route(new DirectionsRequest.Builder().to(SdkMain.point(building, "2", 20, 14)));
        assertEquals(Arrays.asList("1:6,5", "1:20,5", "2:20,5", "2:20,14"), path(route));
        assertEquals(3, ((Route) route).getSteps().size());
        assertEquals(Arrays.asList("Go ahead for 14 metres", "Go up to floor 1", "Turn left and go ahead for 9 metres",
                "You have arrived at your destination"), texts(route));
    }

    @Test
    public void shortestPathUnlessAccessibleOrTagsSayOtherwise() throws Exception {
        // The stairs point lies on floor "2" and the lift point on floor "1". The plain request
        // must pass the stairs; the accessible mode, the excluded "stairs" tag and the included
        // "lift" tag must each pass the lift.
        String stairs = "2:20,5", lift = "1:35,5";
        assertTrue(path(route(new DirectionsRequest.Builder().to(SdkMain.point(building, "2", 35, 6)))).contains(stairs));
        assertTrue(path(route(new DirectionsRequest.Builder().to(SdkMain.point(building, "2", 35, 6))
                .accessibilityMode(DirectionsRequest.AccessibilityMode.ONLY_ACCESSIBLE))).contains(lift));
        assertTrue(path(route(new DirectionsRequest.Builder().to(SdkMain.point(building, "2", 35, 6))
                .excludedTags(Arrays.asList("stairs")))).contains(lift));
        assertTrue(path(route(new DirectionsRequest.Builder().to(SdkMain.point(building, "2", 35, 6))
                .includedTags(Arrays.asList("lift")))).contains(lift));
    }

    @Test
    public void turnsLeftAndRight() throws Exception {
        // east then north along floor 2 turns left; south, west then north turns right twice
        assertEquals("Turn left and go ahead for 9 metres", texts(route(SdkMain.point(building, "2", 6, 5),
                new DirectionsRequest.Builder().to(SdkMain.point(building, "2", 20, 14)))).get(1));
        // Index 0 holds the opening indication from the start point, so subList(1, 3) takes the
        // two turns that follow it.
        assertEquals(Arrays.asList("Turn right and go ahead for 15 metres", "Turn right and go ahead for 9 metres"),
                texts(route(SdkMain.point(building, "2", 35, 6), new DirectionsRequest.Builder().to(SdkMain.point(building, "2", 20, 14)))).subList(1, 3));
    }

    @Test
    public void routeToPoiKeepsExclusionsAndItsRequestKeepsOptionsThroughParcel() throws Exception {
        // An AVOID modifier for the "stairs" tag, carried inside the request's options so that the
        // parcel round trip has modifiers to compare.
        DirectionsModifier avoid = new DirectionsModifier.Builder().action(DirectionsModifier.Actions.AVOID)
                .tags(Arrays.asList(new TagModifier.Builder().tag("stairs").build())).build();
        // The destination is a point of interest given by its identifier "104" rather than by a
        // point, with a circle of radius 2 around (30,12) on floor "1" excluded.
        Route route = (Route) route(new DirectionsRequest.Builder().to("104").excluding(new Circle(SdkMain.point(building, "1", 30, 12), 2))
                .options(new DirectionsOptions.Builder().avoidModifier(avoid).build()));
        // The request that the Route hands back still holds the one exclusion.
        assertEquals(1, route.getRequest().getExclusions().size());
        Parcel parcel = Parcel.obtain();
        route.getRequest().writeToParcel(parcel, 0);
        // The read position must be rewound to 0, or createFromParcel would start reading after
        // the written data.
        parcel.setDataPosition(0);
        DirectionsRequest copy = DirectionsRequest.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The modifiers are compared through their text, not through equals.
        assertEquals(route.getRequest().getOptions().getModifiers().toString(), copy.getOptions().getModifiers().toString());
    }

    @Test
    public void anIndicationKeepsItsNextLevelAndItsTextThroughAParcel() {
        // A floor-change indication to level 2, built without a route, so only its own fields
        // drive the text.
        Indication indication = new Indication.Builder().setInstructionType(Indication.Action.CHANGE_FLOOR)
                .setDistanceToNextLevel(1).setNextLevel(2).build();
        Parcel parcel = Parcel.obtain();
        indication.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Indication copy = Indication.CREATOR.createFromParcel(parcel);
        assertEquals(indication, copy);
        // The rendered text depends on the next level, so this shows that the level survived the
        // parcel.
        assertEquals("Go up to floor 2", copy.toText(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aRouteFromAnOutdoorPointIsSplitIntoItsFloors() {
        // A point given by building identifier "7" and a geographic coordinate, with no floor; its
        // single step to floor "1" must become two segments in the Route's map.
        Point outdoor = new Point("7", new Coordinate(40.4531, -3.721));
        Route route = new Route.Builder().steps(List.of(new RouteStep.Builder().from(outdoor)
                .to(SdkMain.point(building, "1", 6, 5)).build())).build();
        assertEquals(2, ((List<?>) route.toMap().get("segments")).size());
    }

    @Test
    public void unreachableDestinationFails() throws Exception {
        // Floor "3" can't be reached, so the answer is not a Route; its text must contain
        // code=GRAPH_NOT_FOUND, and that text is also the assertion message.
        Object route = route(new DirectionsRequest.Builder().to(SdkMain.point(building, "3", 35, 6)));
        assertTrue(route.toString(), route.toString().contains("code=" + DirectionsManager.Code.GRAPH_NOT_FOUND));
    }
}
