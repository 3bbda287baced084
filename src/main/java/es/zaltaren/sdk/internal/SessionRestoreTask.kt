package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler

/** Restores the session of the stored account at init: fetches its token again. */
internal class SessionRestoreTask(private val dataManager: DataManager) : Runnable {
    override fun run() {
        dataManager.validateUserCredentials(object : Handler<Any> {
            override fun onSuccess(result: Any?) = Unit
            override fun onFailure(error: Error) = Unit
        })
    }
}
