/*
 * Describes a named area under calibration on one floor of one building, as four identifying
 * strings plus a list of points. The strings are fixed at construction through a Builder that
 * requires all four up front, while the points list is optional and stays a public, reassignable
 * field. The same five values travel through Parcels in one fixed order and drive equals, hashCode
 * and toString.
 */
package es.zaltaren.sdk.model.cartography;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Represents a CalibrationArea.
 *
 *
 * It's a combination of points representing an area under calibration.
 */
public class CalibrationArea implements Parcelable {

    /**
     * Assigned once from the Builder or a Parcel; no defaults are applied, so a null passed to the
     * Builder stays null here.
     */
    public final String calibrationIdentifier;
    public final String name;
    public final String floorIdentifier;
    public final String buildingIdentifier;
    /**
     * Not final, unlike the identifiers; it is null when the Builder never received points.
     */
    public List<Point> points;

    /**
     * Creates a new {@link CalibrationArea} instance from a {@link CalibrationArea.Builder}.
     *
     * @param builder a {@link CalibrationArea.Builder} with what to create the instance.
     */
    public CalibrationArea(Builder builder) {
        // Copies references straight from the builder, so the list passed to Builder.points is the
        // same list object held here.
        calibrationIdentifier = Builder.calibrationIdentifierOf(builder);
        name = Builder.nameOf(builder);
        floorIdentifier = Builder.floorIdentifierOf(builder);
        buildingIdentifier = Builder.buildingIdentifierOf(builder);
        points = Builder.pointsOf(builder);
    }

    /**
     * Creates a new {@link CalibrationArea} instance from a Parcel.
     * This is used just in the Parcelable implementation.
     *
     * @param parcel a Parcel containing the serialized {@link CalibrationArea} instance.
     */
    public CalibrationArea(Parcel parcel) {
        // Reads in the order writeToParcel writes; a null points list written by writeTypedList
        // comes back as null from createTypedArrayList.
        calibrationIdentifier = parcel.readString();
        name = parcel.readString();
        floorIdentifier = parcel.readString();
        buildingIdentifier = parcel.readString();
        points = parcel.createTypedArrayList(Point.CREATOR);
    }

    public static String calibrationIdentifierOf(CalibrationArea area) {
        return area.calibrationIdentifier;
    }

    public static String nameOf(CalibrationArea area) {
        return area.name;
    }

    public static String floorIdentifierOf(CalibrationArea area) {
        return area.floorIdentifier;
    }

    public static String buildingIdentifierOf(CalibrationArea area) {
        return area.buildingIdentifier;
    }

    public static List pointsOf(CalibrationArea area) {
        return area.points;
    }

    /**
     * Gets the value of calibration identifier.
     *
     * @return the value.
     */
    public String getCalibrationIdentifier() {
        return calibrationIdentifier;
    }

    /**
     * Gets the value of name.
     *
     * @return the value.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the value of floor identifier.
     *
     * @return the value.
     */
    public String getFloorIdentifier() {
        return floorIdentifier;
    }

    /**
     * Gets the value of building identifier.
     *
     * @return the value.
     */
    public String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    /**
     * Gets the value of points.
     *
     * @return the value.
     */
    public List<Point> getPoints() {
        return points;
    }

    public static class Builder {
        public final String calibrationIdentifier;
        public final String name;
        public final String floorIdentifier;
        public final String buildingIdentifier;
        public List<Point> points;

        /**
         * The four identifiers are required and final; points are added later through points() or
         * left null.
         */
        public Builder(String calibrationIdentifier, String name, String floorIdentifier, String buildingIdentifier) {
            this.calibrationIdentifier = calibrationIdentifier;
            this.name = name;
            this.floorIdentifier = floorIdentifier;
            this.buildingIdentifier = buildingIdentifier;
        }

        /**
         * Copies the identifiers and shares the source's points list object, so editing that list
         * affects both areas.
         */
        public Builder(CalibrationArea copy) {
            this.calibrationIdentifier = CalibrationArea.calibrationIdentifierOf(copy);
            this.name = CalibrationArea.nameOf(copy);
            this.floorIdentifier = CalibrationArea.floorIdentifierOf(copy);
            this.buildingIdentifier = CalibrationArea.buildingIdentifierOf(copy);
            this.points = CalibrationArea.pointsOf(copy);
        }

        /**
         * Replaces the whole list; a second call overwrites the first rather than appending.
         */
        public Builder points(List<Point> points) {
            this.points = points;
            return this;
        }

        public CalibrationArea build() {
            return new CalibrationArea(this);
        }

        public static String calibrationIdentifierOf(Builder builder) {
            return builder.calibrationIdentifier;
        }

        public static String nameOf(Builder builder) {
            return builder.name;
        }

        public static List pointsOf(Builder builder) {
            return builder.points;
        }

        public static String floorIdentifierOf(Builder builder) {
            return builder.floorIdentifier;
        }

        public static String buildingIdentifierOf(Builder builder) {
            return builder.buildingIdentifier;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout read back by CalibrationArea(Parcel): four strings, then the typed point list.
        dest.writeString(calibrationIdentifier);
        dest.writeString(name);
        dest.writeString(floorIdentifier);
        dest.writeString(buildingIdentifier);
        dest.writeTypedList(points);
    }

    /**
     * Compares all five fields null-safely; points use List.equals, so both the order and each
     * Point's equals matter.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalibrationArea that = (CalibrationArea) o;

        if (calibrationIdentifier != null ? !calibrationIdentifier.equals(that.calibrationIdentifier) : that.calibrationIdentifier != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (floorIdentifier != null ? !floorIdentifier.equals(that.floorIdentifier) : that.floorIdentifier != null)
            return false;
        if (buildingIdentifier != null ? !buildingIdentifier.equals(that.buildingIdentifier) : that.buildingIdentifier != null)
            return false;
        return points != null ? points.equals(that.points) : that.points == null;

    }

    /**
     * Folds in the same five fields as equals with the multiply-by-31 step, a null field adding 0,
     * keeping hashCode in step with equals.
     */
    @Override
    public int hashCode() {
        int result = calibrationIdentifier != null ? calibrationIdentifier.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (floorIdentifier != null ? floorIdentifier.hashCode() : 0);
        result = 31 * result + (buildingIdentifier != null ? buildingIdentifier.hashCode() : 0);
        result = 31 * result + (points != null ? points.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CalibrationArea{" +
                "calibrationIdentifier=" + calibrationIdentifier +
                ", name='" + name + '\'' +
                ", floorIdentifier=" + floorIdentifier +
                ", buildingIdentifier=" + buildingIdentifier +
                ", points=" + points +
                '}';
    }

    /**
     * Required by Parcelable; Android uses it to unpack CalibrationArea values through the Parcel
     * constructor.
     */
    public static final Creator<CalibrationArea> CREATOR = new Creator<CalibrationArea>() {
        @Override
        public CalibrationArea createFromParcel(Parcel in) {
            return new CalibrationArea(in);
        }

        @Override
        public CalibrationArea[] newArray(int size) {
            return new CalibrationArea[size];
        }
    };
}
