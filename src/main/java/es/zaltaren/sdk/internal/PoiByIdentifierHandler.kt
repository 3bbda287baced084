package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.cartography.Poi
import es.zaltaren.sdk.utils.Handler

/**
 * Looks up the POI with the given [identifier] in the fetched collection and passes it to [callback].
 * If no POI has that identifier, [callback] gets a not found error.
 */
internal class PoiByIdentifierHandler(
    dataManager: DataManager,
    handler: Handler<*>?,
    private val identifier: String,
    private val callback: Handler<Poi>?,
) : HandlerCallback<Any>(handler) {

    /**
     * The first matching POI wins, and the return stops the not-found error. Every element must be
     * a Poi, or the cast throws. A null callback gets nothing either way.
     */
    override fun onSuccess(fromMemory: Any) {
        (fromMemory as Collection<Any>).forEach {
            val contained = it as Poi
            if (contained.identifier == identifier) {
                callback?.onSuccess(contained)
                return
            }
        }
        val builder = ErrorMapper.newErrorBuilder()
        builder.code = 404
        builder.message = "Resource not found, identifier is: $identifier"
        callback?.onFailure(SdkError(builder))
    }
}
