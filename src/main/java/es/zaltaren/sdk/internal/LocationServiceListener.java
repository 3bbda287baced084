package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.location.Location;

/**
 * Receives the locations, states and errors of a positioning service.
 */
public interface LocationServiceListener {
    void onLocationChanged(Location location);

    void onStatusChanged(ServiceState status);

    void onError(Error error);
}
