/*
 * Carries a timestamp and a list of satellite entries through an Android Parcel. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, timestamp then list.
 */
package es.zaltaren.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SatelliteSnapshot implements Parcelable {
    public final long timestamp;
    public List<SatelliteEntry> entries;

    public SatelliteSnapshot(long timestamp, List<SatelliteEntry> entries) {
        this.timestamp = timestamp;
        this.entries = entries;
    }

    public SatelliteSnapshot(Parcel in) {
        this.timestamp = in.readLong();
        this.entries = new ArrayList<>();
        // Entries are restored into a new ArrayList using SatelliteEntry's class loader, so after
        // unparcelling the list is always an ArrayList.
        in.readList(this.entries, SatelliteEntry.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeList(entries);
    }

    /**
     * Android uses CREATOR to rebuild snapshots from a Parcel, so it must stay public and static.
     */
    public static final Creator<SatelliteSnapshot> CREATOR = new Creator<SatelliteSnapshot>() {
        @Override
        public SatelliteSnapshot createFromParcel(Parcel in) {
            return new SatelliteSnapshot(in);
        }

        @Override
        public SatelliteSnapshot[] newArray(int size) {
            return new SatelliteSnapshot[size];
        }
    };
}
