package es.zaltaren.sdk.model.configuration;

import es.zaltaren.sdk.location.LocationRequest;

/**
 * Carries the configuration provided remotely.
 */
public class RemoteConfig {
    /**
     * The field is public, so it can be changed without going through the setter; no null check is
     * made on either path.
     */
    public LocationRequest locationRequest;

    /**
     * The request is stored as given, and null is accepted.
     */
    public RemoteConfig(LocationRequest locationRequest) {
        this.locationRequest = locationRequest;
    }

    /**
     * Gets the location request of this configuration.
     * @return the location request
     */
    public LocationRequest getLocationRequest() {
        return locationRequest;
    }

    /**
     * Sets the location request of this configuration.
     * @param locationRequest the location request
     */
    public void setLocationRequest(LocationRequest locationRequest) {
        this.locationRequest = locationRequest;
    }
}
