/*
 * Holds every positioning setting, copied from a Builder. The Long, Float and Boolean settings
 * stay null when unset so they can be filled in later from the remote configuration. The private
 * values() array lists all 29 fields in one fixed order, and equals, hashCode and writeToParcel
 * all rely on it. CREATOR reads the fields back in that same order into a fresh Builder. A Builder
 * starts empty or from an existing request, and it copies both lists, so the request and the
 * builder never share them.
 */
package es.zaltaren.sdk.location;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.BeaconFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parameters of a positioning session. A value left unset (null) is taken from the remote
 * configuration when the request is merged with it.
 */
public class LocationRequest implements Parcelable {
    /**
     * These two defaults are not applied by the constructor or the Builder, so an unset motion
     * mode or update interval stays null here.
     */
    public static final MotionMode DEFAULT_MOTION_MODE = MotionMode.BY_FOOT;
    public static final RealtimeUpdateInterval DEFAULT_REALTIME_UPDATE_INTERVAL = RealtimeUpdateInterval.NORMAL;

    /** How the device moves: it tunes the positioning filters. */
    public enum MotionMode {
        BY_FOOT,
        BY_CAR
    }

    /** How often the positions are sent to the realtime service. */
    public enum RealtimeUpdateInterval {
        /**
         * NEVER uses the largest int as its interval, about 24.8 days in milliseconds.
         */
        NEVER(Integer.MAX_VALUE),
        REALTIME(1000),
        FAST(5000),
        NORMAL(10000),
        SLOW(30000),
        /**
         * Example: BATTERY_SAVER is 300000 ms, five minutes; NORMAL, the default constant, is
         * 10000 ms, ten seconds.
         */
        BATTERY_SAVER(300000);

        public final int interval;

        RealtimeUpdateInterval(int interval) {
            this.interval = interval;
        }

        /** @return the interval in milliseconds. */
        public int getInterval() {
            return interval;
        }
    }

    /**
     * The value "-1" is the only one that makes useGlobalLocation true.
     */
    public final String buildingIdentifier;
    /**
     * A Long, so that null can mean unset, although the Builder setter takes an int.
     */
    public final Long interval;
    public final Float smallestDisplacement;
    /**
     * The fourteen flags, in the order values() lists them and the parcel reads them back; null
     * means not set in this request.
     */
    public final Boolean useWifi, useBle, useGps, useBarometer, useGyro, useCompass, ignoreWifiThrottling,
            autoEnableBleDuringPositioning, useDeadReckoning, useForegroundService, useLocationsCache,
            useBatterySaver, preloadInfo, avoidDoze;
    public final MotionMode motionMode;
    public final RealtimeUpdateInterval realtimeUpdateInterval;
    public final List<BeaconFilter> beaconFilters;
    public final Notification foregroundServiceNotification;
    public final ForegroundServiceNotificationOptions foregroundServiceNotificationOptions;
    public final OutdoorLocationOptions outdoorLocationOptions;
    public final RouteAdjustment routeAdjustment;
    public final DiagnosticsOptions diagnosticsOptions;
    public final AssetTrackingOptions assetTrackingOptions;
    /**
     * These are primitives, unlike the flags, so they can't be left unset: they default to false
     * and 0.
     */
    public final boolean locationDelimitedByRoute;
    public final int routeId;
    public final List<Point> routePoints;

    public LocationRequest(Builder builder) {
        buildingIdentifier = builder.buildingIdentifier;
        interval = builder.interval;
        smallestDisplacement = builder.smallestDisplacement;
        useWifi = builder.useWifi;
        useBle = builder.useBle;
        useGps = builder.useGps;
        useBarometer = builder.useBarometer;
        useGyro = builder.useGyro;
        useCompass = builder.useCompass;
        ignoreWifiThrottling = builder.ignoreWifiThrottling;
        autoEnableBleDuringPositioning = builder.autoEnableBleDuringPositioning;
        useDeadReckoning = builder.useDeadReckoning;
        useForegroundService = builder.useForegroundService;
        useLocationsCache = builder.useLocationsCache;
        useBatterySaver = builder.useBatterySaver;
        preloadInfo = builder.preloadInfo;
        avoidDoze = builder.avoidDoze;
        motionMode = builder.motionMode;
        realtimeUpdateInterval = builder.realtimeUpdateInterval;
        // Copying the lists means later additions to the Builder don't reach this request; a null
        // list coming from the Builder would throw here.
        beaconFilters = new ArrayList<>(builder.beaconFilters);
        foregroundServiceNotification = builder.foregroundServiceNotification;
        foregroundServiceNotificationOptions = builder.foregroundServiceNotificationOptions;
        outdoorLocationOptions = builder.outdoorLocationOptions;
        routeAdjustment = builder.routeAdjustment;
        diagnosticsOptions = builder.diagnosticsOptions;
        assetTrackingOptions = builder.assetTrackingOptions;
        locationDelimitedByRoute = builder.locationDelimitedByRoute;
        routeId = builder.routeId;
        routePoints = new ArrayList<>(builder.routePoints);
    }

