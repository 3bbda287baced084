/*
 * Reports the outcome of a directions request to the map's web layer. A failure becomes a
 * directions update carrying the error code, and a success becomes a "directions.update" payload
 * built from the route.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.directions.DirectionsRequest
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.directions.Route
import es.zaltaren.sdk.utils.Handler

internal class DirectionsUpdateHandler(
    owner: MapViewControllerHolder,
    routeIdentifier: String,
    originIdentifier: String,
    destinationIdentifier: String,
    requestReference: DirectionsRequest
) : Handler<Route> {

    private val owner = owner
    private val routeIdentifier = routeIdentifier
    private val originIdentifier = originIdentifier
    private val destinationIdentifier = destinationIdentifier
    private val requestReference = requestReference

    override fun onFailure(error: Error) {
        owner.mapViewController.webMessageSender.sendDirectionsUpdate(
            error.code,
            routeIdentifier,
            requestReference.accessibilityMode.name
        )
    }

    /**
     * The type comes from the route's own request, while onFailure uses the request passed to the
     * constructor. The route's map gets the four extra keys in place before it is posted.
     */
    override fun onSuccess(route: Route) {
        val bridge = owner.mapViewController.webMessageSender

        val message = route.toMap()
        message.put("identifier", routeIdentifier)
        message.put("type", route.request.accessibilityMode.name)
        message.put("originIdentifier", originIdentifier)
        message.put("destinationIdentifier", destinationIdentifier)
        bridge.postPayloadMap("directions.update", message)
    }
}
