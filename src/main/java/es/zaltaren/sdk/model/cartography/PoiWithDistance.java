/*
 * Pairs a Poi with an optional distance value and carries both through an Android Parcel, for
 * example to pass them between screens.
 */
package es.zaltaren.sdk.model.cartography;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Equality and hash code use both the Poi and the distance, and a null distance counts as a value
 * of its own.
 */
public class PoiWithDistance implements Parcelable {
    public final Poi poi;
    public final Double distance;

    public PoiWithDistance(Poi poi, Double distance) {
        this.poi = poi;
        this.distance = distance;
    }

    public Double getDistance() {
        return this.distance;
    }

    public Poi getPoi() {
        return this.poi;
    }

    public String toString() {
        return "PoiWithDistance{poi=" + this.poi + ", distance=" + this.distance + '}';
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            PoiWithDistance that = (PoiWithDistance)o;
            if (!this.poi.equals(that.poi)) {
                return false;
            } else {
                return Objects.equals(this.distance, that.distance);
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        int result = this.poi.hashCode();
        result = 31 * result + (this.distance != null ? this.distance.hashCode() : 0);
        return result;
    }

    public PoiWithDistance(Parcel in) {
        this.poi = (Poi)in.readParcelable(Poi.class.getClassLoader());
        // A leading byte of 0 means the distance was null; otherwise a double follows.
        this.distance = in.readByte() == 0 ? null : in.readDouble();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The Poi is written first, then a presence byte. The distance double is written only when the
     * byte is 1, which is the order the Parcel constructor reads.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.poi, flags);
        if (this.distance == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeDouble(this.distance);
        }

    }

    public static final Creator<PoiWithDistance> CREATOR = new Creator<PoiWithDistance>() {
        public PoiWithDistance createFromParcel(Parcel source) {
            return new PoiWithDistance(source);
        }

        public PoiWithDistance[] newArray(int size) {
            return new PoiWithDistance[size];
        }
    };
}
