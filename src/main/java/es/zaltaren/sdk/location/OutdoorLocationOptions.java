package es.zaltaren.sdk.location;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * This class offers customization of the indoor-outdoor transition that is provided out-of-the-box by the Zaltaren SDK.
 */
public class OutdoorLocationOptions implements Parcelable {
    /**
     * Neither these SNR bounds nor the default are applied anywhere in this class, so
     * averageSnrThreshold(float) stores whatever value it is given.
     */
    public final static float DEFAULT_SNR = 28f;
    public final static float MIN_SNR = 10f;
    public final static float MAX_SNR = 40f;

    /**
     * Every option is boxed so that null can mean "not set". With the no-argument builder, only
     * overrideSnrServervalue (false) and updateInterval (1000) start non-null.
     */
    private Float averageSnrThreshold;
    private Boolean overrideSnrServervalue;
    private BuildingDetector buildingDetector;
    private Boolean scansBasedDetectorAlwaysOn;
    private Boolean centerPositionInBuildingDuringTransition;
    private Integer minimumOutdoorLocationAccuracy;
    private Boolean outdoorPositionsEnabled;
    private Boolean useGeofencesInBuildingSelector;
    private Boolean enableOpenSkyDetector;
    private Integer updateInterval;
    private Integer computeInterval;

    /**
     * Select the signals present on the device that will be used to determine whether the user
     * is indoors or outdoors.
     */
    public enum BuildingDetector {

        /**
         * Use GPS only.
         */
        GPS_PROXIMITY(false, false),

        /**
         * Use WiFi and BLE.
         */
        WIFI_AND_BLE(true, true),

        /**
         * Use WiFi only.
         */
        WIFI(true, false),

        /**
         * Use BLE only.
         */
        BLE(false, true);

        /**
         * These are never null because the constructor takes primitives, so unboxing them in
         * useWifi() and useBle() cannot throw.
         */
        private final Boolean wifiEnabled;
        private final Boolean bleEnabled;

        BuildingDetector(boolean wifiEnabled, boolean bleEnabled) {
            this.wifiEnabled = wifiEnabled;
            this.bleEnabled = bleEnabled;
        }

        public boolean useWifi() {
            return wifiEnabled;
        }

        public boolean useBle() {
            return bleEnabled;
        }

    }

    ;

    /**
     * The builder's values are immutable boxed values or enum constants, so changing the builder
     * after build() never alters this object.
     */
    public OutdoorLocationOptions(Builder builder) {
        averageSnrThreshold = builder.averageSnrThreshold;
        // This flag comes from the builder's userDefinedThreshold. It becomes true as a side
        // effect of averageSnrThreshold(float).
        overrideSnrServervalue = builder.userDefinedThreshold;
        buildingDetector = builder.buildingDetector;
        scansBasedDetectorAlwaysOn = builder.scansBasedDetectorAlwaysOn;
        centerPositionInBuildingDuringTransition = builder.centerPositionInBuildingDuringTransition;
        minimumOutdoorLocationAccuracy = builder.minimumOutdoorLocationAccuracy;
        outdoorPositionsEnabled = builder.outdoorPositionsEnabled;
        useGeofencesInBuildingSelector = builder.useGeofencesInBuildingSelector;
        enableOpenSkyDetector = builder.enableOpenSkyDetector;
        updateInterval = builder.updateInterval;
        computeInterval = builder.computeInterval;
    }

    /**
     * Get the average SNR threshold.
     *
     * @return the average SNR threshold
     * @deprecated Use {@link #getBuildingDetector()} to activate the indoor/outdoor detection method
     * you want, and update the positioning frequency with {@link #getUpdateInterval()} and
     * {@link #getComputeInterval()}.
     */
    @Deprecated
    public Float getAverageSnrThreshold() {
        return averageSnrThreshold;
    }

    /**
     * Check if the threshold is overridden or not.
     *
     * @return true if the threshold is overridden.
     */
    public Boolean overrideSnrServervalue() {
        return overrideSnrServervalue;
    }

    /**
     * Check if the SDK is configured to use WiFis and/or BLE Beacons to detect the user's location.
     * If both are disabled, the device's GPS is used to detect that. See {@link BuildingDetector}.
     *
     * @return the configured {@link BuildingDetector}
     */
    public BuildingDetector getBuildingDetector() {
        return buildingDetector;
    }

