package es.zaltaren.sdk.location;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Class to configure the adjustment of the routes requested on navigations.
 */
public class RouteAdjustment implements Parcelable {
    /**
     * Each field is three-state: null means "not configured", which is distinct from false or a
     * number.
     */
    private Boolean useRouteAdjustment;
    private Float distanceThreshold;
    private Float angleDifferenceThreshold;

    /**
     * @param useRouteAdjustment sets whether to use route adjustment or not.
     */
    public RouteAdjustment(Boolean useRouteAdjustment) {
        // This leaves both thresholds null.
        this.useRouteAdjustment = useRouteAdjustment;
    }

    /**
     * @return the use route adjustment of this {@link RouteAdjustment} as a boolean.
     */
    public Boolean useRouteAdjustment() {
        return useRouteAdjustment;
    }

    /**
     * @return the distance threshold of this {@link RouteAdjustment} as a float.
     */

    public Float getDistanceThreshold() {
        return distanceThreshold;
    }

    /**
     * @return the angle difference threshold of this {@link RouteAdjustment} as a float.
     */
    public Float getAngleDifferenceThreshold() {
        return angleDifferenceThreshold;
    }

    @Override
    public String toString() {
        return "RouteAdjustment{" +
                "useRouteAdjustment=" + useRouteAdjustment +
                ", distanceThreshold=" + distanceThreshold +
                ", angleDifferenceThreshold=" + angleDifferenceThreshold +
                '}';
    }

    /**
     * A builder to prepare a {@link RouteAdjustment}.
     */
    public static final class Builder {

        /**
         * A new builder starts with all three values null.
         */
        public Builder() {}

        private Boolean useRouteAdjustment;
        private Float distanceThreshold;
        private Float angleDifferenceThreshold;

        /**
         * Creates a {@link Builder} object to prepare a {@link RouteAdjustment} from another {@link RouteAdjustment}.
         * @param copy the {@link RouteAdjustment} to copy.
         */
        public Builder(RouteAdjustment copy) {
            // A null copy is tolerated and yields the same empty builder as the no-argument
            // constructor.
            if (copy != null) {
                useRouteAdjustment = copy.useRouteAdjustment;
                distanceThreshold = copy.distanceThreshold;
                angleDifferenceThreshold = copy.angleDifferenceThreshold;
            }
        }

        /**
         * @param useRouteAdjustment sets whether to use route adjustment or not.
         * @return this builder.
         */
        public Builder useRouteAdjustment(Boolean useRouteAdjustment) {
            this.useRouteAdjustment = useRouteAdjustment;
            return this;
        }

        /**
         * @param distanceThreshold sets the distance in meters to separate the user position and the linked segment's route to reprojecting it.
         * @return this builder.
         */
        public Builder distanceThreshold(Float distanceThreshold) {
            this.distanceThreshold = distanceThreshold;
            return this;
        }

        /**
         * @param angleDifferenceThreshold sets the angle in degrees to be more restrictive for the distance threshold.
         * @return this builder.
         */
        public Builder angleDifferenceThreshold(Float angleDifferenceThreshold) {
            this.angleDifferenceThreshold = angleDifferenceThreshold;
            return this;
        }


        /**
         * Build a new {@link RouteAdjustment} with this builder.
         * @return a {@link RouteAdjustment}
         */
        public RouteAdjustment build() {
            return new RouteAdjustment(this);
        }
    }

    /**
     * This copies the builder's immutable boxed values, so the builder can be reused after
     * build().
     */
    public RouteAdjustment(Builder builder) {
        useRouteAdjustment = builder.useRouteAdjustment;
        distanceThreshold = builder.distanceThreshold;
        angleDifferenceThreshold = builder.angleDifferenceThreshold;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The encoding is 0 for null, 1 for true and 2 for false. The reader maps 0 to null, 1 to
        // true and any other byte to false.
        dest.writeByte((byte) (useRouteAdjustment == null ? 0 : (useRouteAdjustment ? 1 : 2)));
        // A presence byte comes before each float. The reader consumes the four float bytes only
        // when the flag is non-zero, so the flag and the float must always be written together.
        if (distanceThreshold == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(distanceThreshold);
        }
        if (angleDifferenceThreshold == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(angleDifferenceThreshold);
        }
    }

    /**
     * This must read the bytes in the same order that writeToParcel writes them. Otherwise the
     * flags and floats shift and are misread.
     */
    public RouteAdjustment(Parcel in) {
        byte tmpUseRouteAdjustment = in.readByte();
        // For example, 2 decodes to Boolean.FALSE and 0 decodes to null.
        useRouteAdjustment = tmpUseRouteAdjustment == 0 ? null : tmpUseRouteAdjustment == 1;
        if (in.readByte() == 0) {
            distanceThreshold = null;
        } else {
            distanceThreshold = in.readFloat();
        }
        if (in.readByte() == 0) {
            angleDifferenceThreshold = null;
        } else {
            angleDifferenceThreshold = in.readFloat();
        }
    }

    public static final Creator<RouteAdjustment> CREATOR = new Creator<RouteAdjustment>() {
        @Override
        public RouteAdjustment createFromParcel(Parcel in) {
            return new RouteAdjustment(in);
        }

        @Override
        public RouteAdjustment[] newArray(int size) {
            return new RouteAdjustment[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RouteAdjustment that = (RouteAdjustment) o;
        // Float.equals compares bit patterns, so NaN thresholds are equal but 0.0f and -0.0f are
        // not.
        if (!Objects.equals(useRouteAdjustment, that.useRouteAdjustment)) return false;
        if (!Objects.equals(distanceThreshold, that.distanceThreshold)) return false;
        return Objects.equals(angleDifferenceThreshold, that.angleDifferenceThreshold);
    }

    @Override
    public int hashCode() {
        // This hashes the same three fields as equals(), and null fields hash to 0.
        return Objects.hash(useRouteAdjustment, distanceThreshold, angleDifferenceThreshold);
    }
}
