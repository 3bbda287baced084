package es.zaltaren.sdk.internal;

import android.util.Log;

/**
 * The SDK's debug log: a message under a tag.
 */
public final class DebugLog {

    public static void log(String message, String tag) {
        // Messages are logged at debug level under the caller's tag.
        Log.d(tag, message);
    }
}
