package es.zaltaren.sdk.location;

import es.zaltaren.sdk.model.cartography.Geofence;

import java.util.List;

/**
 * Use this interface to handle geofence updates.
 */
public interface GeofenceListener {

    /**
     * Callback called when device has entered one or more geofences
     */
    void onEnteredGeofences(List<Geofence> geofences);

    /**
     * Callback called when device has exit from one or more geofences
     */
    void onExitedGeofences(List<Geofence> geofences);

}
