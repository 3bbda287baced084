package es.zaltaren.sdk.model.directions;

import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.internal.BuildingWithFloors;
import es.zaltaren.sdk.internal.EdgeSource;
import es.zaltaren.sdk.internal.JsonUtils;
import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.cartography.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A route between two points of a building: its steps and the indications to follow them.
 */
public class Route implements EdgeSource<Point, RouteStep>, MapperInterface {
    public final DirectionsRequest request;
    public final List<RouteStep> steps;
    public final List<Indication> indications;
    public final BuildingWithFloors building;
    public final Collection<Floor> buildingFloors;
    public final List<Restriction> restrictions;
    public final Poi poiTo;

    public Route(Builder builder) {
        request = builder.request;
        // A null list becomes an empty one, so the loops below need no null checks. A list that is
        // given is kept without a copy. building, buildingFloors and poiTo may stay null.
        steps = builder.steps == null ? new ArrayList<RouteStep>() : builder.steps;
        indications = builder.indications == null ? new ArrayList<Indication>() : builder.indications;
        building = builder.building;
        buildingFloors = builder.buildingFloors;
        restrictions = builder.restrictions == null ? new ArrayList<Restriction>() : builder.restrictions;
        poiTo = builder.poiTo;
    }

    public DirectionsRequest getRequest() {
        return request;
    }

    public List<RouteStep> getSteps() {
        return steps;
    }

    public List<Indication> getIndications() {
        return indications;
    }

    /** @return the building of the route, which converts its cartesian coordinates. */
    public BuildingWithFloors getRouteInfo() {
        return building;
    }

    @Override
    public Collection<RouteStep> getEdges() {
        return steps;
    }

    /** @return the points of the route, in order. */
    public List<Point> getPoints() {
        List<Point> points = new ArrayList<>();
        for (RouteStep step : steps) {
            points.add(step.getFrom());
        }
        if (!steps.isEmpty()) {
            points.add(steps.get(steps.size() - 1).getTo());
        }
        return points;
    }

    /** @return the points of the route grouped in runs on one floor. */
    public List<RouteSegment> getSegments() {
        // Starts a new segment whenever the floor changes between consecutive points, so coming
        // back to a floor opens another segment. Example: floors 1, 1, 2, 1 give [1, 1], [2], [1].
        // Null floor identifiers count as equal.
        List<RouteSegment> segments = new ArrayList<>();
        RouteSegment segment = null;
        for (Point point : getPoints()) {
            if (segment == null || !Objects.equals(segment.floorIdentifier, point.getFloorIdentifier())) {
                segment = new RouteSegment(point.getFloorIdentifier(), new ArrayList<Point>());
                segments.add(segment);
            }
            segment.points.add(point);
        }
        return segments;
    }

    @SuppressWarnings("unchecked")
    public static Route fromMap(Map<String, Object> map) {
        // A missing key or a value of another type is skipped. building, buildingFloors and
        // restrictions are never read, so the result has them null or empty.
        Map<String, Object> plain = (Map<String, Object>) JsonUtils.toPlain(map);
        Builder builder = new Builder();
        if (plain.get("request") instanceof Map) {
            builder.request(DirectionsRequest.fromMap((Map<String, Object>) plain.get("request")));
        }
        List<RouteStep> steps = new ArrayList<>();
        if (plain.get("steps") instanceof List) {
            // Every element must be a Map; anything else throws ClassCastException.
            for (Object step : (List<Object>) plain.get("steps")) {
                steps.add(RouteStep.fromMap((Map<String, Object>) step));
            }
        }
        List<Indication> indications = new ArrayList<>();
        if (plain.get("indications") instanceof List) {
            for (Object indication : (List<Object>) plain.get("indications")) {
                indications.add(Indication.fromMap((Map<String, Object>) indication));
            }
        }
        if (plain.get("poiTo") instanceof Map) {
            builder.poiTo(Poi.fromMap((Map<String, Object>) plain.get("poiTo")));
        }
        return builder.steps(steps).indications(indications).build();
    }

    /**
     * "points" and "segments" are derived for readers of the map. fromMap ignores them and
     * rebuilds them from the steps. building, buildingFloors and restrictions are not written.
     */
    @Override
    public Map<String, Object> toMap() {
        List<Map<String, Object>> stepMaps = new ArrayList<>();
        for (RouteStep step : steps) {
            stepMaps.add(step.toMap());
        }
        List<Map<String, Object>> indicationMaps = new ArrayList<>();
        for (Indication indication : indications) {
            indicationMaps.add(indication.toMap());
        }
        List<Map<String, Object>> pointMaps = new ArrayList<>();
        for (Point point : getPoints()) {
            pointMaps.add(point.toMap());
        }
        List<Map<String, Object>> segmentMaps = new ArrayList<>();
        for (RouteSegment segment : getSegments()) {
            segmentMaps.add(segment.toMap());
        }
        Map<String, Object> map = new HashMap<>();
        map.put("request", request == null ? null : request.toMap());
        map.put("steps", stepMaps);
        map.put("indications", indicationMaps);
        map.put("points", pointMaps);
        map.put("segments", segmentMaps);
        map.put("poiTo", poiTo == null ? null : poiTo.toMap());
        return map;
    }

    /**
     * Every field may be left null; Route swaps the null lists for empty ones and copies nothing.
     */
    public static final class Builder {
        private DirectionsRequest request;
        private List<RouteStep> steps;
        private List<Indication> indications;
        private BuildingWithFloors building;
        private Collection<Floor> buildingFloors;
        private List<Restriction> restrictions;
        private Poi poiTo;

        public Builder request(DirectionsRequest request) {
            this.request = request;
            return this;
        }

        public Builder steps(List<RouteStep> steps) {
            this.steps = steps;
            return this;
        }

        public Builder indications(List<Indication> indications) {
            this.indications = indications;
            return this;
        }

        public Builder building(BuildingWithFloors building) {
            this.building = building;
            return this;
        }

        public Builder buildingFloors(Collection<Floor> buildingFloors) {
            this.buildingFloors = buildingFloors;
            return this;
        }

        public Builder restrictions(List<Restriction> restrictions) {
            this.restrictions = restrictions;
            return this;
        }

        public Builder poiTo(Poi poiTo) {
            this.poiTo = poiTo;
            return this;
        }

        public Route build() {
            return new Route(this);
        }
    }
}
