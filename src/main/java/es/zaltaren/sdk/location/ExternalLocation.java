package es.zaltaren.sdk.location;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.internal.FromMap;
import es.zaltaren.sdk.model.internal.FromMapConverter;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.Coordinate;

import java.util.HashMap;
import java.util.Map;

/**
 * A location supplied from outside: building and floor identifiers, a coordinate, an accuracy and
 * an optional bearing. Builder requires building, floor, latitude and longitude, with accuracy and
 * bearing optional. Instances move through a Parcel in a fixed field order and convert to and from
 * maps. Accuracy is a primitive float, so "unknown" shows as 0, while a missing bearing shows as
 * null.
 */
public class ExternalLocation implements Parcelable, MapperInterface {

    @FromMap
    private String buildingIdentifier;

    @FromMap
    private String floorIdentifier;

    @FromMap
    private Coordinate coordinate;

    /**
     * As a primitive it defaults to 0 when not set, which the getter documents as unknown.
     */
    @FromMap
    private float accuracy;

    @FromMap
    private Angle bearing;

    public static final Parcelable.Creator<ExternalLocation> CREATOR = new Parcelable.Creator<ExternalLocation>() {
        @Override
        public ExternalLocation createFromParcel(Parcel source) {
            return new ExternalLocation(source);
        }

        @Override
        public ExternalLocation[] newArray(int size) {
            return new ExternalLocation[size];
        }
    };

    /**
     * The read order must match writeToParcel exactly; swapping two strings would mix up the
     * building and floor ids.
     */
    public ExternalLocation(Parcel in) {
        buildingIdentifier = in.readString();
        floorIdentifier = in.readString();
        coordinate = in.readParcelable(Coordinate.class.getClassLoader());
        accuracy = in.readFloat();
        bearing = in.readParcelable(Angle.class.getClassLoader());
    }

    public ExternalLocation(Builder builder) {
        buildingIdentifier = Builder.getBuildingIdentifier(builder);
        floorIdentifier = Builder.getFloorIdentifier(builder);
        coordinate = Builder.getCoordinate(builder);
        accuracy = Builder.getAccuracy(builder);
        bearing = Builder.getBearing(builder);
    }

    /**
     * Leaves every reference null and accuracy at 0.
     */
    public ExternalLocation() {

    }

    public String getBuildingId() {
        return buildingIdentifier;
    }

    public String getFloorId() {
        return floorIdentifier;
    }

    /**
     * Returns the stored coordinate, which holds both latitude and longitude.
     */
    public Coordinate getLatLng() {
        return coordinate;
    }

    /**
     * Returns the estimated accuracy of the location, if available.
     *
     * <p>If no accuracy was provided, the value returned from this method is zero.
     *
     * @return the radius around the provided coordinates within which the actual location may
     * lie, or 0.0 if unknown.
     * @see #getLatLng()
     */
    public float getAccuracy() {
        return accuracy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(buildingIdentifier);
        dest.writeString(floorIdentifier);
        dest.writeParcelable(coordinate, flags);
        dest.writeFloat(accuracy);
        dest.writeParcelable(bearing, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the bearing of the location, if available.
     *
     * @return the bearing, or null if none was provided.
     */
    public Angle getBearing() {
        return bearing;
    }

    /**
     * Returns true if the location has a bearing.
     *
     * @return true if the location has a bearing.
     */
    public boolean hasBearing() {
        return bearing != null;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("accuracy", this.getAccuracy());
        result.put("bearing", this.getBearing() != null ? this.getBearing().toMap() : null);
        result.put("buildingIdentifier", this.getBuildingId());
        // Builder always creates a coordinate, so locations built that way can be mapped. Bearing,
        // by contrast, is checked and written as null when missing.
        result.put("coordinate", this.getLatLng().toMap());
        result.put("floorIdentifier", this.getFloorId());

        return result;
    }

    /**
     * The whole conversion is left to FromMapConverter, including the nested coordinate and
     * bearing.
     */
    public static ExternalLocation fromMap(Map<String, Object> fields) throws IllegalArgumentException {
        return FromMapConverter.convert(fields, ExternalLocation.class);
    }

    /**
     * Gets the internal string representation of this object.
     *
     * @return the string value
     */
    @Override
    public String toString() {
        return "ExternalLocation{" +
            "buildingIdentifier='" + buildingIdentifier + '\'' +
            ", floorIdentifier=" + floorIdentifier +
            ", latitude=" + coordinate.getLatitude() +
            ", longitude=" + coordinate.getLongitude() +
            ", accuracy=" + accuracy +
            ", bearing=" + bearing +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExternalLocation that = (ExternalLocation) o;

        // Building and floor identifiers and the coordinate are compared with equals called on
        // this object's values. Accuracy needs an exact float match, and bearing counts two nulls
        // as equal.
        if (!buildingIdentifier.equals(that.buildingIdentifier)) return false;
        if (!floorIdentifier.equals(that.floorIdentifier)) return false;
        if (!coordinate.equals(that.coordinate)) return false;
        if (accuracy != that.accuracy) return false;
        return bearing != null ? bearing.equals(that.bearing) : that.bearing == null;
    }

    @Override
    public int hashCode() {
        int result = buildingIdentifier != null ? buildingIdentifier.hashCode() : 0;
        result = 31 * result + (floorIdentifier != null ? floorIdentifier.hashCode() : 0);
        result = 31 * result +
            (coordinate != null ? coordinate.hashCode() : 0);
        // Accuracy adds to the hash only when positive, so 0 and any negative value both add 0.
        // Equal objects have the same accuracy, so they still hash alike.
        result = 31 * result + (accuracy > 0 ? Float.hashCode(accuracy) : 0);
        result = 31 * result + (bearing != null ? bearing.hashCode() : 0);

        return result;
    }

    public static final class Builder {
        public String buildingIdentifier;
        public String floorIdentifier;
        public Coordinate coordinate;
        public float accuracy;
        public Angle bearing;

        /**
         * Latitude and longitude are wrapped into a new Coordinate. Accuracy stays 0 and bearing
         * null until their setters are called.
         */
        public Builder(
            String buildingIdentifier,
            String floorIdentifier,
            double latitude,
            double longitude
        ) {
            this.buildingIdentifier = buildingIdentifier;
            this.floorIdentifier = floorIdentifier;
            coordinate = new Coordinate(latitude, longitude);
        }

        /**
         * No range check is done; any float, including a negative one, is stored as given.
         */
        public Builder accuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder bearing(Angle bearing) {
            this.bearing = bearing;
            return this;
        }

        public ExternalLocation build() {
            return new ExternalLocation(this);
        }

        /**
         * These static getters let the ExternalLocation constructor read the builder's fields.
         */
        public static String getBuildingIdentifier(Builder builder) {
            return builder.buildingIdentifier;
        }

        public static String getFloorIdentifier(Builder builder) {
            return builder.floorIdentifier;
        }

        public static Coordinate getCoordinate(Builder builder) {
            return builder.coordinate;
        }

        public static float getAccuracy(Builder builder) {
            return builder.accuracy;
        }

        public static Angle getBearing(Builder builder) {
            return builder.bearing;
        }
    }
}
