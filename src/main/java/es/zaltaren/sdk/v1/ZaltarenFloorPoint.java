/*
 * Extends a 2D point with an integer floor id, which is kept through parceling, equality, hashing
 * and the string form.
 */
package es.zaltaren.sdk.v1;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class ZaltarenFloorPoint extends Point2f {

    // Used to identify the floor on which this point is located.
    public final int floorId;


    public ZaltarenFloorPoint(double x, double y, int floorId) {
        super(x, y);
        this.floorId = floorId;
    }

    public ZaltarenFloorPoint(float x, float y, int floorId) {
        super(x, y);
        this.floorId = floorId;
    }

    /**
     * Reads the parent's coordinates first and then the floor id, matching the order writeToParcel
     * writes them.
     */
    public ZaltarenFloorPoint(Parcel in) {
        super(in);
        this.floorId = in.readInt();
    }

    public static final Parcelable.Creator<ZaltarenFloorPoint> CREATOR = new Parcelable.Creator<ZaltarenFloorPoint>() {
        @Override
        public ZaltarenFloorPoint createFromParcel(Parcel source) {
            return new ZaltarenFloorPoint(source);
        }

        @Override
        public ZaltarenFloorPoint[] newArray(int size) {
            return new ZaltarenFloorPoint[size];
        }
    };

    public int getFloor() {
        return this.floorId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.floorId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /* Object implementation */

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Points with equal coordinates but different floors are unequal; the classes must be
        // identical and both the parent fields and floorId must match, so a plain Point2f never
        // equals one.
        if (!super.equals(obj)) return false;
        ZaltarenFloorPoint that = (ZaltarenFloorPoint) obj;

        if (floorId != that.floorId) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes floorId into the parent hash; for example, a parent hash of 10 and floor 2 give
        // 31*10+2 = 312.
        result = 31 * result + floorId;
        return result;
    }

    @Override
    public String toString() {
        return "ZaltarenFloorPoint{" +
                "x=" + x +
                ", y=" + y +
                ", floorId=" + floorId +
                '}';
    }


}
