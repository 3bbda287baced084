/*
 * Carries new location parameters: building, route limits and points, and devices to follow. It is
 * assembled by its Builder and handed to LocationManager.updateLocationParameters. The Builder can
 * also start from an existing instance to change a few values. Route points are copied into a new
 * list at each step. The devices-to-follow list is passed by reference.
 */
package es.zaltaren.sdk.location;

import es.zaltaren.sdk.model.cartography.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * With an instance of this class, you can update the location parameters by calling {@link LocationManager#updateLocationParameters(LocationParametersUpdate, LocationParametersUpdateListener)}
 * To create new instances of this class, simply call {@link LocationParametersUpdate.Builder#build()}.
 */

public class LocationParametersUpdate {

    private int identifier = 0;
    private String buildingIdentifier = "";
    private boolean updateDevicesToFollow = false;
    private List<String> devicesToFollow = new ArrayList<>();
    private boolean locationDelimitedByRoute = false;
    private int routeId = 0;
    private List<Point> routePoints = new ArrayList<>();

    /**
     * routePoints gets its own list, but devicesToFollow keeps the builder's reference. A list
     * given to devicesToFollow and changed later shows those changes in the built object.
     */
    public LocationParametersUpdate(LocationParametersUpdate.Builder builder) {
        this.routeId = builder.routeId;
        this.locationDelimitedByRoute = builder.locationDelimitedByRoute;
        this.buildingIdentifier = builder.buildingIdentifier;
        this.routePoints = new ArrayList<>(builder.routePoints);
        this.identifier = builder.identifier;
        this.updateDevicesToFollow = builder.updateDevicesToFollow;
        this.devicesToFollow = builder.devicesToFollow;
    }


    public String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    public List<String> getDevicesToFollow() {
        return devicesToFollow;
    }

    /**
     * Builder has no setter for this. A new Builder yields 0; another value is only kept when
     * copied through Builder(LocationParametersUpdate).
     */
    public int getIdentifier() {
        return identifier;
    }

    public int getRouteId() {
        return routeId;
    }

    public List<Point> getRoutePoints() {
        return routePoints;
    }

    public boolean getUpdateDevicesToFollow() {
        return updateDevicesToFollow;
    }

    public boolean isLocationDelimitedByRoute() {
        return locationDelimitedByRoute;
    }

    @Override
    public String toString() {
        // Shows only the two device fields, followed by Object.toString (class name and hash),
        // e.g. "LocationParametersUpdate{considerDevices='true', devices='[a]} ...".
        return "LocationParametersUpdate{" +
                "considerDevices='" + getUpdateDevicesToFollow() + '\'' +
                ", devices='" + getDevicesToFollow() +
                "} " + super.toString();
    }


    public static final class Builder {
        private int identifier = 0;
        private String buildingIdentifier = "";
        private boolean locationDelimitedByRoute = false;
        private int routeId = 0;
        private List<Point> routePoints = new ArrayList<>();
        private boolean updateDevicesToFollow = false;
        private List<String> devicesToFollow = new ArrayList<>();


        public Builder() {
        }


        /**
         * Follows the same copy rules as the outer constructor: the route points are copied, and
         * the devices list is the source's own instance.
         */
        public Builder(LocationParametersUpdate locationRequest) {
            this.locationDelimitedByRoute = locationRequest.isLocationDelimitedByRoute();
            this.routeId = locationRequest.getRouteId();
            this.routePoints = new ArrayList<>(locationRequest.getRoutePoints());
            this.buildingIdentifier = locationRequest.getBuildingIdentifier();
            this.identifier = locationRequest.getIdentifier();
            this.updateDevicesToFollow = locationRequest.getUpdateDevicesToFollow();
            this.devicesToFollow = locationRequest.getDevicesToFollow();
        }

        /**
         * Appends rather than replaces. A builder copied from an update with 3 points, given 2
         * more here, builds with 5.
         */
        public Builder addRoutePoints(List<Point> routePoint) {
            routePoints.addAll(routePoint);
            return this;
        }


        public Builder buildingIdentifier(String buildingIdentifier) {
            this.buildingIdentifier = buildingIdentifier;
            return this;
        }

        /***
         * Sets list of identifiers of devices for being found in the building.
         */
        public Builder devicesToFollow(List<String> devicesToFollow) {
            // Stores the given list itself, not a copy.
            this.devicesToFollow = devicesToFollow;
            return this;
        }

        public Builder locationDelimitedByRoute(boolean locationDelimitedByRoute) {
            this.locationDelimitedByRoute = locationDelimitedByRoute;
            return this;
        }


        public Builder routeId(int routeId) {
            this.routeId = routeId;
            return this;
        }

        public Builder updateDevicesToFollow(boolean updateDevicesToFollow) {
            this.updateDevicesToFollow = updateDevicesToFollow;
            return this;
        }

        public LocationParametersUpdate build() {
            return new LocationParametersUpdate(this);
        }
    }
}
