package es.zaltaren.sdk.location;

import es.zaltaren.sdk.error.CommonErrorConstant;

/**
 * Use this class to manage location-related aspects of the Zaltaren SDK.
 */


public interface LocationManager {


    /**
     * Error codes used by {@link
     * #requestLocationUpdates(LocationRequest,
     * es.zaltaren.sdk.location.LocationListener)}.
     */
    interface Code extends CommonErrorConstant.Code {
        /**
         * Only one location request can be processed at a time. Please stop previous location request before trying to start another one
         */
        int SERVICE_ALREADY_RUNNING = 8000;

        /**
         * Location permission is required to operate
         */
        int MISSING_LOCATION_PERMISSION = 8001;


        /**
         * The device's location is disabled.
         */
        int LOCATION_DISABLED = 8002;


        /**
         * The requested building hasn't been calibrated and therefore can't be located.
         */
        int BUILDING_NOT_CALIBRATED = 8003;

        /**
         * The Zaltaren Backend returned an error downloading the requested positioning model.
         */
        int BUILDING_MODEL_DOWNLOAD_ERROR = 8004;

        /**
         * There was an error processing the downloaded positioning model.
         */
        int BUILDING_MODEL_PROCESSING_ERROR = 8005;

        /**
         * The user is not subscribed to positioning for any building.
         */
        int BUILDING_NOT_FOUND = 8006;

        /**
         * The user doesn't have any building associated, therefore can't be located.
         */
        int USER_WITHOUT_BUILDINGS = 8007;

        /**
         * Visual odometry location can't be provided.
         */
        @Deprecated
        int VISUAL_ODOMETRY_ERROR = 8008;

        /**
         * Background location permission is required.
         */
        @Deprecated
        int MISSING_BACKGROUND_LOCATION_PERMISSION = 8009;

        /**
         * An error happened starting the service.
         */
        int START_SERVICE_FAILED = 8010;


        /**
         * An error happened while configuring the remote services
         */
        int CONFIGURATION_ERROR = 8011;


        /**
         * Bluetooth permission is missing.
         */
        int MISSING_BLUETOOTH_PERMISSION = 8012;

        /**
         * Bluetooth is disabled.
         */
        int BLUETOOTH_DISABLED = 8013;

        /**
         * Foreground service permission is required but not granted.
         */
        int FOREGROUND_SERVICE_NOT_ALLOWED = 8014;
    }

    /**
     * The following propertyKeys may be present in the Error.extraInfo field
     */
    interface PropertyKey extends CommonErrorConstant.PropertyKey {
        /**
         * Key under which Error.extraInfo may carry network error details. It also inherits the
         * keys of CommonErrorConstant.PropertyKey.
         */
        String EXTRA_NETWORK_ERROR = "EXTRA_NETWORK_ERROR";
    }

    /**
     * Requests a new {@link Location} update.<br>
     * To stop receiving {@link Location} update, use method
     * {@link #removeUpdates()}.
     *
     * @param locationRequest   the {@link LocationRequest} that defines the
     * configuration that will be used to perform the search.
     */
    void requestLocationUpdates(LocationRequest locationRequest);

    /**
     * Requests a new {@link Location} update.<br>
     * To stop receiving {@link Location} update, use method
     * {@link #removeUpdates(LocationListener)}.
     *
     * @param locationRequest   the {@link LocationRequest} that defines the
     * configuration that will be used to perform the search.
     * @param locationListener the {@link LocationListener} that will receive {@link
     * Location} objects.
     */
    void requestLocationUpdates(LocationRequest locationRequest,
                                LocationListener locationListener);


    /**
     * Removes all previously requested location updates.
     * <p>
     * Stops the location updates request. The application should always call this method to
     * release the resources that are reserved by the service in background.
     */
    void removeUpdates();

    /**
     * Removes the listener previously added with {@link #requestLocationUpdates(LocationRequest,
     * LocationListener)} or {@link #requestLocationUpdates(LocationRequest)}.
     * <p>
     * Stops the location updates request. The application should always call this method to
     * release the resources that are reserved by the service in background.
     */
    void removeUpdates(LocationListener locationListener);

    /**
     * Sets the geofence listener. If it was already set, it will be overwritten.
     * @param geofenceListener the {@link GeofenceListener} that will receive {@link
     * es.zaltaren.sdk.model.cartography.Geofence} objects.
     */
    @Deprecated
    void setGeofenceListener(GeofenceListener geofenceListener);

    /**
     * Adds a geofence listener.
     * @param geofenceListener the {@link GeofenceListener} that will receive {@link
     * es.zaltaren.sdk.model.cartography.Geofence} objects.
     */
    void addGeofenceListener(GeofenceListener geofenceListener);

    /**
     * Removes a geofence listener.
     * @param geofenceListener the {@link GeofenceListener} that will receive {@link
     * es.zaltaren.sdk.model.cartography.Geofence} objects.
     */
    void removeGeofenceListener(GeofenceListener geofenceListener);

    /**
     * Removes all geofence listeners.
     */
    void removeAllGeofenceListeners();

    /**
     * Checks if a request is already being processed.
     *
     * @return true if a location is being processed, otherwise false.
     */
    boolean isRunning();

    /**
     * Adds the provided ArData to be used by the location service.
     *
     * @param arData Ar data to be added
     */
    void addExternalArData(ExternalArData arData);

    /**
     * Adds the provided external location to be used in visual-based services.
     *
     * @param location External location to be added
     */
    void addExternalLocation(ExternalLocation location);

    /**
     * Obtain current LocationRequest being run
     * @return LocationRequest
     */
    LocationRequest getLocationRequest();

    /**
     * The registered handler will be called for every {@link es.zaltaren.sdk.model.location.Location}.
     *
     * @param locationListener to log locations.
     */
    void addLocationListener(LocationListener locationListener);

    /**
     * Removes the given location listener registered by {@link #addLocationListener(LocationListener)}.
     *
     * @param locationListener to remove.
     */
    void removeLocationListener(LocationListener locationListener);

    /**
     * Removes all location handlers set by {@link #addLocationListener(LocationListener)}.
     */
    void removeAllLocationListeners();

    /**
     * Update the location parameters with the ones provided in the {@link LocationParametersUpdate}.
     *
     * @param locationParametersUpdate new location parameters
     * @param serviceReadyListener     to handle the result of the operation.
     */
    void updateLocationParameters(LocationParametersUpdate locationParametersUpdate,
                                  LocationParametersUpdateListener serviceReadyListener);

    /**
     * Use this Ground Truth signaling method when the user has been positioned in a known point, and the system should calibrate with these coordinates.
     *
     * @param x     Latitude or X of the position in meters
     * @param y     Longitude or Y of the position in meters
     * @param floor Floor identifier.
     * @return True when Ground truth signal might have impact on calculation, that is, when calculation is active, false otherwise.
     */
    boolean sendGroundTruth(float x, float y, int floor);

}
