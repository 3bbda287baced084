/*
 * Coroutine scope whose context is only Dispatchers.IO, so coroutines launched in it run on the
 * shared IO thread pool.
 */
package es.zaltaren.sdk.internal

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal object IoScope : CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO


    @JvmStatic
    fun logEvent(event:String, eventType: String) {
        synchronized(this) {}
    }
}
