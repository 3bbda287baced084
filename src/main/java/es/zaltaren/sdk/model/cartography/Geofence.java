/*
 * Models a named geofence as a Resource: a polygon of Points on a given floor of a building, with
 * code, HTML info and a separate description. Geofence.Builder starts with empty strings and an
 * empty point list and hands its values to the Geofence constructor, which copies only the
 * non-null ones. Builder(Geofence) copies a geofence back into a builder so a changed copy can be
 * built. The fields go to and from a Parcel in a fixed order, and toMap exports them as nested
 * maps and lists.
 */
package es.zaltaren.sdk.model.cartography;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.Resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Geofence extends Resource implements Parcelable, MapperInterface {

    /**
     * These fields have no initial values, so any value a builder holds as null stays null here.
     */
    public String name;
    public String code;
    public String description;
    public String infoHtml;
    public String floorIdentifier;
    public String buildingIdentifier;
    public List<Point> polygonPoints;

    /**
     * A builder made with the no-argument constructor and left unchanged gives empty strings and
     * an empty point list, not nulls.
     */
    public Geofence(Builder builder) {
        super(builder);
        if(Builder.peekName(builder) != null){
            this.name = Builder.peekName(builder);
        }
        if(Builder.peekCode(builder) != null){
            this.code = Builder.peekCode(builder);
        }
        if(Builder.peekInfoHtml(builder) != null){
            this.infoHtml = Builder.peekInfoHtml(builder);
        }
        if(Builder.peekDescription(builder) != null){
            this.description = Builder.peekDescription(builder);
        }
        if(Builder.peekFloorIdentifier(builder) != null){
            this.floorIdentifier = Builder.peekFloorIdentifier(builder);
        }
        if(Builder.peekBuildingIdentifier(builder) != null){
            this.buildingIdentifier = Builder.peekBuildingIdentifier(builder);
        }
        if(Builder.peekPolygonPoints(builder) != null){
            // The builder's list is stored as the same object, not copied, so later changes to
            // that list show up in this geofence.
            this.polygonPoints = Builder.peekPolygonPoints(builder);
        }
    }

    /**
     * Reads its own fields after super(in), in the same order writeToParcel writes them after the
     * Resource fields.
     */
    public Geofence(Parcel in) {
        super(in);
        name = in.readString();
        code = in.readString();
        description = in.readString();
        infoHtml = in.readString();
        floorIdentifier = in.readString();
        buildingIdentifier = in.readString();
        // The points are rebuilt with Point.CREATOR into a new list, so a geofence read from a
        // parcel holds its own list.
        polygonPoints = in.createTypedArrayList(Point.CREATOR);
    }

    /**
     * Name's geofence.
     *
     * @return name's geofence.
     */
    public String getName() {
        return name;
    }

    /**
     * Code's geofence.
     *
     * @return code's geofence.
     */
    public String getCode() {
        return code;
    }

    /**
     * Gets the HTML string to be displayed by the geofence.
     *
     * @return the HTML string to be displayed by the geofence.
     * @deprecated Use {@link #getInfoHtml} instead.
     */
    @Deprecated
    public String getDescription() {
        // Returns infoHtml, not the description field; description can only be read through
        // equals, hashCode, the parcel and the builder copy.
        return getInfoHtml();
    }

    /**
     * Gets the HTML string to be displayed by the geofence.
     *
     * @return the HTML string to be displayed by the geofence.
     */
    public String getInfoHtml() {
        return infoHtml;
    }

    /**
     * Returns the identifier of the floor this geofence belongs to.
     *
     * @return the unique identifier of the floor.
     */
    public String getFloorIdentifier() {
        return floorIdentifier;
    }

    /**
     * Returns the identifier of the building this geofence belongs to.
     * @return the unique identifier of the building.
     */
    public String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    /**
     * Returns the list of points defining the polygon of the geofence.
     *
     * @return The points defining the polygon of the geofence.
     */
    public List<Point> getPolygonPoints() {
        // Returns the stored list itself, so a caller that changes it changes this geofence.
        return polygonPoints;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Geofence geofence = (Geofence) o;

        if (name != null ? !name.equals(geofence.name) : geofence.name != null) return false;
        if (code != null ? !code.equals(geofence.code) : geofence.code != null) return false;
        if (infoHtml != null ? !infoHtml.equals(geofence.infoHtml) : geofence.infoHtml != null)
            return false;
        if (description != null ? !description.equals(geofence.description) : geofence.description != null)
            return false;
        if (floorIdentifier != null ? !floorIdentifier.equals(geofence.floorIdentifier) : geofence.floorIdentifier != null)
            return false;
        if (buildingIdentifier != null ? !buildingIdentifier.equals(geofence.buildingIdentifier) : geofence.buildingIdentifier != null)
            return false;
        // List equality checks order, so the same points listed in a different order make the
        // geofences unequal.
        return polygonPoints != null ? polygonPoints.equals(geofence.polygonPoints) : geofence.polygonPoints == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (infoHtml != null ? infoHtml.hashCode() : 0);
        result = 31 * result + (floorIdentifier != null ? floorIdentifier.hashCode() : 0);
        result = 31 * result + (buildingIdentifier != null ? buildingIdentifier.hashCode() : 0);
        result = 31 * result + (polygonPoints != null ? polygonPoints.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The description field is left out of the text, unlike the other string fields.
        return "Geofence{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", infoHtml='" + infoHtml + '\'' +
                ", floorIdentifier='" + floorIdentifier + '\'' +
                ", buildingIdentifier='" + buildingIdentifier + '\'' +
                ", polygonPoints=" + polygonPoints +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Map<String, Object> toMap() {
        // Only infoHtml is exported; description has no key in the map.
        Map<String, Object> map = new HashMap<>();
        map.put("name", getName());
        map.put("code", getCode());
        map.put("infoHtml", getInfoHtml());
        map.put("buildingIdentifier", getBuildingIdentifier());
        map.put("floorIdentifier", getFloorIdentifier());
        List<Map<String, Object>> polygonPoints = new ArrayList<>();
        // Each point becomes its own map, so polygonPoints is exported as a list of maps in the
        // polygon's order.
        for(Point point: getPolygonPoints()) {
            polygonPoints.add(point.toMap());
        }
        map.put("polygonPoints", polygonPoints);
        map.put("identifier", getIdentifier());
        map.put("customFields", getCustomFields());
        map.put("createdAt", dateFormat.format(getCreatedAt()));
        map.put("updatedAt", dateFormat.format(getUpdatedAt()));
        return map;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The first four writes are the Resource fields that super(in) reads in Geofence(Parcel);
        // changing their order, or the order of the Geofence fields after them, breaks reading the
        // parcel back.
        parcel.writeString(identifier);
        parcel.writeLong(updatedAt);
        parcel.writeLong(createdAt);
        parcel.writeSerializable((Serializable) customFields);
        parcel.writeString(name);
        parcel.writeString(code);
        parcel.writeString(description);
        parcel.writeString(infoHtml);
        parcel.writeString(floorIdentifier);
        parcel.writeString(buildingIdentifier);
        // Writes the points as a typed list that createTypedArrayList reads back with
        // Point.CREATOR.
        parcel.writeTypedList(polygonPoints);
    }

    public static final Creator<Geofence> CREATOR = new Creator<Geofence>() {
        @Override
        public Geofence createFromParcel(Parcel in) {
            return new Geofence(in);
        }

        @Override
        public Geofence[] newArray(int size) {
            return new Geofence[size];
        }
    };

    /**
     * The defaults are empty strings and an empty list rather than nulls, so a geofence built
     * without setters has non-null fields.
     */
    public static class Builder extends Resource.Builder<Builder>{
        public String name = "";
        public String code = "";
        public String description = "";
        public String infoHtml = "";
        public String floorIdentifier = "";
        public String buildingIdentifier = "";
        /**
         * Collections.emptyList() is immutable, so a geofence built without setting points throws
         * if a caller tries to add to its list.
         */
        public List<Point> polygonPoints = Collections.emptyList();

        public Builder() {
        }

        /**
         * Copies the same list reference the geofence holds, so a geofence and a builder made from
         * it share one point list.
         */
        public Builder(Geofence geofence) {
            super(geofence);
            this.name = geofence.getName();
            this.code = geofence.getCode();
            this.infoHtml = geofence.getInfoHtml();
            // The description field is read directly because getDescription returns infoHtml, and
            // using it would copy infoHtml into description.
            this.description = geofence.description;
            this.floorIdentifier = geofence.getFloorIdentifier();
            this.buildingIdentifier = geofence.getBuildingIdentifier();
            this.polygonPoints = geofence.getPolygonPoints();
        }

        public static String peekName(Builder builder) {
            return builder.name;
        }

        public static String peekCode(Builder builder) {
            return builder.code;
        }

        public static String peekInfoHtml(Builder builder) {
            return builder.infoHtml;
        }

        public static String peekDescription(Builder builder) {
            return builder.description;
        }

        public static String peekFloorIdentifier(Builder builder) {
            return builder.floorIdentifier;
        }

        public static String peekBuildingIdentifier(Builder builder) {
            return builder.buildingIdentifier;
        }

        /**
         * Returns the builder's list as it is, and the Geofence constructor stores that same list.
         */
        public static List peekPolygonPoints(Builder builder) {
            return builder.polygonPoints;
        }

        public Geofence build(){
            return new Geofence(this);
        }

        public Builder name(String name){
            this.name = name;
            return this;
        }

        public Builder code(String code){
            this.code = code;
            return this;
        }

        /**
         * Returns the infoHtml value the builder holds now, before build is called.
         */
        public String getInfoHtml() {
            return infoHtml;
        }

        /**
         * Sets the HTML string to be displayed by the geofence.
         *
         * @param infoHtml the HTML string to be displayed by the geofence.
         * @return This builder.
         */
        public Builder infoHtml(String infoHtml){
            this.infoHtml = infoHtml;
            return this;
        }

        /**
         * Sets the description of the geofence.
         *
         * @param description the description of the geofence.
         * @return This builder.
         * @deprecated Use {@link #infoHtml} instead.
         */
        @Deprecated
        public Builder description(String description){
            // Sets only the description field; getDescription on the built geofence still returns
            // infoHtml, so this call does not change what getDescription reports.
            this.description = description;
            return this;
        }

        public Builder floorIdentifier(String floorIdentifier){
            this.floorIdentifier = floorIdentifier;
            return this;
        }

        public Builder buildingIdentifier(String buildingIdentifier){
            this.buildingIdentifier = buildingIdentifier;
            return this;
        }

        /**
         * Stores the given list as it is; null is allowed here and leaves the built geofence's
         * points null.
         */
        public Builder polygonPoints(List<Point> polygonPoints){
            this.polygonPoints = polygonPoints;
            return this;
        }

    }
}
