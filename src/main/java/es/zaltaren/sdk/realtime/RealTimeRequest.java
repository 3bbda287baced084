package es.zaltaren.sdk.realtime;

import es.zaltaren.sdk.model.cartography.Building;

/**
 * Asks for the positions of the devices in a building, every updateInterval milliseconds.
 */
public class RealTimeRequest {
    private final Building building;
    private final long updateInterval;

    public RealTimeRequest(Building building, long updateInterval) {
        this.building = building;
        this.updateInterval = updateInterval;
    }

    public Building getBuilding() {
        return building;
    }

    public long getUpdateInterval() {
        return updateInterval;
    }
}
