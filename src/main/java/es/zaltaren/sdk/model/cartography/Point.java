/*
 * Represents a position as a global coordinate plus an optional building, floor and cartesian
 * coordinate. A non-null floor identifier alone makes the point indoor. Points convert to and from
 * plain maps, compare by all four fields, and round-trip through a Parcel that CREATOR reads in
 * the order writeToParcel writes.
 */
package es.zaltaren.sdk.model.cartography;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A position: global coordinate, plus building, floor and cartesian coordinate when indoor.
 * A point without a floor is outdoor.
 */
public class Point implements Parcelable, MapperInterface {
    /**
     * Uses "-1" identifiers so it counts as indoor, with the empty coordinate and the cartesian
     * origin.
     */
    public static final Point EMPTY_INDOOR =
            new Point("-1", "-1", Coordinate.EMPTY, new CartesianCoordinate(0, 0));

    public final String buildingIdentifier;
    public final String floorIdentifier;
    public final Coordinate coordinate;
    public final CartesianCoordinate cartesianCoordinate;

    public Point(String buildingIdentifier, String floorIdentifier, Coordinate coordinate,
                 CartesianCoordinate cartesianCoordinate) {
        this.buildingIdentifier = buildingIdentifier;
        this.floorIdentifier = floorIdentifier;
        this.coordinate = coordinate;
        this.cartesianCoordinate = cartesianCoordinate;
    }

    public Point(String buildingIdentifier, String floorIdentifier, Coordinate coordinate) {
        // Without a cartesian coordinate, toMap stores null under cartesianCoordinate and the
        // parcel holds a null parcelable.
        this(buildingIdentifier, floorIdentifier, coordinate, null);
    }

    public Point(String buildingIdentifier, Coordinate coordinate) {
        // Leaves the floor null, so the point is outdoor even though it names a building.
        this(buildingIdentifier, null, coordinate, null);
    }

    public Point(Coordinate coordinate) {
        this(null, coordinate);
    }

    public String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    public String getFloorIdentifier() {
        return floorIdentifier;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public CartesianCoordinate getCartesianCoordinate() {
        return cartesianCoordinate;
    }

    public boolean isIndoor() {
        // Only the floor identifier decides. A point with a building but no floor is outdoor, and
        // one with a floor but no building is indoor.
        return floorIdentifier != null;
    }

    public boolean isOutdoor() {
        return !isIndoor();
    }

    /** @return whether both points are indoor on the same floor of the same building. */
    public boolean sameFloor(Point other) {
        // Both isIndoor checks run first, so floorIdentifier is non-null when equals is called.
        // Buildings are compared null-safely, so two indoor points with null buildings and the
        // same floor count as the same floor.
        return isIndoor() && other.isIndoor() && Objects.equals(buildingIdentifier, other.buildingIdentifier)
                && floorIdentifier.equals(other.floorIdentifier);
    }

    @SuppressWarnings("unchecked")
    public static Point fromMap(Map<String, Object> map) {
        // The cartesian entry is optional: a missing key or a null value gives a point without
        // one.
        Object cartesian = map.get("cartesianCoordinate");
        return new Point((String) map.get("buildingIdentifier"), (String) map.get("floorIdentifier"),
                Coordinate.fromMap((Map<String, Object>) map.get("coordinate")),
                cartesian == null ? null : CartesianCoordinate.fromMap((Map<String, Object>) cartesian));
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("buildingIdentifier", buildingIdentifier);
        map.put("floorIdentifier", floorIdentifier);
        map.put("coordinate", coordinate.toMap());
        map.put("cartesianCoordinate", cartesianCoordinate == null ? null : cartesianCoordinate.toMap());
        // isIndoor and isOutdoor are written as derived values for the map's readers, and fromMap
        // ignores them.
        map.put("isIndoor", isIndoor());
        map.put("isOutdoor", isOutdoor());
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Point)) return false;
        Point that = (Point) o;
        // All four fields take part, so the same place with and without a cartesian coordinate
        // gives two different points.
        return Objects.equals(buildingIdentifier, that.buildingIdentifier)
                && Objects.equals(floorIdentifier, that.floorIdentifier)
                && Objects.equals(coordinate, that.coordinate)
                && Objects.equals(cartesianCoordinate, that.cartesianCoordinate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(buildingIdentifier, floorIdentifier, coordinate, cartesianCoordinate);
    }

    @Override
    public String toString() {
        return "Point{buildingIdentifier='" + buildingIdentifier + "', floorIdentifier='" + floorIdentifier
                + "', coordinate=" + coordinate + ", cartesianCoordinate=" + cartesianCoordinate + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(buildingIdentifier);
        dest.writeString(floorIdentifier);
        dest.writeParcelable(coordinate, flags);
        dest.writeParcelable(cartesianCoordinate, flags);
    }

    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the two readString calls return the
            // building and then the floor, as writeToParcel wrote them.
            return new Point(in.readString(), in.readString(),
                    in.readParcelable(Coordinate.class.getClassLoader()),
                    in.readParcelable(CartesianCoordinate.class.getClassLoader()));
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };
}
