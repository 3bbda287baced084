package es.zaltaren.sdk.communication;

import android.graphics.Bitmap;

import es.zaltaren.sdk.directions.DistanceAlgorithm;
import es.zaltaren.sdk.error.CommonErrorConstant;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.CalibrationArea;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.cartography.PoiCategory;
import es.zaltaren.sdk.model.cartography.PoiWithDistance;
import es.zaltaren.sdk.model.cartography.ZaltarenTile;
import es.zaltaren.sdk.model.cartography.calibration.Scans;
import es.zaltaren.sdk.model.configuration.RemoteConfig;
import es.zaltaren.sdk.model.geofencing.EventAction;
import es.zaltaren.sdk.model.geofencing.EventOccurrence;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.organization.OrganizationTheme;
import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.sdk.v1.ZaltarenEvent;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Manages communication with external services and resources.
 */
public interface CommunicationManager {
    /**
     * Keys for properties attached to communication errors. They add to the keys inherited from
     * CommonErrorConstant.PropertyKey.
     */
    interface PropertyKey extends CommonErrorConstant.PropertyKey {
        String METHOD = "METHOD";
        String URL = "URL";
    }

    interface Code extends CommonErrorConstant.Code {
        /**
         * 0 is outside the HTTP status range, so it cannot be confused with a status code received
         * from a server.
         */
        int NETWORK_ERROR = 0;
        /**
         * These values are plain ints that share one namespace with the inherited codes. Each must
         * stay distinct so that a code names exactly one failure.
         */
        int HTTP_REQUEST_FAILED = 402;
        int HTTP_BAD_REQUEST = 400;
        int HTTP_UNAUTHORIZED = 401;
        int HTTP_NOT_FOUND = 404;
        int HTTP_SERVER_ERROR = 500;
        /**
         * The 4-digit codes lie above the HTTP status range (100-599). This keeps SDK-side
         * failures apart from the server statuses listed above.
         */
        int FILE_NOT_SAVED = 4021;
        int FILE_NOT_FOUND = 4022;

        /**
         * Continues the 402x series after FILE_NOT_FOUND. A new code needs a value that is not
         * already used here or in the 401x series below.
         */
        int ILLEGAL_ARGUMENT = 4023;

        /**
         * Request failed because some of the input parameters were not valid.
         */
        int INVALID_REQUEST_PARAMETERS = 4011;

        /**
         * Failed to parse the json on the response body.
         */
        int MALFORMED_JSON = 4012;
    }


    /**
     * Checks if a particular user and API key is valid or not.
     *
     * @param callback to get the result.
     * @return exitValue
     */
    boolean validateUserCredentials(final Handler<Object> callback);

    /**
     * Logs out and invalidates the current user API Key
     *
     * @param callback callback.
     * @return exitValue
     */
    boolean logout(Handler<Object> callback);

    /**
     * Fetches the remote config
     *
     * @param callback to get the remote config
     * @return exitValue
     */
    boolean fetchRemoteConfig(Handler<RemoteConfig> callback);

    /**
     * Fetches the remote config for the given location request.
     *
     * @param request location request
     * @param callback to get the remote config
     * @return exitValue
     */
    boolean fetchRemoteConfig(LocationRequest request, Handler<RemoteConfig> callback);

    /**
     * Fetches all the available buildings for a particular user.
     *
     * @param config   custom communication config.
     * @param callback to get the result.
     * @return exitValue
     */
    boolean fetchBuildings(CommunicationConfig config, Handler<Collection<Building>> callback);

    /**
     * Fetches all the available buildings for a particular user.
     *
     * @param callback to get the result.
     * @return exitValue
     */
    boolean fetchBuildings(Handler<Collection<Building>> callback);

    /**
     *
     * @param callback to get the result.
     * @param callerParams
     * @deprecated use {@link #fetchBuildings(Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchBuildings(Map<String, Object> callerParams, Handler<Collection<Building>> callback);

    /**
     * Fetches all the available floors for a particular user and building.
     *
     * @param buildingIdentifier {@link Building#getIdentifier()}
     * @param callback           to get the result.
     * @return exitValue
     */
    boolean fetchFloorsFromBuilding(String buildingIdentifier, Handler<Collection<Floor>> callback);

