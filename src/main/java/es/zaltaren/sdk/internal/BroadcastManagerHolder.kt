package es.zaltaren.sdk.internal

import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** The broadcast manager of the running positioning session. */
internal object BroadcastManagerHolder {
    var localBroadcastManager: LocalBroadcastManager? = null
}