    /**
     * Check if the scans based detector is configured to be always on.
     *
     * @return true if the scans based detector is always on, or false otherwise.
     */
    public Boolean isScansBasedDetectorAlwaysOn() {
        return scansBasedDetectorAlwaysOn;
    }

    /**
     * Determines whether snapping to buildings-footprints is active.
     *
     * @return true if active, or false otherwise.
     */
    public Boolean centerPositionInBuildingDuringTransition() {
        return centerPositionInBuildingDuringTransition;
    }

    /**
     * Get the minimum outdoor location accuracy.
     *
     * @return the minimum outdoor location accuracy
     */
    public Integer getMinimumOutdoorLocationAccuracy() {
        return minimumOutdoorLocationAccuracy;
    }

    /**
     * Determines whether the SDK supports or not outdoor locations.
     *
     * @return true if the SDK is going to offer outdoor locations.
     */
    public Boolean isOutdoorPositionsEnabled() {
        return outdoorPositionsEnabled;
    }

    /**
     * Indicates whether the sdk is using outdoor geofences to check if the user is indoor or not.
     *
     * @return true if outdoor geofences are used, false otherwise.
     */
    public Boolean useGeofencesInBuildingSelector() {
        return useGeofencesInBuildingSelector;
    }

    /**
     * Indicates whether the sdk is using the open sky detector to check if the user is indoor or not.
     *
     * @return true if the open sky detector is used, false otherwise.
     * @deprecated Not used anymore.
     */
    @Deprecated
    public Boolean enableOpenSkyDetector() {
        return enableOpenSkyDetector;
    }

    /**
     * Get the frequency, in milliseconds, at which the positioning engine feeds the listeners
     * registered with {@link LocationManager#requestLocationUpdates(PositionListener)}.
     *
     * @return an Integer, in milliseconds
     */
    public Integer getUpdateInterval() {
        return updateInterval;
    }

    /**
     * Get the frequency, in milliseconds, at which the positioning engine computes a new position
     * at its best effort using the available buffered scans.
     *
     * @return an Integer, in milliseconds
     */
    public Integer getComputeInterval() {
        return computeInterval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in OutdoorLocationOptions(Parcel)
        // exactly. Adding, removing or reordering a field on one side only shifts every later
        // field. writeValue records a type tag, so null values survive the round trip.
        dest.writeValue(averageSnrThreshold);
        dest.writeValue(overrideSnrServervalue);
        // The ordinal depends on declaration order in BuildingDetector (GPS_PROXIMITY=0,
        // WIFI_AND_BLE=1, WIFI=2, BLE=3). Reordering the constants, or inserting one before
        // existing ones, changes how already written parcels are read, so new constants belong at
        // the end.
        dest.writeInt(buildingDetector == null ? -1 : buildingDetector.ordinal()); // To save space, write the ordinal. Check for null to write -1.
        dest.writeValue(scansBasedDetectorAlwaysOn);
        dest.writeValue(centerPositionInBuildingDuringTransition);
        dest.writeValue(minimumOutdoorLocationAccuracy);
        dest.writeValue(outdoorPositionsEnabled);
        dest.writeValue(useGeofencesInBuildingSelector);
        dest.writeValue(enableOpenSkyDetector);
        dest.writeValue(updateInterval);
        dest.writeValue(computeInterval);
    }

