package es.zaltaren.sdk.model.navigation;

import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Indication;
import es.zaltaren.sdk.model.internal.FromMap;
import es.zaltaren.sdk.model.internal.FromMapConverter;
import es.zaltaren.sdk.model.location.Location;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the user is on the route being navigated, and what remains of it.
 */
public class NavigationProgress implements MapperInterface {
    /** The point of the route closest to the user. */
    @FromMap
    public Point closestPointInRoute;
    /** The last location of the user. */
    @FromMap
    public Location closestLocationInRoute;
    /** Distance from the user to the route, in metres. */
    @FromMap
    public double distanceToClosestPointInRoute;
    /** The indication to follow now. */
    @FromMap
    public Indication currentIndication;
    /** The indication that follows the current one, or null. */
    @FromMap
    public Indication nextIndication;
    /** Index of the step of the route that the user is on. */
    @FromMap
    public int currentStepIndex;
    /** Distance to the goal, in metres. */
    @FromMap
    public double distanceToGoal;
    /** Distance to the end of the current step, in metres. */
    @FromMap
    public double distanceToEndStep;
    /** Time to the goal at walking speed, in seconds. */
    @FromMap
    public double timeToGoal;

    public NavigationProgress() {
    }

    public static NavigationProgress fromMap(Map<String, Object> map) throws IllegalArgumentException {
        return FromMapConverter.convert(map, NavigationProgress.class);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("closestPointInRoute", closestPointInRoute == null ? null : closestPointInRoute.toMap());
        map.put("closestLocationInRoute", closestLocationInRoute == null ? null : closestLocationInRoute.toMap());
        map.put("distanceToClosestPointInRoute", distanceToClosestPointInRoute);
        map.put("currentIndication", currentIndication == null ? null : currentIndication.toMap());
        map.put("nextIndication", nextIndication == null ? null : nextIndication.toMap());
        map.put("currentStepIndex", currentStepIndex);
        map.put("distanceToGoal", distanceToGoal);
        map.put("distanceToEndStep", distanceToEndStep);
        map.put("timeToGoal", timeToGoal);
        return map;
    }
}
