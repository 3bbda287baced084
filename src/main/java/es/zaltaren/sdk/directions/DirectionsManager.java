package es.zaltaren.sdk.directions;

import es.zaltaren.sdk.error.CommonErrorConstant;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.utils.Handler;

/**
 * Provide methods to request routes between two points.
 */
public interface DirectionsManager {

    /**
     * Valid property keys for {@link IllegalArgumentException#getMessage()} in {@link DirectionsManager#requestDirections(DirectionsRequest, Handler)} method.
     */
    interface PropertyKey extends CommonErrorConstant.PropertyKey {}

    /**
     * Error codes for route calculation.
     */
    interface Code extends CommonErrorConstant.Code {
        /**
         * The building request failed.
         */
        int BUILDING_REQUEST_FAILED = 3011;
        /**
         * Route not found.
         */
        int ROUTE_NOT_FOUND = 3021;
        /**
         * Route not found between two points because server can't process the request.
         */
        int INVALID_REQUEST = 3031;
        /**
         * Route not found between two points because graph is not available.
         */
        int GRAPH_NOT_FOUND = 3041;
        /**
         * Route not found between two points because not exist a graph between these points.
         */
        int GRAPH_BETWEEN_TWO_POINTS_NOT_FOUND = 3051;
        /**
         * The origin or the destination points are inside a zone excluded with an identifier with one of the excluded tags.
         */
        int ORIGIN_OR_DESTINATION_EXCLUDED = 3061;
    }

    /**
     * Request a new route (optimal path) between origin and destination given in the Directions request.
     * @param request a Directions request with origin, destination (mandatory), and a series of optional fields.
     * @param handler a handler for receiving the route or errors.
     * @return whether the request was made.
     * @throws IllegalArgumentException mandatory parameters not filled in the request.
     */
    boolean requestDirections(DirectionsRequest request, Handler<Route> handler) throws IllegalArgumentException;
}
