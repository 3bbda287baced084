/*
 * Turns a DirectionsRequest into a Route for an indoor building. requestDirections validates the
 * request. When the origin is in the cached building it routes at once, and in either case it
 * starts a building fetch whose LoadTask is told whether a re-fetch is needed. calculateRoute runs
 * RouteCalculator on the graph, converts steps into indications using floor levels, and assembles
 * the Route; a destination POI identifier is first resolved to a position by fetchPoiAndCalculate.
 * Results and errors reach the handler through notifySuccess and notifyFailure, which post to
 * AppComponents.mainHandler rather than calling it inline.
 */
package es.zaltaren.sdk.internal

import androidx.collection.ArrayMap
import es.zaltaren.sdk.configuration.network.NetworkOptions
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl
import es.zaltaren.sdk.directions.DirectionsManager
import es.zaltaren.sdk.directions.DirectionsRequest
import es.zaltaren.sdk.model.cartography.Poi
import es.zaltaren.sdk.model.directions.Indication
import es.zaltaren.sdk.model.directions.Restriction
import es.zaltaren.sdk.model.directions.Route
import es.zaltaren.sdk.model.directions.RouteStep
import es.zaltaren.sdk.utils.Handler

internal open class DirectionsManagerImpl(val repositoryFacade: RemoteDataFetcher) :
    DirectionsManager {

    /**
     * Cached building from an earlier load; when it matches the request's origin,
     * requestDirections dereferences graph with !!, so graph must then be non-null or a
     * NullPointerException is thrown.
     */
    @JvmField
    var building: BuildingWithFloors? = null
    @JvmField
    var graph: GraphData? = null

    fun calculateRoute(
        request: DirectionsRequest,
        handler: Handler<Route>,
        building: BuildingWithFloors,
        graph: GraphData,
        poi: Poi?
    ) {
        val calculator = RouteCalculator(building)

        val route: Any?
        try {
            // A RoutingException is reported as GRAPH_NOT_FOUND in the ROUTE domain and ends the
            // call; other exceptions are not caught here.
            route = calculator.calculateRoute(graph.data, request)
        } catch (e: RouteCalculator.RoutingException) {
            val errorBuilder = SdkError.Builder()
            errorBuilder.code = DirectionsManager.Code.GRAPH_NOT_FOUND
            errorBuilder.message = "There is no graph created in Dashboard"
            errorBuilder.domain = es.zaltaren.sdk.error.Error.Domain.ROUTE
            notifyFailure(handler, SdkError(errorBuilder))
            return
        }
        // The calculator's result is read as a map keyed by "restrictions" and "oldSteps"; the
        // steps feed both the indications and the Route.
        val returnParameters = route as HashMap<String, Any?>?
        val restrictions = returnParameters!!["restrictions"] as List<Restriction>?
        val oldSteps = returnParameters["oldSteps"] as List<RouteStep>?
        System.currentTimeMillis()
        val indicationBuilder = IndicationBuilder()
        val floors = building.floors
        val bearingFrom = request.bearingFrom
        var indications: List<Indication>
        // Without floors no indications are built. Otherwise each floor identifier maps to its
        // level, so floors "f1" at level 0 and "f2" at level 1 give {f1=0, f2=1}, passed on with
        // the request's starting bearing.
        indications = if (floors == null) {
            emptyList()
        } else {
            val floorLevels = ArrayMap<String, Int>(floors.size)
            for (floor in floors) {
                floorLevels[floor.identifier] = floor.level
            }
            indicationBuilder.buildIndications(oldSteps,floorLevels, bearingFrom)
        }
        for (indication in indications) {
        }
        System.currentTimeMillis()
        notifySuccess(
            handler,
            Route.Builder()
                .request(request)
                .steps(oldSteps)
                .indications(indications)
                .building(building)
                .buildingFloors(building.floors)
                .restrictions(restrictions)
                .poiTo(poi)
                .build()
        )
    }

    /**
     * Posting defers the callback to the handler's queue, so failures are never delivered
     * synchronously from the calling method.
     */
    fun notifyFailure(handler: Handler<Route>, e: es.zaltaren.sdk.error.Error) {
        AppComponents.mainHandler.post { handler.onFailure(e) }
    }

    override fun requestDirections(request: DirectionsRequest?, handler: Handler<Route>): Boolean {
        // A null request is a caller error and throws; an invalid one is reported to the handler
        // and returns false.
        if (request == null) {
            throw IllegalArgumentException("request was null")
        } else {
            try {
                validateRequest(request)
            } catch (e: IllegalArgumentException) {
                val errorBuilder = SdkError.Builder()
                errorBuilder.code = DirectionsManager.Code.INVALID_REQUEST
                errorBuilder.message = e.message
                errorBuilder.domain = es.zaltaren.sdk.error.Error.Domain.ROUTE
                notifyFailure(handler, SdkError(errorBuilder))
                return false
            }
            // When the origin lies in the cached building the route is computed from the cache
            // right away. The building fetch below still runs, and reFetchBuilding tells the
            // LoadTask whether the cache was used.
            var reFetchBuilding = true
            if (building != null) {
                if (request.from!!.buildingIdentifier == building!!.identifier) {
                    reFetchBuilding=false
                    if (request.poiToIdentifier != null) {
                        fetchPoiAndCalculate(request, handler, building!!, graph!!)
                    } else {
                        calculateRoute(request, handler, building!!, graph!!, null)
                    }
                }
            }
            val buildingIdentifier = request.from!!.buildingIdentifier
            val options: NetworkOptions = NetworkOptionsImpl.Builder()
                .setPreloadImages(false)
                .build()
            // Images are not preloaded for this fetch; fetchPoiAndCalculate builds the same
            // options.
            val config = DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(options)
            val loadTask = LoadTask(this, buildingIdentifier, config, reFetchBuilding, request, handler)
            repositoryFacade.fetchBuildings(
                config,
                CallbackAdapter(repositoryFacade, loadTask)
            )
            return true
        }
    }

    fun notifySuccess(handler: Handler<Route>, route: Route) {
        AppComponents.mainHandler.post {
            handler.onSuccess(route)
        }
    }

    fun fetchPoiAndCalculate(
        request: DirectionsRequest,
        handler: Handler<Route>,
        building: BuildingWithFloors,
        graph: GraphData
    ) {
        val options: NetworkOptions = NetworkOptionsImpl.Builder()
            .setPreloadImages(false)
            .build()
        val config = DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder()).applyOptions(options)
        // Only the first POI whose identifier equals poiToIdentifier is used: its position becomes
        // the destination and the POI is attached to the Route. No match yields a poi-not-found
        // failure, and fetch errors are mapped before being posted.
        repositoryFacade.fetchBuildingIndoorPois(
            building.identifier,
            request.poiToIdentifier!!,
            config,
            object : Handler<Collection<Poi>> {
                override fun onSuccess(pois: Collection<Poi>) {
                    for (poi in pois) {
                        if (poi.identifier == request.poiToIdentifier) {
                            val poiRequest =
                                DirectionsRequest.Builder(request).to(poi.position).build()
                            calculateRoute(poiRequest, handler, building, graph, poi)
                            return
                        }
                    }
                    notifyFailure(handler, ErrorMapper.poiNotFound())
                }

                override fun onFailure(e: es.zaltaren.sdk.error.Error) {
                    notifyFailure(handler, ErrorMapper.mapError(e))
                }
            })
    }

    /**
     * Checks run in this order and the first failure throws: missing origin, no destination or
     * POI, empty POI identifier, outdoor origin, outdoor destination, then different buildings.
     * For example, from in building A and to in building B fails only at the last check. With only
     * a POI identifier the building check is skipped, and a null request passes without error.
     */
    open fun validateRequest(request: DirectionsRequest?) {
        if (request != null) {
            val from = request.from
            val to = request.to
            val poiTo = request.poiToIdentifier
            if (from == null) {
                throw IllegalArgumentException("request.getFrom() was null")
            } else if (to == null && poiTo == null) {
                throw IllegalArgumentException("request.getTo() was null")
            } else if (poiTo != null && poiTo == "") {
                throw IllegalArgumentException("request.getPoiTo() was empty")
            } else if (from.isOutdoor()) {
                throw IllegalArgumentException("request.getFrom() was not indoor")
            } else if (to != null && to.isOutdoor()) {
                throw IllegalArgumentException("request.getTo() was not indoor")
            } else {
                if (to != null && from.buildingIdentifier != to.buildingIdentifier) {
                    throw IllegalArgumentException("request.getFrom() and request.getTo() are in different buildings. Routing between different buildings is not supported yet")
                }
            }
        }
    }


}
