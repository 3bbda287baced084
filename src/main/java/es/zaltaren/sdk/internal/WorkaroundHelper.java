package es.zaltaren.sdk.internal;

import android.os.Build;

/**
 * Device quirks: on Huawei devices and from Android 13 on, apps may not switch Bluetooth off and on.
 */
public final class WorkaroundHelper {

    public static boolean isHuaweiOrAndroid13Plus() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
