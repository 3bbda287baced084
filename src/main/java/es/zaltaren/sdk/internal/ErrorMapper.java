package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.communication.CommunicationManager;
import es.zaltaren.sdk.directions.DirectionsManager;
import java.io.IOException;

import org.json.JSONException;

/**
 * Builds the errors of the communication with the API: codes as in {@code CommunicationManager.Code}.
 */
public final class ErrorMapper {
    /**
     * A bare builder: domain, code and message keep the builder's defaults.
     */
    public static SdkError.Builder newErrorBuilder() {
        return new SdkError.Builder();
    }

    /** A builder of an error of the domain (null: the communication's), with its code and message. */
    public static SdkError.Builder newErrorBuilder(es.zaltaren.sdk.error.Error.Domain domain, int code, String message) {
        SdkError.Builder builder = newErrorBuilder();
        builder.domain = domain;
        builder.code = code;
        builder.message = message;
        return builder;
    }

    /** A request that can't be authorized (HTTP_UNAUTHORIZED). */
    public static SdkError toError(String message) {
        return new SdkError(newErrorBuilder(null, 401, message));
    }

    /** A request that got no response (NETWORK_ERROR). */
    public static SdkError mapNetworkError(IOException e) {
        // Code 0 is shared by every no-response case, including noConnectionError and any non-JSON
        // exception.
        return new SdkError(newErrorBuilder(null, 0, "Network error: " + e.getMessage()));
    }

    /** A response with an HTTP error status, which is the error code. */
    public static SdkError mapHttpError(int code, String url, String method, String message) {
        // The HTTP status is used as the code unchanged. A 404 with message "Not Found" gives code
        // 404 and "HTTP 404 Not Found"; URL and method go in the extras.
        SdkError.Builder builder = newErrorBuilder(null, code, "HTTP " + code + " " + message);
        builder.extras.putString("URL", url);
        builder.extras.putString("METHOD", method);
        return new SdkError(builder);
    }

    /** A response that can't be parsed. */
    public static SdkError fromJsonException(JSONException e) {
        // fromException maps a JSONException to MALFORMED_JSON.
        return fromException(e);
    }

    /** No network to reach the server (NETWORK_ERROR). */
    public static SdkError noConnectionError() {
        return new SdkError(newErrorBuilder(null, 0, "No internet connection"));
    }

    /** A response that can't be parsed (MALFORMED_JSON), or another failure with its message. */
    public static SdkError fromException(Exception e) {
        // Any exception that isn't a JSONException gets code 0, the same code as a network error.
        return new SdkError(newErrorBuilder(null, e instanceof org.json.JSONException ? CommunicationManager.Code.MALFORMED_JSON : 0, e.getMessage()));
    }

    /** A route whose building or POI couldn't be fetched (DirectionsManager BUILDING_REQUEST_FAILED). */
    public static SdkError mapError(es.zaltaren.sdk.error.Error e) {
        // The cause's domain and code are dropped; only its message is kept.
        return routeError(DirectionsManager.Code.BUILDING_REQUEST_FAILED, e.getMessage());
    }

    public static SdkError buildingNotFound(String buildingIdentifier) {
        // Same code as a failed building request; only the message names the building.
        return routeError(DirectionsManager.Code.BUILDING_REQUEST_FAILED, "Building " + buildingIdentifier + " not found");
    }

    /** The POI of a route's destination doesn't exist (DirectionsManager INVALID_REQUEST). */
    public static SdkError poiNotFound() {
        return routeError(DirectionsManager.Code.INVALID_REQUEST, "POI not found");
    }

    /**
     * Route errors carry the ROUTE domain, while communication errors have a null domain.
     */
    public static SdkError routeError(int code, String message) {
        return new SdkError(newErrorBuilder(es.zaltaren.sdk.error.Error.Domain.ROUTE, code, message));
    }
}
