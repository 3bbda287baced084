/*
 * Groups one building with its floors, events, indoor and outdoor POIs and geofences into a single
 * value that can be built, parceled and flattened to a map. The Builder stages references, and the
 * BuildingInfo(Builder) constructor fills anything left null with an empty default, so instances
 * made that way start with no null part. writeToParcel and the Parcel constructor share one fixed
 * field order, and containsPoint uses the building and its floors together to decide whether an
 * indoor point falls inside this venue.
 */
package es.zaltaren.sdk.model.cartography;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.internal.CollectionUtils;
import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.v1.ZaltarenEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a building and the floors and resources it has.
 * Is an aggregator of all the information of a venue or building.
 */
public class BuildingInfo implements Parcelable, MapperInterface {

    /**
     * Public and reassignable; writeToParcel and toMap iterate every collection and toMap reads
     * the building, so these must be non-null when those run.
     */
    public Building building;
    public Collection<Floor> floors;
    public Collection<ZaltarenEvent> events;
    public Collection<Poi> indoorPOIs;
    public Collection<Poi> outdoorPOIs;
    public Collection<Geofence> geofences;

    /**
     * Gets a {@link Building} instance.
     *
     * @return the value.
     */
    public final Building getBuilding() {
        return building;
    }

    /**
     * Gets a {@link Floor} collection. The {@link BuildingInfo} has different floor information associated to it.
     *
     * @return the value.
     */
    public final Collection<Floor> getFloors() {
        return floors;
    }

    /**
     * Gets a {@link ZaltarenEvent} collection.
     *
     * @return the value.
     */
    public final Collection<ZaltarenEvent> getEvents() {
        return events;
    }

    /**
     * Gets the indoor {@link Poi} collection. The {@link BuildingInfo} has different indoor POI information associated to it.
     *
     * @return the value.
     */
    public final Collection<Poi> getIndoorPOIs() {
        return indoorPOIs;
    }

    /**
     * Gets the outdoor {@link Poi} collection. The {@link BuildingInfo} has different outdoor POI information associated to it.
     *
     * @return the value.
     */
    public final Collection<Poi> getOutdoorPOIs() {
        return outdoorPOIs;
    }


    /**
     * Gets the {@link Geofence} collection. The {@link BuildingInfo} has different geofence information associated to it.
     *
     * @return the value.
     */
    public final Collection<Geofence> getGeofences() {
        return geofences;
    }

    /**
     * Creates a new {@link BuildingInfo} instance from a {@link BuildingInfo.Builder}.
     *
     * @param builder a {@link BuildingInfo.Builder} with what to create the instance.
     */
    public BuildingInfo(Builder builder) {
        // Defaults come first: a Building built from an empty Builder and immutable empty lists,
        // each replaced below by any non-null staged value. An empty default list cannot be added
        // to, so floors and the rest must be supplied through the Builder.
        this.building = new Building.Builder().build();
        this.floors = Collections.emptyList();
        this.events = Collections.emptyList();
        this.indoorPOIs = Collections.emptyList();
        this.outdoorPOIs = Collections.emptyList();
        this.geofences = Collections.emptyList();

        // Staged values are kept by reference, so later changes to a collection passed to the
        // Builder show up in this instance.
        if (Builder.buildingOf(builder) != null) {
            this.building = Builder.buildingOf(builder);
        }
        if (Builder.floorsOf(builder) != null) {
            this.floors = Builder.floorsOf(builder);
        }
        if (Builder.eventsOf(builder) != null) {
            this.events = Builder.eventsOf(builder);
        }
        if (Builder.indoorPOIsOf(builder) != null) {
            this.indoorPOIs = Builder.indoorPOIsOf(builder);
        }
        if (Builder.outdoorPOIsOf(builder) != null) {
            this.outdoorPOIs = Builder.outdoorPOIsOf(builder);
        }
        if (Builder.geofencesOf(builder) != null) {
            this.geofences = Builder.geofencesOf(builder);
        }
    }

