/*
 * Reads the operator name and starts listening for signal-strength changes, storing both in the
 * monitor under its lock, the same lock NetworkStateReceiver takes.
 */
package es.zaltaren.sdk.internal

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager

/** Registers (on a looper thread) the listener that keeps the mobile signal and operator of a [BatteryMonitor]. */
class PhoneStateListenerRegistration(private val monitor: BatteryMonitor) : Runnable {
    override fun run() {
        val telephony = monitor.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val listener = object : PhoneStateListener() {
            override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
                // The level is the platform's signal bar count, 0 to 4, stored as a Long.
                synchronized(monitor) { monitor.signalValue = signalStrength.level.toLong() }
            }
        }
        synchronized(monitor) {
            // A null operator name is stored as "".
            monitor.operatorName = telephony.networkOperatorName ?: ""
            monitor.phoneStateListener = listener
        }
        telephony.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
    }
}
