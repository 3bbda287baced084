/*
 * A building's width and height in metres, with an inclusive bounds test for cartesian points,
 * value equality, and map and Parcel forms. There is no fromMap, so the map form is one-way.
 */
package es.zaltaren.sdk.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.MapperInterface;

import java.util.HashMap;
import java.util.Map;

/** Width and height of a building, in metres. */
public class Dimensions implements Parcelable, MapperInterface {
    /**
     * A zero size; its contains is true only at (0, 0).
     */
    public static final Dimensions EMPTY = new Dimensions(0, 0);

    public final double width;
    public final double height;

    public Dimensions(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /** @return whether the cartesian point (x, y) lies within the width and height. */
    public boolean contains(double x, double y) {
        // Edges count as inside. For a 10 × 5 size, (10, 5) and (0, 0) are inside, while (10.1, 0)
        // and (-0.1, 2) are not. A NaN coordinate is always outside, because every comparison with
        // NaN is false.
        return x >= 0 && x <= width && y >= 0 && y <= height;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("width", width);
        map.put("height", height);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Dimensions)) return false;
        Dimensions that = (Dimensions) o;
        return Double.compare(width, that.width) == 0 && Double.compare(height, that.height) == 0;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares with Double.compare.
        return 31 * Double.hashCode(width) + Double.hashCode(height);
    }

    @Override
    public String toString() {
        return "Dimensions{width=" + width + ", height=" + height + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(width);
        dest.writeDouble(height);
    }

    public static final Creator<Dimensions> CREATOR = new Creator<Dimensions>() {
        @Override
        public Dimensions createFromParcel(Parcel in) {
            // Width is read first, as it was written.
            return new Dimensions(in.readDouble(), in.readDouble());
        }

        @Override
        public Dimensions[] newArray(int size) {
            return new Dimensions[size];
        }
    };
}
