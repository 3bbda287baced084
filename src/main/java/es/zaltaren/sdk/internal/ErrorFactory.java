package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.LocationManager;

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
}
