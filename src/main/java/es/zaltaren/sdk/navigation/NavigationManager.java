package es.zaltaren.sdk.navigation;

import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.utils.Handler;

/**
 * Guides the user along a route: progress, out of route and destination reached.
 */
public interface NavigationManager {

    void addNavigationListener(NavigationListener listener) throws IllegalArgumentException;

    void removeNavigationListener(NavigationListener listener) throws IllegalArgumentException;

    void removeAllNavigationListeners();

    /** @return whether a navigation is running. */
    boolean isRunning();

    /**
     * Stops the navigation.
     * @return whether a navigation was running.
     */
    boolean removeUpdates();

    /** Starts navigating the route of the request; the locations come through {@link #updateWithLocation(Location)}. */
    void requestNavigationUpdates(NavigationRequest request) throws IllegalArgumentException;

    /** Asks for the route of the directions request, then navigates it with the SDK's locations. */
    void requestNavigationUpdates(NavigationRequest request, DirectionsRequest directionsRequest, Handler<Route> handler) throws IllegalArgumentException;

    /** Navigates the route of the request, with {@code listener} as its only listener. */
    void requestNavigationUpdates(NavigationRequest request, NavigationListener listener) throws IllegalArgumentException;

    /**
     * Updates the navigation with a new location of the user.
     * @return whether a navigation was running.
     */
    boolean updateWithLocation(Location location);

    /** Updates the navigation with an event of a navigation run by the map viewer. */
    void updateNavigationState(ExternalNavigation externalNavigation);
}
