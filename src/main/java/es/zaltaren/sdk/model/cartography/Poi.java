/*
 * Models a point of interest placed at a Point, with a name, an HTML description, one primary
 * category and an ordered set of categories with their identifiers. Instances come from three
 * places: from Builder, whose values the constructor takes only when non-null so the field
 * defaults survive; from fromMap, which turns a loosely typed map of nested maps or org.json
 * arrays into builder calls; or from a Parcel. toMap and writeToParcel go the other way, and the
 * parcel write and read must keep the same field order. The building, floor, coordinate and
 * indoor/outdoor queries all delegate to the stored Point.
 */
package es.zaltaren.sdk.model.cartography;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import es.zaltaren.sdk.internal.JsonUtils;
import es.zaltaren.sdk.model.FloorResource;
import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.Resource;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object which represents a Point of interest of the cartography.
 */
public class Poi extends Resource implements FloorResource, Parcelable, MapperInterface {
    public static final String TAG = "Poi";

    public String name = "";
    public String infoHtml = "";
    public String categoryIdentifier = PoiCategory.DEFAULT.getIdentifier();
    public PoiCategory category = PoiCategory.DEFAULT;
    /**
     * LinkedHashSet keeps insertion order and drops duplicates, so the first identifier added
     * stays first and adding the same one twice leaves a single entry.
     */
    public Collection<String> categoryIdentifiers = new LinkedHashSet<>();
    public Collection<PoiCategory> categories = new LinkedHashSet<>();
    public Point position;

    /**
     * Each text or category field is replaced only when the builder holds a non-null value, so an
     * unset name stays "" and an unset category stays PoiCategory.DEFAULT.
     */
    public Poi(final Builder builder) {
        super(builder);

        if (Builder.nameOf(builder) != null) {
            name = Builder.nameOf(builder);
        }

        if (Builder.infoHtmlOf(builder) != null) {
            infoHtml = Builder.infoHtmlOf(builder);
        }

        if (Builder.categoryIdentifierOf(builder) != null) {
            categoryIdentifier = Builder.categoryIdentifierOf(builder);
        }

        if (Builder.categoryOf(builder) != null) {
            category = Builder.categoryOf(builder);
        }

        // The builder's own set objects are stored here, not copies, so changing or reusing the
        // builder after build also changes this Poi's sets.
        if (Builder.categoryIdentifiersOf(builder) != null) {
            categoryIdentifiers = Builder.categoryIdentifiersOf(builder);
        }

        if (Builder.categoriesOf(builder) != null) {
            categories = Builder.categoriesOf(builder);
        }

        // Unlike the other fields, position has no default and takes the builder's point as is.
        position = Builder.positionOf(builder);
    }

    public static PoiCategory categoryOf(Poi position) {
        return position.category;
    }

    public static Collection categoryIdentifiersOf(Poi position) {
        return position.categoryIdentifiers;
    }

    public static Collection categoriesOf(Poi position) {
        return position.categories;
    }

    public static Point positionOf(Poi category) {
        return category.position;
    }

    public static String nameOf(Poi poi) { return poi.name; }

    public static String infoHtmlOf(Poi poi) { return poi.infoHtml; }

    public static String categoryIdentifierOf(Poi poi) { return poi.categoryIdentifier; }

