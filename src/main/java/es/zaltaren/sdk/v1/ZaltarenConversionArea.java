/*
 * Describes a four-cornered floor area so that Android can pass it between components as a
 * Parcelable. writeToParcel writes the corners as topLeft, topRight, bottomLeft, bottomRight and
 * then the floor id, and the Parcel constructor reads them back in that same order, so the two
 * must change together.
 */
package es.zaltaren.sdk.v1;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The area of a floor where an event converts: four corners and the floor.
 */
public class ZaltarenConversionArea implements Parcelable {
    public final Point2f topLeft, topRight, bottomLeft, bottomRight;
    public final int floorId;

    public ZaltarenConversionArea(Point2f topLeft, Point2f topRight, Point2f bottomLeft, Point2f bottomRight, int floorId) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
        this.floorId = floorId;
    }

    public ZaltarenConversionArea(Parcel in) {
        // Java evaluates arguments left to right, so each Point2f(in) takes the next corner from
        // the parcel before readInt takes the floor id.
        this(new Point2f(in), new Point2f(in), new Point2f(in), new Point2f(in), in.readInt());
    }

    /**
     * Android finds this factory by its name when it rebuilds instances; it hands each parcel to
     * the Parcel constructor.
     */
    public static final Creator<ZaltarenConversionArea> CREATOR = new Creator<ZaltarenConversionArea>() {
        @Override
        public ZaltarenConversionArea createFromParcel(Parcel source) {
            return new ZaltarenConversionArea(source);
        }

        @Override
        public ZaltarenConversionArea[] newArray(int size) {
            return new ZaltarenConversionArea[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each corner must be non-null, because writeToParcel is called on it directly.
        for (Point2f corner : new Point2f[]{topLeft, topRight, bottomLeft, bottomRight}) corner.writeToParcel(dest, flags);
        dest.writeInt(floorId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