    /**
     * This reads fields in the same order that writeToParcel writes them. The casts rely on each
     * slot holding the type written there, and a mismatch throws ClassCastException.
     */
    public OutdoorLocationOptions(Parcel in) {
        averageSnrThreshold = (Float) in.readValue(Float.class.getClassLoader());
        overrideSnrServervalue = (Boolean) in.readValue(Boolean.class.getClassLoader());
        int index = in.readInt();
        // Any value other than -1 outside 0..3 throws ArrayIndexOutOfBoundsException here.
        buildingDetector = index == -1 ? null : BuildingDetector.values()[index]; // -1 means no detector
        scansBasedDetectorAlwaysOn = (Boolean) in.readValue(Boolean.class.getClassLoader());
        centerPositionInBuildingDuringTransition = (Boolean) in.readValue(Boolean.class.getClassLoader());
        minimumOutdoorLocationAccuracy = (Integer) in.readValue(Integer.class.getClassLoader());
        outdoorPositionsEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        useGeofencesInBuildingSelector = (Boolean) in.readValue(Boolean.class.getClassLoader());
        enableOpenSkyDetector = (Boolean) in.readValue(Boolean.class.getClassLoader());
        updateInterval = (Integer) in.readValue(Integer.class.getClassLoader());
        computeInterval = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<OutdoorLocationOptions> CREATOR = new Creator<OutdoorLocationOptions>() {
        @Override
        public OutdoorLocationOptions createFromParcel(Parcel in) {
            return new OutdoorLocationOptions(in);
        }

        @Override
        public OutdoorLocationOptions[] newArray(int size) {
            return new OutdoorLocationOptions[size];
        }
    };

    /**
     * Because of the getClass() comparison, a subclass instance never equals a plain
     * OutdoorLocationOptions. Floats compare through Float.equals, so NaN equals NaN, but 0.0f and
     * -0.0f differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OutdoorLocationOptions that = (OutdoorLocationOptions) o;
        if (!Objects.equals(averageSnrThreshold, that.averageSnrThreshold)) return false;
        if (!Objects.equals(overrideSnrServervalue, that.overrideSnrServervalue)) return false;
        if (!Objects.equals(scansBasedDetectorAlwaysOn, that.scansBasedDetectorAlwaysOn)) return false;
        if (!Objects.equals(centerPositionInBuildingDuringTransition, that.centerPositionInBuildingDuringTransition))
            return false;
        if (!Objects.equals(minimumOutdoorLocationAccuracy, that.minimumOutdoorLocationAccuracy))
            return false;
        if (!Objects.equals(outdoorPositionsEnabled, that.outdoorPositionsEnabled)) return false;
        if (!Objects.equals(useGeofencesInBuildingSelector, that.useGeofencesInBuildingSelector)) return false;
        if (!Objects.equals(enableOpenSkyDetector, that.enableOpenSkyDetector)) return false;
        if (!Objects.equals(updateInterval, that.updateInterval)) return false;
        if (!Objects.equals(computeInterval, that.computeInterval)) return false;
        // Enum constants are singletons, so comparing with == is equivalent to equals() and also
        // handles null.
        return buildingDetector == that.buildingDetector;
    }


    /**
     * This hashes the same fields as equals(), keeping the two consistent. Multiplying by 31 may
     * overflow, which only wraps and is harmless. Enum hashCode is identity-based, so the value
     * differs between process runs and must not be persisted.
     */
    @Override
    public int hashCode() {
        int result = Objects.hashCode(averageSnrThreshold);
        result = 31 * result + Objects.hashCode(overrideSnrServervalue);
        result = 31 * result + (buildingDetector != null ? buildingDetector.hashCode() : 0);
        result = 31 * result + Objects.hashCode(scansBasedDetectorAlwaysOn);
        result = 31 * result + Objects.hashCode(centerPositionInBuildingDuringTransition);
        result = 31 * result + Objects.hashCode(minimumOutdoorLocationAccuracy);
        result = 31 * result + Objects.hashCode(outdoorPositionsEnabled);
        result = 31 * result + Objects.hashCode(useGeofencesInBuildingSelector);
        result = 31 * result + Objects.hashCode(enableOpenSkyDetector);
        result = 31 * result + Objects.hashCode(updateInterval);
        result = 31 * result + Objects.hashCode(computeInterval);
        return result;
    }

    @Override
    public String toString() {
        return "OutdoorLocationOptions{" +
                "averageSnrThreshold=" + averageSnrThreshold +
                ", overrideSnrServervalue=" + overrideSnrServervalue +
                ", buildingDetector=" + buildingDetector +
                ", scansBasedDetectorAlwaysOn=" + scansBasedDetectorAlwaysOn +
                ", centerPositionInBuildingDuringTransition=" + centerPositionInBuildingDuringTransition +
                ", minimumOutdoorLocationAccuracy=" + minimumOutdoorLocationAccuracy +
                ", outdoorPositionsEnabled=" + outdoorPositionsEnabled +
                ", useGeofencesInBuildingSelector=" + useGeofencesInBuildingSelector +
                ", enableOpenSkyDetector=" + enableOpenSkyDetector +
                ", updateInterval=" + updateInterval +
                ", computeInterval=" + computeInterval +
                '}';
    }

    public static final class Builder {
        private Float averageSnrThreshold;
        /**
         * This defaults to false so a built object reports no override unless
         * averageSnrThreshold(float) or userDefinedThreshold(true) is called.
         */
        private Boolean userDefinedThreshold = false;
        private BuildingDetector buildingDetector;
        private Boolean scansBasedDetectorAlwaysOn;
        private Boolean centerPositionInBuildingDuringTransition;
        private Integer minimumOutdoorLocationAccuracy;
        private Boolean outdoorPositionsEnabled;
        private Boolean useGeofencesInBuildingSelector;
        private Boolean enableOpenSkyDetector;
        /**
         * The default of 1000 ms means listeners are fed once per second unless
         * updateInterval(int) is called. computeInterval has no default and stays null.
         */
        private Integer updateInterval = 1000;
        private Integer computeInterval;

        public Builder() {
        }

        /**
         * Constructor for Builder that takes the values of an OutdoorLocationOptions object.
         * Builder objects created using this constructor will initially have the same attribute values
         * as the OutdoorLocationOptions object passed as parameter.
         * <p>
         * Each attribute of the new Builder object, though being initially the same, will be
         * independent of the original object.
         */
        public Builder(OutdoorLocationOptions options) {
            // Copying the references is enough for independence, because every field holds an
            // immutable boxed value or an enum constant.
            this.averageSnrThreshold = options.averageSnrThreshold;
            this.userDefinedThreshold = options.overrideSnrServervalue;
            this.buildingDetector = options.buildingDetector;
            this.scansBasedDetectorAlwaysOn = options.scansBasedDetectorAlwaysOn;
            this.centerPositionInBuildingDuringTransition = options.centerPositionInBuildingDuringTransition;
            this.minimumOutdoorLocationAccuracy = options.minimumOutdoorLocationAccuracy;
            this.outdoorPositionsEnabled = options.outdoorPositionsEnabled;
            this.useGeofencesInBuildingSelector = options.useGeofencesInBuildingSelector;
            this.enableOpenSkyDetector = options.enableOpenSkyDetector;
            this.updateInterval = options.updateInterval;
            this.computeInterval = options.computeInterval;
        }

        /**
         * Configures the minimum SNR value to decide whether to run the building detector. This
         * threshold depends on the method of building detection you chose. If none is chosen,
         * this parameter is ignored. Beware that setting this parameter will override the on-cloud
         * value.
         *
         * @param averageSnrThreshold the threshold used for running the building Detector
         * @return this builder
         * @deprecated Use {@link #buildingDetector(BuildingDetector)} to activate the method of
         * geofence detection you want, and update the positioning frequency with
         * {@link #updateInterval(int)} and {@link #computeInterval(int)}.
         */
        @Deprecated
        public Builder averageSnrThreshold(float averageSnrThreshold) {
            // Setting a threshold also marks it as user-defined. A later call to
            // userDefinedThreshold(false) clears that mark, so the order of these two calls
            // matters.
            this.averageSnrThreshold = averageSnrThreshold;
            userDefinedThreshold = true;
            return this;
        }

        /**
         * Configure the method of building detection to be applied by the SDK.
         *
         * @param buildingDetector the method of building detection. Might be none (default).
         * @return this builder
         */
        public Builder buildingDetector(BuildingDetector buildingDetector) {
            // A null detector is accepted and is written to a parcel as -1.
            this.buildingDetector = buildingDetector;
            return this;
        }

        /**
         * Configures whether positions are snapped to the building footprint during transitions.
         *
         * @param centerPositionInBuildingDuringTransition true to snap positions to the building.
         * @return this builder
         */
        public Builder centerPositionInBuildingDuringTransition(boolean centerPositionInBuildingDuringTransition) {
            this.centerPositionInBuildingDuringTransition = centerPositionInBuildingDuringTransition;
            return this;
        }

        /**
         * Specify (in milliseconds) the positioning frequency on the device.
         * This determines the frequency at which locations are computed at their best effort using
         * the available scans collected by the device so far.
         *
         * @param computeInterval the positioning frequency, in milliseconds
         * @return this builder
         */
        public Builder computeInterval(int computeInterval) {
            this.computeInterval = computeInterval;
            return this;
        }

        /**
         * Determines whether the SDK is going to try to detect outdoor conditions with the
         * GNSS of the device.
         *
         * @param enableOpenSkyDetector true to use the open sky detector.
         * @return this builder
         * @deprecated The open sky detector is not used anymore.
         */
        @Deprecated
        public Builder enableOpenSkyDetector(boolean enableOpenSkyDetector) {
            this.enableOpenSkyDetector = enableOpenSkyDetector;
            return this;
        }

        /**
         * Determines whether the SDK is going to offer outdoor locations.
         *
         * @param outdoorPositionsEnabled true to offer outdoor locations.
         * @return this builder
         */
        public Builder enableOutdoorPositions(boolean outdoorPositionsEnabled) {
            this.outdoorPositionsEnabled = outdoorPositionsEnabled;
            return this;
        }

        /**
         * Deprecated. There is no use for this field now.
         *
         * @param minimumSatellites minimum number of satellites required to consider a position as outdoor
         * @return the builder
         * @deprecated This field currently does nothing.
         */
        @Deprecated
        public Builder minNumberSatellitesToRunDetector(int minimumSatellites) {
            // This accepts and discards the argument. It returns the builder only so that existing
            // call chains keep working.
            return this;
        }

        /**
         * Deprecated. There is no use for this field now.
         *
         * @param minPercentageToDetectOutdoor the minimum percentage of open sky satellites in the sky.
         * @return the builder
         * @deprecated This field currently does nothing.
         */
        @Deprecated
        public Builder minPercentageToDetectOutdoor(float minPercentageToDetectOutdoor) {
            // This accepts and discards the argument. It returns the builder only so that existing
            // call chains keep working.
            return this;
        }

        /**
         * Deprecated. There is no use for this field now.
         *
         * @param minSnrToUseSatellite the minimum SNR. Satellites below this value will be discarded.
         * @return the builder
         * @deprecated This field currently does nothing.
         */
        @Deprecated
        public Builder minSnrToUseSatellite(float minSnrToUseSatellite) {
            // This accepts and discards the argument. It returns the builder only so that existing
            // call chains keep working.
            return this;
        }

        /**
         * Configure a minimum accuracy (in meters) for the location computed for outdoor positions.
         *
         * @param minimumOutdoorLocationAccuracy minimum accuracy to show location in the map
         * @return this builder
         */
        public Builder minimumOutdoorLocationAccuracy(int minimumOutdoorLocationAccuracy) {
            // No range check is applied, so zero or negative values are stored as given.
            this.minimumOutdoorLocationAccuracy = minimumOutdoorLocationAccuracy;
            return this;
        }

        /**
         * Configures whether the scans based location detector is always on.
         *
         * @param scansBasedDetectorAlwaysOn true to use the scans based location provider always.
         * @return this builder
         */
        public Builder scansBasedDetectorAlwaysOn(boolean scansBasedDetectorAlwaysOn) {
            this.scansBasedDetectorAlwaysOn = scansBasedDetectorAlwaysOn;
            return this;
        }

        /**
         * Specify (in milliseconds) when the positioning engine has to feed the listeners
         * registered with {@link LocationManager#requestLocationUpdates(PositionListener)}.
         *
         * @param updateInterval the position update frequency, in milliseconds
         * @return this builder
         */
        public Builder updateInterval(int updateInterval) {
            // This replaces the 1000 ms default. No range check is applied, so zero or negative
            // values are stored as given.
            this.updateInterval = updateInterval;
            return this;
        }

        /**
         * Indicates whether the sdk will check inside outdoor geofences to consider the user indoor.
         *
         * @param useGeofencesInBuildingSelector true to use geofences as building selectors.
         * @return this builder
         */
        public Builder useGeofencesInBuildingSelector(boolean useGeofencesInBuildingSelector) {
            this.useGeofencesInBuildingSelector = useGeofencesInBuildingSelector;
            return this;
        }

        /**
         * Sets whether the average SNR threshold is user defined.
         *
         * @param userDefinedThreshold true to lock the threshold.
         * @return this builder
         * @deprecated The threshold for the average SNR is considered deprecated in favour of using
         * the {@link BuildingDetector} to activate indoor/outdoor detection methods.
         */
        @Deprecated
        public Builder userDefinedThreshold(boolean userDefinedThreshold) {
            // This overwrites whatever averageSnrThreshold(float) set, and vice versa. The last
            // call wins.
            this.userDefinedThreshold = userDefinedThreshold;
            return this;
        }

        /**
         * Unset options stay null in the result, apart from the two builder defaults.
         */
        public OutdoorLocationOptions build() {
            return new OutdoorLocationOptions(this);
        }
    }
}
