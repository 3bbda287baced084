/*
 * Bridges OkHttp callbacks to a ResultCallback: subclasses supply parseResponse, and HTTP errors,
 * network errors and successful parses are passed to the wrapped callback.
 */
package es.zaltaren.sdk.internal

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

abstract class ResponseParsingCallback<T, K: ResultCallback<T>>(val callback: K): Callback, ResultCallback<T> {

    @Throws(IOException::class)
    abstract fun parseResponse(response: Response): T

    override fun onFailure(call: Call, e: IOException) {
        callback.onFailure(ErrorMapper.mapNetworkError(e))
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // A 304 Not Modified response counts as success and is parsed, so parseResponse has to
        // cope with a response that has no body.
        if(!response.isSuccessful && response.code != 304) {
            response.close()
            callback.onFailure(ErrorMapper.mapHttpError(response.code, call.request().url.toString(), call.request().method, response.message))
        } else {
            try {
                // The response is closed only after parsing, because parseResponse reads from it.
                val result = parseResponse(response)
                response.close()
                callback.onSuccess(result)
            } catch (e: IOException) {
                callback.onFailure(ErrorMapper.mapNetworkError(e))
            }
        }
    }
}
