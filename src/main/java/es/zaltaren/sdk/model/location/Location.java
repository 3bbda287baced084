/*
 * Captures one computed position: timestamp, provider, the point, accuracy, two optional bearings
 * with their qualities, device orientation and free-form custom fields. Every field is final, and
 * the only constructor takes the nested Builder, which defaults position quality to HIGH, bearing
 * quality to LOW and custom fields to an empty map. The same data travels as a string-keyed map
 * (toMap and fromMap) or as an Android Parcel (writeToParcel and CREATOR). The map leaves out
 * pitch, roll and the rotation matrix, while the Parcel carries every field. Several getters
 * simply delegate to the position point.
 */
package es.zaltaren.sdk.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.cartography.Point;

import java.util.HashMap;
import java.util.Map;

/** A position computed by the SDK: where, when, how accurate and which way the device faces. */
public class Location implements Parcelable, MapperInterface {

    /** Quality of a position or of a bearing. */
    public enum Quality {
        HIGH,
        LOW
    }

    public final long time;
    public final String provider;
    public final Point position;
    public final float accuracy;
    public final Angle bearing;
    public final Angle cartesianBearing;
    public final Quality quality;
    public final Quality bearingQuality;
    /**
     * The Location keeps the builder's map itself, not a copy, so later changes to that map show
     * here too.
     */
    public final Map<String, String> customFields;
    public final String deviceId;
    public final float pitch;
    public final float roll;
    /**
     * Held by reference, and the builder's copy constructor shares this same array.
     */
    public final float[] rotationMatrix;

    public Location(Builder builder) {
        time = builder.time;
        provider = builder.provider;
        position = builder.position;
        accuracy = builder.accuracy;
        bearing = builder.bearing;
        cartesianBearing = builder.cartesianBearing;
        quality = builder.quality;
        bearingQuality = builder.bearingQuality;
        customFields = builder.customFields;
        deviceId = builder.deviceId;
        pitch = builder.pitch;
        roll = builder.roll;
        rotationMatrix = builder.rotationMatrix;
    }

    public long getTime() {
        return time;
    }

    public String getProvider() {
        return provider;
    }

    public Point getPosition() {
        return position;
    }

    /**
     * These delegating getters need a non-null position and return whatever the point reports.
     */
    public Coordinate getCoordinate() {
        return position.getCoordinate();
    }

    public CartesianCoordinate getCartesianCoordinate() {
        return position.getCartesianCoordinate();
    }

    public String getBuildingIdentifier() {
        return position.getBuildingIdentifier();
    }

    public String getFloorIdentifier() {
        return position.getFloorIdentifier();
    }

    public boolean isIndoor() {
        return position.isIndoor();
    }

    public boolean isOutdoor() {
        return position.isOutdoor();
    }

    public float getAccuracy() {
        return accuracy;
    }

    /**
     * A null bearing means none was set. The cartesian bearing is tracked separately and may be
     * present without it.
     */
    public boolean hasBearing() {
        return bearing != null;
    }

    public Angle getBearing() {
        return bearing;
    }

    public Angle getCartesianBearing() {
        return cartesianBearing;
    }

    public boolean hasCartesianBearing() {
        return cartesianBearing != null;
    }

    public Quality getQuality() {
        return quality;
    }

    public Quality getBearingQuality() {
        return bearingQuality;
    }