    /**
     * Fetches all the available floors for a particular user and building.
     *
     * @param buildingIdentifier {@link Building#getIdentifier()}
     * @param config             custom communication config.
     * @param callback           to get the result.
     * @return exitValue
     */
    boolean fetchFloorsFromBuilding(String buildingIdentifier, CommunicationConfig config, Handler<Collection<Floor>> callback);

    /**
     *
     * @param building
     * @param callback
     * @param callerParams
     * @deprecated use {@link #fetchFloorsFromBuilding(String, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchFloorsFromBuilding(Building building, Map<String, Object> callerParams, Handler<Collection<Floor>> callback);

    /**
     *
     * @param building
     * @param callback
     * @deprecated use {@link #fetchFloorsFromBuilding(String, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchFloorsFromBuilding(Building building, Handler<Collection<Floor>> callback);

    /**
     * Fetches all the available info for a particular user and building.
     *
     * @param buildingIdentifier {@link Building#getIdentifier()}
     * @param callback           to get the result.
     * @return exitValue
     */
    boolean fetchBuildingInfo(String buildingIdentifier, Handler<BuildingInfo> callback);

    /**
     * Fetches all the available info for a particular user and building.
     *
     * @param buildingIdentifier {@link Building#getIdentifier()}
     * @param config             custom communication config.
     * @param callback           to get the result.
     * @return exitValue
     */
    boolean fetchBuildingInfo(String buildingIdentifier, CommunicationConfig config, Handler<BuildingInfo> callback);

    /**
     *
     * @param building {@link Building}
     * @param callback
     * @param callerParams
     * @deprecated use {@link #fetchBuildingInfo(String, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchBuildingInfo(Building building, Map<String, Object> callerParams, Handler<BuildingInfo> callback);

    /**
     *
     * @param building {@link Building}
     * @param callback
     * @deprecated use {@link #fetchBuildingInfo(String, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchBuildingInfo(Building building, Handler<BuildingInfo> callback);

    /**
     * Fetches all the available geofences for a particular user and building.
     *
     * @param building {@link Building} from where the geofences will be retrieved.
     * @param callback to get the result.
     * @return exitValue
     */
    boolean fetchGeofencesFromBuilding(Building building, Handler<List<Geofence>> callback);

    /**
     * Fetches all the available geofences for a building.
     *
     * @param building {@link Building} from where the geofences will be retrieved.
     * @param config   custom communication config.
     * @param callback to get the result.
     * @return exitValue
     */
    boolean fetchGeofencesFromBuilding(Building building, CommunicationConfig config, Handler<List<Geofence>> callback);

    /**
     *
     * @param building {@link Building} from where the geofences will be retrieved.
     * @param callback to get the result.
     * @param callerParams
     * @deprecated use {@link #fetchGeofencesFromBuilding(Building, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchGeofencesFromBuilding(Building building, Map<String, Object> callerParams, Handler<List<Geofence>> callback);

    /**
     * Fetches the results of the Wi-Fi calibration scans for a particular building and floor.
     *
     * @param callback        to get the result.
     * @param building        the building.
     * @param floor           the floor.
     * @return exitValue
     */
    @Deprecated
    boolean fetchCalibrationWifiScans(Building building, Floor floor, Handler<Scans> callback);

    /**
     * Fetches the results of the BLE calibration scans for a particular building and floor.
     *
     * @param callback        to get the result.
     * @param building        the building.
     * @param floor           the floor.
     * @return exitValue
     */
    @Deprecated
    boolean fetchCalibrationBleScans(Building building, Floor floor, Handler<Scans> callback);

    /**
     *
     * @param building
     * @param floor
     * @param callback return the calibrated areas in the building and floor indicated.
     * @return exitValue
     */
    @Deprecated
    boolean fetchCalibratedArea(Building building, Floor floor, Handler<Collection<CalibrationArea>> callback);


    /**
     * Fetches all the available events for a particular user and building.
     *
     * @param buildingIdentifier Identifier of the {@link Building} from where the events will be retrieved.
     * @param callback           to get the result.
     * @return exitValue
     */
    boolean fetchEventsFromBuilding(String buildingIdentifier, Handler<Collection<ZaltarenEvent>> callback);

