package es.zaltaren.sdk.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class ModelApsCoroutineScope(
    val modelApsDao: IndoorPoiDao,
    coroutineContext: CoroutineContext = Dispatchers.IO,
) : CoroutineScope {

    private val scope: CoroutineScope = CoroutineScope(coroutineContext)

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
