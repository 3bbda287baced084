/*
 * Runs navigation in one of two ways. Internally, a validated request gets a NavigationState that
 * is fed location fixes. Externally, NAVIGATION_STARTED, PROGRESS, FINISHED, CANCELLED and
 * OUT_OF_ROUTE messages are relayed. Both ways share the listener set, lastLocation, the route in
 * SdkSession.instance.navigationRoute, and the running flag derived from navigator and request or
 * from externalStarted. Every outcome reaches listeners through ErrorFactory post helpers.
 * stopNavigation resets all of this shared state and unregisters from the location manager.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.navigation.NavigationProgress;
import es.zaltaren.sdk.navigation.ExternalNavigation;
import es.zaltaren.sdk.navigation.NavigationListener;
import es.zaltaren.sdk.navigation.NavigationManager;
import es.zaltaren.sdk.navigation.NavigationRequest;
import es.zaltaren.sdk.utils.Handler;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NavigationManagerImpl implements NavigationManager, LocationListener {

    /**
     * Backed by ConcurrentHashMap, so iterating it never throws ConcurrentModificationException,
     * and registering the same listener twice keeps one entry.
     */
    public final Set<NavigationListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<NavigationListener, Boolean>());
    public NavigationRequest request;
    public NavigationState navigator;
    public long lastUpdateTime;

    public Location lastLocation;
    public boolean externalStarted = false;
    public Route route;

    public NavigationManagerImpl() {
    }

    public final boolean stopNavigation() {
        // Read before the fields are cleared, because isRunning depends on them. removeUpdates
        // uses the result to decide whether to post a cancellation.
        boolean isRunning = isRunning();
        request = null;
        externalStarted = false;
        navigator = null;
        lastLocation = null;
        SdkSession.instance.navigationRoute = null;
        ZaltarenSdk.locationManager().removeLocationListener(this);
        return isRunning;
    }

    @Override
    public void addNavigationListener(NavigationListener listener) throws IllegalArgumentException {
        listeners.add(listener);
    }

    @Override
    public boolean isRunning() {
        if (externalStarted) {
            return true;
        }
        // request is never null here while navigator is set, because both are assigned together at
        // start and nulled together in stopNavigation.
        return navigator != null && request.getRoute() != null;
    }

    @Override
    public boolean removeUpdates() {
        final boolean isRunning = stopNavigation();
        if (isRunning) {
            // A cancellation is posted only if something was running, so a redundant call notifies
            // nobody.
            ErrorFactory.postCancellation(listeners);
        }
        return isRunning;
    }

    @Override
    public void onError(es.zaltaren.sdk.error.Error error) {
        // Detaches from location updates but keeps the navigation fields, so isRunning can still
        // report true.
        ZaltarenSdk.locationManager().removeLocationListener(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (isRunning()) {
            lastLocation = location;
            long currentTime = System.currentTimeMillis();
            // Throttles processing to one fix per 1000 ms. With lastUpdateTime at 10000, a fix at
            // 10600 is only stored in lastLocation, while a fix at 11000 is processed and becomes
            // the new reference. lastLocation is refreshed on every fix either way.
            if ((currentTime - lastUpdateTime) >= 1000) {
                updateWithLocation(location);
                lastUpdateTime = currentTime;
            }
        }
    }

    @Override
    public void onStatusChanged(LocationStatus status) {

    }

    @Override
    public void removeAllNavigationListeners() {
        listeners.clear();
    }
    
    @Override
    public void removeNavigationListener(final NavigationListener listener) throws IllegalArgumentException {
        if (listener == null) {
            throw new IllegalArgumentException("listener was null");
        }
        listeners.remove(listener);
    }

    @Override
    public void requestNavigationUpdates(NavigationRequest request) throws IllegalArgumentException {
        if (request == null) {
            throw new IllegalArgumentException("request was null");
        }
        if (request.getRoute() == null) {
            throw new IllegalArgumentException("request.route was null");
        }
        if (request.getDistanceToGoalThreshold() <= 0) {
            throw new IllegalArgumentException("request.distanceToGoalThreshold was negative or zero");
        }
        if (request.getOutsideRouteThreshold() <= 0) {
            throw new IllegalArgumentException("request.outsideRouteThreshold was negative or zero");
        }
        // An internal start is refused while external navigation runs. Only stopNavigation clears
        // externalStarted.
        if (externalStarted) {
            throw new IllegalArgumentException("External navigation already started");
        }
        // The old navigation is stopped first, so its listeners get a cancellation before the new
        // start is posted.
        if (isRunning()) {
            removeUpdates();
        }
        this.request = request;
        // The callbacks re-post NavigationState events to every registered listener, reading the
        // request field at call time rather than capturing it.
        this.navigator = new NavigationState(request, new NavigationListener() {
            @Override
            public void onProgress(NavigationProgress progress) {
                ErrorFactory.postProgress(listeners, progress);
                Route route = NavigationManagerImpl.this.request.getRoute();
                ErrorFactory.postProgressWithRoute(listeners, progress, route);
            }

            @Override
            public void onDestinationReached() {
                // The route is read before stopNavigation nulls request, so the route-aware
                // arrival post still receives it.
                Route route = NavigationManagerImpl.this.request.getRoute();
                stopNavigation();
                ErrorFactory.postDestinationReached(listeners);
                ErrorFactory.postRouteDestinationReached(listeners, route);
            }

            @Override
            public void onUserOutsideRoute() {
                ErrorFactory.postUserOutsideRoute(listeners);
            }
        });
        lastUpdateTime = System.currentTimeMillis();
        SdkSession.instance.navigationRoute = request.getRoute();
        ErrorFactory.postStart(listeners, request.getRoute());
    }

    @Override
    public void requestNavigationUpdates(NavigationRequest request, DirectionsRequest directionsRequest, final Handler<Route> handler) throws IllegalArgumentException {

        if (request == null) {
            throw new IllegalArgumentException("navigationRequest was null");
        }
        if (directionsRequest == null) {
            throw new IllegalArgumentException("directionsRequest was null");
        }
        if (externalStarted) {
            throw new IllegalArgumentException("External navigation already started");
        }
        final NavigationRequest navigationRequest = request;

        Handler<Route> routeHandler = new Handler<Route>() {
            @Override
            public void onSuccess(Route route) {
                // The route from directions is set on the request, and the one-argument overload
                // validates it and starts. If validation throws, for example for a zero threshold,
                // the exception leaves this callback and handler.onSuccess is not called.
                navigationRequest.setRoute(route);
                requestNavigationUpdates(navigationRequest);
                // Only this path subscribes to location updates. The one-argument overload
                // registers nothing itself.
                ZaltarenSdk.locationManager().addLocationListener(NavigationManagerImpl.this);
                handler.onSuccess(route);
            }

            @Override
            public void onFailure(es.zaltaren.sdk.error.Error error) {
                handler.onFailure(error);
            }
        };
        ZaltarenSdk.directionsManager().requestDirections(directionsRequest, routeHandler);

    }

    @Override
    public void requestNavigationUpdates(NavigationRequest request, NavigationListener listener) throws IllegalArgumentException {
        if (listener == null) {
            throw new IllegalArgumentException("listener was null");
        }
        // Clearing first means any cancellation posted for a previous navigation reaches only the
        // new listener.
        listeners.clear();
        addNavigationListener(listener);
        requestNavigationUpdates(request);
    }

    @Override
    public boolean updateWithLocation(Location location) {
        if (isRunning() && navigator != null) {
            navigator.tracker.updateNavigation(navigator, location, navigator.listener);
            return true;
        }
        return false;
    }

    @Override
    public void updateNavigationState(ExternalNavigation externalNavigation) {
        // A start message is ignored while any navigation runs. Otherwise its payload becomes the
        // route shared with the session and announced to listeners.
        if (externalNavigation.getMessageType().equals(ExternalNavigation.MessageType.NAVIGATION_STARTED)) {
            Map<String, Object> payload = externalNavigation.getPayload();
            if (!isRunning()) {
                ZaltarenSdk.locationManager().addLocationListener(this);
                externalStarted = true;
                Route ro = Route.fromMap(payload);
                route = ro;
                SdkSession.instance.navigationRoute = ro;
                ErrorFactory.postStart(listeners, route);
            }
            return;
        }
        if (!isRunning()) return;
        switch (externalNavigation.getMessageType()) {
            case PROGRESS:
                Map<String, Object> payload = externalNavigation.getPayload();
                if (lastLocation != null) {
                    // Modifies the payload map in place, adding the latest device fix before it is
                    // parsed into progress.
                    payload.put("closestLocationInRoute", lastLocation.toMap());
                }
                NavigationProgress progress = NavigationProgress.fromMap(payload);
                ErrorFactory.postProgress(listeners, progress);
                ErrorFactory.postProgressWithRoute(listeners, progress, route);
                break;
            case NAVIGATION_FINISHED:
                ErrorFactory.postDestinationReached(listeners);
                ErrorFactory.postRouteDestinationReached(listeners, Route.fromMap(externalNavigation.getPayload()));
                stopNavigation();
                break;
            case NAVIGATION_CANCELLED:
                ErrorFactory.postCancellation(listeners);
                stopNavigation();
                break;
            case OUT_OF_ROUTE:
                ErrorFactory.postUserOutsideRoute(listeners);
                // Leaving the route ends external navigation, whereas the internal
                // onUserOutsideRoute only notifies.
                stopNavigation();
                break;
        }
    }
}
