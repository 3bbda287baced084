package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.directions.RouteStep;

import java.util.ArrayList;

/**
 * Holds a route and helpers to compute the progress of the user through its steps.
 */
public class RouteProgress {

    public final Route route;
    public final CoordinateConverter converter;
    public final double routeLength;
    public final Graph<Point, RouteStep> segments;

    public static class RouteStepProgress {
        public final RouteStep currentStep;
        public final double distanceToStepEnd;
        public final double remainingDistance;
        public final CoordinateConverter converter;
        public final Graph.Node<Point, RouteStep> segment;

        public RouteStepProgress(
                CoordinateConverter converter,
                Graph.Node<Point, RouteStep> segment
        ) {
            this.converter = converter;
            this.segment = segment;
            // Order matters: distanceToStepEnd reads currentStep, and remainingDistance reads
            // both.
            this.currentStep = findLastStep();
            this.distanceToStepEnd = computeDistanceToStepEnd();
            this.remainingDistance = computeRemainingDistance();
        }

        /**
         * segment.edges must be non-empty or this throws; it is copied to a list so the last edge
         * can be indexed.
         */
        public final RouteStep findLastStep() {
            ArrayList edges = new ArrayList<>(segment.edges);
            return (RouteStep) edges.get(edges.size() - 1);
        }

        public final double computeDistanceToStepEnd() {
            return this.segment.location.distanceTo(currentStep.getTo().getCartesianCoordinate());
        }

        /**
         * Replaces the full step with what is left of it. E.g. distanceToGoal 120, step 30, 10
         * left to its end gives 100.
         */
        public final double computeRemainingDistance() {
            double distance = currentStep.getDistance();
            double distanceToGoal = currentStep.getDistanceToGoal();
            return distanceToGoal - distance + distanceToStepEnd;
        }
    }

    /**
     * The constructor for the class.
     * @param route the route we want to use to compute step progress.
     * @param converter helper class used to determine distances in cartesian space.
     * @param routeLength the length of the route.
     */
    public RouteProgress(Route route, CoordinateConverter converter, double routeLength) {
        this.route = route;
        this.segments = new Graph<>(route);
        this.converter = converter;
        this.routeLength = routeLength;
    }
}
