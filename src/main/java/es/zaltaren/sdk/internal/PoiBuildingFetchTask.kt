package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.cartography.Poi

/**
 * Stores the POIs of a building fetched from the server in the database, and answers with them.
 */
internal class PoiBuildingFetchTask(
    private val accountIdentifier: String,
    private val buildingIdentifier: String
) : PoiSaver<Collection<Poi>>() {
    private var pois: Collection<Poi> = emptyList()

    override fun deliver(obj: Collection<Poi>) {
        super.deliver(obj)
        pois = obj
    }

    override fun load(): DBResponse<Collection<Poi>> = DBResponse(pois, pois.isNotEmpty())
}
