/*
 * Wraps a Floor for the older level API, converting its identifiers to ints and its update date to
 * a timestamp string. Parceling, equality and hashing all delegate to the wrapped floor.
 */
package es.zaltaren.sdk.v1;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.internal.DateFormats;
import es.zaltaren.sdk.model.cartography.Floor;

import java.util.Date;

@Deprecated
public class ZaltarenLevel implements Parcelable {

    public Floor floor;

    public ZaltarenLevel() {
        // Builds a floor with builder defaults, so floor is set after the no-argument constructor.
        floor = new Floor.Builder().build();
    }

    public ZaltarenLevel(Parcel in) {
        floor = in.readParcelable(Floor.class.getClassLoader());
    }

    public static final Creator<ZaltarenLevel> CREATOR = new Creator<ZaltarenLevel>() {
        @Override
        public ZaltarenLevel createFromParcel(Parcel source) {
            return new ZaltarenLevel(source);
        }

        @Override
        public ZaltarenLevel[] newArray(int size) {
            return new ZaltarenLevel[size];
        }
    };

    public ZaltarenLevel(Floor floor) {
        this.floor = floor;
    }

    public double getScale() {
        return floor.getScale();
    }

    public String getMap_url() {
        return floor.getMapUrl().getValue();
    }

    public String getMap_fileName() {
        return floor.getMapUrl().getLastTerm();
    }

    public int getLevel() {
        return floor.getLevel();
    }

    public String getUpdated_at() {
        final Date updatedAt = floor.getUpdatedAt();
        // Returns null when the floor has no update date, rather than formatting it.
        return updatedAt == null ? null : DateFormats.timestampFormat.format(updatedAt);
    }

    public int getLevelId() {
        int res;
        try {
            // Maps the "-1" identifier and any non-numeric identifier to 0, so callers cannot tell
            // them apart from a real id of 0.
            if (("-1".equals(floor.getIdentifier()))) {
                res = 0;
            } else {
                res = Integer.valueOf(floor.getIdentifier());
            }
        } catch (final NumberFormatException e) {
            res = 0;
        }
        return res;
    }

    public int getBuildingId() {
        try {
            // A non-numeric building identifier likewise gives 0.
            return Integer.valueOf(floor.getBuildingIdentifier());
        } catch (final NumberFormatException e) {
            return 0;
        }
    }

    public Floor getWrapped() {
        return floor;
    }

    public int distanceToLevel(ZaltarenLevel nextLevel) {
        // Gives the signed difference of floor numbers: from level 1 to level 4 gives 3, and from
        // 4 to 1 gives -3.
        return nextLevel.getLevel() - this.getLevel();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the floor is parceled, and the Parcel constructor reads it back.
        dest.writeParcelable(floor, flags);
    }

    @Override
    public String toString() {
        return "ZaltarenLevel{" +
                "wrapped=" + floor +
                '}';
    }

    // Hash and equality only take the wrapped instance into account.

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ZaltarenLevel that = (ZaltarenLevel) o;

        // Null-safe comparison: two levels with null floors are equal, and otherwise Floor.equals
        // decides.
        return !(floor != null ? !floor.equals(that.floor) : that.floor != null);
    }

    @Override
    public int hashCode() {
        return floor != null ? floor.hashCode() : 0;
    }
}
