/*
 * Decides from the Android API level whether Wi-Fi scan throttling applies and whether a Wi-Fi
 * scan should be used. On API 30 and later it also reads WifiManager's scan throttle flag.
 */
package es.zaltaren.sdk.internal

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build

/**
 * Used to check the scan-throttling status on the newer SDK devices.
 */
internal class WifiScanThrottleHelper {

    companion object {

        /**
         * Requires API 28 or higher and a status other than DEACTIVATED. It is then true when
         * throttling is ACTIVATED or no Wi-Fi scan is active. For example, API 29 gives UNKNOWN,
         * so the result is true only when hasActiveWifiScan is false.
         */
        @JvmStatic
        fun shouldUseWifiScan(context: Context, hasActiveWifiScan: Boolean): Boolean {
            return (getThrottleStatus(context) == ThrottleStatus.ACTIVATED ||
                    !isAboveApi28() || (isAboveApi28() && !hasActiveWifiScan))
                    && isApi28OrHigher()
                    && getThrottleStatus(context) != ThrottleStatus.DEACTIVATED
        }

        @JvmStatic
        fun getThrottleStatus(context: Context): ThrottleStatus = when {
            !isApi28OrHigher() -> ThrottleStatus.DEACTIVATED
            isApi28OrHigher() && !isAboveApi28() -> ThrottleStatus.ACTIVATED
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                val wifiManager = context.applicationContext
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager

                if(wifiManager.isScanThrottleEnabled) ThrottleStatus.ACTIVATED
                else ThrottleStatus.DEACTIVATED
            }
            else -> ThrottleStatus.UNKNOWN
        }

        @JvmStatic
        fun isAboveApi28() = Build.VERSION.SDK_INT > Build.VERSION_CODES.P

        @JvmStatic
        fun isApi28OrHigher() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    }

    enum class ThrottleStatus {
        ACTIVATED, DEACTIVATED, UNKNOWN
    }
}
