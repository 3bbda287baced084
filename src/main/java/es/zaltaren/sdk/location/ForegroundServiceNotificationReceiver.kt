/*
 * Broadcast receiver that stops location updates through the SDK's location manager whenever it
 * receives a broadcast.
 */
package es.zaltaren.sdk.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import es.zaltaren.sdk.ZaltarenSdk

class ForegroundServiceNotificationReceiver: BroadcastReceiver() {
    companion object {
        const val STOP_ACTION = "STOP_ACTION"
    }
    /**
     * The intent and its action are never checked, so any delivered broadcast calls removeUpdates.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // Stop simply stops the service receiving the location updates.
        ZaltarenSdk.locationManager().removeUpdates()
    }
}
