/*
 * Turns the result of a remote configuration fetch into one merged location request and gives it
 * to the listener. Success and failure both run the same five factory builds and the same merge
 * with the caller's request. Success feeds them the fetched values and failure feeds them an empty
 * list, so the listener is called either way.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.internal.RemoteConfigOptions.RemoteConfigFactory as FACTORY
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.utils.Handler

internal class ConfigResponseHandler(
        private val callback: RemoteConfigOptions.LocationRequestListener,
        private val request: LocationRequest
    ) : Handler<List<RemoteConfigurationValue?>?> {

        override fun onSuccess(data: List<RemoteConfigurationValue?>?) {
            @Suppress("UNCHECKED_CAST")
            val remoteConfig = data as List<RemoteConfigurationValue>
            val builder = FACTORY.createLocationRequestBuilder(remoteConfig)
            val outdoorOptions = FACTORY.createOutdoorLocationOptions(remoteConfig)
            val routeAdjustment = FACTORY.createRouteAdjustment(remoteConfig)
            val diagnosticsOptions = FACTORY.createDiagnosticsOptions(remoteConfig)
            val assetTrackingOptions = FACTORY.createAssetTrackingOptions(remoteConfig)
            // The five partial configurations are combined with the caller's request, and only
            // this merged result reaches the listener.
            val mergedLocalAndRemoteConfig = FACTORY.mergeLocalConfig(
                builder, outdoorOptions, routeAdjustment, diagnosticsOptions, assetTrackingOptions, request
            )
            callback.onLocationRequest(
                mergedLocalAndRemoteConfig
            )
        }

        override fun onFailure(error: Error) {
            // An empty list replaces the missing remote values, so the same factory pipeline still
            // runs and the listener still gets a request merged from the local one.
            val remoteConfig = ArrayList<RemoteConfigurationValue>()
            val builder = FACTORY.createLocationRequestBuilder(remoteConfig)
            val outdoorOptions = FACTORY.createOutdoorLocationOptions(remoteConfig)
            val routeAdjustment = FACTORY.createRouteAdjustment(remoteConfig)
            val diagnosticsOptions = FACTORY.createDiagnosticsOptions(remoteConfig)
            val assetTrackingOptions = FACTORY.createAssetTrackingOptions(remoteConfig)
            val mergedLocalAndRemoteConfig = FACTORY.mergeLocalConfig(
                builder, outdoorOptions, routeAdjustment, diagnosticsOptions, assetTrackingOptions, request
            )
            callback.onLocationRequest(
                mergedLocalAndRemoteConfig
            )
        }

    }
