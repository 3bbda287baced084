/*
 * Turns the server's reply to a building-data request into the callback result for
 * `BuildingDataFetcher`. An empty body on the cache path, or any network failure on that path,
 * gives the caller the cached values again. Otherwise the body is read with the fetcher's stream
 * reader and parsed as a flat JSON object into one value per key for the current account. The
 * values are stored through the fetcher's `cacheBuildings` and then delivered.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler
import org.json.JSONException
import org.json.JSONObject

internal class FetchResponseHandler(
    private val fromCache: Boolean,
    private val callback: Handler<List<RemoteConfigurationValue>>,
    private val cached: ConfigurationWithValues?,
    private val fetcher: BuildingDataFetcher
) : ResultCallback.RequestCallback {
    override fun onSuccess(data: Any) {
        val contentString = data as String
        // An empty body without a cache does not take this branch. It goes on to be parsed like
        // any other body.
        if (contentString.isEmpty() && fromCache) {
            callback.onSuccess(cached!!.values)
        } else if (ZaltarenSdk.configuration().currentEmailAccount() != null) {
            val accountId = ZaltarenSdk.configuration().currentEmailAccount()!!
            fetcher.run {
                try{
                    val jsonString = streamReaderStrategy.read(contentString.byteInputStream())
                    IoScope.logEvent("Finish $logTag", "time_measurement")
                    val list = mutableListOf<RemoteConfigurationValue>()
                    // A null or empty read result leaves the list empty, and the empty list is
                    // still cached and delivered.
                    jsonString?.takeIf{it.isNotEmpty()}?.let{
                        val json = JSONObject(it)
                        val keys = json.keys()
                        keys.forEach { key ->
                            val possibleJsonValue = json.getString(key)
                            // Blank values and the literal text "null" are skipped. For example,
                            // {"a":"x","b":"null","c":""} gives only the entry for "a".
                            if (possibleJsonValue.isNullOrBlank() || possibleJsonValue == "null") return@forEach
                            list.add(
                                RemoteConfigurationValue(key, json.getString(key), accountId)
                            )
                        }

                    }
                    // The cache is written before the callback runs. A `JSONException` skips both
                    // the cache write and the success call.
                    cacheBuildings(list)
                    callback.onSuccess(list)
                }catch (e: JSONException){
                    IoScope.logEvent("Error $logTag", "time_measurement")
                    callback.onFailure(ErrorMapper.fromException(e))
                }

            }
        } else {
            // Without a current account the body is not parsed, even when cached values exist.
            val error = ErrorFactory.createInternalError("Unable to get organizationId")
            callback.onFailure(error)
        }
    }

    override fun onFailure(error: Error) {
        // On the cache path a failed request is reported as success with the cached values, which
        // the caller already received once.
        if (fromCache)
            callback.onSuccess(cached!!.values)
        else
            callback.onFailure(error)
    }
}
