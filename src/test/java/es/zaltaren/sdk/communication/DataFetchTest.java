/*
 * Tests fetch buildings, POIs, maps, geofences, events, tiles and remote configuration through the
 * communication manager, each against a freshly started local server. Before every test, the API
 * key is set and the cache is invalidated, so no answer cached by an earlier test can be served.
 * The helpers with, buildingName and rename let cacheOptions switch cache strategies, read the
 * first building's name and change what the server returns. The cache max age lowered in
 * cacheOptions is reset to one day after each test.
 */
package es.zaltaren.sdk.communication;

import static es.zaltaren.sdk.SdkMain.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import apistub.ApiServer;

import es.zaltaren.sdk.SdkMain;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.configuration.network.NetworkOptions.CacheStrategy;
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl;
import es.zaltaren.sdk.directions.DistanceAlgorithm;
import es.zaltaren.sdk.internal.DefaultFetchOptions;
import es.zaltaren.sdk.internal.PoiCategoryDownloadHandler;
import es.zaltaren.sdk.internal.PoiCategoryLoader;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.cartography.PoiWithDistance;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.geofencing.EventAction;
import es.zaltaren.sdk.model.geofencing.EventOccurrence;
import es.zaltaren.sdk.model.organization.OrganizationTheme;
import es.zaltaren.sdk.v1.ZaltarenEvent;
import es.zaltaren.sdk.model.configuration.RemoteConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Building data with the cache options, event occurrences, remote configuration, prefetch for offline use. */
@RunWith(RobolectricTestRunner.class)
public class DataFetchTest {
    private ApiServer server;
    private CommunicationManager cm;

    @Before
    public void start() throws Exception {
        server = SdkMain.startSdk();
        ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1");
        cm = ZaltarenSdk.communicationManager();
        // Without this, a cached building from a previous test could answer a CACHE_FIRST fetch.
        cm.invalidateCache();
    }

    @After
    public void stop() {
        server.stop();
        // cacheOptions lowers the max age to 0 ms, and this restores it for later tests.
        ZaltarenSdk.configuration().setCacheMaxAge(1, TimeUnit.DAYS);
    }

    private static CommunicationConfig with(CacheStrategy strategy) {
        // Only the cache strategy is set, and the other network options keep the builder's
        // defaults.
        return new CommunicationConfigImpl(new NetworkOptionsImpl.Builder().setCacheStrategy(strategy).build());
    }

    private String buildingName(CacheStrategy strategy) throws Exception {
        Object r = await(h -> cm.fetchBuildings(with(strategy), h));
        // A result that is not a collection is turned into text, so callers can check it with
        // startsWith("failure"). An empty collection would throw here.
        return r instanceof Collection ? ((Building) ((Collection<?>) r).iterator().next()).getName() : String.valueOf(r);
    }

    /** The server now names the building otherwise (its store wins over its data folder). */
    private void rename(String name) throws Exception {
        Path file = server.store.resolve("api/v1/buildings.json");
        Files.createDirectories(file.getParent());
        // Every "Hospital" in the original file becomes the new name; for example,
        // rename("Changed") makes the next server answer name the building "Changed".
        Files.writeString(file, new String(Files.readAllBytes(server.data.resolve("api/v1/buildings.json"))).replace("Hospital", name));
    }

    @Test
    public void buildingDataComesThroughTheCommunicationManager() throws Exception {
        Object info = await(h -> cm.fetchBuildingInfo("7", h));
        assertTrue(String.valueOf(info), info instanceof BuildingInfo);
        // Building 7 is expected with two floors, at least one indoor POI, and "Welcome" as its
        // first event.
        assertEquals(2, ((BuildingInfo) info).getFloors().size());
        assertFalse(((BuildingInfo) info).getIndoorPOIs().isEmpty());
        assertEquals("Welcome", ((BuildingInfo) info).getEvents().iterator().next().getName());
        Object categories = await(cm::fetchPoiCategories);
        assertEquals(String.valueOf(categories), 2, ((Collection<?>) categories).size());
    }

    @SuppressWarnings("unchecked")
    private static <T> T first(Object collection) {
        // The message shows the value, so a failure text or an empty result is visible when the
        // assertion fails.
        assertTrue(String.valueOf(collection), collection instanceof Collection && !((Collection<?>) collection).isEmpty());
        return (T) ((Collection<?>) collection).iterator().next();
    }

