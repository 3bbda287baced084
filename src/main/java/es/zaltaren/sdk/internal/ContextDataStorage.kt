package es.zaltaren.sdk.internal

import android.content.Context
import java.io.File

/** Keeps the start records of the last [MAX_RECORDS] positioning sessions in the app's files, folder "sessions". */
class ContextDataStorage(context: Context) : DataStorage {
    val directory = File(context.filesDir, "sessions").apply { mkdirs() }
    val filePrefix = "session"

    fun onRecordWritten() {
        directory.listFiles()?.sortedByDescending { it.lastModified() }?.drop(MAX_RECORDS)?.forEach { it.delete() }
    }

    companion object {
        const val MAX_RECORDS = 10
    }
}
