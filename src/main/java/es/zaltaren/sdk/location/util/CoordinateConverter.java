package es.zaltaren.sdk.location.util;

import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Dimensions;

/**
 * Converts between a building's cartesian coordinates (metres from its corner, x along the width,
 * y along the height, the building turned counterclockwise by its rotation) and WGS84 coordinates,
 * through the building's dimensions, centre and rotation (local flat-earth approximation).
 */
public class CoordinateConverter {
    public static final double EARTH_RADIUS = 6378137.0;

    public final Dimensions dimensions;
    public final Coordinate center;
    public final double rotation;
    public final double metresPerDegreeLat;
    public final double metresPerDegreeLng;

    public CoordinateConverter(Dimensions dimensions, Coordinate center) {
        this(dimensions, center, Angle.EMPTY);
    }

    public CoordinateConverter(Dimensions dimensions, Coordinate center, Angle rotation) {
        this.dimensions = dimensions;
        this.center = center;
        this.rotation = rotation.radians();
        metresPerDegreeLat = Math.toRadians(EARTH_RADIUS);
        metresPerDegreeLng = metresPerDegreeLat * Math.cos(Math.toRadians(center.getLatitude()));
    }

    public Coordinate toCoordinate(CartesianCoordinate cartesian) {
        double dx = cartesian.getX() - dimensions.getWidth() / 2;
        double dy = cartesian.getY() - dimensions.getHeight() / 2;
        double east = dx * Math.cos(rotation) - dy * Math.sin(rotation);
        double north = dx * Math.sin(rotation) + dy * Math.cos(rotation);
        return new Coordinate(center.getLatitude() + north / metresPerDegreeLat,
                center.getLongitude() + east / metresPerDegreeLng);
    }

    public CartesianCoordinate toCartesianCoordinate(Coordinate coordinate) {
        double north = (coordinate.getLatitude() - center.getLatitude()) * metresPerDegreeLat;
        double east = (coordinate.getLongitude() - center.getLongitude()) * metresPerDegreeLng;
        return new CartesianCoordinate(
                east * Math.cos(rotation) + north * Math.sin(rotation) + dimensions.getWidth() / 2,
                -east * Math.sin(rotation) + north * Math.cos(rotation) + dimensions.getHeight() / 2);
    }

    /** @return the global angle (clockwise from east) of an angle of the building (counterclockwise from its x axis). */
    public Angle toAngle(Angle cartesianAngle) {
        return Angle.fromRadians(-(cartesianAngle.radians() + rotation));
    }

    /** @return the angle of the building of a global angle: the inverse of {@link #toAngle(Angle)}. */
    public Angle toCartesianAngle(Angle angle) {
        return Angle.fromRadians(-angle.radians() - rotation);
    }
}
