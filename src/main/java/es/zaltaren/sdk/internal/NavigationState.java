/*
 * Wraps one navigation request in a tracker whose update step turns each location into a single
 * navigation event. The location is matched to the closest point of the route monitor's segments.
 * A point too far from the route reports the user outside it, and a point close enough to the goal
 * reports arrival. Any other location builds a progress object that is stored on the tracker and
 * sent to the listener.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Indication;
import es.zaltaren.sdk.model.directions.RouteStep;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.navigation.NavigationProgress;
import es.zaltaren.sdk.navigation.NavigationListener;
import es.zaltaren.sdk.navigation.NavigationRequest;

import java.util.List;

/**
 * A running navigation: its tracker and the listener of its events.
 */
public class NavigationState {
    /** Walking speed that the time to the goal assumes, in metres per second. */
    public static final double WALKING_SPEED = 1.0;

    public final NavigationTracker tracker;
    public final NavigationListener listener;

    public NavigationState(NavigationRequest request, NavigationListener listener) {
        this.listener = listener;
        this.tracker = new NavigationTracker(request) {
            @Override
            public void updateNavigation(NavigationState navigation, Location location, NavigationListener navigationListener) {
                Point point = new Point(location.getBuildingIdentifier(), location.getFloorIdentifier(),
                        location.getCoordinate(), location.getCartesianCoordinate());
                Graph.Node<Point, RouteStep> closest = routeMonitor.segments.closestNode(point);
                // closest.cost is the distance from the location to the route; when no closest
                // node is found, the user is also treated as outside the route.
                if (closest == null || closest.cost > this.request.getOutsideRouteThreshold()) {
                    navigationListener.onUserOutsideRoute();
                    return;
                }
                RouteProgress.RouteStepProgress stepProgress = new RouteProgress.RouteStepProgress(routeMonitor.converter, closest);
                // This check runs before any progress is built, so the update that reaches the
                // goal sends no progress. With a 2 m threshold, 1.5 m remaining ends the
                // navigation.
                if (stepProgress.remainingDistance <= this.request.getDistanceToGoalThreshold()) {
                    navigationListener.onDestinationReached();
                    return;
                }
                List<RouteStep> steps = this.request.getRoute().getSteps();
                List<Indication> indications = this.request.getRoute().getIndications();
                NavigationProgress progress = new NavigationProgress();
                progress.closestPointInRoute = new Point(point.getBuildingIdentifier(), point.getFloorIdentifier(),
                        routeMonitor.converter.toCoordinate(closest.location), closest.location);
                progress.closestLocationInRoute = location;
                progress.distanceToClosestPointInRoute = closest.cost;
                // If the current step is not in the route's list, indexOf gives -1.
                progress.currentStepIndex = steps.indexOf(stepProgress.currentStep);
                // The loop never stops early, so later matches overwrite earlier ones. With
                // origins 0, 2 and 5 and current step 3, the current indication starts at 2 and
                // the next starts at 5.
                for (int i = 0; i < indications.size(); i++) {
                    // The current indication is the last one that starts at or before the current step
                    if (indications.get(i).getStepIdxOrigin() <= progress.currentStepIndex) {
                        progress.currentIndication = indications.get(i);
                        progress.nextIndication = i + 1 < indications.size() ? indications.get(i + 1) : null;
                    }
                }
                progress.distanceToGoal = stepProgress.remainingDistance;
                progress.distanceToEndStep = stepProgress.distanceToStepEnd;
                // At 1.0 m/s the time in seconds equals the remaining metres, so 42 m gives 42 s.
                progress.timeToGoal = stepProgress.remainingDistance / WALKING_SPEED;
                this.progress = progress;
                navigationListener.onProgress(progress);
            }
        };
    }
}
