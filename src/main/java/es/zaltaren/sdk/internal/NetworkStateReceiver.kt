package es.zaltaren.sdk.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

/** Keeps the network state of a [BatteryMonitor] up to date with the device's connectivity broadcasts. */
class NetworkStateReceiver(private val monitor: BatteryMonitor) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        synchronized(monitor) {
            monitor.networkState = connectivity.activeNetworkInfo?.state ?: NetworkInfo.State.DISCONNECTED
            monitor.lastUpdateTime = System.currentTimeMillis()
        }
    }
}