    @Test
    public void poisIconsMapsGeofencesRailWidthThemeAndTilesComeThroughTheCommunicationManager() throws Exception {
        Poi outdoor = first(await(h -> cm.fetchOutdoorPOIsFromBuilding("7", h))); // from all POIs of the user
        assertEquals("Parking", outdoor.getName());
        Object one = await(h -> cm.fetchIndoorPOIFromBuilding("7", "103", h));
        assertEquals("services", ((Poi) one).getCategory().getCode());
        assertTrue(await(h -> cm.fetchPoiCategoryIcon(((Poi) one).getCategory(), true, h)) instanceof Bitmap);
        Floor floor = first(await(h -> cm.fetchFloorsFromBuilding("7", h)));
        assertEquals("7", floor.getBuildingIdentifier());
        assertTrue(await(h -> cm.fetchMapFromFloor(floor, h)) instanceof Bitmap);
        Building building = first(await(cm::fetchBuildings));
        Geofence geofence = first(await(h -> cm.fetchGeofencesFromBuilding(building, h)));
        // The first polygon point must have x equal to 0, within 0.01.
        assertEquals(0, geofence.getPolygonPoints().get(0).getCartesianCoordinate().getX(), 0.01);
        // The location sits at the point SdkMain.point gives for this building with "1", 6 and 5.
        Location here = new Location.Builder(0, "test", SdkMain.point(building, "1", 6, 5), 1).build();
        Object closest = await(h -> cm.fetchClosestPOIs(here, null, 5, DistanceAlgorithm.HAVERSINE, h));
        assertEquals("Reception", ((List<PoiWithDistance>) closest).get(0).getPoi().getName());
        assertEquals(2, ((List<?>) closest).size()); // the third POI is on the other floor
        assertFalse(String.valueOf(await(h -> cm.updateRailWidth("7", 3.5f, h))).startsWith("failure"));
        // The width written just before must read back as 3.5.
        assertEquals(3.5f, await(h -> cm.fetchRailWidth("7", h)));
        Object theme = await(cm::fetchOrganizationTheme);
        assertEquals("#0055AA", ((OrganizationTheme) theme).getThemeColors().getPrimary());
        assertFalse(String.valueOf(await(h -> cm.fetchTilesFromBuilding("7", h))).startsWith("failure"));
        // After fetchTilesFromBuilding, the tile has a local path.
        assertNotNull(cm.getTileFromBuilding("7", "1", 0, 0, 18).getLocalPath());
        cm.invalidateTiles();
        // After invalidateTiles, the test checks only that the tile still has a URL.
        assertNotNull(cm.getTileFromBuilding("7", "1", 0, 0, 18).getUrl());
    }

    @Test
    public void railWidthOutOfRangeAndClosestPoisOfAnOutdoorLocationAreRefused() throws Exception {
        // A width of 0.5 is refused at once with false, so the handler is never needed and null is
        // passed.
        assertFalse(cm.updateRailWidth("7", 0.5f, null));
        // This point has only a geographic coordinate, which makes the location outdoor.
        Location outdoor = new Location.Builder(0, "test", new Point("7", new Coordinate(40.4531, -3.721)), 1).build();
        Object failure = await(h -> cm.fetchClosestPOIs(outdoor, null, 5, DistanceAlgorithm.HAVERSINE, h));
        // The failure text must carry the code 4023.
        assertTrue(String.valueOf(failure), String.valueOf(failure).contains("4023"));
    }

    @Test
    public void aNullConfigurationFetchesWithTheDefaultOptions() throws Exception {
        // A typed null variable picks the overloads that take a CommunicationConfig, and each
        // fetch must fall back to the defaults.
        CommunicationConfig none = null;
        Building building = first(await(h -> cm.fetchBuildings(none, h)));
        assertEquals("Hospital", building.getName());
        assertEquals(2, ((Collection<?>) await(h -> cm.fetchFloorsFromBuilding("7", none, h))).size());
        assertTrue(await(h -> cm.fetchBuildingInfo("7", none, h)) instanceof BuildingInfo);
        assertFalse(((Collection<?>) await(h -> cm.fetchIndoorPOIsFromBuilding("7", none, h))).isEmpty());
    }

    @Test
    public void aPoiMapWithAListOfCustomFieldsKeepsThemAndTheIdentifiersOfItsCategories() throws Exception {
        Poi poi = (Poi) await(h -> cm.fetchIndoorPOIFromBuilding("7", "103", h));
        Map<String, Object> map = poi.toMap();
        // Custom fields given as a list of key/value maps must parse into a plain map, here
        // floorPlan to B2.
        map.put("customFields", List.of(Map.of("key", "floorPlan", "value", "B2")));
        Poi parsed = Poi.fromMap(map);
        assertEquals(Map.of("floorPlan", "B2"), parsed.getCustomFields());
        // Both sides are copied into ArrayLists, so the check compares elements in order whatever
        // collection types the getters return.
        assertEquals(new ArrayList<>(poi.getCategoryIdentifiers()), new ArrayList<>(parsed.getCategoryIdentifiers()));
    }

    @Test
    public void noPoiCategoriesToDownloadIsASuccess() throws Exception {
        Object done = await(h -> new PoiCategoryDownloadHandler(new PoiCategoryLoader(),
                new DefaultFetchOptions(new DefaultFetchOptions.NetworkOptionsBuilder()), h).onSuccess(List.of()));
        assertEquals("Info downloaded correctly", done);
    }

