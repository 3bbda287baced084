/*
 * Holds a building's descriptive data and geometry, creates it through a chaining Builder, and
 * carries it across Android Parcels. The Building(Builder) constructor reads the Builder's staged
 * values through the static ...Of accessors and puts a default in place of each of its nine own
 * fields that is null. Builder(Building) reads a finished building the other way, so an existing
 * building can be copied, changed and built again. Geometry helpers turn the dimensions, center
 * and rotation into four corner coordinates through CoordinateConverter, and toMap flattens
 * everything, both corner sets included, into a string-keyed map. A device route can also be
 * parsed on demand from a JSON string kept in the custom fields.
 */
package es.zaltaren.sdk.model.cartography;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.Resource;
import es.zaltaren.sdk.model.URL;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.Bounds;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Dimensions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent a venue or building.
 */
public class Building extends Resource implements Parcelable, MapperInterface {

    /**
     * Name of the building.
     */
    public String name;
    /**
     * Address of the building.
     */
    public String address;
    /**
     * Html-formatted description of the building.
     */
    public String infoHtml;
    /**
     * Coordinates that define the center point of the building.
     */
    public Coordinate center;
    /**
     * Rotation applied to the venue or building.
     */
    public Angle rotation;
    /**
     * Width and height of the building.
     */
    public Dimensions dimensions;
    /**
     * Picture of the building.
     */
    public URL pictureUrl;
    /**
     * Picture of the building scaled down.
     */
    public URL pictureThumbUrl;

    /**
     * An id that you can assign to the building.
     */
    public String userIdentifier;

    /**
     * Mutable staging area whose setters store the value and return the same Builder so calls
     * chain; any field left null here is replaced with a default when build() runs.
     */
    public static class Builder extends Resource.Builder<Builder> {
        public String name;
        public String address;
        public String infoHtml;
        public Coordinate center;
        public Angle rotation;
        public Dimensions dimensions;
        public URL pictureUrl;
        public URL pictureThumbUrl;
        public String userIdentifier;

        public Builder() {
        }

