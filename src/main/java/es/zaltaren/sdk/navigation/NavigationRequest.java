package es.zaltaren.sdk.navigation;

import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.internal.FromMap;
import es.zaltaren.sdk.model.internal.FromMapConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * Navigation options.
 */
public class NavigationRequest implements MapperInterface{
    /**
     * Default distance to the goal threshold (in meters).
     */
    public static final double DEFAULT_DISTANCE_THRESHOLD = 15;

    /**
     * Default distance threshold to send floorChange.
     */
    public static final double DEFAULT_DISTANCE_CHANGE_FLOOR = 15;

    /**
     * Default distance threshold to send indication change.
     */
    public static final double DEFAULT_DISTANCE_TO_CHANGE_INDICATION = 8;

    /**
     * Default distance threshold to ignore first indication.
     */
    public static final double DEFAULT_DISTANCE_TO_IGNORE_FIRST_INDICATION = 0;

    /**
     * Default interval between indications.
     */
    public static final long DEFAULT_INDICATIONS_INTERVAL = 0;

    /**
     * Default interval between first indication and the beginning of navigation.
     */
    public static final long DEFAULT_TIME_TO_FIRST_INDICATION = 0;

    /**
     * Default step to round indication distance.
     */
    public static final int DEFAULT_ROUND_INDICATION_STEP = 0;

    /**
     * Time to ignore unexpected floor changes.
     */
    public static final int DEFAULT_TIME_TO_IGNORE_UNEXPECTED_FLOOR_CHANGES = 0;

    /**
     * Ignore lower quality locations instead of always updating.
     */

    public static final boolean DEFAULT_IGNORE_LOW_QUALITY_LOCATIONS = false;
    /**
     * Navigation request builder.
     */
    public static final class Builder {

        /**
         * If no route is set, the built request's route stays null, and toMap then writes a null
         * "route" entry.
         */
        public Route route;

        /**
         * Null means unset, and the built request keeps its default. The setters take primitives
         * and never store null. These fields are public, though, so assigning null directly also
         * sends that value back to its default at build time.
         */
        public Double distanceToGoalThreshold;
        public Double distanceToChangeFloorThreshold;
        public Double distanceToChangeIndicationThreshold;
        public Double distanceToIgnoreFirstIndication;
        public Double outsideRouteThreshold;

        public Long indicationsInterval;
        public Long timeToFirstIndication;
        public Integer roundIndicationsStep;
        public Integer timeToIgnoreUnexpectedFloorChanges;
        public Boolean ignoreLowQualityLocations;

        /**
         * Create builder.
         */
        public Builder() {
        }

        /**
         * Construct a builder from a NavigationRequest.
         * @param navigationRequest, instance whose values will be copied into the builder.
         */
        public Builder(NavigationRequest navigationRequest) {
            // The Route is shared by reference, not copied. Every other field here comes from a
            // primitive getter and so is non-null. Calling build() on an unchanged copy therefore
            // gives a request equal to the source.
            route = navigationRequest.route;
            distanceToGoalThreshold = navigationRequest.distanceToGoalThreshold;
            outsideRouteThreshold = navigationRequest.outsideRouteThreshold;
            distanceToIgnoreFirstIndication = navigationRequest.distanceToIgnoreFirstIndication;
            distanceToChangeFloorThreshold = navigationRequest.distanceToChangeFloorThreshold;
            distanceToChangeIndicationThreshold = navigationRequest.distanceToChangeIndicationThreshold;
            indicationsInterval = navigationRequest.indicationsInterval;
            timeToFirstIndication = navigationRequest.timeToFirstIndication;
            roundIndicationsStep = navigationRequest.roundIndicationsStep;
            timeToIgnoreUnexpectedFloorChanges = navigationRequest.timeToIgnoreUnexpectedFloorChanges;
            ignoreLowQualityLocations = navigationRequest.ignoreLowQualityLocations;
        }

        /**
         * Distance between the user and the goal to stop navigation.
         * @param distance in meters.
         *                 See {@link NavigationRequest#DEFAULT_DISTANCE_THRESHOLD}.
         * @return this builder.
         */
        public Builder distanceToGoalThreshold(double distance) {
            distanceToGoalThreshold = distance;
            return this;
        }

        /**
         * Distance to change floor.
         * @param distance in meters.
         *                 See {@link NavigationRequest#DEFAULT_DISTANCE_CHANGE_FLOOR}.
         * @return this builder.
         */
        public Builder distanceToChangeFloorThreshold(double distance) {
            distanceToChangeFloorThreshold = distance;
            return this;
        }

        /**
         * Distance to change indication.
         * @param distance in meters.
         *                 See {@link NavigationRequest#DEFAULT_DISTANCE_TO_CHANGE_INDICATION}.
         * @return this builder.
         */
        public Builder distanceToChangeIndicationThreshold(double distance) {
            distanceToChangeIndicationThreshold = distance;
            return this;
        }