    /**
     * Creates an instance of the POI from the given map.
     *
     * @return the built object.
     * @throws IllegalArgumentException if you passed illegal values.
     */
    public static Poi fromMap(Map<String, Object> map) throws IllegalArgumentException {
        // The nested "position" map becomes the Point, and Builder(Point) throws
        // IllegalArgumentException if that Point is null.
        Point position = Point.fromMap((Map<String, Object>) map.get("position"));
        Builder builder = new Builder(position);
        builder.infoHtml((String) map.get("infoHtml"));
        builder.identifier((String) map.get("identifier"));
        builder.name((String) map.get("poiName"));
        // Categories may arrive as an org.json JSONArray or as a List of maps; both are turned
        // into a list of maps before each entry is converted.
        if (map.containsKey("categories")) {
            Collection<PoiCategory> categories = new ArrayList<>();
            List<Map<String, Object>> categoriesJSON = (
                map.get("categories") instanceof JSONArray
                    ? JsonUtils.toMapList((JSONArray) map.get("categories"))
                    : (List<Map<String, Object>>) map.get("categories"));
            for (Map<String, Object> category : categoriesJSON) {
                categories.add(PoiCategory.fromMap(category));
            }
            // The first parsed category becomes the primary category and supplies
            // categoryIdentifier; for [A, B], category is A and categoryIdentifier is A's
            // identifier. An empty list sets neither, so the defaults stay and build adds DEFAULT
            // to the set.
            if (!categories.isEmpty()) {
                builder.category(categories.iterator().next());
                builder.categoryIdentifier(
                    categories.iterator().next().getIdentifier());
            }
            // categories() clears and refills the builder's set in list order, so categories that
            // are equal collapse into one entry.
            builder.categories(categories);
            // Identifiers are collected in the same order as the categories, so for [A, B] the
            // identifier set is {A.id, B.id}.
            for (PoiCategory category : categories) {
                builder.categoryIdentifiers.add(category.getIdentifier());
            }
        }

        // customFields is rebuilt as a flat key-to-value map from a list of objects that each hold
        // "key" and "value" strings.
        if (map.containsKey("customFields")) {
            Map<String, String> customFields = new HashMap<>();

            try {
                // A JSONArray is used directly and a Collection is wrapped. Any other value goes
                // to the JSONArray(Object) constructor, which throws JSONException unless it is an
                // array.
                JSONArray customFieldsJSON = (map
                    .get("customFields") instanceof JSONArray
                    ? (JSONArray) map.get("customFields")
                    : map.get("customFields") instanceof Collection
                    ? new JSONArray((Collection<?>) map.get("customFields"))
                    : new JSONArray(map.get("customFields")));

                if (customFieldsJSON != null) {
                    Map<String, String> customFieldsTmp = new HashMap<>();
                    // A later entry with the same key overwrites an earlier one.
                    for (int i = 0; i < customFieldsJSON.length(); i++) {
                        JSONObject customField = (JSONObject) customFieldsJSON.get(i);
                        customFieldsTmp.put(customField.getString("key"),
                            customField.getString("value"));
                    }
                    // The parsed map is published only after every entry has been read, so a
                    // failure on any entry leaves the whole result empty rather than partly
                    // filled.
                    customFields = customFieldsTmp;
                }
            } catch (JSONException e) {
                String message = "error while parsing some Poi custom fields: " + e.getMessage();
                Log.w(TAG, message);
            }
            builder.customFields(customFields);
        }
        return builder.build();
    }

    /**
     * This and the following location getters read from position, so they need a non-null Point.
     */
    @Override
    public String getBuildingIdentifier() {
        return position.getBuildingIdentifier();
    }

    public CartesianCoordinate getCartesianCoordinate() {
        return position.getCartesianCoordinate();
    }

    public Collection<PoiCategory> getCategories() {
        return categories;
    }

    public PoiCategory getCategory() {
        return category;
    }

    public String getCategoryIdentifier() {
        return categoryIdentifier;
    }

    public Collection<String> getCategoryIdentifiers() {
        return categoryIdentifiers;
    }

    public Coordinate getCoordinate() {
        return position.getCoordinate();
    }

    @Override
    public String getFloorIdentifier() {
        return position.getFloorIdentifier();
    }