    @Test
    public void aBuildingTheServerDoesNotHoldFails() throws Exception {
        // An identifier the server does not hold must end in a failure, not in an empty result.
        assertTrue(String.valueOf(await(h -> cm.fetchBuildingInfo("NOPE", h))).startsWith("failure"));
    }

    @Test
    public void cacheOptions() throws Exception {
        // This first fetch fills the cache with "Hospital".
        assertEquals("Hospital", buildingName(CacheStrategy.CACHE_FIRST));
        rename("Changed");
        // After the rename, CACHE_FIRST still answers "Hospital" from the cache.
        assertEquals("Hospital", buildingName(CacheStrategy.CACHE_FIRST));
        // TIMED_CACHE answers from the cache while the entry is younger than the one-day max age.
        assertEquals("Hospital", buildingName(CacheStrategy.TIMED_CACHE));
        ZaltarenSdk.configuration().setCacheMaxAge(0, TimeUnit.MILLISECONDS);
        // With a 0-ms max age, the 5-ms sleep makes the cached entry too old, so TIMED_CACHE goes
        // to the server and gets "Changed".
        Thread.sleep(5);
        assertEquals("Changed", buildingName(CacheStrategy.TIMED_CACHE));
        rename("Third");
        assertEquals("Third", buildingName(CacheStrategy.SERVER_FIRST));
        server.stop();
        // With the server stopped, SERVER_FIRST falls back to the "Third" it cached one line
        // earlier.
        assertEquals("Third", buildingName(CacheStrategy.SERVER_FIRST));
        // IGNORE_CACHE cannot reach the server and does not use the cache, so it fails.
        assertTrue(buildingName(CacheStrategy.IGNORE_CACHE).startsWith("failure"));
        cm.invalidateCache();
        // With the cache emptied and the server down, CACHE_FIRST has no source left and fails.
        assertTrue(buildingName(CacheStrategy.CACHE_FIRST).startsWith("failure"));
    }

    @Test
    public void anEventOccurrenceIsCreatedClickedAndConverted() throws Exception {
        Object events = await(h -> cm.fetchEventsFromBuilding("7", h));
        ZaltarenEvent event = (ZaltarenEvent) ((Collection<?>) events).iterator().next();
        Object created = await(h -> cm.createOccurrenceForEvent(event, h));
        // The created occurrence must carry an id before it can be updated.
        assertTrue(String.valueOf(created), created instanceof EventOccurrence && ((EventOccurrence) created).hasId());
        EventOccurrence occurrence = (EventOccurrence) created;
        assertTrue(await(h -> cm.updateOccurrence(occurrence, EventAction.EVENT_CLICKED, h)) instanceof EventOccurrence);
        Object converted = await(h -> cm.updateOccurrence(occurrence, EventAction.EVENT_CONVERTED, h));
        assertTrue(String.valueOf(converted), converted instanceof EventOccurrence && ((EventOccurrence) converted).isConverted());
        // The converted occurrence must still hold its click time from the earlier update.
        assertNotNull(((EventOccurrence) converted).getWhenClicked());
    }

    @Test
    public void remoteConfigIsMergedAndA304KeepsTheStoredOne() throws Exception {
        LocationRequest local = new LocationRequest.Builder().buildingIdentifier("7").build();
        Object first = await(h -> cm.fetchRemoteConfig(local, h));
        assertTrue(String.valueOf(first), first instanceof RemoteConfig);
        LocationRequest merged = ((RemoteConfig) first).getLocationRequest();
        assertEquals("7", merged.getBuildingIdentifier());
        // The merged request keeps the local building id and takes useBle false from the server's
        // configuration.
        assertEquals(Boolean.FALSE, merged.useBle());
        Path changed = server.store.resolve("api/v1/configurations.json"); // older than the stored one: the server answers 304
        Files.createDirectories(changed.getParent());
        Files.writeString(changed, "{\"use_ble\": \"true\"}");
        // A modification time of 0 makes the changed file older than the stored configuration.
        Files.setLastModifiedTime(changed, java.nio.file.attribute.FileTime.fromMillis(0));
        await(cm::fetchRemoteConfig);
        // The unchecked fetch above is followed by this idle time, which lets pending work finish
        // before the fetch whose result is checked.
        SdkMain.idle(300);
        Object again = await(cm::fetchRemoteConfig);
        // useBle stays false, so the stored configuration was kept over the file's "true".
        assertEquals(Boolean.FALSE, ((RemoteConfig) again).getLocationRequest().useBle());
    }

    @Test
    public void afterAPrefetchAFetchWithTheServerStoppedAnswersFromTheCache() throws Exception {
        Object done = await(cm::prefetchPositioningInfo);
        assertFalse(String.valueOf(done), String.valueOf(done).startsWith("failure"));
        server.stop();
        Object info = await(h -> cm.fetchBuildingInfo("7", with(CacheStrategy.SERVER_FIRST), h));
        // The prefetch must have cached building 7, because SERVER_FIRST answers with the server
        // stopped.
        assertTrue(String.valueOf(info), info instanceof BuildingInfo);
    }
}
