package es.zaltaren.sdk.internal

class CacheEmptinessCheck(private val onResult: (Boolean) -> Unit) {
    fun check() {
        val context = AppComponents.container
        onResult.invoke(context.dataManager().cache().isEmpty())
    }
}
