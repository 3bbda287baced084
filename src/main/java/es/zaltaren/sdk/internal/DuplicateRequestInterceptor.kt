/*
 * Checks only GET requests that carry a DuplicateCheckTag; all other requests go straight down the
 * chain. A key is added before the call proceeds and removed once it ends.
 */
package es.zaltaren.sdk.internal

import java.io.IOException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Rejects a tagged GET request while an identical one (same url and authorization) is still in progress.
 */
internal class DuplicateRequestInterceptor : Interceptor {
    companion object {
        /**
         * Held in the companion, so every interceptor instance shares one set of in-flight keys.
         */
        private val inFlightRequests = Collections.newSetFromMap(ConcurrentHashMap<String,Boolean>())
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val annotated = request.tag(DuplicateCheckTag::class.java) != null
        val isGet = request.method.equals("GET",true)
        if(annotated && isGet){
            val stringBuilder = StringBuilder().append(request.url)
            listOf("Authorization").forEach {header ->
                val headerValue = request.header(header) ?: return@forEach
                stringBuilder.append(" $header:$headerValue")
            }
            val requestKey = stringBuilder.toString()
            // add returns false when the key is already present, which makes the check and the
            // insert one atomic step.
            val wasInsertedInThisContext = inFlightRequests.add(requestKey)
            if (!wasInsertedInThisContext) throw IOException("Duplicate request in progress: $requestKey")
            return try{
                chain.proceed(request)
            }finally{
                inFlightRequests.remove(requestKey)
            }
        }
        return chain.proceed(request)
    }
}
