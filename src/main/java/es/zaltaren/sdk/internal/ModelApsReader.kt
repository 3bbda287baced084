package es.zaltaren.sdk.internal

internal class ModelApsReader(
    private val diskRepository: DiskRepository,
) {

    companion object {
        private const val TAG = "a8"
    }

}