    /**
     * Fetches all the available events for a particular user and building.
     *
     * @param buildingIdentifier Identifier of the {@link Building} from where the events will be retrieved.
     * @param config             custom communication config.
     * @param callback           to get the result.
     * @return exitValue
     */
    boolean fetchEventsFromBuilding(String buildingIdentifier, CommunicationConfig config, Handler<Collection<ZaltarenEvent>> callback);

    /**
     *
     * @param building {@link Building} from where the events will be retrieved.
     * @param callback
     * @param callerParams
     * @deprecated use {@link #fetchEventsFromBuilding(String, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchEventsFromBuilding(Building building, Map<String, Object> callerParams, Handler<Collection<ZaltarenEvent>> callback);

    /**
     *
     * @param building {@link Building} from where the events will be retrieved.
     * @param callback
     * @deprecated use {@link #fetchEventsFromBuilding(String, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchEventsFromBuilding(Building building, Handler<Collection<ZaltarenEvent>> callback);

    /**
     * Fetches all the available indoor POIs for a particular user and building.
     *
     * @param buildingIdentifier Identifier of the {@link Building} from where the indoor POIs will be retrieved.
     * @param callback           to get the result.
     * @return exitValue
     */
    boolean fetchIndoorPOIsFromBuilding(String buildingIdentifier, Handler<Collection<Poi>> callback);

    /**
     * Fetches all the available indoor POIs for a particular user and building.
     *
     * @param buildingIdentifier Identifier of the {@link Building} from where the indoor POIs will be retrieved.
     * @param config             custom communication config.
     * @param callback           to get the result.
     * @return exitValue
     */
    boolean fetchIndoorPOIsFromBuilding(String buildingIdentifier, CommunicationConfig config, Handler<Collection<Poi>> callback);

    /**
     *
     * @param building
     * @param callback
     * @param callerParams
     * @deprecated use {@link #fetchIndoorPOIsFromBuilding(String, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchIndoorPOIsFromBuilding(Building building, Map<String, Object> callerParams, Handler<Collection<Poi>> callback);

    /**
     * @param building
     * @param callback
     * @deprecated use {@link #fetchIndoorPOIsFromBuilding(String, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchIndoorPOIsFromBuilding(Building building, Handler<Collection<Poi>> callback);

    /**
     * Fetches information about an indoor POI.
     *
     * @param buildingIdentifier Identifier of the {@link Building} from where the indoor POI will be retrieved.
     * @param poiIdentifier      Identifier of the indoor {@link Poi} to be retrieved.
     * @param callback           to get the result.
     * @return exitValue
     */
    boolean fetchIndoorPOIFromBuilding(String buildingIdentifier, String poiIdentifier, Handler<Poi> callback);

    /**
     * Fetches information about an indoor POI.
     *
     * @param buildingIdentifier Identifier of the {@link Building} from where the indoor POI will be retrieved.
     * @param poiIdentifier      Identifier of the indoor {@link Poi} to be retrieved.
     * @param config             custom communication config.
     * @param callback           to get the result.
     * @return exitValue
     */
    boolean fetchIndoorPOIFromBuilding(String buildingIdentifier, String poiIdentifier, CommunicationConfig config, Handler<Poi> callback);

    /**
     * Fetches all the available outdoor POIs for a particular user and building.
     *
     * @param buildingIdentifier Identifier of the {@link Building} from where the outdoor POIs will be retrieved.
     * @param callback           to get the result.
     * @return exitValue
     */
    boolean fetchOutdoorPOIsFromBuilding(String buildingIdentifier, Handler<Collection<Poi>> callback);

    /**
     * Fetches all the available outdoor POIs for a particular user and building.
     *
     * @param buildingIdentifier Identifier of the {@link Building} from where the outdoor POIs will be retrieved.
     * @param config             custom communication config.
     * @param callback           to get the result.
     * @return exitValue
     */
    boolean fetchOutdoorPOIsFromBuilding(String buildingIdentifier, CommunicationConfig config, Handler<Collection<Poi>> callback);