    public String getBuildingIdentifier() { return buildingIdentifier; }
    public Long getInterval() { return interval; }
    public Float getSmallestDisplacement() { return smallestDisplacement; }
    public Boolean useWifi() { return useWifi; }
    public Boolean useBle() { return useBle; }
    public Boolean useGps() { return useGps; }
    public Boolean useBarometer() { return useBarometer; }
    public Boolean useGyro() { return useGyro; }
    public Boolean useCompass() { return useCompass; }
    public Boolean isIgnoreWifiThrottling() { return ignoreWifiThrottling; }
    public Boolean autoEnableBleDuringPositioning() { return autoEnableBleDuringPositioning; }
    public Boolean useDeadReckoning() { return useDeadReckoning; }
    public Boolean useForegroundService() { return useForegroundService; }
    public Boolean useLocationsCache() { return useLocationsCache; }
    public Boolean useBatterySaver() { return useBatterySaver; }
    public Boolean isPreloadInfo() { return preloadInfo; }
    public Boolean avoidDoze() { return avoidDoze; }
    /**
     * Derived, not stored: false for null or any identifier other than exactly "-1", so it adds
     * nothing to values().
     */
    public Boolean useGlobalLocation() { return "-1".equals(buildingIdentifier); }
    public MotionMode getMotionMode() { return motionMode; }
    public RealtimeUpdateInterval getRealtimeUpdateInterval() { return realtimeUpdateInterval; }
    public List<BeaconFilter> getBeaconFilters() { return beaconFilters; }
    public Notification getForegroundServiceNotification() { return foregroundServiceNotification; }
    public ForegroundServiceNotificationOptions getForegroundServiceNotificationOptions() { return foregroundServiceNotificationOptions; }
    public OutdoorLocationOptions getOutdoorLocationOptions() { return outdoorLocationOptions; }
    public RouteAdjustment getRouteAdjustment() { return routeAdjustment; }
    public DiagnosticsOptions getDiagnosticsOptions() { return diagnosticsOptions; }
    public AssetTrackingOptions getAssetTrackingOptions() { return assetTrackingOptions; }
    public boolean isLocationDelimitedByRoute() { return locationDelimitedByRoute; }
    public int getRouteId() { return routeId; }
    public List<Point> getRoutePoints() { return routePoints; }

    /** Requests with the same settings are equal: the same request merged again with the configuration is not restarted. */
    @Override
    public boolean equals(Object o) {
        // Compares the two values() arrays slot by slot with equals, so the lists match by content
        // and order, and two nulls in the same slot count as equal.
        return o instanceof LocationRequest && Arrays.equals(values(), ((LocationRequest) o).values());
    }

    @Override
    public int hashCode() {
        // Built from the same array as equals, so equal requests always get the same hash.
        return Arrays.hashCode(values());
    }

    /**
     * Order matters. writeToParcel writes this array as it is, and createFromParcel reads it back
     * by position: three scalars, 14 flags, then the rest. A new field must take the same slot in
     * all three places.
     */
    private Object[] values() {
        return new Object[] {buildingIdentifier, interval, smallestDisplacement, useWifi, useBle, useGps, useBarometer,
                useGyro, useCompass, ignoreWifiThrottling, autoEnableBleDuringPositioning, useDeadReckoning,
                useForegroundService, useLocationsCache, useBatterySaver, preloadInfo, avoidDoze,
                motionMode, realtimeUpdateInterval, beaconFilters, foregroundServiceNotification,
                foregroundServiceNotificationOptions, outdoorLocationOptions, routeAdjustment, diagnosticsOptions,
                assetTrackingOptions, locationDelimitedByRoute, routeId, routePoints};
    }

    @Override
    public String toString() {
        // Only some fields are printed, so two requests that are not equal can print the same
        // text.
        return "LocationRequest{buildingIdentifier='" + buildingIdentifier + "', interval=" + interval
                + ", useWifi=" + useWifi + ", useBle=" + useBle + ", useGps=" + useGps
                + ", motionMode=" + motionMode + ", realtimeUpdateInterval=" + realtimeUpdateInterval
                + ", beaconFilters=" + beaconFilters + ", routeId=" + routeId + '}';
    }

