/*
 * Static helpers used across the SDK's internals. They build LOCATION-domain and internal SdkError
 * values, cache paths of building and floor files, beacon keys and UUID identifiers, and the
 * distance from a location to a building's rectangle. They also check Bluetooth and the Android
 * version, build the foreground notification of the positioning service, and post navigation
 * events to listeners. The class keeps no state of its own; each post method hands one runnable to
 * AppComponents.mainHandler, and that runnable loops over the listeners when it runs on the main
 * thread, not when it is posted.
 */
package es.zaltaren.sdk.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import androidx.core.app.NotificationCompat;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.location.ForegroundServiceNotificationOptions;
import es.zaltaren.sdk.location.ForegroundServiceNotificationReceiver;
import es.zaltaren.sdk.location.LocationManager;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.location.BeaconFilter;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.navigation.NavigationProgress;
import es.zaltaren.sdk.navigation.NavigationListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;
import org.json.JSONObject;

/**
 * Helpers shared by the SDK's components.
 */
public final class ErrorFactory {
    /**
     * Only static members, so the class is never instantiated.
     */
    private ErrorFactory() {
    }

    /**
     * Channel id that buildForegroundNotification registers on API 26 and above and passes to
     * every notification it builds, on any API level.
     */
    public static final String NOTIFICATION_CHANNEL = "es.zaltaren.sdk.POSITIONING";

    /** An error of the LOCATION domain, with a code of {@link LocationManager.Code}. */
    public static Error createLocationError(int code, String message) {
        // The builder receives the domain, code and message and is wrapped as an SdkError; no
        // extras are added here.
        return new SdkError(ErrorMapper.newErrorBuilder(Error.Domain.LOCATION, code, message));
    }

    /**
     * Gives the same result as createLocationError, so its codes are also LocationManager.Code
     * values.
     */
    public static Error createError(int code, String message) {
        return createLocationError(code, message);
    }

    /** The positioning model of a building could not be downloaded: the cause goes in the extras. */
    public static Error createDownloadError(Error cause) {
        SdkError.Builder builder = ErrorMapper.newErrorBuilder(Error.Domain.LOCATION,
                LocationManager.Code.BUILDING_MODEL_DOWNLOAD_ERROR, "The positioning model of the building could not be downloaded");
        // The cause travels as a Parcelable extra under "CAUSE", so a receiver of the error can
        // read the underlying failure from its extras.
        builder.extras.putParcelable("CAUSE", cause);
        return new SdkError(builder);
    }

    /** The cache path of a file of a building. */
    public static String buildBuildingPath(String buildingIdentifier, String fileName) {
        // Example: building "b1" and file "model.bin" give "buildings/b1/model.bin";
        // floorResourcePath nests under this, so floor "f2" gives
        // "buildings/b1/floors/f2/model.bin".
        return "buildings/" + buildingIdentifier + "/" + fileName;
    }

    /** The cache path of a file of a floor of a building. */
    public static String floorResourcePath(String buildingIdentifier, String floorIdentifier, String fileName) {
        return buildBuildingPath(buildingIdentifier, "floors/" + floorIdentifier + "/" + fileName);
    }

    /** The key of a beacon in the positioning models: major * 65536 + minor. */
    public static long beaconToKey(Beacon beacon) {
        // The 65536L literal makes the product a long. Example: major 2, minor 5 gives 2 * 65536 +
        // 5 = 131077, so each major/minor pair maps to its own key.
        return beacon.getId2().toInt() * 65536L + beacon.getId3().toInt();
    }

    /** The proximity UUIDs of the beacon filters. */
    public static List<Identifier> toBeaconIdentifiers(List<BeaconFilter> filters) {
        List<Identifier> identifiers = new ArrayList<>();
        // The output keeps the filters' order. Identifier.parse runs on each filter's UUID text,
        // so one bad UUID stops the whole conversion.
        for (BeaconFilter filter : filters) identifiers.add(Identifier.parse(filter.getUuid()));
        return identifiers;
    }

    /** Metres from the location to the building's rectangle (0 inside); the largest float without a building. */
    public static float distanceOutsideBuilding(Building building, Location location) {
        if (building == null) return Float.MAX_VALUE;
        // The converter turns latitude and longitude into metres in the building's frame. The
        // checks below take the rectangle as x in [0, width] and y in [0, height].
        CartesianCoordinate c = new CoordinateConverter(building.getDimensions(), building.getCenter(), building.getRotation())
                .toCartesianCoordinate(new Coordinate(location.getLatitude(), location.getLongitude()));
        // The distance on each axis is how far the point lies past the nearer edge, or 0 when it
        // lies between them. Example: x = -3 with width 50 gives max(0, max(3, -53)) = 3. With y =
        // 10 and height 20, dy = 0, so the result is 3.
        double dx = Math.max(0, Math.max(-c.getX(), c.getX() - building.getDimensions().getWidth()));
        double dy = Math.max(0, Math.max(-c.getY(), c.getY() - building.getDimensions().getHeight()));
        return (float) Math.hypot(dx, dy);
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter returns null here and counts as disabled.
        return adapter != null && adapter.isEnabled();
    }