    /**
     *
     * @param building
     * @param callback
     * @param callerParams
     * @deprecated use {@link #fetchOutdoorPOIsFromBuilding(String, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchOutdoorPOIsFromBuilding(Building building, Map<String, Object> callerParams, Handler<Collection<Poi>> callback);
    /**
     *
     * @param building
     * @param callback
     * @deprecated use {@link #fetchOutdoorPOIsFromBuilding(String, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchOutdoorPOIsFromBuilding(Building building, Handler<Collection<Poi>> callback);

    /**
     * Fetches all the available POIs from a particular user.
     *
     * @param config   custom communication config.
     * @param callback to get the result.
     * @return exitValue
     */
    boolean fetchAllPOIsFromUser(CommunicationConfig config, Handler<Collection<Poi>> callback);

    /**
     * Fetches all the available POIs from a particular user.
     *
     * @param callback to get the result.
     * @return exitValue
     */
    boolean fetchAllPOIsFromUser(Handler<Collection<Poi>> callback);

    /**
     * This method fetches all the available POI categories in a user account.
     *
     * @param callback to get the result.
     * @return exitValue
     */
    boolean fetchPoiCategories(Handler<Collection<PoiCategory>> callback);

    /**
     * This method fetches all the available POI categories in a user account.
     *
     * @param config   custom communication config.
     * @param callback to get the result.
     * @return exitValue
     */
    boolean fetchPoiCategories(CommunicationConfig config, Handler<Collection<PoiCategory>> callback);

    /**
     * This method fetches the available POI categories in a user account.
     *
     * @param callback
     * @param callerParams
     * @deprecated use {@link #fetchPoiCategories(Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchPoiCategories(Map<String, Object> callerParams, Handler<Collection<PoiCategory>> callback);


    /**
     * This method fetches the selected or normal icon of a POI category.
     *
     * @param category {@link PoiCategory}
     * @param selected whether the selected icon is fetched instead of the normal one.
     * @param callback to get the result.
     * @return exitValue
     */
    boolean fetchPoiCategoryIcon(PoiCategory category, boolean selected, Handler<Bitmap> callback);

    /**
     * This method fetches the selected or normal icon of a POI category.
     *
     * @param category {@link PoiCategory}
     * @param selected whether the selected icon is fetched instead of the normal one.
     * @param config   custom communication config.
     * @param callback to get the result.
     * @return exitValue
     */
    boolean fetchPoiCategoryIcon(PoiCategory category, boolean selected, CommunicationConfig config, Handler<Bitmap> callback);

    /**
     * This method fetches the selected icon of a POI category.
     *
     * @param category {@link PoiCategory}
     * @param callback
     * @deprecated use {@link #fetchPoiCategoryIcon(PoiCategory, boolean, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchPoiCategoryIconSelected(PoiCategory category, Handler<Bitmap> callback);

    /**
     * This method fetches the selected icon of a POI category.
     *
     * @param category     {@link PoiCategory}
     * @param callerParams
     * @param callback     to get the result.
     * @deprecated use {@link #fetchPoiCategoryIcon(PoiCategory, boolean, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchPoiCategoryIconSelected(PoiCategory category, Map<String, Object> callerParams, Handler<Bitmap> callback);


    /**
     * This method fetches the normal icon of a POI category.
     *
     * @param category {@link PoiCategory}
     * @param callback callback.
     * @deprecated use {@link #fetchPoiCategoryIcon(PoiCategory, boolean, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchPoiCategoryIconNormal(PoiCategory category, Handler<Bitmap> callback);

    /**
     * This method fetches the normal icon of a POI category.
     *
     * @param category {@link PoiCategory}
     * @param callback
     * @param callerParams
     * @deprecated use {@link #fetchPoiCategoryIcon(PoiCategory, boolean, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchPoiCategoryIconNormal(PoiCategory category, Map<String, Object> callerParams, Handler<Bitmap> callback);


    /**
     * Fetches closest POIs of a given category.
     *
     * @param location           Reference location to find the closest pois.
     * @param categoryIdentifier Identifier of the category of POIs that will be retrieved.
     * @param limit              maximum number of POIs to be returned.
     * @param distanceAlgorithm  algorithm to approximate the distance.
     * @param callback           to get the result.
     * @return exitValue
     */
    boolean fetchClosestPOIs(Location location, String categoryIdentifier, int limit, DistanceAlgorithm distanceAlgorithm, Handler<Collection<PoiWithDistance>> callback);

