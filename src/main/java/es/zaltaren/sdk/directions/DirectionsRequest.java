/*
 * Holds one route request: origin point and bearing, destination point or POI identifier,
 * accessibility mode, a floor-change flag, included and excluded tag lists, exclusion areas and
 * tag-action options. It is built through Builder, rebuilt from a Parcel or from a map, and
 * written back out with writeToParcel and toMap. writeToParcel and the Parcel constructor must
 * read and write the same fields in the same order. toMap writes neither options nor exclusions,
 * and equals and hashCode leave options out.
 */
package es.zaltaren.sdk.directions;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.internal.JsonUtils;
import es.zaltaren.sdk.internal.RouteExclusion;
import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.cartography.Circle;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.internal.FromMap;
import es.zaltaren.sdk.model.internal.FromMapConverter;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DirectionsRequest implements Parcelable, MapperInterface {

    /**
     * Reads the fields in exactly the order writeToParcel writes them; moving a read on one side
     * without the other shifts every later value.
     */
    public DirectionsRequest(Parcel source) {
        from = source.readParcelable(Point.class.getClassLoader());
        bearingFrom = source.readParcelable(Angle.class.getClassLoader());
        to = source.readParcelable(Point.class.getClassLoader());
        poiToIdentifier = source.readString();
        minimizeFloorChanges = source.readByte() != 0;
        int tmpAccessibilityMode = source.readInt();
        // -1 marks a null mode; any other value is an ordinal, so 1 comes back as ONLY_ACCESSIBLE,
        // and reordering the enum constants changes what stored parcels mean.
        accessibilityMode = tmpAccessibilityMode == -1 ? null : AccessibilityMode.values()[tmpAccessibilityMode];
        exclusions = source.readArrayList(RouteExclusion.class.getClassLoader());
        this.includedTags = source.readArrayList(String.class.getClassLoader());
        this.excludedTags = source.readArrayList(String.class.getClassLoader());
        // -1 means options was null when written, and options stays null here; otherwise this is
        // the number of modifiers that follow.
        int modifiers = source.readInt();
        if (modifiers != -1) {
            // The Builder is passed straight in without calling its build(), so its modifiers list
            // is still empty and options ends up with only the modifiers read below, e.g. two
            // written modifiers give back two, not four.
            options = new DirectionsOptions(new DirectionsOptions.Builder());
            for (int m = 0; m < modifiers; m++) {
                // The action is stored by ordinal, so with the current order 0 is UNKNOWN, 1 is
                // PRIORITIZE and 2 is AVOID.
                DirectionsModifier.Actions action = DirectionsModifier.Actions.values()[source.readInt()];
                List<TagModifier> tags = new ArrayList<>();
                // Only tag strings are parcelled, so each one is wrapped in a new TagModifier
                // here.
                for (String tag : source.createStringArrayList()) tags.add(new TagModifier.Builder().tag(tag).build());
                options.modifiers.add(new DirectionsModifier.Builder().action(action).tags(tags).build());
            }
        }
    }

    /**
     * Points, bearing, POI identifier, exclusions and options are copied as given, even when null.
     * The last four fields are copied only when the builder holds a value, so an empty Builder
     * leaves accessibilityMode at CHOOSE_SHORTEST, minimizeFloorChanges false and both tag lists
     * empty.
     */
    public DirectionsRequest(Builder builder) {
        this.from = Builder.getFrom2(builder);
        this.bearingFrom = Builder.getBearingFrom2(builder);
        this.to = Builder.getTo2(builder);
        this.poiToIdentifier = Builder.getPoiToIdentifier2(builder);
        this.exclusions = Builder.getExclusions2(builder);
        this.options = Builder.getOptions2(builder);
        if (Builder.getAccessibilityMode2(builder) != null) {
            this.accessibilityMode = Builder.getAccessibilityMode2(builder);
        }
        if(Builder.getMinimizeFloorChanges(builder) != null) {
            // Unboxing is reached only after the null check, so a Boolean left unset never reaches
            // the primitive field.
            this.minimizeFloorChanges = Builder.getMinimizeFloorChanges(builder);
        }
        if (Builder.getIncludedTags2(builder) != null) {
            this.includedTags = Builder.getIncludedTags2(builder);
        }
        if (Builder.getExcludedTags2(builder) != null) {
            this.excludedTags = Builder.getExcludedTags2(builder);
        }
    }

    /**
     * Android's Parcelable hook; createFromParcel delegates to the Parcel constructor above.
     */
    public static final Creator<DirectionsRequest> CREATOR = new Creator<DirectionsRequest>() {
        @Override
        public DirectionsRequest createFromParcel(Parcel in) {
            return new DirectionsRequest(in);
        }

        @Override
        public DirectionsRequest[] newArray(int size) {
            return new DirectionsRequest[size];
        }
    };

    /**
     * These static extractors give Builder's copy constructor access to the private fields.
     */
    public static Point extractFrom(DirectionsRequest request) {
        return request.from;
    }
    public static Angle extractBearingFrom(DirectionsRequest request) {
        return request.bearingFrom;
    }
    public static Point extractTo(DirectionsRequest request) {
        return request.to;
    }
    public static String extractPoiToIdentifier(DirectionsRequest request) {
        return request.poiToIdentifier;
    }
    public static AccessibilityMode extractAccessibilityMode(DirectionsRequest request) {
        return request.accessibilityMode;
    }
    public static boolean extractMinimizeFloorChanges(DirectionsRequest request) {
        return request.minimizeFloorChanges;
    }

    public static DirectionsRequest fromMap(Map<String, Object> input)
            throws IllegalArgumentException
    {
        Builder builder = new Builder(FromMapConverter.convert(input, DirectionsRequest.class));
        // Accepts either a JSONArray, turned into strings with JsonUtils.toStringList, or a List;
        // a missing or null key leaves the seeded value in place.
        if (input.containsKey("includedTags") && input.get("includedTags") != null) {
            builder.includedTags(input.get("includedTags") instanceof JSONArray
                    ? JsonUtils.toStringList((JSONArray)input.get("includedTags"))
                    : (List<String>)input.get("includedTags"));
        }
        if (input.containsKey("excludedTags") && input.get("excludedTags") != null) {
            builder.excludedTags(input.get("excludedTags") instanceof JSONArray
                    ? JsonUtils.toStringList((JSONArray)input.get("excludedTags"))
                    : (List<String>)input.get("excludedTags"));
        }
        // build applies the constructor's null checks again, so tag lists still null at this point
        // fall back to empty lists.
        return builder.build();
    }

    public static DirectionsOptions extractOptions(DirectionsRequest request) {
        return request.options;
    }

    public static List extractExcludedTags(DirectionsRequest request) {
        return request.excludedTags;
    }

    public static List extractIncludedTags(DirectionsRequest request) {
        return request.includedTags;
    }

    /**
     * Applied both as the field's initial value and whenever a builder leaves the mode unset.
     */
    public static final AccessibilityMode DEFAULT_ACCESSIBILITY_MODE = AccessibilityMode.CHOOSE_SHORTEST;
    /**
     * Ordinals are written to parcels, so the declaration order here is part of the stored format.
     */
    public enum AccessibilityMode {
        CHOOSE_SHORTEST,
        ONLY_ACCESSIBLE,
        ONLY_NOT_ACCESSIBLE_FLOOR_CHANGES,
    }

    @FromMap
    private Point from;
    @FromMap
    private Angle bearingFrom;
    @FromMap
    private Point to;
    @FromMap
    private String poiToIdentifier;
    @FromMap
    private AccessibilityMode accessibilityMode = DEFAULT_ACCESSIBILITY_MODE;
    @FromMap
    private boolean minimizeFloorChanges = false;
    public List<String> excludedTags = new ArrayList<>();
    public List<String> includedTags = new ArrayList<>();
    /**
     * Can be null when a caller passes null to Builder.options; writeToParcel then writes -1.
     */
    public DirectionsOptions options;
    public ArrayList<RouteExclusion> exclusions = new ArrayList<>();
    /**
     * This class remits a {@link DirectionsRequest}.
     */
    public static final class Builder {

        public Point from;
        public Angle bearingFrom;
        public Point to;
        public String poiToIdentifier;
        public ArrayList<RouteExclusion> exclusions = new ArrayList<>();
        /**
         * DirectionsOptions.Builder.build() always adds its prioritize and avoid modifiers, so by
         * default this holds two modifiers with action UNKNOWN and no tags.
         */
        public DirectionsOptions options = new DirectionsOptions.Builder().build();
        /**
         * The boxed types and null lists mean "not set"; the request constructor then keeps its
         * own defaults.
         */
        public AccessibilityMode accessibilityMode;
        public Boolean minimizeFloorChanges;
        public List<String> excludedTags;
        public List<String> includedTags;

        public Builder() {
        }

        /**
         * Copies another request so single fields can be changed before building again.
         */
        public Builder(DirectionsRequest request) {
            this.from = extractFrom(request);
            this.bearingFrom = extractBearingFrom(request);
            this.to = extractTo(request);
            this.poiToIdentifier = extractPoiToIdentifier(request);
            this.accessibilityMode = extractAccessibilityMode(request);
            // Autoboxing always yields a non-null value, so the rebuilt request always takes this
            // flag.
            this.minimizeFloorChanges = extractMinimizeFloorChanges(request);
            this.options = extractOptions(request);
            // Exclusions go into a new list so excluding() on this builder does not add to the
            // source request's list; options and both tag lists are still the same objects as in
            // the source.
            this.exclusions = new ArrayList<>(request.getExclusions());
            this.excludedTags = extractExcludedTags(request);
            this.includedTags = extractIncludedTags(request);
        }

        public DirectionsRequest build() {
            return new DirectionsRequest(this);
        }

        public static Point getFrom2(Builder builder) {
            return builder.from;
        }

        public static Angle getBearingFrom2(Builder builder) {
            return builder.bearingFrom;
        }

        public static Point getTo2(Builder builder) {
            return builder.to;
        }

        public static String getPoiToIdentifier2(Builder builder) {
            return builder.poiToIdentifier;
        }

        public static ArrayList getExclusions2(Builder builder) {
            return builder.exclusions;
        }

        public static DirectionsOptions getOptions2(Builder builder) {
            return builder.options;
        }

        public static AccessibilityMode getAccessibilityMode2(Builder builder) {
            return builder.accessibilityMode;
        }

        public static Boolean getMinimizeFloorChanges(Builder builder) {
            return builder.minimizeFloorChanges;
        }

        public static List getIncludedTags2(Builder builder) {
            return builder.includedTags;
        }

        public static List getExcludedTags2(Builder builder) {
            return builder.excludedTags;
        }

        public Builder accessibilityMode(AccessibilityMode accessibilityMode) {
            this.accessibilityMode = accessibilityMode;
            return this;
        }

        /**
         * Each call appends a circle; calls add up and repeated circles are kept.
         */
        public Builder excluding(Circle circle) {
            exclusions.add(circle);
            return this;
        }

        /**
         * Sets the origin Point and the pedestrian bearing of the route.
         *
         * @return the same builder.
         */
        public Builder from(Point from, Angle bearingFrom) {
            this.from = from;
            this.bearingFrom = bearingFrom;
            return this;
        }

        /**
         * The point takes its building, floor, coordinate and Cartesian coordinate from the
         * location.
         */
        public Builder from(Location start) {
            from = new Point(start.getBuildingIdentifier(),
                             start.getFloorIdentifier(),
                             start.getCoordinate(),
                             start.getCartesianCoordinate());
            // Without a Cartesian bearing the earlier bearingFrom, possibly null, is left
            // unchanged.
            if (start.hasCartesianBearing()) {
                bearingFrom = start.getCartesianBearing();
            }
            return this;
        }

        /**
         * true gives ONLY_ACCESSIBLE and false gives CHOOSE_SHORTEST;
         * ONLY_NOT_ACCESSIBLE_FLOOR_CHANGES can only be set through accessibilityMode, and the
         * last call wins.
         */
        public Builder isAccessible(boolean isAccessible) {
            accessibilityMode = isAccessible ? AccessibilityMode.ONLY_ACCESSIBLE :
                                               AccessibilityMode.CHOOSE_SHORTEST;
            return this;
        }

        public Builder minimizeFloorChanges(boolean needed) {
            minimizeFloorChanges = needed;
            return this;
        }

        public Builder options(DirectionsOptions options) {
            this.options = options;
            return this;
        }


        /**
         * Sets the destination Point.
         *
         * @return the same builder.
         */
        public Builder to(Point to) {
            // Point and POI identifier are separate fields; setting one does not clear the other,
            // so both can be present in the built request.
            this.to = to;
            return this;
        }

        /**
         * Sets the destination POI by identifier.
         *
         * @return the same builder.
         */
        public Builder to(String poiToIdentifier) {
            this.poiToIdentifier = poiToIdentifier;
            return this;
        }

        /**
         * Sets the excluded tags.
         *
         * @return the same builder.
         */
        public Builder excludedTags(List<String> excludedTags) {
            this.excludedTags = excludedTags;
            return this;
        }

        public Builder includedTags(List<String> includedTags) {
            this.includedTags = includedTags;
            return this;
        }
    }

    /**
     * Field initialisers supply the default mode, flag and empty lists; options gets the two
     * default modifiers, while from, to and bearing stay null.
     */
    public DirectionsRequest() {
        options = new DirectionsOptions.Builder().build();
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(from, i);
        parcel.writeParcelable(bearingFrom, i);
        parcel.writeParcelable(to, i);
        parcel.writeString(poiToIdentifier);
        // Parcels have no boolean write here, so the flag travels as byte 1 or 0 and is read back
        // as != 0.
        parcel.writeByte((byte) (minimizeFloorChanges ? 1 : 0));
        parcel.writeInt(accessibilityMode == null ? -1 : accessibilityMode.ordinal());
        parcel.writeList(exclusions);
        parcel.writeList(includedTags);
        parcel.writeList(excludedTags);
        // Writes a count and then, for each modifier, its action ordinal and tag strings; the
        // default two modifiers give 2, then ordinal 0 with an empty list, twice.
        parcel.writeInt(options == null ? -1 : options.modifiers.size());
        if (options != null) {
            for (DirectionsModifier modifier : options.modifiers) {
                parcel.writeInt(modifier.action.ordinal());
                parcel.writeStringList(modifier.getTagsString());
            }
        }
    }

    public AccessibilityMode getAccessibilityMode() {
        return accessibilityMode;
    }

    public Angle getBearingFrom() {
        return bearingFrom;
    }

    public List<String> getExcludedTags() {
        return excludedTags;
    }

    public List<RouteExclusion> getExclusions() {
        return exclusions;
    }

    public Point getFrom() {
        return from;
    }

    public List<String> getIncludedTags() {
        return includedTags;
    }

    public DirectionsOptions getOptions() {
        return options;
    }

    public String getPoiToIdentifier() {
        return poiToIdentifier;
    }

    public Point getTo() {
        return to;
    }

    /**
     * true only for ONLY_ACCESSIBLE; CHOOSE_SHORTEST and ONLY_NOT_ACCESSIBLE_FLOOR_CHANGES both
     * give false.
     */
    public boolean isAccessible() {
        return accessibilityMode == AccessibilityMode.ONLY_ACCESSIBLE;
    }

    public boolean minimizeFloorChanges() {
        return minimizeFloorChanges;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("from",               from == null            ? null   : from.toMap());
        map.put("to",                 to == null              ? null   : to.toMap());
        map.put("poiToIdentifier",    poiToIdentifier == null ? null   : poiToIdentifier);
        map.put("bearingFrom",        bearingFrom == null     ? null   : bearingFrom.toMap());
        map.put("minimizeFloorChanges", minimizeFloorChanges);
        map.put("accessibilityMode",  accessibilityMode == null ? null : accessibilityMode.name());
        // An empty tag list is written as null, and fromMap skips null entries, so an empty list
        // and a missing list look the same.
        map.put("includedTags",       includedTags == null || includedTags.isEmpty() ? null : includedTags);
        map.put("excludedTags",       excludedTags == null || excludedTags.isEmpty() ? null : excludedTags);

        return map;
    }

    /**
     * Options are not compared, so two requests that differ only in modifiers are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DirectionsRequest that = (DirectionsRequest) o;

        if (accessibilityMode != that.accessibilityMode) return false;
        if (minimizeFloorChanges != that.minimizeFloorChanges) return false;
        if (from != null ? !from.equals(that.from) : that.from != null) return false;
        if (poiToIdentifier != null ? !poiToIdentifier.equals(that.poiToIdentifier) : that.poiToIdentifier != null)
            return false;
        if (bearingFrom != null ? !bearingFrom.equals(that.bearingFrom) : that.bearingFrom != null)
            return false;
        // When this request's list is null, the other request's list is not checked.
        if (exclusions != null && !exclusions.equals(that.exclusions)) return false;
        if (includedTags != null && !includedTags.equals(that.includedTags)) return false;
        if (excludedTags != null && !excludedTags.equals(that.excludedTags)) return false;
        return to != null ? to.equals(that.to) : that.to == null;
    }

    @Override
    public int hashCode() {
        // Folds the fields equals compares into one value, multiplying by 31 at each step and
        // using 0 for null; options are left out, as in equals.
        int result = from != null ? from.hashCode() : 0;
        result = 31 * result + (bearingFrom != null ? bearingFrom.hashCode() : 0);
        result = 31 * result + (to != null ? to.hashCode() : 0);
        result = 31 * result + (poiToIdentifier != null ? poiToIdentifier.hashCode() : 0);
        result = 31 * result + (accessibilityMode != null ? accessibilityMode.hashCode() : 0);
        result = 31 * result + (minimizeFloorChanges ? 1 : 0);
        result = 31 * result + (exclusions != null ? exclusions.hashCode() : 0);
        result = 31 * result + (includedTags != null ? includedTags.hashCode() : 0);
        result = 31 * result + (excludedTags != null ? excludedTags.hashCode() : 0);
        return result;

    }

    @Override
    public String toString() {
        // The included and excluded tags are not shown here.
        return "DirectionsRequest{" +
                "from=" + from +
                ", bearingFrom=" + bearingFrom +
                ", to=" + to +
                ", poiToIdentifier=" + poiToIdentifier +
                ", accessibilityMode=" + accessibilityMode +
                ", minimizeFloorChanges=" + minimizeFloorChanges +
                ", options: " + options +
                ", exclusions: " + exclusions +
                '}';
    }
}
