/*
 * Abstract MessageRecorder whose subclasses supply session start, the active flag and message
 * handling. The companion's uploadLogs collects the regular files in the "logs" data directory. If
 * there are any, it starts a buildings fetch whose BuildingsTask and ItemsCallback carry the files
 * onward. Nothing happens when uploads are disabled or no network is connected.
 */
package es.zaltaren.sdk.internal

import android.content.Context
import android.util.Log
import es.zaltaren.sdk.configuration.network.NetworkOptions
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.v1.messages.Messages
import java.util.Date

abstract class LogUploader : MessageRecorder {
    companion object {
        private const val TAG = "o7"

        /**
         * Must be assigned before uploadLogs runs; reading it unset throws
         * UninitializedPropertyAccessException. It also serves as the lock, so concurrent uploads
         * issue their fetch requests one at a time.
         */
        internal lateinit var sender: LogSender
        var uploadEnabled: Boolean = true

        @JvmStatic
        fun uploadLogs(context: Context) {
            if (!uploadEnabled) {
                return
            }

            if (!DeviceUtils.isNetworkConnected(context)) {
                return
            }
            val fileHolders: MutableList<FileHolder> = ArrayList()
            val logsDirectory = StorageUtils.getDataDir(context, "logs")
            // listFiles() returns null when the path is not a readable directory, and the !! then
            // throws NullPointerException. Subdirectories are skipped.
            for (file in logsDirectory.listFiles()!!) {
                if (file.isFile) {
                    fileHolders.add(FileHolder(file))
                }
            }

            synchronized(sender) {
                if (fileHolders.isNotEmpty()) {
                    // The fetch uses a cache-first strategy and skips image preloading.
                    val requestOptions = DefaultFetchOptions(
                        DefaultFetchOptions.NetworkOptionsBuilder().apply {
                            preloadImages = false
                            cacheStrategy = NetworkOptions.CacheStrategy.CACHE_FIRST
                        }
                    )
                    val requester = sender.requester
                    requester.fetchBuildings(
                        requestOptions,
                        BuildingsTask(
                            requester,
                            ItemsCallback(
                                sender,
                                fileHolders
                            )
                        )
                    )
                }
            }
        }
    }

    abstract fun startLocation(
        locationRequest: LocationRequest, timestamp: Long,
        acquisitionId: String?,
        updateInterval: Date?
    )

    abstract val isActive: Boolean
    abstract fun handleMessage(message: Messages.ZaltarenMessage)

    /** Notes which positioning engine serves the session. */
    fun logServer(info: String) {
        Log.i(TAG, "Positioning server: $info")
    }
}
