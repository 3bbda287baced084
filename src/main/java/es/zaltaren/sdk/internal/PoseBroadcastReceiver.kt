/*
 * Forwards the location carried by each received broadcast to the listener it was built with.
 */
package es.zaltaren.sdk.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import es.zaltaren.sdk.location.LocationListener
import es.zaltaren.sdk.model.location.Location

/** Hands the locations that [ServerDispatcher] broadcasts to the request's listener. */
internal class PoseBroadcastReceiver(private val listener: LocationListener) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // An intent without that extra is ignored, so the listener is never called with null.
        intent.getParcelableExtra<Location>("es.zaltaren.sdk.v1.provider.ZALTAREN_LOCATION")?.let { listener.onLocationChanged(it) }
    }
}