    public String getInfoHtml() {
        return infoHtml;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the position of the poi in the building.
     */
    public Point getPosition() {
        return position;
    }

    public boolean isIndoor() {
        return position.isIndoor();
    }

    public boolean isOutdoor() {
        return position.isOutdoor();
    }

    @Override
    public String toString() {
        return "Poi{"
            + "name='" + name + '\''
            + ", infoHtml='" + infoHtml + '\''
            + ", category=" + category
            + ", categories[" + categories.size() + "]=" + categories
            + ", position=" + position
            + "} " + super.toString();
    }

    /**
     * Compares the inherited Resource state first, then the name, description, primary category,
     * category identifier, identifier set and finally the position.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        Poi poi = (Poi) o;

        if (name != null ? !name.equals(poi.name) : poi.name != null) {
            return false;
        }
        if (infoHtml != null ? !infoHtml.equals(poi.infoHtml) : poi.infoHtml != null) {
            return false;
        }
        if (category != null ? !category.equals(poi.category) : poi.category != null) {
            return false;
        }
        if (categoryIdentifier != null ? !categoryIdentifier.equals(
            poi.categoryIdentifier) : poi.categoryIdentifier != null) {
            return false;
        }
        if (categoryIdentifiers != null ? !categoryIdentifiers.equals(
            poi.categoryIdentifiers) : poi.categoryIdentifiers != null) {
            return false;
        }
        return position.equals(poi.position);
    }

    @Override
    public int hashCode() {
        // Each field is folded in with the usual multiply-by-31 step, and a null field counts as
        // 0.
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (infoHtml != null ? infoHtml.hashCode() : 0);
        result = 31 * result + (categoryIdentifier != null ? categoryIdentifier.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + (categoryIdentifiers != null ? categoryIdentifiers.hashCode() : 0);
        result = 31 * result + (categories != null ? categories.hashCode() : 0);
        result = 31 * result + position.hashCode();
        return result;
    }

    /**
     * Collects the values for a Poi. Every constructor except the copy constructor makes sure a
     * Point is present, and build fills in the default category when none was given.
     */
    public static final class Builder
        extends Resource.Builder<Builder> {

        public String name;
        public String infoHtml;
        public String categoryIdentifier;
        public PoiCategory category;
        /**
         * These sets start empty and are filled in place by categories() and
         * categoryIdentifiers(), never replaced, so the set instance handed to Poi stays the same
         * one.
         */
        public Collection<String> categoryIdentifiers = new LinkedHashSet<>();
        public Collection<PoiCategory> categories = new LinkedHashSet<>();
        public Point point;

        /**
         * Copies another Poi's values. The two sets are copied element by element into this
         * builder's own sets, so editing the builder does not touch the source Poi.
         */
        public Builder(Poi poi) {
            super(poi);
            this.name = Poi.nameOf(poi);
            this.infoHtml = Poi.infoHtmlOf(poi);
            this.categoryIdentifier = Poi.categoryIdentifierOf(poi);
            this.category = Poi.categoryOf(poi);
            this.categoryIdentifiers(Poi.categoryIdentifiersOf(poi));
            this.categories(Poi.categoriesOf(poi));
            this.point = Poi.positionOf(poi);
        }

        /**
         * @param position the position object.
         */
        public Builder(final Point position) {
            // A null position is rejected at once, so every Poi built through this constructor has
            // a location.
            if (position == null) {
                throw new IllegalArgumentException("position was null");
            }
            this.point = position;
        }

        /**
         * @param buildingIdentifier the building identifier of the building where the {@link Poi} is.
         * @param coordinate the global coordinate of the {@link Poi} inside the building.
         */
        public Builder(final String buildingIdentifier, final Coordinate coordinate) {
            if (buildingIdentifier == null) {
                throw new IllegalArgumentException("buildingIdentifier was null");
            }
            if (coordinate == null) {
                throw new IllegalArgumentException("coordinate was null");
            }
            // Builds a Point from just the building and the global coordinate; the floor and
            // Cartesian values are left to that Point constructor.
            this.point = new Point(buildingIdentifier, coordinate);
        }

        /**
         * @param buildingIdentifier the building identifier of the building where the {@link Poi} is.
         * @param floorIdentifier the identifier for the {@link es.zaltaren.sdk.model.cartography.Floor} of the {@link Poi}.
         * @param coordinate the global coordinate of the {@link Poi} inside the building.
         * @param cartesianCoordinate the cartesian coordinate of the {@link Poi} inside the floor.
         */
        public Builder(final String buildingIdentifier, final String floorIdentifier, final Coordinate coordinate,
                       final CartesianCoordinate cartesianCoordinate) {
            // Rejects a null building identifier, floor identifier or Cartesian coordinate before
            // building the Point.
            if (buildingIdentifier == null) {
                throw new IllegalArgumentException("buildingIdentifier was null");
            }
            if (floorIdentifier == null) {
                throw new IllegalArgumentException("floorIdentifier was null");
            }
            if (cartesianCoordinate == null) {
                throw new IllegalArgumentException("cartesianCoordinate was null");
            }
            this.point = new Point(buildingIdentifier, floorIdentifier, coordinate, cartesianCoordinate);
        }

        public static String nameOf(Builder builder) {
            return builder.name;
        }

        public static String infoHtmlOf(Builder builder) {
            return builder.infoHtml;
        }

        public static String categoryIdentifierOf(Builder builder) {
            return builder.categoryIdentifier;
        }

        public static PoiCategory categoryOf(Builder builder) {
            return builder.category;
        }

        public static Collection categoryIdentifiersOf(Builder builder) {
            return builder.categoryIdentifiers;
        }

        public static Collection categoriesOf(Builder builder) {
            return builder.categories;
        }

        public static Point positionOf(Builder builder) {
            return builder.point;
        }

        /**
         * Builds a conform instance of {@link Poi}.
         *
         * @return the built object.
         */
        public Poi build() {
            // An empty category set is given PoiCategory.DEFAULT, and an empty identifier set is
            // given DEFAULT's identifier, so a built Poi never has an empty category set. The
            // primary category itself is not touched here.
            if (categories.isEmpty()) {
                categories.add(PoiCategory.DEFAULT);
            }
            if (categoryIdentifiers.isEmpty()) {
                categoryIdentifiers.add(PoiCategory.DEFAULT.getIdentifier());
            }

            return new Poi(this);
        }

        /**
         * Replaces the set's contents in place instead of swapping the set. A null argument makes
         * addAll throw NullPointerException.
         */
        public Builder categories(Collection<PoiCategory> categories) {
            this.categories.clear();
            this.categories.addAll(categories);
            return this;
        }

        public Builder category(PoiCategory category) {
            this.category = category;
            return this;
        }

        public Builder categoryIdentifier(String categoryIdentifier) {
            this.categoryIdentifier = categoryIdentifier;
            return this;
        }

        public Builder categoryIdentifiers(Collection<String> categoryIdentifiers) {
            this.categoryIdentifiers.clear();
            this.categoryIdentifiers.addAll(categoryIdentifiers);
            return this;
        }

        public Builder infoHtml(String infoHtml) {
            this.infoHtml = infoHtml;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder point(Point point) {
            this.point = point;
            return this;
        }
    }

    /**
     * Lets Android recreate a Poi from a Parcel through the Poi(Parcel) constructor.
     */
    public static final Creator<Poi> CREATOR = new Creator<Poi>() {
        public Poi createFromParcel(Parcel source) {
            return new Poi(source);
        }

        public Poi[] newArray(int size) {
            return new Poi[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Resource fields are written first, and Poi(Parcel) reads them back first with
        // super(in).
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeString(this.infoHtml);
        dest.writeString(this.categoryIdentifier);
        dest.writeParcelable(this.category, flags);
        // The identifier set is written as a list, and the reading constructor adds it back into a
        // LinkedHashSet in the same order.
        dest.writeStringList(new ArrayList<>(this.categoryIdentifiers));
        dest.writeTypedList(new ArrayList<>(this.categories));
        dest.writeParcelable(this.position, flags);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them; changing one side without the
     * other misreads every later field.
     */
    public Poi(Parcel in) {
        super(in);
        this.name = in.readString();
        this.infoHtml = in.readString();
        this.categoryIdentifier = in.readString();
        this.category = in.readParcelable(PoiCategory.class.getClassLoader());
        // The set fields were already given empty LinkedHashSets by their initializers, so the
        // read values are added into them.
        ArrayList<String> categoriesIdentifiers = new ArrayList<>();
        in.readStringList(categoriesIdentifiers);
        this.categoryIdentifiers.addAll(categoriesIdentifiers);
        this.categories.addAll(in.createTypedArrayList(PoiCategory.CREATOR));
        this.position = in.readParcelable(Point.class.getClassLoader());
    }

    /**
     * The keys "poiName", "position", "infoHtml", "identifier", "categories" and "customFields"
     * are the ones fromMap reads. The others are extra, derived values such as the coordinates and
     * the indoor/outdoor flags.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("identifier", getIdentifier());
        map.put("buildingIdentifier", getBuildingIdentifier());
        map.put("cartesianCoordinate", getCartesianCoordinate().toMap());
        map.put("coordinate", getCoordinate().toMap());
        map.put("floorIdentifier", getFloorIdentifier());
        map.put("poiName", getName());
        map.put("position", getPosition().toMap());
        map.put("isIndoor", isIndoor());
        map.put("isOutdoor", isOutdoor());
        map.put("categoryIdentifier", this.categoryIdentifier);
        map.put("category", getCategory().toMap());
        // The sets are copied into lists, keeping their order, so the map does not share this
        // Poi's collections.
        map.put("categoryIdentifiers", new ArrayList<>(categoryIdentifiers));
        List<Object> categories = new ArrayList<>();
        for (PoiCategory category : this.categories) {
            categories.add(category.toMap());
        }
        map.put("categories", categories);
        map.put("infoHtml", getInfoHtml());
        map.put("customFields", getCustomFields());
        // The timestamps are formatted as strings with the inherited dateFormat.
        map.put("createdAt", dateFormat.format(getCreatedAt()));
        map.put("updatedAt", dateFormat.format(getUpdatedAt()));
        return map;
    }
}
