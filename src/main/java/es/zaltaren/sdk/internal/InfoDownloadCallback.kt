package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler

/**
 * Reports a fixed success message to the delegate and forwards failures unchanged.
 */
internal class InfoDownloadCallback(private val delegate: Handler<String>) : Handler<String> {

    /**
     * The downloaded result is discarded, so the delegate only ever receives the fixed message.
     */
    override fun onSuccess(result: String) {
        delegate.onSuccess("Info downloaded correctly")
    }

    override fun onFailure(error: Error) {
        delegate.onFailure(error)
    }

}
