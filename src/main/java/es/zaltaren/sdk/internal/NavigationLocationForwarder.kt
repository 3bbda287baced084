/*
 * Feeds location fixes into navigation, but only while navigation is running. Navigation events go
 * out to the map web view as JSON messages whose "type" is PROGRESS, OUT_OF_ROUTE or
 * DESTINATION_REACHED. A location error detaches this listener and stops navigation updates.
 * mapViewController must be assigned before any navigation callback fires, or the lateinit access
 * throws.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationListener
import es.zaltaren.sdk.location.LocationStatus
import es.zaltaren.sdk.model.directions.Route
import es.zaltaren.sdk.model.location.Location
import es.zaltaren.sdk.model.navigation.NavigationProgress
import es.zaltaren.sdk.navigation.NavigationListener
import org.json.JSONObject

internal class NavigationLocationForwarder : LocationListener, NavigationListener {

    companion object {
        /**
         * A nullable shared slot; nothing in this class sets or reads it.
         */
        var instance: NavigationLocationForwarder? = null
    }

    lateinit var mapViewController: MapViewControllerImpl

    override fun onLocationChanged(location: Location) {
        if(ZaltarenSdk.navigationManager().isRunning){
            ZaltarenSdk.navigationManager().updateWithLocation(location)

        }
    }

    override fun onStatusChanged(status: LocationStatus) { }

    override fun onError(error: Error) {
        ZaltarenSdk.locationManager().removeLocationListener(this)
        ZaltarenSdk.navigationManager().removeUpdates()
    }

    override fun onDestinationReached(route: Route) {
        val message = JSONObject().put("type","DESTINATION_REACHED").toString()
        mapViewController.webMessageSender.sendNavigationUpdate(message)
        // After the destination is reached, it unsubscribes itself from navigation events, so no
        // further messages are sent. The no-argument overload below does nothing.
        ZaltarenSdk.navigationManager().removeNavigationListener(this)
    }

    override fun onDestinationReached() {
    }

    override fun onProgress(progress: NavigationProgress, route: Route) {
        // The message holds the entries of progress.toMap() plus type PROGRESS, which overwrites
        // any "type" key coming from the map.
        val jsonObject = JSONObject(progress.toMap())
        jsonObject.put("type","PROGRESS")
        val message = jsonObject.toString()
        mapViewController.webMessageSender.sendNavigationUpdate(message)
    }

    override fun onUserOutsideRoute() {
        val message = JSONObject().put("type","OUT_OF_ROUTE").toString()
        mapViewController.webMessageSender.sendNavigationUpdate(message)
    }

}
