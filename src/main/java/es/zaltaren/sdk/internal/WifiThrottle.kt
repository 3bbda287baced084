package es.zaltaren.sdk.internal

internal class WifiThrottle(
    val callback: OnThrottledListener
) {
    interface OnThrottledListener {
        fun onThrottled()
    }

    var throttleCount = 0
    var throttled = true
}