    /**
     * Creates a new {@link BuildingInfo} instance from a Parcel.
     * This is used just in the Parcelable implementation.
     *
     * @param parcel a Parcel containing the serialized {@link BuildingInfo} instance.
     */
    public BuildingInfo(Parcel parcel) {
        // Reads in the order writeToParcel writes; each collection comes back as an ArrayList
        // loaded with its element type's class loader.
        this.building = parcel.readParcelable(Building.class.getClassLoader());
        this.floors = parcel.readArrayList(Floor.class.getClassLoader());
        this.events = parcel.readArrayList(ZaltarenEvent.class.getClassLoader());
        this.indoorPOIs = parcel.readArrayList(Poi.class.getClassLoader());
        this.outdoorPOIs = parcel.readArrayList(Poi.class.getClassLoader());
        this.geofences = parcel.readArrayList(Geofence.class.getClassLoader());
    }

    /**
     * Static readers used by Builder(BuildingInfo) to seed a copy; they return raw Collections.
     */
    public static Collection outdoorPOIsOf(BuildingInfo info) {
        return info.outdoorPOIs;
    }

    public static Collection geofencesOf(BuildingInfo info) {
        return info.geofences;
    }

    public static Building buildingOf(BuildingInfo info) {
        return info.building;
    }

    public static Collection floorsOf(BuildingInfo info) {
        return info.floors;
    }

    public static Collection eventsOf(BuildingInfo info) {
        return info.events;
    }

    public static Collection indoorPOIsOf(BuildingInfo info) {
        return info.indoorPOIs;
    }

    /**
     * Stages parts for a BuildingInfo; each setter stores the reference it is given and returns
     * this for chaining, and a value left null means the default is used.
     */
    public static class Builder {
        public Building building;
        public Collection<Floor> floors;
        public Collection<ZaltarenEvent> events;
        public Collection<Poi> indoorPOIs;
        public Collection<Poi> outdoorPOIs;
        public Collection<Geofence> geofences;

        public Builder() {
        }

        /**
         * Takes the Building reference as it is, while each collection goes through
         * CollectionUtils.copy before it is stored.
         */
        public Builder(BuildingInfo other) {
            building = BuildingInfo.buildingOf(other);
            floors = CollectionUtils.copy(BuildingInfo.floorsOf(other));
            events = CollectionUtils.copy(BuildingInfo.eventsOf(other));
            indoorPOIs = CollectionUtils.copy(BuildingInfo.indoorPOIsOf(other));
            outdoorPOIs = CollectionUtils.copy(BuildingInfo.outdoorPOIsOf(other));
            geofences = CollectionUtils.copy(BuildingInfo.geofencesOf(other));
        }

        public Builder building(Building building) {
            this.building = building;
            return this;
        }

        public Builder floors(Collection<Floor> floors) {
            this.floors = floors;
            return this;
        }

        public Builder events(Collection<ZaltarenEvent> events) {
            this.events = events;
            return this;
        }

        public Builder indoorPOIs(Collection<Poi> pois) {
            this.indoorPOIs = pois;
            return this;
        }

        public Builder outdoorPOIs(Collection<Poi> pois) {
            this.outdoorPOIs = pois;
            return this;
        }

        public Builder geofences(Collection<Geofence> geofences) {
            this.geofences = geofences;
            return this;
        }

        public BuildingInfo build() {
            return new BuildingInfo(this);
        }

        public static Building buildingOf(Builder builder) {
            return builder.building;
        }

        public static Collection floorsOf(Builder builder) {
            return builder.floors;
        }

        public static Collection eventsOf(Builder builder) {
            return builder.events;
        }

        public static Collection indoorPOIsOf(Builder builder) {
            return builder.indoorPOIs;
        }

        public static Collection outdoorPOIsOf(Builder builder) {
            return builder.outdoorPOIs;
        }

        public static Collection geofencesOf(Builder builder) {
            return builder.geofences;
        }

    }

