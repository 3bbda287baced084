/*
 * Base for navigation tracking: subclasses implement updateNavigation, and the constructor
 * prepares a RouteProgress for the request's route.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.navigation.NavigationProgress;
import es.zaltaren.sdk.navigation.NavigationListener;
import es.zaltaren.sdk.navigation.NavigationRequest;

public abstract class NavigationTracker {

    public NavigationProgress progress;
    public final NavigationRequest request;
    public RouteProgress routeMonitor;

    /**
     * Each subclass decides how a state and location update the navigation and reach the listener.
     */
    public abstract void updateNavigation(NavigationState state, Location location,
                                          NavigationListener navigationListener);

    public NavigationTracker(
            NavigationRequest request
    ) {
        this.request = request;

        // The converter comes from the route's info and is passed to the route monitor together
        // with the request's outside-route threshold.
        CoordinateConverter coordinateConverter = request.getRoute()
                .getRouteInfo()
                .getCoordinateConverter();
        routeMonitor = new RouteProgress(
                request.getRoute(),
                coordinateConverter,
                request.getOutsideRouteThreshold()
        );
    }
}
