/*
 * Describes one step of a route from one point to another, with its length and the distances still
 * ahead, as an edge over points. A step can be made three ways: through the builder, through
 * fromMap, which fills the annotated fields by reflection, or through the no-argument constructor
 * that this reflection needs. toMap writes each field under its own field name, which is the same
 * key fromMap reads back.
 */
package es.zaltaren.sdk.model.directions;

import es.zaltaren.sdk.internal.Edge;
import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.internal.FromMap;
import es.zaltaren.sdk.model.internal.FromMapConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * One stretch of a route, between two consecutive points.
 */
public class RouteStep implements Edge<Point>, MapperInterface {
    @FromMap
    private int id;
    @FromMap
    private Point from;
    @FromMap
    private Point to;
    @FromMap
    private boolean isLast;
    @FromMap
    private double distance;
    @FromMap
    private double distanceToGoal;
    /**
     * Nullable. A missing or null map entry leaves it null, which the getter reports as no floor
     * change ahead.
     */
    @FromMap
    private Double distanceToFloorChange;

    /**
     * FromMapConverter creates the object through this constructor before it sets any fields.
     * Without it, fromMap throws IllegalArgumentException.
     */
    public RouteStep() {
    }

    public RouteStep(Builder builder) {
        id = builder.id;
        from = builder.from;
        to = builder.to;
        isLast = builder.isLast;
        distance = builder.distance;
        // The builder calls this value distanceToEnd, and it is stored in distanceToGoal.
        distanceToGoal = builder.distanceToEnd;
        distanceToFloorChange = builder.distanceToFloorChange;
    }

    /**
     * Keys missing from the map leave fields at their defaults (0, false, null). Numbers are
     * coerced to the field's type, so an Integer 5 under "distance" becomes 5.0. Nested maps under
     * "from" and "to" are passed to Point's static fromMap.
     */
    public static RouteStep fromMap(Map<String, Object> map) {
        return FromMapConverter.convert(map, RouteStep.class);
    }

    public int getId() {
        return id;
    }

    @Override
    public Point getFrom() {
        return from;
    }

    @Override
    public Point getTo() {
        return to;
    }

    public boolean isLast() {
        return isLast;
    }

    /** @return the length of this step, in metres. */
    public double getDistance() {
        return distance;
    }

    /** @return the distance from the start of this step to the end of the route, in metres. */
    public double getDistanceToGoal() {
        return distanceToGoal;
    }

    /** @return the distance from the start of this step to the next floor change, or null if there is none. */
    public Double getDistanceToFloorChange() {
        return distanceToFloorChange;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        // from and to must both be set; a step built without them throws NullPointerException
        // here.
        map.put("from", from.toMap());
        map.put("to", to.toMap());
        map.put("isLast", isLast);
        map.put("distance", distance);
        map.put("distanceToGoal", distanceToGoal);
        map.put("distanceToFloorChange", distanceToFloorChange);
        return map;
    }

    public static final class Builder {
        private int id;
        private Point from;
        private Point to;
        private boolean isLast;
        private double distance;
        private double distanceToEnd;
        private Double distanceToFloorChange;

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder from(Point from) {
            this.from = from;
            return this;
        }

        public Builder to(Point to) {
            this.to = to;
            return this;
        }

        public Builder isLast(boolean isLast) {
            this.isLast = isLast;
            return this;
        }

        public Builder distance(double distance) {
            this.distance = distance;
            return this;
        }

        public Builder distanceToEnd(double distanceToEnd) {
            this.distanceToEnd = distanceToEnd;
            return this;
        }

        public Builder distanceToFloorChange(Double distanceToFloorChange) {
            this.distanceToFloorChange = distanceToFloorChange;
            return this;
        }

        public RouteStep build() {
            return new RouteStep(this);
        }
    }
}