    /**
     * @return false if this point is outdoor
     * or the buildings doesn't match
     * or its floor isn't one of this building's floors
     * or if it's not in the boundaries, true otherwise.
     */
    public boolean containsPoint(Point point) {

        // Outdoor points are rejected before any identifier is compared.
        if (point.isOutdoor()) return false;

        // Compares the point's building identifier with this building's Resource identifier using
        // equals, so both sides must use the same string form.
        if (!point.getBuildingIdentifier().equals(building.getIdentifier())) return false;

        // Only the first floor whose identifier equals the point's floor decides the result, and
        // the area test uses the building's dimensions rather than anything on the floor. For a
        // point on floor "3" the answer is Dimensions.contains(x, y) when a floor "3" exists, and
        // false when none does.
        for (Floor f : floors) {
            if (f.getIdentifier().equals(point.getFloorIdentifier())) {
                if (!building.getDimensions().contains(
                        point.getCartesianCoordinate().getX(),
                        point.getCartesianCoordinate().getY()
                )) {
                    return false;
                }
                return true;
            } else {
                continue;
            }
        }
        // Reached when no floor matched, including when floors is empty.
        return false;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Parcel.writeList takes a List, so each Collection is first copied into an ArrayList used
        // only for writing.
        List<Floor> floorsList = new ArrayList<>(floors);
        List<ZaltarenEvent> eventsList = new ArrayList<>(events);
        List<Poi> indoorList = new ArrayList<>(indoorPOIs);
        List<Poi> outdoorList = new ArrayList<>(outdoorPOIs);
        List<Geofence> geofencesList = new ArrayList<>(geofences);

        // This order defines the parcel layout read by BuildingInfo(Parcel): building, floors,
        // events, indoor POIs, outdoor POIs, geofences.
        parcel.writeParcelable(building, flags);
        parcel.writeList(floorsList);
        parcel.writeList(eventsList);
        parcel.writeList(indoorList);
        parcel.writeList(outdoorList);
        parcel.writeList(geofencesList);
    }

    /**
     * Required by Parcelable; Android uses it to unpack BuildingInfo values through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<BuildingInfo> CREATOR = new Parcelable.Creator<BuildingInfo>() {
        @Override
        public BuildingInfo createFromParcel(Parcel source) {
            return new BuildingInfo(source);
        }

        @Override
        public BuildingInfo[] newArray(int size) {
            return new BuildingInfo[size];
        }
    };

    @Override
    public String toString() {
        return "Building{" +
                "building='" + building + '\'' +
                "\n" +
                ", floors='" + floors + '\'' +
                "\n" +
                ", events='" + events + '\'' +
                "\n" +
                ", indoorPOIs='" + indoorPOIs + '\'' +
                "\n" +
                ", outdoorPOIs=" + outdoorPOIs +
                "'\n" +
                ", geofences=" + geofences +
                "'\n" +
                "}";
    }

    /**
     * Nests the building's map and turns each collection into a list of element maps in iteration
     * order; keys match the field names and a new map is produced on each call.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("building", this.getBuilding().toMap());

        List<Map<String, Object>> floors = new ArrayList<>();
        for (Floor f : getFloors()) {
            floors.add(f.toMap());
        }
        map.put("floors", floors);

        List<Map<String, Object>> indoor = new ArrayList<>();
        for (Poi p : getIndoorPOIs()) {
            indoor.add(p.toMap());
        }
        map.put("indoorPOIs", indoor);

        List<Map<String, Object>> outdoor = new ArrayList<>();
        for (Poi p : getOutdoorPOIs()) {
            outdoor.add(p.toMap());
        }
        map.put("outdoorPOIs", outdoor);

        List<Map<String, Object>> events = new ArrayList<>();
        for (ZaltarenEvent event : getEvents()) {
            events.add(event.toMap());
        }
        map.put("events", events);

        List<Map<String, Object>> geofences = new ArrayList<>();
        for (Geofence g : getGeofences()) {
            geofences.add(g.toMap());
        }
        map.put("geofences", geofences);

        return map;
    }

}
