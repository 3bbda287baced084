package es.zaltaren.sdk.internal

import android.content.Context

internal class WifiThrottle(
    val callback: OnThrottledListener
) {
    fun interface OnThrottledListener {
        fun onThrottled()
    }

    /**
     * Any started scan resets the run of refusals to 0.
     */
    var throttleCount = 0
    var throttled = true

    /** Counts the refused scans: while the system throttles them, the first refusal is reported once. */
    fun onScanAttempted(context: Context, started: Boolean) {
        throttleCount = if (started) 0 else throttleCount + 1
        // Nothing sets throttled back to true, so onThrottled fires at most once per instance, and
        // never while the helper reports DEACTIVATED.
        if (throttleCount > 0 && throttled &&
            WifiScanThrottleHelper.getThrottleStatus(context) != WifiScanThrottleHelper.ThrottleStatus.DEACTIVATED
        ) {
            throttled = false
            callback.onThrottled()
        }
    }
}
