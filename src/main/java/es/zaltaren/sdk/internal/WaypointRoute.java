package es.zaltaren.sdk.internal;

import android.os.Parcelable;

import es.zaltaren.sdk.model.cartography.Point;

import java.util.List;

/**
 * A route given by its identifier and its waypoints.
 */
public abstract class WaypointRoute implements Parcelable {
    public final String id;
    public final List<Point> waypoints;

    /**
     * Both values are kept as given; the list is not copied.
     */
    public WaypointRoute(String id, List<Point> waypoints) {
        this.id = id;
        this.waypoints = waypoints;
    }
}
