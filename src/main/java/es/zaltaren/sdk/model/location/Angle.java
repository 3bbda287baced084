/*
 * Wraps one double in radians, with conversions to and from degrees and with map and Parcel forms.
 * Equality compares the raw radians, so 0 and 2π are different angles.
 */
package es.zaltaren.sdk.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.MapperInterface;

import java.util.HashMap;
import java.util.Map;

/** An angle, kept in radians. */
public class Angle implements Parcelable, MapperInterface {
    /**
     * A shared zero angle; instances are immutable, so it can be reused freely.
     */
    public static final Angle EMPTY = new Angle(0);

    public final double radians;

    public Angle(double radians) {
        this.radians = radians;
    }

    public static Angle fromRadians(double radians) {
        return new Angle(radians);
    }

    public static Angle fromDegrees(double degrees) {
        return new Angle(Math.toRadians(degrees));
    }

    public double radians() {
        return radians;
    }

    public double degrees() {
        return Math.toDegrees(radians);
    }

    public static Angle fromMap(Map<String, Object> map) {
        // Only "radians" is read, and the "degrees" entry that toMap also writes is ignored. For
        // example, Angle.fromDegrees(180) holds π radians, and its map reads back to π.
        return fromRadians(((Number) map.get("radians")).doubleValue());
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("radians", radians);
        map.put("degrees", degrees());
        return map;
    }

    @Override
    public boolean equals(Object o) {
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches Double.hashCode.
        return o instanceof Angle && Double.compare(radians, ((Angle) o).radians) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(radians);
    }

    @Override
    public String toString() {
        return "Angle{radians=" + radians + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(radians);
    }

    public static final Creator<Angle> CREATOR = new Creator<Angle>() {
        @Override
        public Angle createFromParcel(Parcel in) {
            return new Angle(in.readDouble());
        }

        @Override
        public Angle[] newArray(int size) {
            return new Angle[size];
        }
    };
}
