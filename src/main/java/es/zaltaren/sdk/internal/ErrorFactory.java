package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.LocationManager;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.navigation.NavigationProgress;
import es.zaltaren.sdk.navigation.NavigationListener;

import org.json.JSONObject;

import java.util.Collection;

/**
 * Helpers shared by the SDK's components.
 */
public final class ErrorFactory {
    private ErrorFactory() {
    }

    /** An error of the SDK itself, with its message. */
    public static SdkError createInternalError(String message) {
        SdkError.Builder builder = ErrorMapper.newErrorBuilder();
        builder.code = -1;
        builder.message = message;
        return new SdkError(builder);
    }

    /** The building's model could not be had (BUILDING_MODEL_PROCESSING_ERROR). */
    public static SdkError createBuildingModelError() {
        SdkError.Builder builder = ErrorMapper.newErrorBuilder();
        builder.code = LocationManager.Code.BUILDING_MODEL_PROCESSING_ERROR;
        builder.message = "Building model not available";
        return new SdkError(builder);
    }

    /** @return the cache path of a building's file: {@code buildingId/fileName}. */
    public static String buildBuildingPath(String buildingId, String fileName) {
        return buildingId + "/" + fileName;
    }

    /** @return the cache path of a floor's file: {@code buildingId/floorId/fileName}. */
    public static String floorResourcePath(String buildingId, String floorId, String fileName) {
        return buildingId + "/" + floorId + "/" + fileName;
    }

    /** @return the building as the router reads it: center, dimensions and rotation. */
    public static String buildingToJson(Building building) {
        return new JSONObject(building.toMap()).toString();
    }

    public static void postStart(Collection<NavigationListener> listeners, Route route) {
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
}
