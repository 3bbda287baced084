/*
 * Bridges location updates into navigation: each new location is passed to the navigation manager
 * while navigation is running. The listener removes itself from navigation listeners on
 * cancellation, on reaching the destination (route overload) and when the user leaves the route.
 * On a location error it removes itself from location listeners and stops navigation updates.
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

class NavigationLocationListener : LocationListener, NavigationListener {

    companion object {
        /**
         * This holder is nullable and is not assigned anywhere in this class.
         */
        var instance: NavigationLocationListener? = null
    }

    override fun onCancellation() {
        ZaltarenSdk.navigationManager().removeNavigationListener(this)
    }

    @Deprecated("Deprecated override, suggested method already implemented")
    override fun onDestinationReached() {
    }

    override fun onDestinationReached(route: Route) {
        ZaltarenSdk.navigationManager().removeNavigationListener(this)
    }

    override fun onError(error: Error) {
        ZaltarenSdk.locationManager().removeLocationListener(this)
        ZaltarenSdk.navigationManager().removeUpdates()
    }

    /**
     * Locations that arrive while navigation is not running are dropped.
     */
    override fun onLocationChanged(location: Location) {
        if (ZaltarenSdk.navigationManager().isRunning) {
            ZaltarenSdk.navigationManager().updateWithLocation(location)
        }
    }

    override fun onStart(route: Route) {
        super<NavigationListener>.onStart(route)
    }

    override fun onStatusChanged(locationStatus: LocationStatus) {

    }

    override fun onUserOutsideRoute() {
        ZaltarenSdk.navigationManager().removeNavigationListener(this)
    }

    override fun onProgress(progress: NavigationProgress, route: Route) = Unit
}
