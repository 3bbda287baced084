/*
 * Serves the current account's configuration values, cached copy first and server copy second. In
 * `fetch`, a coroutine in the supplied context reads the account's cache entry and sends any
 * cached values to the callback straight away. It stops there if the device is offline, and
 * reports a connection error if it has no cache and no network. Otherwise it sends a GET request,
 * made conditional with `If-Modified-Since` when there is a cache, and hands the reply to
 * `FetchResponseHandler`. That handler calls back into `cacheBuildings` to store fresh results, so
 * with a cache the callback's `onSuccess` can run twice.
 */
package es.zaltaren.sdk.internal

import android.content.Context
import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.utils.Handler
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BuildingDataFetcher(
    val httpClient: HttpRequester,
    val url: ApiEndpoints.Endpoint,
    val streamReaderStrategy: StreamReader<String>,
    val logTag: String,
    coroutineContext: CoroutineContext
) : CoroutineScope, DataFetcher<List<RemoteConfigurationValue>> {

    /**Scope whose context backs the coroutines launched by this fetcher*/
    val scope = CoroutineScope(coroutineContext)

    val cache = AppComponents.database.configurationDao()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun fetch(
        context: Context?,
        params: Array<String>?,
        queryParams: Params,
        filesCache: NetworkOptionsParcel?,
        callback: Handler<List<RemoteConfigurationValue>>?
    ) {
        // With no callback nothing is launched, logged or requested.
        if (callback == null) return
        IoScope.logEvent("Start $logTag", "time_measurement")
        launch {
            val accountId = ZaltarenSdk.configuration().currentEmailAccount()
            // With no current account there is no cache lookup, so `fromCache` is false and the
            // call behaves like a first fetch.
            val baseCacheValue = accountId?.let { cache.getEntry(accountId) }
            val localData = baseCacheValue?.run { values }
            // A stored entry with an empty value list counts as no cache.
            val fromCache = !localData.isNullOrEmpty()

            if (fromCache) {
                IoScope.logEvent("$logTag - using cache.", "fetch_info")
                // This first delivery happens before any network work. `FetchResponseHandler` will
                // call `onSuccess` again later with fresh or cached values.
                callback.onSuccess(baseCacheValue!!.values)

                if (!DeviceUtils.isNetworkConnected(context)) {
                    IoScope.logEvent(
                        "$logTag - No Internet connection, no network update.",
                        "fetch_info"
                    )
                    return@launch
                }
            } else if (!DeviceUtils.isNetworkConnected(context)) {
                IoScope.logEvent(
                    "$logTag - No local data nor Internet connection -> ERROR.",
                    "fetch_info"
                )
                callback.onFailure(ErrorMapper.noConnectionError())
                return@launch
            }

            IoScope.logEvent("$logTag - Updating from server", "fetch_info")
            // The params are spread into `buildUrl`. Null params build the URL from a single empty
            // string.
            val urlPath = params?.let { url.buildUrl(*it) } ?: url.buildUrl("")
            val headers = mutableMapOf<String, String>().apply {
                // The header is only added when cached data was used, so the server can answer
                // with an empty body. `FetchResponseHandler` treats an empty body as "keep the
                // cached values".
                if (fromCache && baseCacheValue != null) {
                    baseCacheValue.configuration.date?.let { lastUpdate ->
                        put(
                            "If-Modified-Since",
                            lastUpdate
                        )
                    }
                }
            }
            // The duplicate-check tag is only attached to requests made on the cache path.
            val tag =
                if (fromCache) TypedValue(
                    DuplicateCheckTag::class.java,
                    DuplicateCheckTag()
                ) else null

            httpClient.sendGet(
                urlPath,
                headers,
                queryParams,
                tag,
                FetchResponseHandler(
                    fromCache,
                    callback,
                    baseCacheValue,
                    this@BuildingDataFetcher
                )
            )
        }
    }

    /**
     * Stores a timestamp and the given values under the current account. It does nothing when no
     * account is set, and an empty list still updates the timestamp.
     */
    internal fun cacheBuildings(list: List<RemoteConfigurationValue>) {
        ZaltarenSdk.configuration().currentEmailAccount()?.let { accountId ->
            val sdf = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            // The stored time is one minute before now, so the next `If-Modified-Since` also
            // covers changes made in that minute. For example, a save at 12:00:30 UTC stores "…,
            // 11:59:30 GMT".
            val aMinuteAgo = System.currentTimeMillis() - 60000
            val date = sdf.format(Date(aMinuteAgo))
            // The configuration row is registered before its values.
            cache.register(Configuration(accountId, date))
            cache.registerAll(*list.toTypedArray())
        }
    }

    companion object {
        private const val TAG = "k0"
    }
}
