package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;

import java.util.Collection;

/**
 * A building together with its floors.
 */
public class BuildingWithFloors extends Building {
    public Collection<Floor> floors;

    public BuildingWithFloors(Building building, Collection<Floor> floors) {
        // floors is kept as the collection given, and a null stays null.
        super(new Building.Builder(building));
        this.floors = floors;
    }

    public Collection<Floor> getFloors() {
        return floors;
    }

    /** @return the converter between this building's cartesian and geographic coordinates. */
    public CoordinateConverter getCoordinateConverter() {
        // Builds a new converter on each call from the building's current dimensions, center and
        // rotation.
        return new CoordinateConverter(getDimensions(), getCenter(), getRotation());
    }
}
