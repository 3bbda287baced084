/*
 * Builds route steps from an ordered list of points, one step for each pair of neighbouring
 * points. It walks from the last point to the first, so each step can carry running totals from
 * the step after it: remaining distance and distance to the next floor change.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.RouteStep;

import java.util.Arrays;
import java.util.List;

public class RouteSteps {
    /**
     * Needs at least one point, because an empty list makes the array size -1 and throws. A single
     * point yields an empty list.
     */
    public static List<RouteStep> buildSteps(List<? extends Point> directions) {
        RouteStep[] routeInstructions = new RouteStep[directions.size() - 1];
        RouteStep step = null;
        int j = directions.size() - 1;
        // Walks the points backwards so each step knows the distance remaining to the goal
        while (j >= 0) {
            Point point = directions.get(j);
            // The array index is the later step's id minus 2, and the stored id is index plus 1.
            // For points A, B, C, step B→C goes at index 1 with id 2, and A→B goes at index 0 with
            // id 1.
            int id = step == null ? routeInstructions.length : step.getId() - 2;
            double distance = step == null ? 0.0d : point.getCartesianCoordinate().distanceTo(step.getFrom().getCartesianCoordinate());
            double distanceToGoal = step == null ? 0.0d : step.getDistanceToGoal();
            // If the later step changes floor (both floor ids non-empty and different), the value
            // is this segment's length. Otherwise the later step's value is carried forward with
            // this segment added. Example: a later value of 5.0 plus a 3.0 segment gives 8.0. It
            // stays null if no floor change lies ahead.
            Double distanceToFloorChange = (step == null || step.getFrom().getFloorIdentifier().isEmpty() || step.getTo().getFloorIdentifier().isEmpty() || step.getFrom().getFloorIdentifier().equals(step.getTo().getFloorIdentifier())) ? (step == null || step.getDistanceToFloorChange() == null) ? null : Double.valueOf(distance + step.getDistanceToFloorChange().doubleValue()) : Double.valueOf(distance);
            RouteStep.Builder from = new RouteStep.Builder().from(point);
            Point last = step != null ? step.getFrom() : point;
            RouteStep newStep = from.to(last).id(id + 1).isLast(distanceToGoal == 0.0d).distance(distance).distanceToEnd(distance + distanceToGoal).distanceToFloorChange(distanceToFloorChange).build();
            // The first pass builds a zero-length step for the final point with id equal to the
            // array length. It is never stored and only seeds the totals.
            if (id < routeInstructions.length) {
                routeInstructions[id] = newStep;
            }
            j--;
            step = newStep;
        }
        // Arrays.asList returns a fixed-size list, so adding or removing elements throws.
        return Arrays.asList(routeInstructions);
    }
}