        /**
         * Distance to ignore first indication.
         * @param distance in meters.
         *                 See {@link NavigationRequest#DEFAULT_DISTANCE_TO_IGNORE_FIRST_INDICATION}.
         * @return this builder.
         */
        public Builder distanceToIgnoreFirstIndication(double distance) {
            distanceToIgnoreFirstIndication = distance;
            return this;
        }

        /**
         * Min interval between indications (in milliseconds).
         * @param interval in milliseconds.
         *                 See {@link NavigationRequest#DEFAULT_INDICATIONS_INTERVAL}.
         * @return this builder.
         */
        public Builder indicationsInterval(long interval) {
            indicationsInterval = interval;
            return this;
        }

        /**
         * Distance to the route which triggers a REROUTE action.
         * @param distance in meters.
         * @return this builder.
         */
        public Builder outsideRouteThreshold(double distance) {
            // Unset, this falls back to DEFAULT_DISTANCE_THRESHOLD, 15 meters, the same default as
            // the goal distance, because there is no separate constant for it.
            outsideRouteThreshold = distance;
            return this;
        }

        /**
         * Rounds the free text of the indication distances to the closest multiple of the passed value.<br>
         * For example, if the indication has a distance of 11 meters a step of 5 would round this to 10.<br>
         * <strong>Important:</strong> This does not change the actual distance property of the
         * indications emitted by the location updates.<br>
         * A <code>step == 0</code> disables the behaviour.<br>
         * See {@link NavigationRequest#DEFAULT_ROUND_INDICATION_STEP}.
         * @param step to round the distance of the free text of the indications.
         * @return this builder.
         */
        public Builder roundIndicationsStep(int step) {
            roundIndicationsStep = step;
            return this;
        }

        /**
         * Route to navigate.
         * @param route to navigate.{@link NavigationRequest#route}
         * @return this builder.
         */
        public Builder route(Route route) {
            this.route = route;
            return this;
        }

        /**
         * Time to first indication (in milliseconds).
         * @param time in milliseconds.
         * See {@link NavigationRequest#DEFAULT_TIME_TO_FIRST_INDICATION}.
         * @return this builder.
         */
        public Builder timeToFirstIndication(long time) {
            timeToFirstIndication = time;
            return this;
        }

        /**
         * Time after a floor change to send location even if it's not belonging to navigated floor.
         * @param time in milliseconds.
         * See {@link NavigationRequest#DEFAULT_TIME_TO_IGNORE_UNEXPECTED_FLOOR_CHANGES}.
         * @return this builder.
         */
        public Builder timeToIgnoreUnexpectedFloorChanges(int time) {
            // The value is in milliseconds but held in an int, so it tops out at
            // Integer.MAX_VALUE, about 24.8 days.
            timeToIgnoreUnexpectedFloorChanges = time;
            return this;
        }

        /**
         * Whether to ignore lower quality locations, false by default.
         * See {@link NavigationRequest#DEFAULT_IGNORE_LOW_QUALITY_LOCATIONS}.
         * @param ignoreLowQualityLocations whether lower quality locations are ignored.
         * @return this builder.
         */
        public Builder ignoreLowQualityLocations(boolean ignoreLowQualityLocations){
            this.ignoreLowQualityLocations = ignoreLowQualityLocations;
            return this;
        }

        /**
         * @return a NavigationRequest from this builder.
         */
        public NavigationRequest build() throws IllegalArgumentException {
            // The builder is not cleared, so it can be changed and built again to get further
            // requests. Fields left unset take the class defaults.
            return new NavigationRequest(this);
        }
    }

    /**
     * Distance to the goal to stop the navigation.
     */
    @FromMap private double distanceToGoalThreshold = DEFAULT_DISTANCE_THRESHOLD;

    /**
     * Distance to change the floor.
     */
    @FromMap private double distanceToChangeFloorThreshold = DEFAULT_DISTANCE_CHANGE_FLOOR;

    /**
     * Distance to generate a new indication.
     */
    @FromMap private double distanceToChangeIndicationThreshold = DEFAULT_DISTANCE_TO_CHANGE_INDICATION;

    /**
     * Distance to ignore first indication.
     */
    @FromMap private double distanceToIgnoreFirstIndication = DEFAULT_DISTANCE_TO_IGNORE_FIRST_INDICATION;

    /**
     * Min interval between indications (in milliseconds).
     */
    @FromMap private long indicationsInterval = DEFAULT_INDICATIONS_INTERVAL;

    /**
     * Distance to return REROUTE action.
     */
    @FromMap private double outsideRouteThreshold = DEFAULT_DISTANCE_THRESHOLD;

