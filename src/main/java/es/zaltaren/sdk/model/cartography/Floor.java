/*
 * Models a building floor as a Resource, holding the building identifier, name, floor index, image
 * scale, altitude and map image URL. Instances are made through Floor.Builder, whose boxed fields
 * stay null until set; the constructor copies only the non-null ones, so unset values keep the
 * defaults declared on the fields. The static read methods on both classes let Builder(Floor) copy
 * a floor into a builder, so a changed copy can be built. The same fields go to a Parcel and come
 * back in a fixed order, and toMap exports them under string keys.
 */
package es.zaltaren.sdk.model.cartography;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.BuildingResource;
import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.Resource;
import es.zaltaren.sdk.model.URL;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Floor extends Resource implements BuildingResource, Parcelable, MapperInterface {

    /**
     * These initial values are the defaults a floor keeps when its builder leaves the matching
     * field null, for example a builder that only sets a name gives buildingIdentifier "-1", floor
     * 0, scale 1.0 and mapUrl URL.EMPTY.
     */
    public String buildingIdentifier = "-1";
    public String name = "";
    public int level = 0;
    public int floor = 0;
    public double scale = 1.0;
    public double altitude = 0.0;
    public URL mapUrl = URL.EMPTY;
    /**
     * Each builder field is null-checked before it is copied, so a null in the builder never
     * overwrites a default.
     */
    public Floor(Builder builder) {
        super(builder);
        if(Builder.readBuildingIdentifier(builder) != null) {
            this.buildingIdentifier = Builder.readBuildingIdentifier(builder);
        }
        if(Builder.readName(builder) != null) {
            this.name = Builder.readName(builder);
        }
        if(Builder.readLevel(builder) != null) {
            this.level = Builder.readLevel(builder);
        }
        if(Builder.readFloor(builder) != null) {
            this.floor = Builder.readFloor(builder);
        }
        if(Builder.readScale(builder) != null) {
            this.scale = Builder.readScale(builder);
        }
        if(Builder.readAltitude(builder) != null) {
            this.altitude = Builder.readAltitude(builder);
        }
        if(Builder.readMapUrl(builder) != null) {
            this.mapUrl = Builder.readMapUrl(builder);
        }
    }

    /**
     * Reads its own fields after super(in), in the same order writeToParcel writes them after the
     * Resource fields.
     */
    public Floor(Parcel in) {
        super(in);
        buildingIdentifier = in.readString();
        name = in.readString();
        level = in.readInt();
        floor = in.readInt();
        scale = in.readDouble();
        altitude = in.readDouble();
        mapUrl = in.readParcelable(URL.class.getClassLoader());
    }

    /**
     * These static readers expose the fields to Builder(Floor), which uses them to fill a builder
     * from an existing floor.
     */
    public static int readFloor(Floor floor) {
        return floor.floor;
    }

    public static double readAltitude(Floor floor) {
        return floor.altitude;
    }

    public static double readScale(Floor floor) {
        return floor.scale;
    }

    public static URL readMapUrl(Floor floor) {
        return floor.mapUrl;
    }

    public static String readBuildingIdentifier(Floor floor) {
        return floor.buildingIdentifier;
    }

    public static String readName(Floor floor) {
        return floor.name;
    }

    public static int readLevel(Floor floor) {
        return floor.level;
    }

    /**
     * Get the unique identifier for the building.
     *
     * @return the identifier.
     */
    @Override
    public String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    /**
     * Returns the name of the floor.
     *
     * @return the name of the floor.
     */
    public String getName() {
        return name;
    }

    /**
     * The index for this floor.
     *
     * @return The level index of the floor.
     * @deprecated Use {@link #getFloor} instead.
     */
    @Deprecated
    public int getLevel() {
        // Returns the floor field, not the level field, so a floor built through floor(int) alone
        // still reports that index here.
        return getFloor();
    }

    /**
     * The index for this floor.
     *
     * @return The level index of the floor.
     */
    public int getFloor(){
        return floor;
    }

    /**
     *
     * @return the scale of the {@link #getMapUrl()} image.
     */
    public double getScale() {
        return scale;
    }

    /**
     *
     * @return Floor altitude.
     */
    public double getAltitude() {
        return altitude;
    }

    /**
     * The URL of the floor image.
     *
     * @return the URL of the floor image.
     */
    public URL getMapUrl() {
        return mapUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Floor that = (Floor) o;

        // The level field takes part in equality even though getLevel never returns it, so two
        // floors with the same floor index but different level values are not equal.
        if (level != that.level) return false;
        if (floor != that.floor) return false;
        if (Double.compare(that.scale, scale) != 0) return false;
        if (Double.compare(that.altitude, altitude) != 0) return false;
        if (buildingIdentifier != null ? !buildingIdentifier.equals(that.buildingIdentifier) : that.buildingIdentifier != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return mapUrl != null ? mapUrl.equals(that.mapUrl) : that.mapUrl == null;

    }

    @Override
    public int hashCode() {
        // Starts from the Resource hash so that the inherited fields count too, then folds in each
        // field with multiplier 31, in step with equals.
        int result = super.hashCode();
        result = 31 * result + (buildingIdentifier != null ? buildingIdentifier.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + floor;
        long temp;
        temp = Double.doubleToLongBits(scale);
        // Folding the upper 32 bits of the double's bit pattern into the lower 32 bits gives the
        // same value as Double.hashCode.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(altitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (mapUrl != null ? mapUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The level field is left out of the text, so two floors that differ only in level print
        // the same.
        return "Floor{" +
                "buildingIdentifier='" + buildingIdentifier + '\'' +
                ", name='" + name + '\'' +
                ", floor=" + floor +
                ", scale=" + scale +
                ", altitude=" + altitude +
                ", mapUrl=" + mapUrl +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Map<String, Object> toMap() {
        // The map holds mapUrl as its string value and the dates as text from the inherited
        // dateFormat; level is not exported.
        Map<String, Object> map = new HashMap<>();
        map.put("altitude", getAltitude());
        map.put("buildingIdentifier", getBuildingIdentifier());
        map.put("floor", getFloor());
        map.put("name", getName());
        map.put("mapUrl", getMapUrl().getValue());
        map.put("scale", getScale());
        // The Resource identifier is exported under the key "floorIdentifier", not "identifier".
        map.put("floorIdentifier", getIdentifier());
        map.put("customFields", getCustomFields());
        map.put("createdAt", dateFormat.format(getCreatedAt()));
        map.put("updatedAt", dateFormat.format(getUpdatedAt()));
        return map;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The first four writes are the Resource fields that super(in) reads in Floor(Parcel);
        // changing their order, or the order of the Floor fields after them, breaks reading the
        // parcel back.
        parcel.writeString(identifier);
        parcel.writeLong(updatedAt);
        parcel.writeLong(createdAt);
        parcel.writeSerializable((Serializable) customFields);
        parcel.writeString(buildingIdentifier);
        parcel.writeString(name);
        parcel.writeInt(level);
        parcel.writeInt(floor);
        parcel.writeDouble(scale);
        parcel.writeDouble(altitude);
        parcel.writeParcelable(mapUrl, i);
    }

    public static final Creator<Floor> CREATOR = new Creator<Floor>() {
        @Override
        public Floor createFromParcel(Parcel in) {
            return new Floor(in);
        }

        @Override
        public Floor[] newArray(int size) {
            return new Floor[size];
        }
    };

    /**
     * Fields are boxed so that null can mean "not set", which tells the Floor constructor to keep
     * its default.
     */
    public static final class Builder extends Resource.Builder<Builder>{
        public String buildingIdentifier;
        public String name;
        public Integer level;
        public Integer floor;
        public Double scale;
        public Double altitude;
        public URL mapUrl;

        public Builder() {
        }

        /**
         * Copies every field, level included, so building straight from the copy gives a floor
         * equal to the source.
         */
        public Builder(Floor floor) {
            super(floor);
            buildingIdentifier = Floor.readBuildingIdentifier(floor);
            name = Floor.readName(floor);
            level = Floor.readLevel(floor);
            this.floor = Floor.readFloor(floor);
            altitude = Floor.readAltitude(floor);
            scale = Floor.readScale(floor);
            mapUrl = Floor.readMapUrl(floor);
        }

        public static String readBuildingIdentifier(Builder builder) {
            return builder.buildingIdentifier;
        }

        public static String readName(Builder builder) {
            return builder.name;
        }

        public static Integer readLevel(Builder builder) {
            return builder.level;
        }

        public static Integer readFloor(Builder builder) {
            return builder.floor;
        }

        public static Double readScale(Builder builder) {
            return builder.scale;
        }

        public static Double readAltitude(Builder builder) {
            return builder.altitude;
        }

        public static URL readMapUrl(Builder builder) {
            return builder.mapUrl;
        }

        public final Floor build(){
            return new Floor(this);
        }

        public Builder buildingIdentifier(String buildingIdentifier){
            this.buildingIdentifier = buildingIdentifier;
            return this;
        }

        public Builder name(String name){
            this.name = name;
            return this;
        }

        /**
         * The double is boxed when stored, so once scale is set it can never go back to null
         * through this method.
         */
        public Builder scale(double scale){
            this.scale = scale;
            return this;
        }

        public Builder altitude(double altitude){
            this.altitude = altitude;
            return this;
        }

        public Builder mapUrl(URL mapUrl){
            this.mapUrl = mapUrl;
            return this;
        }

        /**
         * The index for this floor. Sets both the level and the floor.
         *
         * @param level The level index of the floor.
         * @return This builder.
         * @deprecated Use {@link #floor} instead.
         */
        @Deprecated
        public Builder level(int level){
            // Sets both fields to the same value so that getLevel and getFloor agree, for example
            // level(2) gives level 2 and floor 2.
            this.level = level;
            this.floor = level;
            return this;
        }

        /**
         * The index for this floor.
         *
         * @param floor The level index of the floor.
         * @return This builder.
         */
        public Builder floor(int floor){
            // Leaves level untouched, so after level(2).floor(3) the floor index is 3 while level
            // stays 2.
            this.floor = floor;
            return this;
        }
    }
}