    public Map<String, String> getCustomFields() {
        return customFields;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public float[] getRotationMatrix() {
        return rotationMatrix;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // The time goes under "timestamp", not "time", and fromMap reads that same key.
        map.put("timestamp", time);
        map.put("provider", provider);
        map.put("position", position.toMap());
        // Building, floor, coordinates and the indoor and outdoor flags are taken from the
        // position and written flat beside it. fromMap ignores them and rebuilds everything from
        // the "position" entry.
        map.put("buildingIdentifier", getBuildingIdentifier());
        map.put("floorIdentifier", getFloorIdentifier());
        map.put("coordinate", getCoordinate().toMap());
        // A null cartesian coordinate is written as null, but the plain coordinate is not checked,
        // so a null one throws here.
        map.put("cartesianCoordinate", getCartesianCoordinate() == null ? null : getCartesianCoordinate().toMap());
        map.put("accuracy", accuracy);
        map.put("bearing", bearing == null ? null : bearing.toMap());
        map.put("cartesianBearing", cartesianBearing == null ? null : cartesianBearing.toMap());
        // Qualities are stored by enum name, and fromMap reads them with valueOf. A null quality
        // throws NullPointerException here.
        map.put("quality", quality.name());
        map.put("bearingQuality", bearingQuality.name());
        map.put("isIndoor", isIndoor());
        map.put("isOutdoor", isOutdoor());
        map.put("deviceId", deviceId);
        // No pitch, roll or rotation matrix is written, so a location rebuilt by fromMap has 0, 0
        // and null for them.
        map.put("customFields", customFields);
        return map;
    }

    /** The location that {@link #toMap()} wrote. */
    @SuppressWarnings("unchecked")
    public static Location fromMap(Map<String, Object> map) {
        Object bearing = map.get("bearing");
        Object cartesianBearing = map.get("cartesianBearing");
        // Reads back what toMap wrote: the position through Point.fromMap, each bearing only when
        // its entry is non-null, and both qualities by name. A missing "timestamp" or "accuracy"
        // throws NullPointerException, and an unknown quality name throws
        // IllegalArgumentException. A null "customFields" entry replaces the default empty map
        // with null.
        return new Builder(((Number) map.get("timestamp")).longValue(), (String) map.get("provider"),
                Point.fromMap((Map<String, Object>) map.get("position")), ((Number) map.get("accuracy")).floatValue())
                .quality(Quality.valueOf((String) map.get("quality")))
                .cartesianBearing(cartesianBearing == null ? null : Angle.fromMap((Map<String, Object>) cartesianBearing),
                        bearing == null ? null : Angle.fromMap((Map<String, Object>) bearing),
                        Quality.valueOf((String) map.get("bearingQuality")))
                .customFields((Map<String, String>) map.get("customFields"))
                .deviceId((String) map.get("deviceId"))
                .build();
    }

    @Override
    public String toString() {
        // Goes through toMap, so it throws wherever toMap does, for example on a null quality or a
        // null position.
        return "Location" + toMap();
    }

    public static final class Builder {
        public long time;
        public String provider;
        public Point position;
        public float accuracy;
        public Angle bearing;
        public Angle cartesianBearing;
        /**
         * Defaults used when a caller sets nothing: position quality HIGH and bearing quality LOW.
         */
        public Quality quality = Quality.HIGH;
        public Quality bearingQuality = Quality.LOW;
        public Map<String, String> customFields = new HashMap<>();
        public String deviceId;
        public float pitch;
        public float roll;
        public float[] rotationMatrix;

        public Builder(long time, String provider, Point position, float accuracy) {
            this.time = time;
            this.provider = provider;
            this.position = position;
            this.accuracy = accuracy;
        }

        public Builder(Location copy) {
            this(copy.time, copy.provider, copy.position, copy.accuracy);
            bearing = copy.bearing;
            cartesianBearing = copy.cartesianBearing;
            quality = copy.quality;
            bearingQuality = copy.bearingQuality;
            // The custom fields are copied, so editing the new builder's map leaves the source
            // location untouched. The rotation matrix array and the other objects are shared. A
            // location with null custom fields makes this throw NullPointerException.
            customFields = new HashMap<>(copy.customFields);
            deviceId = copy.deviceId;
            pitch = copy.pitch;
            roll = copy.roll;
            rotationMatrix = copy.rotationMatrix;
        }

        public Builder timestamp(long time) {
            this.time = time;
            return this;
        }

        public Builder quality(Quality quality) {
            this.quality = quality;
            return this;
        }

        public Builder bearing(Angle bearing) {
            this.bearing = bearing;
            return this;
        }

        /**
         * Sets both bearings at once, with the cartesian one as the first argument. Either may be
         * null, and the bearing quality is left unchanged.
         */
        public Builder cartesianBearing(Angle cartesianBearing, Angle bearing) {
            this.cartesianBearing = cartesianBearing;
            this.bearing = bearing;
            return this;
        }

        public Builder cartesianBearing(Angle cartesianBearing, Angle bearing, Quality bearingQuality) {
            // The quality is set first, and then the two-bearing overload does the rest.
            this.bearingQuality = bearingQuality;
            return cartesianBearing(cartesianBearing, bearing);
        }

        public Builder customFields(Map<String, String> customFields) {
            this.customFields = customFields;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder pitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public Builder roll(float roll) {
            this.roll = roll;
            return this;
        }

        public Builder rotationMatrix(float[] rotationMatrix) {
            this.rotationMatrix = rotationMatrix;
            return this;
        }

        public Location build() {
            return new Location(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here is the Parcel layout. createFromParcel must read the same
        // fields in the same order, or every later field shifts.
        dest.writeLong(time);
        dest.writeString(provider);
        dest.writeParcelable(position, flags);
        dest.writeFloat(accuracy);
        // writeParcelable accepts null, so absent bearings come back as null from readParcelable.
        dest.writeParcelable(bearing, flags);
        dest.writeParcelable(cartesianBearing, flags);
        // Qualities travel as ordinals that index Quality.values() on read, so reordering the enum
        // constants changes what a written ordinal means.
        dest.writeInt(quality.ordinal());
        dest.writeInt(bearingQuality.ordinal());
        dest.writeMap(customFields);
        dest.writeString(deviceId);
        dest.writeFloat(pitch);
        dest.writeFloat(roll);
        dest.writeFloatArray(rotationMatrix);
    }

    @SuppressWarnings("unchecked")
    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            // The Builder arguments are evaluated left to right, which reads time, provider,
            // position and accuracy in the order they were written.
            Builder builder = new Builder(in.readLong(), in.readString(),
                    in.readParcelable(Point.class.getClassLoader()), in.readFloat());
            builder.bearing = in.readParcelable(Angle.class.getClassLoader());
            builder.cartesianBearing = in.readParcelable(Angle.class.getClassLoader());
            builder.quality = Quality.values()[in.readInt()];
            builder.bearingQuality = Quality.values()[in.readInt()];
            // readHashMap restores the map that writeMap wrote, using the given class loader for
            // its values.
            builder.customFields = in.readHashMap(String.class.getClassLoader());
            builder.deviceId = in.readString();
            builder.pitch = in.readFloat();
            builder.roll = in.readFloat();
            builder.rotationMatrix = in.createFloatArray();
            return builder.build();
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
