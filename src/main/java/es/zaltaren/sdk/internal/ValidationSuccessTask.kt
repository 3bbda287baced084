package es.zaltaren.sdk.internal

/** Once the credentials are valid, uploads the positioning logs left waiting for them. */
internal class ValidationSuccessTask(private val dataManager: DataManager) : Runnable {
    override fun run() = LogUploader.uploadLogs(dataManager.context)
}