    /**
     * Step to round indication distances.
     */
    @FromMap private int roundIndicationsStep = DEFAULT_ROUND_INDICATION_STEP;

    /**
     * Path to guide.
     */
    public Route route;

    /**
     * Time to first indication (in milliseconds).
     */
    @FromMap private long timeToFirstIndication = DEFAULT_TIME_TO_FIRST_INDICATION;

    /**
     * Interval to ignore unexpected floor changes.
     */
    @FromMap private int timeToIgnoreUnexpectedFloorChanges = DEFAULT_TIME_TO_IGNORE_UNEXPECTED_FLOOR_CHANGES;

    /**
     * Whether lower quality locations are ignored.
     */
    @FromMap private boolean ignoreLowQualityLocations = DEFAULT_IGNORE_LOW_QUALITY_LOCATIONS;

    /**
     * Use {@link NavigationRequest.Builder} to construct a NavigationRequest.
     */
    public NavigationRequest() {
    }

    /**
     * Each builder field is boxed so that null can mean "not set". The field initializers have
     * already put the defaults in place, so a null leaves the default as it is. An empty Builder
     * therefore builds a request equal to new NavigationRequest(), with every default and a null
     * route.
     */
    public NavigationRequest(Builder builder) {
        if (builder.route != null) {
            route = builder.route;
        }
        if (builder.distanceToGoalThreshold != null) {
            distanceToGoalThreshold = builder.distanceToGoalThreshold;
        }
        if (builder.outsideRouteThreshold != null) {
            outsideRouteThreshold = builder.outsideRouteThreshold;
        }
        if (builder.distanceToIgnoreFirstIndication != null) {
            distanceToIgnoreFirstIndication = builder.distanceToIgnoreFirstIndication;
        }
        if (builder.distanceToChangeFloorThreshold != null) {
            distanceToChangeFloorThreshold = builder.distanceToChangeFloorThreshold;
        }
        if (builder.distanceToChangeIndicationThreshold != null) {
            distanceToChangeIndicationThreshold = builder.distanceToChangeIndicationThreshold;
        }
        if (builder.indicationsInterval != null) {
            indicationsInterval = builder.indicationsInterval;
        }
        if (builder.timeToFirstIndication != null) {
            timeToFirstIndication = builder.timeToFirstIndication;
        }
        if (builder.roundIndicationsStep != null) {
            roundIndicationsStep = builder.roundIndicationsStep;
        }
        if (builder.timeToIgnoreUnexpectedFloorChanges != null) {
            timeToIgnoreUnexpectedFloorChanges = builder.timeToIgnoreUnexpectedFloorChanges;
        }
        if (builder.ignoreLowQualityLocations != null) {
            ignoreLowQualityLocations = builder.ignoreLowQualityLocations;
        }
    }

    /**
     * Build a NavigationRequest from a map.
     * Use Builder instead.
     * @param map with the properties of a NavigationRequest.
     * @return a new NavigationRequest constructed from the map.
     *
     * @throws IllegalArgumentException if the map can't be converted.
     */

    public static NavigationRequest fromMap(Map<String, Object> map) throws IllegalArgumentException {
        // Of the request's fields, only route carries no @FromMap annotation.
        return FromMapConverter.convert(map, NavigationRequest.class);
    }

    public double getDistanceToChangeFloorThreshold() {
        return distanceToChangeFloorThreshold;
    }

    public double getDistanceToChangeIndicationThreshold() {
        return distanceToChangeIndicationThreshold;
    }

    public double getDistanceToGoalThreshold() {
        return distanceToGoalThreshold;
    }

    public double getDistanceToIgnoreFirstIndication() {
        return distanceToIgnoreFirstIndication;
    }

    public long getIndicationsInterval() {
        return indicationsInterval;
    }

    public double getOutsideRouteThreshold() {
        return outsideRouteThreshold;
    }

    public int getRoundIndicationsStep() {
        return roundIndicationsStep;
    }

    public Route getRoute() {
        return route;
    }

    public long getTimeToFirstIndication() {
        return timeToFirstIndication;
    }

    /**
     * Returns timeToIgnoreUnexpectedFloorChanges under a different name. The builder setter, the
     * map key and toString all use the field's own name.
     */
    public int getTimeToIgnoreLocationInWrongFloorDuringFloorChange() {
        return timeToIgnoreUnexpectedFloorChanges;
    }

    public boolean ignoreLowQualityLocations(){return ignoreLowQualityLocations;}
    /**
     * Set the route.
     * It's not possible to change other fields after creating a NavigationRequest.
     * Build using {@link Builder} instead.
     * @param route to be navigated.
     */
    public void setRoute(Route route) {
        // Replaces only the route; the thresholds and timings keep the values they were built
        // with. The route field is also public and can be reassigned directly.
        this.route = route;
    }