    /** Apps can't switch Bluetooth on by themselves from Android 13 on. */
    public static boolean isAutoEnableBleForbidden() {
        return Build.VERSION.SDK_INT >= 33;
    }

    /** The notification of the positioning service in foreground, as the options say (defaults without them). */
    public static Notification buildForegroundNotification(Context context, ForegroundServiceNotificationOptions options) {
        if (options == null) options = new ForegroundServiceNotificationOptions();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating the channel on each call keeps it
        // in place before the builder refers to it.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(NOTIFICATION_CHANNEL, "Positioning", NotificationManager.IMPORTANCE_LOW));
        }
        // FLAG_IMMUTABLE exists from API 23; older levels use no flags.
        int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(options.getTitle() != null ? options.getTitle() : "Positioning")
                .setContentText(options.getMessage() != null ? options.getMessage() : "Locating the device")
                .setOngoing(true);
        Intent tap = null;
        if (options.getTapAction() == ForegroundServiceNotificationOptions.TapAction.LAUNCH_APP) {
            // The launch intent can be null when the package has no launcher activity; the
            // notification then gets no tap action.
            tap = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (tap != null) tap.putExtra(ForegroundServiceNotificationOptions.ZALTAREN_EXTRA_LAUNCH_APP, true);
        } else if (options.getTapAction() == ForegroundServiceNotificationOptions.TapAction.LAUNCH_SETTINGS) {
            tap = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        }
        // With any other tap action, or without a launch intent, the notification opens nothing
        // when tapped.
        if (tap != null) builder.setContentIntent(PendingIntent.getActivity(context, 0, tap, flags));
        if (options.isShowStopAction()) {
            Intent stop = new Intent(context, ForegroundServiceNotificationReceiver.class)
                    .setAction(ForegroundServiceNotificationReceiver.STOP_ACTION);
            // Icon 0 adds a text-only action. Its broadcast sends STOP_ACTION to
            // ForegroundServiceNotificationReceiver.
            builder.addAction(0, options.getStopActionText() != null ? options.getStopActionText() : "Stop",
                    PendingIntent.getBroadcast(context, 0, stop, flags));
        }
        return builder.build();
    }

    public static SdkError createInternalError(String message) {
        // No domain and code -1 mark an error that doesn't belong to a public error domain.
        return new SdkError(ErrorMapper.newErrorBuilder(null, -1, message));
    }

    public static String buildingToJson(Building building) {
        // The building's map form is serialised through org.json into one JSON text.
        return new JSONObject(building.toMap()).toString();
    }

    public static void postStart(Collection<NavigationListener> listeners, Route route) {
        // Callbacks reach listeners on the main thread, so listeners can update views directly.
        AppComponents.mainHandler.post(() -> {
            for (NavigationListener listener : listeners) listener.onStart(route);
        });
    }

    public static void postCancellation(Collection<NavigationListener> listeners) {
        AppComponents.mainHandler.post(() -> {
            for (NavigationListener listener : listeners) listener.onCancellation();
        });
    }

    public static void postProgress(Collection<NavigationListener> listeners, NavigationProgress progress) {
        AppComponents.mainHandler.post(() -> {
            for (NavigationListener listener : listeners) listener.onProgress(progress);
        });
    }

    public static void postProgressWithRoute(Collection<NavigationListener> listeners, NavigationProgress progress, Route route) {
        AppComponents.mainHandler.post(() -> {
            for (NavigationListener listener : listeners) listener.onProgress(progress, route);
        });
    }

    public static void postDestinationReached(Collection<NavigationListener> listeners) {
        AppComponents.mainHandler.post(() -> {
            for (NavigationListener listener : listeners) listener.onDestinationReached();
        });
    }

    public static void postRouteDestinationReached(Collection<NavigationListener> listeners, Route route) {
        AppComponents.mainHandler.post(() -> {
            for (NavigationListener listener : listeners) listener.onDestinationReached(route);
        });
    }

    public static void postUserOutsideRoute(Collection<NavigationListener> listeners) {
        AppComponents.mainHandler.post(() -> {
            for (NavigationListener listener : listeners) listener.onUserOutsideRoute();
        });
    }

    /** The query of a realtime upload: the device whose positions go. */
    public static String buildBeaconQuery(List<RealtimePosition> events) {
        // Only the first event's device id is used, so a batch is expected to hold one device's
        // positions; an empty list throws IndexOutOfBoundsException.
        return "device_id=" + events.get(0).deviceId;
    }
}
