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
    public static final MotionMode DEFAULT_MOTION_MODE = MotionMode.BY_FOOT;
    public static final RealtimeUpdateInterval DEFAULT_REALTIME_UPDATE_INTERVAL = RealtimeUpdateInterval.NORMAL;

    /** How the device moves: it tunes the positioning filters. */
    public enum MotionMode {
        BY_FOOT,
        BY_CAR
    }

    /** How often the positions are sent to the realtime service. */
    public enum RealtimeUpdateInterval {
        NEVER(Integer.MAX_VALUE),
        REALTIME(1000),
        FAST(5000),
        NORMAL(10000),
        SLOW(30000),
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

    public final String buildingIdentifier;
    public final Long interval;
    public final Float smallestDisplacement;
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
    public final boolean locationDelimitedByRoute;
    public final int routeId;
    public final List<Point> routePoints;

    public LocationRequest(Builder b) {
        buildingIdentifier = b.buildingIdentifier;
        interval = b.interval;
        smallestDisplacement = b.smallestDisplacement;
        useWifi = b.useWifi;
        useBle = b.useBle;
        useGps = b.useGps;
        useBarometer = b.useBarometer;
        useGyro = b.useGyro;
        useCompass = b.useCompass;
        ignoreWifiThrottling = b.ignoreWifiThrottling;
        autoEnableBleDuringPositioning = b.autoEnableBleDuringPositioning;
        useDeadReckoning = b.useDeadReckoning;
        useForegroundService = b.useForegroundService;
        useLocationsCache = b.useLocationsCache;
        useBatterySaver = b.useBatterySaver;
        preloadInfo = b.preloadInfo;
        avoidDoze = b.avoidDoze;
        motionMode = b.motionMode;
        realtimeUpdateInterval = b.realtimeUpdateInterval;
        beaconFilters = new ArrayList<>(b.beaconFilters);
        foregroundServiceNotification = b.foregroundServiceNotification;
        foregroundServiceNotificationOptions = b.foregroundServiceNotificationOptions;
        outdoorLocationOptions = b.outdoorLocationOptions;
        routeAdjustment = b.routeAdjustment;
        diagnosticsOptions = b.diagnosticsOptions;
        assetTrackingOptions = b.assetTrackingOptions;
        locationDelimitedByRoute = b.locationDelimitedByRoute;
        routeId = b.routeId;
        routePoints = new ArrayList<>(b.routePoints);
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
        return o instanceof LocationRequest && Arrays.equals(values(), ((LocationRequest) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }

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
        return "LocationRequest{buildingIdentifier='" + buildingIdentifier + "', interval=" + interval
                + ", useWifi=" + useWifi + ", useBle=" + useBle + ", useGps=" + useGps
                + ", motionMode=" + motionMode + ", realtimeUpdateInterval=" + realtimeUpdateInterval
                + ", beaconFilters=" + beaconFilters + ", routeId=" + routeId + '}';
    }

    /** A builder of {@link LocationRequest}, empty or from a copy. */
    public static final class Builder {
        public String buildingIdentifier;
        public Long interval;
        public Float smallestDisplacement;
        public Boolean useWifi, useBle, useGps, useBarometer, useGyro, useCompass, ignoreWifiThrottling,
                autoEnableBleDuringPositioning, useDeadReckoning, useForegroundService, useLocationsCache,
                useBatterySaver, preloadInfo, avoidDoze;
        public MotionMode motionMode;
        public RealtimeUpdateInterval realtimeUpdateInterval;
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

        public Builder() {
        }

        public Builder(LocationRequest c) {
            if (c == null) return;
            buildingIdentifier = c.buildingIdentifier;
            interval = c.interval;
            smallestDisplacement = c.smallestDisplacement;
            useWifi = c.useWifi;
            useBle = c.useBle;
            useGps = c.useGps;
            useBarometer = c.useBarometer;
            useGyro = c.useGyro;
            useCompass = c.useCompass;
            ignoreWifiThrottling = c.ignoreWifiThrottling;
            autoEnableBleDuringPositioning = c.autoEnableBleDuringPositioning;
            useDeadReckoning = c.useDeadReckoning;
            useForegroundService = c.useForegroundService;
            useLocationsCache = c.useLocationsCache;
            useBatterySaver = c.useBatterySaver;
            preloadInfo = c.preloadInfo;
            avoidDoze = c.avoidDoze;
            motionMode = c.motionMode;
            realtimeUpdateInterval = c.realtimeUpdateInterval;
            beaconFilters = new ArrayList<>(c.beaconFilters);
            foregroundServiceNotification = c.foregroundServiceNotification;
            foregroundServiceNotificationOptions = c.foregroundServiceNotificationOptions;
            outdoorLocationOptions = c.outdoorLocationOptions;
            routeAdjustment = c.routeAdjustment;
            diagnosticsOptions = c.diagnosticsOptions;
            assetTrackingOptions = c.assetTrackingOptions;
            locationDelimitedByRoute = c.locationDelimitedByRoute;
            routeId = c.routeId;
            routePoints = new ArrayList<>(c.routePoints);
        }

        public Builder buildingIdentifier(String v) { buildingIdentifier = v; return this; }
        public Builder interval(int v) { interval = (long) v; return this; }
        public Builder smallestDisplacement(float v) { smallestDisplacement = v; return this; }
        public Builder useWifi(Boolean v) { useWifi = v; return this; }
        public Builder useBle(Boolean v) { useBle = v; return this; }
        public Builder useGps(Boolean v) { useGps = v; return this; }
        public Builder useBarometer(Boolean v) { useBarometer = v; return this; }
        public Builder useGyro(Boolean v) { useGyro = v; return this; }
        public Builder useCompass(Boolean v) { useCompass = v; return this; }
        public Builder ignoreWifiThrottling(Boolean v) { ignoreWifiThrottling = v; return this; }
        public Builder autoEnableBleDuringPositioning(Boolean v) { autoEnableBleDuringPositioning = v; return this; }
        public Builder useDeadReckoning(Boolean v) { useDeadReckoning = v; return this; }
        public Builder useForegroundService(Boolean v) { useForegroundService = v; return this; }
        public Builder useLocationsCache(Boolean v) { useLocationsCache = v; return this; }
        public Builder useBatterySaver(Boolean v) { useBatterySaver = v; return this; }
        public Builder preloadInfo(Boolean v) { preloadInfo = v; return this; }
        public Builder avoidDoze(Boolean v) { avoidDoze = v; return this; }
        public Builder motionMode(MotionMode v) { motionMode = v; return this; }
        public Builder realtimeUpdateInterval(RealtimeUpdateInterval v) { realtimeUpdateInterval = v; return this; }
        public Builder addBeaconFilters(List<BeaconFilter> v) { beaconFilters.addAll(v); return this; }
        public Builder foregroundServiceNotification(Notification v) { foregroundServiceNotification = v; return this; }
        public Builder foregroundServiceNotificationOptions(ForegroundServiceNotificationOptions v) { foregroundServiceNotificationOptions = v; return this; }
        public Builder outdoorLocationOptions(OutdoorLocationOptions v) { outdoorLocationOptions = v; return this; }
        public Builder routeAdjustment(RouteAdjustment v) { routeAdjustment = v; return this; }
        public Builder diagnosticsOptions(DiagnosticsOptions v) { diagnosticsOptions = v; return this; }
        public Builder assetTrackingOptions(AssetTrackingOptions v) { assetTrackingOptions = v; return this; }
        public Builder locationDelimitedByRoute(boolean v) { locationDelimitedByRoute = v; return this; }
        public Builder routeId(int v) { routeId = v; return this; }
        public Builder addRoutePoints(List<Point> v) { routePoints.addAll(v); return this; }

        public LocationRequest build() {
            return new LocationRequest(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (Object value : values()) {
            dest.writeValue(value);
        }
    }

    @SuppressWarnings("unchecked")
    public static final Creator<LocationRequest> CREATOR = new Creator<LocationRequest>() {
        @Override
        public LocationRequest createFromParcel(Parcel in) {
            ClassLoader loader = LocationRequest.class.getClassLoader();
            Builder b = new Builder();
            b.buildingIdentifier = (String) in.readValue(loader);
            b.interval = (Long) in.readValue(loader);
            b.smallestDisplacement = (Float) in.readValue(loader);
            Boolean[] flags = new Boolean[14];
            for (int i = 0; i < flags.length; i++) flags[i] = (Boolean) in.readValue(loader);
            b.useWifi(flags[0]).useBle(flags[1]).useGps(flags[2]).useBarometer(flags[3]).useGyro(flags[4])
                    .useCompass(flags[5]).ignoreWifiThrottling(flags[6]).autoEnableBleDuringPositioning(flags[7])
                    .useDeadReckoning(flags[8]).useForegroundService(flags[9]).useLocationsCache(flags[10])
                    .useBatterySaver(flags[11]).preloadInfo(flags[12]).avoidDoze(flags[13]);
            b.motionMode = (MotionMode) in.readValue(loader);
            b.realtimeUpdateInterval = (RealtimeUpdateInterval) in.readValue(loader);
            b.beaconFilters = (List<BeaconFilter>) in.readValue(loader);
            b.foregroundServiceNotification = (Notification) in.readValue(loader);
            b.foregroundServiceNotificationOptions = (ForegroundServiceNotificationOptions) in.readValue(loader);
            b.outdoorLocationOptions = (OutdoorLocationOptions) in.readValue(loader);
            b.routeAdjustment = (RouteAdjustment) in.readValue(loader);
            b.diagnosticsOptions = (DiagnosticsOptions) in.readValue(loader);
            b.assetTrackingOptions = (AssetTrackingOptions) in.readValue(loader);
            b.locationDelimitedByRoute = (Boolean) in.readValue(loader);
            b.routeId = (Integer) in.readValue(loader);
            b.routePoints = (List<Point>) in.readValue(loader);
            return b.build();
        }

        @Override
        public LocationRequest[] newArray(int size) {
            return new LocationRequest[size];
        }
    };
}