    /**
     * Pre-fetches the necessary information for indoor-positioning purposes for every building in a user.
     *
     * @param callback to get the result.
     * @return exitValue
     */
    boolean prefetchPositioningInfo(Handler<String> callback);

    /**
     * Pre-fetches the necessary information for indoor-positioning purposes for every building in a user.
     *
     * @param callerParams
     * @param callback to get the result.
     * @deprecated use {@link #prefetchPositioningInfo(Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean prefetchPositioningInfo(Map<String, Object> callerParams, Handler<String> callback);

    /**
     * Pre-fetches the necessary information for indoor-positioning purposes for every building in a user.
     *
     * @param config   custom communication config.
     * @param callback to get the result.
     * @return exitValue
     */
    boolean prefetchPositioningInfo(CommunicationConfig config, Handler<String> callback);

    /**
     * Pre-fetches the necessary information for positioning purposes for the buildings specified in the List provided
     *
     * @param buildingIDs list of buildings from who data should be prefetched
     * @param callback    to get the result.
     * @return exitValue
     */
    boolean prefetchPositioningInfo(List<String> buildingIDs, Handler<String> callback);

    /**
     * Pre-fetches the necessary information for indoor-positioning purposes for the buildings specified in the List provided
     *
     * @param callerParams
     * @param buildingIDs  list of buildings from who data should be prefetched
     * @param callback     to get the result.
     * @deprecated use {@link #prefetchPositioningInfo(List, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean prefetchPositioningInfo(List<String> buildingIDs, Map<String, Object> callerParams, Handler<String> callback);

    /**
     * Pre-fetches the necessary information for indoor-positioning purposes for the buildings specified in the List provided
     *
     * @param buildingIDs list of buildings from who data should be prefetched
     * @param config      custom communication config.
     * @param callback    to get the result.
     * @return exitValue
     */
    boolean prefetchPositioningInfo(List<String> buildingIDs, CommunicationConfig config, Handler<String> callback);

    /**
     * Fetches the map of a floor.
     *
     * @param floor    {@link Floor}.
     * @param callback called once the map has been fetched.
     * @return exitValue
     */
    boolean fetchMapFromFloor(Floor floor, Handler<Bitmap> callback);

    /**
     * Fetches the map of a floor.
     *
     * @param floor    {@link Floor}.
     * @param callback called once the map has been fetched.
     * @param options  additional options for this fetching
     * @deprecated use {@link #fetchMapFromFloor(Floor, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchMapFromFloor(Floor floor, Map<String, Object> options, Handler<Bitmap> callback);

    /**
     * Fetches the map of a floor.
     *
     * @param floor    {@link Floor}.
     * @param config   custom communication config.
     * @param callback called once the map has been fetched.
     * @return exitValue
     */
    boolean fetchMapFromFloor(Floor floor, CommunicationConfig config, Handler<Bitmap> callback);

    /**
     * Marks an event as seen.
     *
     * @param zaltarenEvent v1 ZaltarenEvent.
     * @param callback   to get the result.
     * @return exitValue
     */
    @Deprecated
    boolean eventSeen(ZaltarenEvent zaltarenEvent, Handler<EventOccurrence> callback);

    /**
     * Marks an event as seen.
     *
     * @param zaltarenEvent   v1 ZaltarenEvent.
     * @param callerParams arguments to configure the request.
     * @param callback     to get the result.
     * @deprecated use {@link #eventSeen(ZaltarenEvent, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean eventSeen(ZaltarenEvent zaltarenEvent, Map<String, Object> callerParams, Handler<EventOccurrence> callback);

    /**
     * Marks an event occurrence as clicked.
     *
     * @param eventOccurrence event occurrence.
     * @param callback   to get the result.
     * @return exitValue
     */
    @Deprecated
    boolean eventClicked(EventOccurrence eventOccurrence, Handler<EventOccurrence> callback);

