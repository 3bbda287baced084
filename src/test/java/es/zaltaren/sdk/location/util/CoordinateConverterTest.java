/*
 * Checks that the converter maps cartesian metres of a 100 by 50 m building, centred on a
 * geographic coordinate and optionally rotated, to coordinates and back. One test round-trips a
 * corner, the centre and an angle. The other places the point (100, 25), 50 m along x from the
 * centre (50, 25), with and without a 90 degree turn.
 */
package es.zaltaren.sdk.location.util;

import static org.junit.Assert.assertEquals;

import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Dimensions;

import org.junit.Test;

public class CoordinateConverterTest {
    private static final Dimensions DIMENSIONS = new Dimensions(100, 50);
    private static final Coordinate CENTER = new Coordinate(40.4, -3.7);
    /**
     * Earth radius times pi/180 is the metres of arc per degree, used to turn the 50 m offset into
     * degrees.
     */
    private static final double METRES_PER_DEGREE = Math.toRadians(CoordinateConverter.EARTH_RADIUS);

    @Test
    public void roundTripKeepsPointsAndAngles() {
        CoordinateConverter converter = new CoordinateConverter(DIMENSIONS, CENTER, Angle.fromDegrees(37));
        CartesianCoordinate corner = converter.toCartesianCoordinate(converter.toCoordinate(new CartesianCoordinate(100, 0)));
        assertEquals(100, corner.getX(), 1e-6);
        assertEquals(0, corner.getY(), 1e-6);
        Coordinate centre = converter.toCoordinate(new CartesianCoordinate(50, 25));
        assertEquals(CENTER.getLatitude(), centre.getLatitude(), 1e-12);
        assertEquals(CENTER.getLongitude(), centre.getLongitude(), 1e-12);
        assertEquals(1.2, converter.toCartesianAngle(converter.toAngle(Angle.fromRadians(1.2))).radians(), 1e-12);
    }

    @Test
    public void rotationTurnsTheBuildingAroundItsCentre() {
        Coordinate plain = new CoordinateConverter(DIMENSIONS, CENTER).toCoordinate(new CartesianCoordinate(100, 25));
        assertEquals(CENTER.getLatitude(), plain.getLatitude(), 1e-12);
        // Unrotated, x runs east: the latitude stays and the longitude grows by 50 m over the
        // metres per degree of longitude, which shrink by cos(40.4°).
        assertEquals(50 / (METRES_PER_DEGREE * Math.cos(Math.toRadians(40.4))), plain.getLongitude() - CENTER.getLongitude(), 1e-9);

        Coordinate turned = new CoordinateConverter(DIMENSIONS, CENTER, Angle.fromDegrees(90)).toCoordinate(new CartesianCoordinate(100, 25));
        // Turned 90 degrees, the same x offset points north, so 50 m becomes latitude alone, with
        // no cos factor.
        assertEquals(50 / METRES_PER_DEGREE, turned.getLatitude() - CENTER.getLatitude(), 1e-9);
        assertEquals(CENTER.getLongitude(), turned.getLongitude(), 1e-9);
    }
}
