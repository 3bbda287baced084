package es.zaltaren.sdk.internal

import es.zaltaren.sdk.directions.DirectionsRequest
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.directions.Route
import es.zaltaren.sdk.utils.Handler
import kotlin.jvm.internal.Ref

internal class DirectionsUpdateHandler(
    owner: MapViewControllerHolderImpl,
    routeIdentifier: String,
    originIdentifier: String,
    destinationIdentifier: String,
    requestReference: Ref.ObjectRef<DirectionsRequest>
) : Handler<Any> {

    private val owner = owner
    private val routeIdentifier = routeIdentifier
    private val originIdentifier = originIdentifier
    private val destinationIdentifier = destinationIdentifier
    private val requestReference = requestReference

    override fun onFailure(error: Error) {
        owner.mapViewController.bridge.sendDirectionsUpdate(
            error.code,
            routeIdentifier,
            requestReference.element!!.accessibilityMode.name
        )
    }

    override fun onSuccess(result: Any) {
        val route = result as Route
        val bridge = owner.mapViewController.bridge

        val message = route.toMap()
        message.put("identifier", routeIdentifier)
        message.put("type", route.request.accessibilityMode.name)
        message.put("originIdentifier", originIdentifier)
        message.put("destinationIdentifier", destinationIdentifier)
        bridge.postPayloadMap("directions.update", message)
    }
}
