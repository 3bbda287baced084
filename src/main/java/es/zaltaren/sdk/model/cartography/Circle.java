/*
 * Models a circular area on a map, given by a center Point and a float radius, that can be passed
 * through an Android Parcel, turned into a key-value map, and tested against route edges as a
 * RouteExclusion. collidesWith decides whether a route edge passes within the radius of the center
 * on the center's floor. contains checks whether a point lies within the radius in plane
 * coordinates.
 */
package es.zaltaren.sdk.model.cartography;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.internal.RouteExclusion;
import es.zaltaren.sdk.internal.Edge;
import es.zaltaren.sdk.internal.GeometryUtils;
import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.directions.Collision;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.HashMap;
import java.util.Map;

public class Circle implements Parcelable, RouteExclusion, MapperInterface {

    public static final Creator<Circle> CREATOR = new Creator<Circle>() {
        @Override
        public Circle createFromParcel(Parcel in) {
            return new Circle(in);
        }

        @Override
        public Circle[] newArray(int size) {
            return new Circle[size];
        }
    };
    /**
     * Both fields are public and mutable, so a Circle can change after it has been put in a
     * hash-based collection.
     */
    public Point center;
    public float radius;

    public Circle(Point center, float radius) {
        this.center = center;
        this.radius = radius;
    }

    public Circle(Parcel in) {
        center = in.readParcelable(Point.class.getClassLoader());
        radius = in.readFloat();
    }

    /**
     * Returns a Collision that was never marked as colliding when the center or its coordinate is
     * null, or when neither end of the edge shares the center's floor.
     */
    public Collision collidesWith(Edge<? extends Point> edge) {
        Collision collision = new Collision();
        if (center == null || center.getCartesianCoordinate() == null) {
            return collision;
        }
        // An edge counts when at least one endpoint is on the center's floor, so an edge that
        // links this floor to another is still tested.
        if (!edge.getFrom().sameFloor(center) && !edge.getTo().sameFloor(center)) {
            return collision;
        }

        boolean colliding;
        // The distance from the center to its nearest point on the edge gives the gap between the
        // circle and the edge.
        CartesianCoordinate colliderPoint = GeometryUtils.nearestPoint(
                edge.getFrom().getCartesianCoordinate(),
                edge.getTo().getCartesianCoordinate(),
                center.getCartesianCoordinate());
        double distance = colliderPoint.distanceTo(center.getCartesianCoordinate());
        // The test is inclusive: with radius 5 and a nearest point exactly 5 away, the edge
        // collides.
        colliding = distance <= radius;

        collision.setColliding(colliding);
        return collision;
    }

    /**
     * Unlike collidesWith, this compares only plane coordinates and never checks floors, so a
     * point on another floor above the center counts as inside.
     */
    public boolean contains(Point p) {
        return center != null && center.getCartesianCoordinate() != null
                && GeometryUtils.distance(this.center.getCartesianCoordinate(), p.getCartesianCoordinate()) <= radius;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order, center and then radius, must match the reads in Circle(Parcel).
        parcel.writeParcelable(this.center, i);
        parcel.writeFloat(this.radius);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Circle circle = (Circle) o;

        if (Float.compare(circle.radius, radius) != 0) return false;
        return center != null ? center.equals(circle.center) : circle.center == null;

    }

    @Override
    public int hashCode() {
        int result = center != null ? center.hashCode() : 0;
        // +0.0f and -0.0f compare equal with !=, so both radii hash to 0.
        result = 31 * result + (radius != +0.0f ? Float.floatToIntBits(radius) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Circle{" +
                "center=" + center +
                ", radius=" + radius +
                '}';
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // The center is stored as its own nested map, not as the Point object.
        map.put("center", getCenter().toMap());
        map.put("radius", getRadius());
        return map;
    }

    public Point getCenter() {
        return center;
    }

    public float getRadius() {
        return radius;
    }
}