        /**
         * Seeds every field from an existing building so a changed copy can be built, passing the
         * building to Resource.Builder for the inherited part; values are taken by reference, not
         * copied.
         */
        public Builder(Building other) {
            super(other);
            this.userIdentifier = Building.userIdentifierOf(other);
            this.name = Building.nameOf(other);
            this.address = Building.addressOf(other);
            this.infoHtml = Building.infoHtmlOf(other);
            this.center = other.getCenter();
            this.rotation = other.getRotation();
            this.dimensions = other.getDimensions();
            this.pictureUrl = other.getPictureUrl();
            this.pictureThumbUrl = other.getPictureThumbUrl();
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public Builder infoHtml(String infoHtml) {
            this.infoHtml = infoHtml;
            return this;
        }

        public Builder center(Coordinate center) {
            this.center = center;
            return this;
        }

        public Builder rotation(Angle rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder dimensions(Dimensions dimensions) {
            this.dimensions = dimensions;
            return this;
        }

        public Builder pictureUrl(URL pictureUrl) {
            this.pictureUrl = pictureUrl;
            return this;
        }

        public Builder pictureThumbUrl(URL pictureThumbUrl) {
            this.pictureThumbUrl = pictureThumbUrl;
            return this;
        }

        public Builder userIdentifier(String userIdentifier) {
            this.userIdentifier = userIdentifier;
            return this;
        }

        /**
         * Creates a new Building each time; the builder itself is left unchanged, so it can be
         * modified and built again.
         */
        public Building build() {
            return new Building(this);
        }

        /**
         * Static readers used by the Building(Builder) constructor to pull each staged value, null
         * included.
         */
        public static String userIdentifierOf(Builder builder) {
            return builder.userIdentifier;
        }

        public static String nameOf(Builder builder) {
            return builder.name;
        }

        public static String addressOf(Builder builder) {
            return builder.address;
        }

        public static String infoHtmlOf(Builder builder) {
            return builder.infoHtml;
        }

        public static Coordinate centerOf(Builder builder) {
            return builder.center;
        }

        public static Angle rotationOf(Builder builder) {
            return builder.rotation;
        }

        public static Dimensions dimensionsOf(Builder builder) {
            return builder.dimensions;
        }

        public static URL pictureUrlOf(Builder builder) {
            return builder.pictureUrl;
        }

        public static URL pictureThumbUrlOf(Builder builder) {
            return builder.pictureThumbUrl;
        }
    }

    /**
     * Rebuilds a building from a Parcel written by writeToParcel: after super(in) consumes the
     * Resource part, the nine fields are read in exactly the order they are written, so adding or
     * moving a field means changing both methods together. Values come back as written, null
     * included, because the Builder defaults are not applied on this path.
     */
    public Building(Parcel in) {
        super(in);
        this.userIdentifier = in.readString();
        this.name = in.readString();
        this.address = in.readString();
        this.infoHtml = in.readString();
        this.center = in.readParcelable(Coordinate.class.getClassLoader());
        this.rotation = in.readParcelable(Angle.class.getClassLoader());
        this.dimensions = in.readParcelable(Dimensions.class.getClassLoader());
        this.pictureUrl = in.readParcelable(URL.class.getClassLoader());
        this.pictureThumbUrl = in.readParcelable(URL.class.getClassLoader());
    }

    /**
     * Each field is set to its default first and only overwritten when the staged value is
     * non-null: userIdentifier becomes "-1", the text fields become empty strings, and geometry
     * and pictures take their types' EMPTY constants. For example, new
     * Building.Builder().name("Hall").build() gives name "Hall", an empty address, userIdentifier
     * "-1" and center Coordinate.EMPTY.
     */
    public Building(Builder builder) {
        super(builder);
        this.userIdentifier = "-1";
        if (Builder.userIdentifierOf(builder) != null) {
            this.userIdentifier = Builder.userIdentifierOf(builder);
        }
        this.name = "";
        if (Builder.nameOf(builder) != null) {
            this.name = Builder.nameOf(builder);
        }
        this.address = "";
        if (Builder.addressOf(builder) != null) {
            this.address = Builder.addressOf(builder);
        }
        this.infoHtml = "";
        if (Builder.infoHtmlOf(builder) != null) {
            this.infoHtml = Builder.infoHtmlOf(builder);
        }
        this.center = Coordinate.EMPTY;
        if (Builder.centerOf(builder) != null) {
            this.center = Builder.centerOf(builder);
        }
        this.rotation = Angle.EMPTY;
        if (Builder.rotationOf(builder) != null) {
            this.rotation = Builder.rotationOf(builder);
        }
        this.dimensions = Dimensions.EMPTY;
        if (Builder.dimensionsOf(builder) != null) {
            this.dimensions = Builder.dimensionsOf(builder);
        }
        this.pictureUrl = URL.EMPTY;
        if (Builder.pictureUrlOf(builder) != null) {
            this.pictureUrl = Builder.pictureUrlOf(builder);
        }
        this.pictureThumbUrl = URL.EMPTY;
        if (Builder.pictureThumbUrlOf(builder) != null) {
            this.pictureThumbUrl = Builder.pictureThumbUrlOf(builder);
        }

    }

    /**
     * Static readers used by Builder(Building) to seed a copy from a finished building.
     */
    public static String nameOf(Building building) {
        return building.name;
    }

    public static String addressOf(Building building) {
        return building.address;
    }

    public static String infoHtmlOf(Building building) {
        return building.infoHtml;
    }

    public static String userIdentifierOf(Building building) {
        return building.userIdentifier;
    }

    /**
     * Name of the building.
     *
     * @return String value.
     */
    public String getName() {
        return name;
    }

    /**
     * Address of the building.
     *
     * @return String value.
     */
    public String getAddress() {
        return address;
    }

    /**
     * Html-formatted description of the building.
     *
     * @return String value.
     */
    public String getInfoHtml() {
        return infoHtml;
    }

    /**
     * Coordinates that define the center point of the building.
     *
     * @return Coordinate value.
     */
    public Coordinate getCenter() {
        return center;
    }

    /**
     * Rotation applied to the venue or building.
     *
     * @return Angle value.
     */
    public Angle getRotation() {
        return rotation;
    }

    /**
     * Width and height of the building.
     *
     * @return Dimensions value.
     */
    public Dimensions getDimensions() {
        return dimensions;
    }

    /**
     * Picture of the building.
     *
     * @return URL value.
     */
    public URL getPictureUrl() {
        return pictureUrl;
    }

    /**
     * Picture of the building scaled down.
     *
     * @return URL value.
     */
    public URL getPictureThumbUrl() {
        return pictureThumbUrl;
    }

    /**
     * An id that you can assign to the building.
     *
     * @return String value.
     */
    public String getUserIdentifier() {
        return userIdentifier;
    }

    /**
     * Returns the unrotated corners: a CoordinateConverter built from the dimensions and center
     * maps the local corners (0,0), (w,h), (0,h) and (w,0) to Coordinates, which are passed to
     * Bounds in that order. For a 40 by 20 building the local points are (0,0), (40,20), (0,20)
     * and (40,0). A new converter and Bounds are made on every call.
     */
    public Bounds getBounds() {
        CoordinateConverter coordinateConverter =
                new CoordinateConverter(this.getDimensions(),
                        this.getCenter());

        return new Bounds(coordinateConverter.toCoordinate(
                new CartesianCoordinate(
                        0, 0
                )),
                coordinateConverter.toCoordinate(
                        new CartesianCoordinate(
                                this.getDimensions().getWidth(),
                                this.getDimensions().getHeight()
                        )
                ),
                coordinateConverter.toCoordinate(
                        new CartesianCoordinate(
                                0,
                                this.getDimensions().getHeight()
                        )
                ),
                coordinateConverter.toCoordinate(
                        new CartesianCoordinate(
                                this.getDimensions().getWidth(),
                                0
                        )
                )

        );
    }

    /**
     * Uses the same four local corners in the same order as getBounds; the only difference is that
     * the converter is also given the building's rotation.
     */
    public Bounds getBoundsRotated() {
        CoordinateConverter coordinateConverter =
                new CoordinateConverter(this.getDimensions(),
                        this.getCenter(),
                        this.getRotation());


        return new Bounds(coordinateConverter.toCoordinate(
                new CartesianCoordinate(
                        0, 0
                )),
                coordinateConverter.toCoordinate(
                        new CartesianCoordinate(
                                this.getDimensions().getWidth(),
                                this.getDimensions().getHeight()
                        )
                ),
                coordinateConverter.toCoordinate(
                        new CartesianCoordinate(
                                0,
                                this.getDimensions().getHeight()
                        )
                ),
                coordinateConverter.toCoordinate(
                        new CartesianCoordinate(
                                this.getDimensions().getWidth(),
                                0
                        )
                )

        );

    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Resource's fields, in the order its Parcel constructor reads them
        dest.writeString(identifier);
        // Timestamps and custom fields follow the identifier; customFields is cast to
        // Serializable, so at runtime it must hold a serializable map or the cast throws.
        dest.writeLong(updatedAt);
        dest.writeLong(createdAt);
        dest.writeSerializable((Serializable) customFields);
        // Building's own fields, in the same order the Parcel constructor reads them back.
        dest.writeString(userIdentifier);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(infoHtml);
        dest.writeParcelable(center, flags);
        dest.writeParcelable(rotation, flags);
        dest.writeParcelable(dimensions, flags);
        dest.writeParcelable(pictureUrl, flags);
        dest.writeParcelable(pictureThumbUrl, flags);
    }

    /**
     * Two buildings are equal only when their classes match, Resource.equals agrees and all nine
     * own fields match, each compared null-safely so that two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Building building = (Building) o;

        if (userIdentifier != null ? !userIdentifier.equals(building.userIdentifier) : building.userIdentifier != null)
            return false;
        if (name != null ? !name.equals(building.name) : building.name != null) return false;
        if (address != null ? !address.equals(building.address) : building.address != null)
            return false;
        if (infoHtml != null ? !infoHtml.equals(building.infoHtml) : building.infoHtml != null)
            return false;
        if (center != null ? !center.equals(building.center) : building.center != null)
            return false;
        if (rotation != null ? !rotation.equals(building.rotation) : building.rotation != null)
            return false;
        if (dimensions != null ? !dimensions.equals(building.dimensions) : building.dimensions != null)
            return false;
        if (pictureUrl != null ? !pictureUrl.equals(building.pictureUrl) : building.pictureUrl != null)
            return false;
        return pictureThumbUrl != null ? pictureThumbUrl.equals(building.pictureThumbUrl) : building.pictureThumbUrl == null;

    }


    /**
     * Starts from the Resource hash and folds in the same nine fields as equals with the
     * multiply-by-31 step, a null field adding 0, which keeps hashCode in step with equals.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (userIdentifier != null ? userIdentifier.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (infoHtml != null ? infoHtml.hashCode() : 0);
        result = 31 * result + (center != null ? center.hashCode() : 0);
        result = 31 * result + (rotation != null ? rotation.hashCode() : 0);
        result = 31 * result + (dimensions != null ? dimensions.hashCode() : 0);
        result = 31 * result + (pictureUrl != null ? pictureUrl.hashCode() : 0);
        result = 31 * result + (pictureThumbUrl != null ? pictureThumbUrl.hashCode() : 0);
        return result;
    }

    /**
     * Lists the building's own fields first, then appends the Resource's string after the closing
     * brace.
     */
    @Override
    public String toString() {
        return "Building{" +
                "userIdentifier='" + userIdentifier + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", infoHtml='" + infoHtml + '\'' +
                ", center=" + center +
                ", rotation=" + rotation +
                ", dimensions=" + dimensions +
                ", pictureUrl=" + pictureUrl +
                ", pictureThumbUrl=" + pictureThumbUrl +
                "} " + super.toString();
    }

    /**
     * Required by Parcelable; Android uses it to unpack Buildings, and it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Building> CREATOR = new Parcelable.Creator<Building>() {
        @Override
        public Building createFromParcel(Parcel in) {
            return new Building(in);
        }

        @Override
        public Building[] newArray(int size) {
            return new Building[size];
        }
    };

    /**
     * Obtains the in-memory user route for a device id, read from the "route_per_device" custom field.
     * Only the points of the first route configured for the device are returned.
     *
     * @param deviceIdentifier parameter with the deviceIdentifier to filter the input to return
     * @return List of points of the route found. If the list is empty there is no user route for this deviceIdentifier
     */
    public List<Point> routePointsForDevice(long deviceIdentifier) {
        // Starts empty so that every exit, including a missing field or a parse error, returns a
        // list rather than null.
        List<Point> points = new ArrayList<>();
        // The custom field must hold the JSON as a String: an object whose "route_per_device" key
        // is an array of routes, each with a device_id and a points array.
        String rawJson = (String) getCustomFields().get("route_per_device");
        if (rawJson == null) {
            return points;
        }
        try {
            JSONObject json = new JSONObject(rawJson);
            JSONArray routesPerDevice = json.getJSONArray("route_per_device");
            // Routes are scanned in order and only the first whose device_id matches is used;
            // later routes for the same device are ignored because the method returns inside the
            // match.
            for (int index = 0; index < routesPerDevice.length(); index++) {
                JSONObject route = routesPerDevice.getJSONObject(index);
                long devId = route.getLong("device_id");
                if (devId == deviceIdentifier) {
                    JSONArray pointsJs = route.getJSONArray("points");
                    for (int pointIndex = 0; pointIndex < pointsJs.length(); pointIndex++) {
                        JSONObject point = pointsJs.getJSONObject(pointIndex);
                        // Each point must carry all six keys; a missing key throws JSONException
                        // and ends the parse.
                        double latitude = point.getDouble("latitude");
                        double longitude = point.getDouble("longitude");
                        double x = point.getDouble("x");
                        double y = point.getDouble("y");
                        int floorId = point.getInt("floorIdentifier");
                        int buildingId = point.getInt("buildingIdentifier");
                        // Identifiers are read as JSON integers and turned into decimal strings,
                        // so a point with floorIdentifier 3 and buildingIdentifier 12 becomes a
                        // Point with building "12" and floor "3".
                        String floor = Integer.toString(floorId);
                        String building = Integer.toString(buildingId);
                        points.add(
                                new Point(
                                        building,
                                        floor,
                                        new Coordinate(latitude, longitude),
                                        new CartesianCoordinate(x, y)
                                )
                        );
                    }
                    return points;
                }
            }
        } catch (JSONException e) {
            // The parse error is printed and swallowed; points already added for the matching
            // route stay in the list, so a route that fails halfway comes back partial.
            e.printStackTrace();
        }
        return points;
    }

    @Override
    public Map<String, Object> toMap() {
        // Builds a fresh map on each call; bounds, rotated bounds, center and dimensions are
        // nested maps from their own toMap, rotation is stored in radians and the two pictures as
        // their URL string values.
        Map<String, Object> map = new HashMap<>();
        map.put("address", this.getAddress());
        map.put("bounds", this.getBounds().toMap());
        map.put("boundsRotated", this.getBoundsRotated().toMap());
        map.put("center", this.getCenter().toMap());
        map.put("dimensions", this.getDimensions().toMap());
        map.put("infoHtml", this.getInfoHtml());
        map.put("name", this.getName());
        map.put("pictureThumbUrl", this.getPictureThumbUrl().getValue());
        map.put("pictureUrl", this.getPictureUrl().getValue());
        map.put("rotation", this.getRotation().radians());
        map.put("userIdentifier", this.getUserIdentifier());
        // The Resource identifier is exported under the key "buildingIdentifier", separate from
        // the user-assigned userIdentifier.
        map.put("buildingIdentifier", this.getIdentifier());
        map.put("customFields", this.getCustomFields());
        // Timestamps are rendered as text with the shared MapperInterface.dateFormat rather than
        // as raw values.
        map.put("createdAt", MapperInterface.dateFormat.format(this.getCreatedAt()));
        map.put("updatedAt", MapperInterface.dateFormat.format(this.getUpdatedAt()));
        return map;
    }
}