    @Override
    public Map<String, Object> toMap() {
        // The keys are spelled exactly like the fields. The route is nested as its own map, or
        // stored as an explicit null entry rather than left out, so the map always has all eleven
        // keys.
        Map<String, Object> map = new HashMap<>();
        map.put("route", route != null ? route.toMap() : null);
        map.put("distanceToGoalThreshold", distanceToGoalThreshold);
        map.put("outsideRouteThreshold", outsideRouteThreshold);
        map.put("distanceToIgnoreFirstIndication", distanceToIgnoreFirstIndication);
        map.put("distanceToChangeFloorThreshold", distanceToChangeFloorThreshold);
        map.put("distanceToChangeIndicationThreshold", distanceToChangeIndicationThreshold);
        map.put("indicationsInterval", indicationsInterval);
        map.put("timeToFirstIndication", timeToFirstIndication);
        map.put("roundIndicationsStep", roundIndicationsStep);
        map.put("timeToIgnoreUnexpectedFloorChanges", timeToIgnoreUnexpectedFloorChanges);
        map.put("ignoreLowQualityLocations", ignoreLowQualityLocations);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NavigationRequest that = (NavigationRequest) o;

        // Double.compare is used rather than == so that equals agrees with the doubleToLongBits
        // values in hashCode. NaN equals NaN, while 0.0 and -0.0 differ. For example, two requests
        // whose outsideRouteThreshold is NaN are equal and hash alike.
        if (Double.compare(that.distanceToGoalThreshold, distanceToGoalThreshold) != 0)
            return false;
        if (Double.compare(that.outsideRouteThreshold, outsideRouteThreshold) != 0) return false;
        if (Double.compare(that.distanceToIgnoreFirstIndication, distanceToIgnoreFirstIndication)
                != 0)
            return false;
        if (Double.compare(that.distanceToChangeFloorThreshold, distanceToChangeFloorThreshold) != 0)
            return false;
        if (Double.compare(that.distanceToChangeIndicationThreshold,
                distanceToChangeIndicationThreshold) != 0)
            return false;
        if (indicationsInterval != that.indicationsInterval) return false;
        if (timeToFirstIndication != that.timeToFirstIndication) return false;
        if (roundIndicationsStep != that.roundIndicationsStep) return false;
        if (timeToIgnoreUnexpectedFloorChanges != that.timeToIgnoreUnexpectedFloorChanges)
            return false;
        if (ignoreLowQualityLocations != that.ignoreLowQualityLocations) return false;
        // Two null routes are equal to each other, and a non-null route defers to Route.equals.
        return !(route != null ? !route.equals(that.route) : that.route != null);

    }


    /**
     * This must cover exactly the fields that equals compares, or equal requests could hash
     * differently. Each double and long is folded to 32 bits by xoring its high half into its low
     * half. For example, a long of 2^32 + 5 has a high half of 1, so it contributes (int) (2^32 +
     * 4) = 4.
     */
    @Override public int hashCode() {
        int result;
        long temp;
        result = route != null ? route.hashCode() : 0;
        temp = Double.doubleToLongBits(distanceToGoalThreshold);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(outsideRouteThreshold);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(distanceToIgnoreFirstIndication);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(distanceToChangeFloorThreshold);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(distanceToChangeIndicationThreshold);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (indicationsInterval ^ (indicationsInterval >>> 32));
        result = 31 * result + (int) (timeToFirstIndication ^ (timeToFirstIndication >>> 32));
        result = 31 * result + roundIndicationsStep;
        result = 31 * result + timeToIgnoreUnexpectedFloorChanges;
        // The boolean adds 1 or 0 as the last term, so with the other fields the same, flipping it
        // changes the hash by exactly 1.
        result = 31 * result + (ignoreLowQualityLocations ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NavigationRequest{" + "route="
                + route + ", distanceToGoalThreshold=" + distanceToGoalThreshold
                + ", outsideRouteThreshold=" + outsideRouteThreshold
                + ", distanceToIgnoreFirstIndication=" + distanceToIgnoreFirstIndication
                + ", distanceToChangeFloorThreshold=" + distanceToChangeFloorThreshold
                + ", distanceToChangeIndicationThreshold=" + distanceToChangeIndicationThreshold
                + ", indicationsInterval=" + indicationsInterval
                + ", timeToFirstIndication=" + timeToFirstIndication
                + ", roundIndicationsStep=" + roundIndicationsStep
                + ", timeToIgnoreUnexpectedFloorChanges=" + timeToIgnoreUnexpectedFloorChanges
                + ", ignoreLowQualityLocations=" + ignoreLowQualityLocations
                + '}';
    }
}
