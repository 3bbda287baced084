/*
 * Passes route results to the map web view. A successful Route is posted as a navigation.start
 * message, with its accessibility mode under type. A failure sends a directions update carrying
 * the error code, then detaches the controller as a navigation listener.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.directions.Route
import es.zaltaren.sdk.utils.Handler

internal class RouteStartHandler(private val controller: NavigationLocationForwarder) : Handler<Route> {
    override fun onSuccess(route: Route) {
        val map = route.toMap()
        map["type"] = route.request.accessibilityMode.name
        controller.mapViewController.webMessageSender.postPayloadMap("navigation.start", map)
    }

    override fun onFailure(error: Error) {
        with(controller.mapViewController) {
            webMessageSender.sendDirectionsUpdate(error.code, null, null)
        }
        ZaltarenSdk.navigationManager().removeNavigationListener(controller)
    }
}
