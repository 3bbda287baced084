/*
 * Runs once the POI categories have loaded: it fetches every POI of the user with the request's
 * options and passes on only those of one building that aren't indoors.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.communication.CommunicationConfigImpl
import es.zaltaren.sdk.model.cartography.Poi
import es.zaltaren.sdk.model.cartography.PoiCategory
import es.zaltaren.sdk.utils.Handler

/**
 * Once the POI categories are loaded, fetches the user's POIs and hands on the outdoor ones of the building.
 */
internal class OutdoorPoiCallback(
    private val manager: DataManager,
    handler: Handler<Collection<Poi>>,
    private val buildingId: String,
    private val options: RequestOptionsHolder,
    private val resultHandler: Handler<Collection<Poi>>
) : HandlerCallback<Collection<PoiCategory>>(handler) {

    override fun onSuccess(categories: Collection<PoiCategory>) {
        manager.fetchAllPOIsFromUser(CommunicationConfigImpl(options.options), object : HandlerCallback<Collection<Poi>>(resultHandler) {
            override fun onSuccess(pois: Collection<Poi>) {
                // Keeps a POI only when its buildingIdentifier equals buildingId and its position
                // isn't indoor; an empty result is still delivered.
                resultHandler.onSuccess(pois.filter { it.buildingIdentifier == buildingId && !it.position.isIndoor })
            }
        })
    }
}
