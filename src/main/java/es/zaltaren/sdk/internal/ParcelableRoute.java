/*
 * A WaypointRoute that Android can pass through a Parcel: it writes its id and then its waypoint
 * list, and CREATOR reads them back in that order.
 */
package es.zaltaren.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.RouteSegment;

import java.util.List;

public final class ParcelableRoute extends WaypointRoute {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in createFromParcel: the string first, then the
        // list.
        dest.writeString(id);
        dest.writeList(waypoints);
    }

    public static final Parcelable.Creator<ParcelableRoute> CREATOR = new Parcelable.Creator<ParcelableRoute>() {

        @Override
        public ParcelableRoute createFromParcel(Parcel source) {
            return new ParcelableRoute(source.readString(), source.readArrayList(RouteSegment.class.getClassLoader()));
        }

        @Override
        public ParcelableRoute[] newArray(int size) {
            return new ParcelableRoute[size];
        }
    };

    public ParcelableRoute(String id, List<Point> waypoints) {
        super(id, waypoints);
    }
}