    /** A builder of {@link LocationRequest}, empty or from a copy. */
    public static final class Builder {
        /**
         * The fields are public, so the CREATOR sets them directly and a setter can also be
         * skipped.
         */
        public String buildingIdentifier;
        public Long interval;
        public Float smallestDisplacement;
        public Boolean useWifi, useBle, useGps, useBarometer, useGyro, useCompass, ignoreWifiThrottling,
                autoEnableBleDuringPositioning, useDeadReckoning, useForegroundService, useLocationsCache,
                useBatterySaver, preloadInfo, avoidDoze;
        public MotionMode motionMode;
        public RealtimeUpdateInterval realtimeUpdateInterval;
        /**
         * The lists and four of the option objects start non-null, as empty lists and as each
         * options builder's default build; foregroundServiceNotificationOptions and the
         * notification start null.
         */
        public List<BeaconFilter> beaconFilters = new ArrayList<>();
        public Notification foregroundServiceNotification;
        public ForegroundServiceNotificationOptions foregroundServiceNotificationOptions;
        public OutdoorLocationOptions outdoorLocationOptions = new OutdoorLocationOptions.Builder().build();
        public RouteAdjustment routeAdjustment = new RouteAdjustment.Builder().build();
        public DiagnosticsOptions diagnosticsOptions = new DiagnosticsOptions.Builder().build();
        public AssetTrackingOptions assetTrackingOptions = new AssetTrackingOptions.Builder().build();
        public boolean locationDelimitedByRoute;
        public int routeId;
        public List<Point> routePoints = new ArrayList<>();

        /**
         * Leaves every nullable setting unset and every list empty.
         */
        public Builder() {
        }

        public Builder(LocationRequest copy) {
            // A null copy gives the same state as the no-argument constructor.
            if (copy == null) return;
            buildingIdentifier = copy.buildingIdentifier;
            interval = copy.interval;
            smallestDisplacement = copy.smallestDisplacement;
            useWifi = copy.useWifi;
            useBle = copy.useBle;
            useGps = copy.useGps;
            useBarometer = copy.useBarometer;
            useGyro = copy.useGyro;
            useCompass = copy.useCompass;
            ignoreWifiThrottling = copy.ignoreWifiThrottling;
            autoEnableBleDuringPositioning = copy.autoEnableBleDuringPositioning;
            useDeadReckoning = copy.useDeadReckoning;
            useForegroundService = copy.useForegroundService;
            useLocationsCache = copy.useLocationsCache;
            useBatterySaver = copy.useBatterySaver;
            preloadInfo = copy.preloadInfo;
            avoidDoze = copy.avoidDoze;
            motionMode = copy.motionMode;
            realtimeUpdateInterval = copy.realtimeUpdateInterval;
            // Both lists are copied; the notification and option objects are shared by reference
            // with the source request.
            beaconFilters = new ArrayList<>(copy.beaconFilters);
            foregroundServiceNotification = copy.foregroundServiceNotification;
            foregroundServiceNotificationOptions = copy.foregroundServiceNotificationOptions;
            outdoorLocationOptions = copy.outdoorLocationOptions;
            routeAdjustment = copy.routeAdjustment;
            diagnosticsOptions = copy.diagnosticsOptions;
            assetTrackingOptions = copy.assetTrackingOptions;
            locationDelimitedByRoute = copy.locationDelimitedByRoute;
            routeId = copy.routeId;
            routePoints = new ArrayList<>(copy.routePoints);
        }

        public Builder buildingIdentifier(String value) { buildingIdentifier = value; return this; }
        /**
         * Widens the int to a Long; for example, interval(1000) stores 1000L.
         */
        public Builder interval(int value) { interval = (long) value; return this; }
        public Builder smallestDisplacement(float value) { smallestDisplacement = value; return this; }
        public Builder useWifi(Boolean value) { useWifi = value; return this; }
        public Builder useBle(Boolean value) { useBle = value; return this; }
        public Builder useGps(Boolean value) { useGps = value; return this; }
        public Builder useBarometer(Boolean value) { useBarometer = value; return this; }
        public Builder useGyro(Boolean value) { useGyro = value; return this; }
        public Builder useCompass(Boolean value) { useCompass = value; return this; }
        public Builder ignoreWifiThrottling(Boolean value) { ignoreWifiThrottling = value; return this; }
        public Builder autoEnableBleDuringPositioning(Boolean value) { autoEnableBleDuringPositioning = value; return this; }
        public Builder useDeadReckoning(Boolean value) { useDeadReckoning = value; return this; }
        public Builder useForegroundService(Boolean value) { useForegroundService = value; return this; }
        public Builder useLocationsCache(Boolean value) { useLocationsCache = value; return this; }
        public Builder useBatterySaver(Boolean value) { useBatterySaver = value; return this; }
        public Builder preloadInfo(Boolean value) { preloadInfo = value; return this; }
        public Builder avoidDoze(Boolean value) { avoidDoze = value; return this; }
        public Builder motionMode(MotionMode value) { motionMode = value; return this; }
        public Builder realtimeUpdateInterval(RealtimeUpdateInterval value) { realtimeUpdateInterval = value; return this; }
        /**
         * Appends to what is already there, even after copying a request; a null list throws from
         * addAll.
         */
        public Builder addBeaconFilters(List<BeaconFilter> value) { beaconFilters.addAll(value); return this; }
        public Builder foregroundServiceNotification(Notification value) { foregroundServiceNotification = value; return this; }
        public Builder foregroundServiceNotificationOptions(ForegroundServiceNotificationOptions value) { foregroundServiceNotificationOptions = value; return this; }
        public Builder outdoorLocationOptions(OutdoorLocationOptions value) { outdoorLocationOptions = value; return this; }
        public Builder routeAdjustment(RouteAdjustment value) { routeAdjustment = value; return this; }
        public Builder diagnosticsOptions(DiagnosticsOptions value) { diagnosticsOptions = value; return this; }
        public Builder assetTrackingOptions(AssetTrackingOptions value) { assetTrackingOptions = value; return this; }
        public Builder locationDelimitedByRoute(boolean value) { locationDelimitedByRoute = value; return this; }
        public Builder routeId(int value) { routeId = value; return this; }
        /**
         * Appends like addBeaconFilters does, so calling it twice keeps the points from both
         * calls, in call order.
         */
        public Builder addRoutePoints(List<Point> value) { routePoints.addAll(value); return this; }