    /**
     * Marks an event occurrence as clicked.
     *
     * @param eventOccurrence event occurrence.
     * @param callerParams    arguments to configure the request.
     * @param callback        to get the result.
     * @return exitValue
     */
    @Deprecated
    boolean eventClicked(EventOccurrence eventOccurrence, Map<String, Object> callerParams, Handler<EventOccurrence> callback);

    /**
     * Marks an event occurrence as converted.
     *
     * @param eventOccurrence event occurrence.
     * @param callback   to get the result.
     * @return exitValue
     */
    @Deprecated
    boolean eventConverted(EventOccurrence eventOccurrence, Handler<EventOccurrence> callback);

    /**
     * Marks an event occurrence as converted.
     *
     * @param eventOccurrence event occurrence.
     * @param callerParams    arguments to configure the request.
     * @param callback        to get the result.
     * @return exitValue
     */
    @Deprecated
    boolean eventConverted(EventOccurrence eventOccurrence, Map<String, Object> callerParams, Handler<EventOccurrence> callback);

    /**
     * Fetches the current Wi-Fi rail band associated to a building.
     *
     * @param building The building
     * @param callback callback which will return the rail width.
     * @deprecated use {@link #fetchRailWidth(String, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean fetchRailWidth(Building building, Handler<Float> callback);

    /**
     * Fetches the current Wi-Fi rail band associated to a building.
     *
     * @param buildingIdentifier The building identifier
     * @param callback callback which will return the rail width.
     * @return exitValue
     */
    boolean fetchRailWidth(String buildingIdentifier, Handler<Float> callback);

    /**
     * Updates the current Wi-Fi rail band associated to a building.
     *
     * @param buildingIdentifier The building identifier
     * @param railWidth The selected rail width.
     * @param callback  callback to get whether the update was successful or error in case of failure.
     * @return exitValue
     */
    boolean updateRailWidth(String buildingIdentifier, float railWidth, Handler<Object> callback);

    /**
     * Updates the current Wi-Fi rail band associated to a building.
     *
     * @param building     The building
     * @param railWidth    The selected rail width.
     * @param callback     callback to get whether the update was successful or error in case of failure.
     * @deprecated use {@link #updateRailWidth(String, float, Handler)}
     * @return exitValue
     */
    @Deprecated
    boolean updateRailWidth(Building building, float railWidth, Handler<Object> callback);

    /**
     * Creates a new EventOccurrence for an event and the current device.
     *
     * @param zaltarenEvent event of which a new occurrence will be created
     * @param callback   called back with the new occurrence.
     * @return exitValue
     */
    boolean createOccurrenceForEvent(ZaltarenEvent zaltarenEvent, Handler<EventOccurrence> callback);

    /**
     * Updates an event occurrence
     *
     * @param eventOccurrence the event occurrence to be updated
     * @param eventAction     the action performed on the occurrence
     * @param callback        called back when the occurrence has been updated
     * @return exitValue
     */
    boolean updateOccurrence(final EventOccurrence eventOccurrence, final EventAction eventAction, Handler<EventOccurrence> callback);

    /**
     * Retrieves the theme of the organization.
     *
     * @param callback, called when the data is load.
     * @return exitValue
     */
    boolean fetchOrganizationTheme(Handler<OrganizationTheme> callback);

    /**
     * Gets a map tile of a building floor.
     *
     * @param buildingID
     * @param floorID
     * @param tilesScaleFactor
     * @param row
     * @param column
     * @return the tile
     */

    ZaltarenTile getTileFromBuilding(String buildingID, String floorID, int tilesScaleFactor, int row, int column);

    /**
     * Fetches the tiles from the building.
     *
     * @param buildingId identification of the building
     * @param callback   Return the status of the save tiles operation
     */
    boolean fetchTilesFromBuilding(String buildingId, Handler<String> callback);

    /**
     * Retrieves the {@link HttpRequestExecutor}, which is used to perform generic http calls
     * against arbitrary endpoints.
     *
     * @return, the value.
     */
    HttpRequestExecutor getHttpRequestExecutor();

    /**
     * Invalidates the cache.
     */
    void invalidateCache();

    /**
     * Deletes the stored map tiles.
     */
    void invalidateTiles();

}
