/*
 * Plane geometry on cartesian coordinates: nearestPoint projects a point onto a segment, and
 * distance delegates to CartesianCoordinate.distanceTo.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.location.CartesianCoordinate;

public final class GeometryUtils {

    /**
     * @return the point of the segment from a to b nearest to p.
     */
    public static CartesianCoordinate nearestPoint(CartesianCoordinate a, CartesianCoordinate b, CartesianCoordinate p) {
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();
        double length2 = dx * dx + dy * dy;
        // t is the projection of p onto the line, with a at 0 and b at 1. A segment of zero length
        // gives t = 0, so a is returned.
        double t = length2 == 0 ? 0 : ((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / length2;
        // Example: a = (0,0), b = (10,0). For p = (4,3), t = 0.4, giving (4,0). For p = (15,2), t
        // = 1.5 is clamped to 1, giving b = (10,0).
        t = Math.max(0, Math.min(1, t));
        return new CartesianCoordinate(a.getX() + t * dx, a.getY() + t * dy);
    }

    public static double distance(CartesianCoordinate a, CartesianCoordinate b) {
        return a.distanceTo(b);
    }
}
