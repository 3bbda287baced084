package es.zaltaren.sdk.location;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.location.Location;

/**
 * Use this class to handle location updates.
 */
public interface LocationListener {

    /**
     * Callback called when location has changed.
     * @param location new location.
     */
    void onLocationChanged(Location location);

    /**
     * Callback called when location provider status has changed.
     * @param status new status.
     */
    void onStatusChanged(LocationStatus status);

    /**
     * Callback to be invoked when the location provider encounters an error
     */
    void onError(Error error);
}