        public LocationRequest build() {
            // Each call makes a new request with its own copies of the lists, so one builder can
            // build several requests.
            return new LocationRequest(this);
        }
    }

    @Override
    public int describeContents() {
        // Reports no special contents flags for this parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeValue tags each value with its type. The primitive fields are boxed, so
        // locationDelimitedByRoute goes as a Boolean and routeId as an Integer.
        for (Object value : values()) {
            dest.writeValue(value);
        }
    }

    @SuppressWarnings("unchecked")
    public static final Creator<LocationRequest> CREATOR = new Creator<LocationRequest>() {
        @Override
        public LocationRequest createFromParcel(Parcel in) {
            // The SDK's own class loader is used so that SDK types inside the values, such as the
            // points and beacon filters, can be rebuilt.
            ClassLoader loader = LocationRequest.class.getClassLoader();
            Builder builder = new Builder();
            builder.buildingIdentifier = (String) in.readValue(loader);
            builder.interval = (Long) in.readValue(loader);
            builder.smallestDisplacement = (Float) in.readValue(loader);
            // The 14 flags arrive in values() order, from useWifi to avoidDoze, and go through the
            // setters in that same order; a flag index that is off by one would swap two settings.
            Boolean[] flags = new Boolean[14];
            for (int i = 0; i < flags.length; i++) flags[i] = (Boolean) in.readValue(loader);
            builder.useWifi(flags[0]).useBle(flags[1]).useGps(flags[2]).useBarometer(flags[3]).useGyro(flags[4])
                    .useCompass(flags[5]).ignoreWifiThrottling(flags[6]).autoEnableBleDuringPositioning(flags[7])
                    .useDeadReckoning(flags[8]).useForegroundService(flags[9]).useLocationsCache(flags[10])
                    .useBatterySaver(flags[11]).preloadInfo(flags[12]).avoidDoze(flags[13]);
            builder.motionMode = (MotionMode) in.readValue(loader);
            builder.realtimeUpdateInterval = (RealtimeUpdateInterval) in.readValue(loader);
            // Assigned directly, not through addBeaconFilters, so the list read from the parcel
            // replaces the builder's empty list.
            builder.beaconFilters = (List<BeaconFilter>) in.readValue(loader);
            builder.foregroundServiceNotification = (Notification) in.readValue(loader);
            builder.foregroundServiceNotificationOptions = (ForegroundServiceNotificationOptions) in.readValue(loader);
            builder.outdoorLocationOptions = (OutdoorLocationOptions) in.readValue(loader);
            builder.routeAdjustment = (RouteAdjustment) in.readValue(loader);
            builder.diagnosticsOptions = (DiagnosticsOptions) in.readValue(loader);
            builder.assetTrackingOptions = (AssetTrackingOptions) in.readValue(loader);
            // Cast back and unboxed into the primitive fields. Both were written from primitives,
            // so they are never null here.
            builder.locationDelimitedByRoute = (Boolean) in.readValue(loader);
            builder.routeId = (Integer) in.readValue(loader);
            builder.routePoints = (List<Point>) in.readValue(loader);
            // build() copies the lists again, so the request doesn't share them with this
            // temporary builder.
            return builder.build();
        }

        @Override
        public LocationRequest[] newArray(int size) {
            return new LocationRequest[size];
        }
    };
}
