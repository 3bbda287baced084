/*
 * Holds a single proximity UUID string built through a builder. It travels through a map under the
 * key "uuid" or through a Parcel as one string. Equality and hash depend only on that string, null
 * included.
 */
package es.zaltaren.sdk.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.MapperInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Restricts BLE scanning to the beacons of one proximity UUID. */
public class BeaconFilter implements Parcelable, MapperInterface {
    public final String uuid;

    public BeaconFilter(Builder builder) {
        uuid = builder.uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public static BeaconFilter fromMap(Map<String, Object> map) {
        // A non-string value under "uuid" throws ClassCastException, and a missing key gives a
        // filter whose uuid is null.
        return new Builder().uuid((String) map.get("uuid")).build();
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("uuid", uuid);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals makes two filters with null UUIDs equal, and hashCode gives both 0.
        return o instanceof BeaconFilter && Objects.equals(uuid, ((BeaconFilter) o).uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uuid);
    }

    @Override
    public String toString() {
        return "BeaconFilter{uuid='" + uuid + "'}";
    }

    public static final class Builder {
        public String uuid;

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public BeaconFilter build() {
            return new BeaconFilter(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
    }

    public static final Creator<BeaconFilter> CREATOR = new Creator<BeaconFilter>() {
        @Override
        public BeaconFilter createFromParcel(Parcel in) {
            // Reads back the one string that writeToParcel wrote, null included, and rebuilds
            // through the builder.
            return new Builder().uuid(in.readString()).build();
        }

        @Override
        public BeaconFilter[] newArray(int size) {
            return new BeaconFilter[size];
        }
    };
}
