package es.zaltaren.sdk.internal

import android.util.Log
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException

/**
 * POST request whose body is sent gzip-compressed, with a gzip content encoding header.
 */
class GzipPostRequest<T>(private val httpClient: HttpRequester, private val url: ApiEndpoints.Endpoint, private val parser: ResponseParser<T>? = null) {

    /**
     *
     * @param body request body
     * @param urlArguments arguments used to build the url
     * @param extraHeaders additional headers, may be null
     * @param handler receives the parsed response or the error, may be null
     */
    fun post(body: String, urlArguments: Array<String>, extraHeaders: Map<String, String>?, handler: Handler<in T>?) {
        // The caller's map is copied, not modified. Content-Encoding overrides any value the
        // caller supplied.
        val headers = (extraHeaders?.toMutableMap() ?: mutableMapOf()).apply {
            this["Content-Encoding"] = "gzip"
        }
        val url: String = this.url.buildUrl(*urlArguments)
        val callback = GzipPostCallback(handler, this)
        // use() closes the gzip stream before the bytes are read. Closing writes the gzip trailer;
        // reading earlier would send a truncated stream. The body is encoded as UTF-8.
        val gzipped = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(body.toByteArray()) } }.toByteArray()
        // The media type stays JSON; compression is signalled only by the Content-Encoding header.
        val request = Request.Builder().url(url).headers(httpClient.toHeaders(headers)).post(gzipped.toRequestBody(HttpRequester.JSON_MEDIA_TYPE)).build()
        httpClient.enqueue(request, StringResponseCallback(callback))
    }

    /**
     * Passes the response to the handler, parsed with the owner's parser when there is one.
     *
     * @param handler receives the result, may be null
     */
    private class GzipPostCallback<T> (private val handler: Handler<in T>?, private val owner: GzipPostRequest<T>) : ResultCallback.RequestCallback {

        /**
         * Parses the response body and passes the result to the handler.
         */
        override fun onSuccess(body: Any) {
            // Relies on StringResponseCallback delivering the body as a String.
            val jsonStr: String = body as String
            if (handler != null) {
                val parser = owner.parser

                // Only JSONException becomes a failure, including one thrown from
                // handler.onSuccess. Any other exception from the parser or handler is not caught
                // here.
                try {
                    // Without a parser, success is reported with null.
                    if(parser != null)
                        handler.onSuccess(parser.parse(jsonStr))
                    else
                        handler.onSuccess(null)
                } catch (e: JSONException) {
                    Log.e("GzipPostRequest", "responseWithObject: Error parsing json to object: $jsonStr")
                    handler.onFailure(ErrorMapper.fromException(e))
                }
            }
        }

        /**
         * Without a handler, the error is dropped without logging.
         */
        override fun onFailure(error: Error) {
            if (handler != null) {
                Log.e("GzipPostRequest", "onFailure: $error")
                handler.onFailure(error)
            }
        }

    }

}
