/*
 * Pairs a floor identifier with a list of points and flattens both into a map of plain values. The
 * list is kept as passed, not copied.
 */
package es.zaltaren.sdk.model.directions;

import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.cartography.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The consecutive points of a route that lie on one floor.
 */
public class RouteSegment implements MapperInterface {
    public final String floorIdentifier;
    public final List<Point> points;

    public RouteSegment(String floorIdentifier, List<Point> points) {
        this.floorIdentifier = floorIdentifier;
        this.points = points;
    }

    @Override
    public Map<String, Object> toMap() {
        // Each point becomes its own map, in list order. A null list or a null point makes this
        // throw NullPointerException.
        List<Map<String, Object>> pointMaps = new ArrayList<>();
        for (Point point : points) {
            pointMaps.add(point.toMap());
        }
        Map<String, Object> map = new HashMap<>();
        map.put("floorIdentifier", floorIdentifier);
        map.put("points", pointMaps);
        return map;
    }
}
