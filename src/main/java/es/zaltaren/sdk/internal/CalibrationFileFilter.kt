package es.zaltaren.sdk.internal

import java.io.File
import java.io.FileFilter

/** Accepts the calibration files (`.calib`) of the [storage] folder. */
internal class CalibrationFileFilter(val storage: CalibrationStorage) : FileFilter {
    override fun accept(file: File) = file.isFile && file.parentFile == storage.directory && file.name.endsWith(".calib")
}
