/*
 * Holds a latitude and longitude in degrees and gives the great-circle distance between two of
 * them. It converts to a map keyed latitude and longitude, and to a Parcel of two doubles in that
 * order.
 */
package es.zaltaren.sdk.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.MapperInterface;

import java.util.HashMap;
import java.util.Map;

/** A global WGS84 coordinate, in degrees. */
public class Coordinate implements Parcelable, MapperInterface {
    /**
     * A shared, immutable (0, 0) coordinate.
     */
    public static final Coordinate EMPTY = new Coordinate(0, 0);

    public final double latitude;
    public final double longitude;

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** @return the great-circle distance in metres to {@code other}. */
    public double distanceTo(Coordinate other) {
        // Haversine formula on a sphere of radius 6371000 m. For example, (0, 0) to (1, 0) gives
        // dLat ≈ 0.017453 rad and a ≈ 7.615e-5, and 2·6371000·asin(0.0087266) ≈ 111195 m.
        double dLat = Math.toRadians(other.latitude - latitude);
        double dLng = Math.toRadians(other.longitude - longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude))
                * Math.cos(Math.toRadians(other.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        // asin(sqrt(a)) lies between 0 and π/2, so the result runs from 0 up to about 20015 km,
        // half the sphere's circumference.
        return 2 * 6371000.0 * Math.asin(Math.sqrt(a));
    }

    public static Coordinate fromMap(Map<String, Object> map) {
        // A missing key throws NullPointerException, and integer values are widened to double.
        return new Coordinate(((Number) map.get("latitude")).doubleValue(), ((Number) map.get("longitude")).doubleValue());
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Coordinate)) return false;
        Coordinate that = (Coordinate) o;
        return Double.compare(latitude, that.latitude) == 0 && Double.compare(longitude, that.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "Coordinate{latitude=" + latitude + ", longitude=" + longitude + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<Coordinate> CREATOR = new Creator<Coordinate>() {
        @Override
        public Coordinate createFromParcel(Parcel in) {
            // Arguments are read left to right, latitude first, matching writeToParcel.
            return new Coordinate(in.readDouble(), in.readDouble());
        }

        @Override
        public Coordinate[] newArray(int size) {
            return new Coordinate[size];
        }
    };
}
