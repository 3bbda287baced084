/*
 * Forwards errors that arrive by broadcast to the location listener given at construction.
 */
package es.zaltaren.sdk.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationListener

/** Hands the sensors' errors to the request's listener. */
internal class SensorErrorBroadcastReceiver(private val listener: LocationListener) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra yields null, so such intents are dropped without calling the listener.
        intent.getParcelableExtra<SdkError>("es.zaltaren.sdk.utils.error.EXTRA_ERROR")?.let { listener.onError(it as Error) }
    }
}
