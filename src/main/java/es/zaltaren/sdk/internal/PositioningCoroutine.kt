/*
 * Runs source.fetchModelAps with params, then reports success to resultHandler with null. A
 * FetchException reports its own error, and any other Exception is mapped through
 * ErrorMapper.fromException; both print their stack trace first.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.utils.Handler

internal class PositioningCoroutine(private val source :PositioningSource,
                                  private val params: NetworkOptionsParcel,
                                  private val resultHandler: Handler<Any?>) {
    public suspend fun run() {
        try {
            source.fetchModelAps(params)
            resultHandler.onSuccess(null)
        } catch (e: FetchException) {
            e.printStackTrace()
            resultHandler.onFailure(e.error)
        } catch (e: Exception) {
            e.printStackTrace()
            resultHandler.onFailure(ErrorMapper.fromException(e))
        }
    }
}
