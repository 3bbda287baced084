/*
 * A building-local point in metres with straight-line distance and value equality. Its map and
 * Parcel forms both carry x and then y.
 */
package es.zaltaren.sdk.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.MapperInterface;

import java.util.HashMap;
import java.util.Map;

/** A point of a building in metres, from the corner of the building (x along its width, y along its height). */
public class CartesianCoordinate implements Parcelable, MapperInterface {
    public final double x;
    public final double y;

    public CartesianCoordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    /** @return the distance in metres to {@code other}. */
    public double distanceTo(CartesianCoordinate other) {
        // Euclidean distance, so (0, 0) to (3, 4) gives 5. hypot avoids overflow in the
        // intermediate squares.
        return Math.hypot(x - other.x, y - other.y);
    }

    public static CartesianCoordinate fromMap(Map<String, Object> map) {
        // Both "x" and "y" must be present as numbers, and a missing key throws
        // NullPointerException. Integer values are accepted and widened to double.
        return new CartesianCoordinate(((Number) map.get("x")).doubleValue(), ((Number) map.get("y")).doubleValue());
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("x", x);
        map.put("y", y);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CartesianCoordinate)) return false;
        CartesianCoordinate that = (CartesianCoordinate) o;
        return Double.compare(x, that.x) == 0 && Double.compare(y, that.y) == 0;
    }

    @Override
    public int hashCode() {
        // Built from the same bits that Double.compare uses, so equal coordinates get equal
        // hashes.
        return 31 * Double.hashCode(x) + Double.hashCode(y);
    }

    @Override
    public String toString() {
        return "CartesianCoordinate{x=" + x + ", y=" + y + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(x);
        dest.writeDouble(y);
    }

    public static final Creator<CartesianCoordinate> CREATOR = new Creator<CartesianCoordinate>() {
        @Override
        public CartesianCoordinate createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so x is read before y, matching the write
            // order.
            return new CartesianCoordinate(in.readDouble(), in.readDouble());
        }

        @Override
        public CartesianCoordinate[] newArray(int size) {
            return new CartesianCoordinate[size];
        }
    };
}
