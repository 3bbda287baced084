/*
 * Pairs a building with the device locations reported for it. Both are fixed at construction and
 * returned as given.
 */
package es.zaltaren.sdk.model.realtime;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.location.Location;

import java.util.List;

/**
 * The last positions of the devices in a building.
 */
public class RealTimeData {
    private final Building building;
    private final List<Location> locations;

    public RealTimeData(Building building, List<Location> locations) {
        this.building = building;
        // The list is kept as passed, not copied, so later changes by the caller show through
        // getLocations.
        this.locations = locations;
    }

    public Building getBuilding() {
        return building;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
