package es.zaltaren.sdk.internal

import android.os.Handler
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.model.calibration.LocalCalibration
import java.io.File

/** Uploads the calibrations recorded on the device (called Uploader by CalibrationManagerImpl), on the worker thread. */
internal class CalibrationUploader(val repository: RemoteDataFetcher, val workerHandler: Handler) {

    /**
     * Uploads the calibration files of one floor; the handler gets the floor's calibrations once all are uploaded
     * (their local files are then deleted) or the first error (the local files stay).
     */
    fun uploadFloorCalibrations(buildingId: Int, floorId: Int, moreFloors: Boolean, files: List<File>,
                                calibrations: List<LocalCalibration>, handler: es.zaltaren.sdk.utils.Handler<List<LocalCalibration>>) {
        // The counter and the flag are shared by every upload callback of this floor, and they are
        // read again on each success and failure.
        workerHandler.post {
            // One success per file is needed. With 3 files, the third success brings this to 0.
            var pending = files.size
            var failed = false
            for (file in files) {
                repository.uploadScanFile(buildingId.toString(), file, object : es.zaltaren.sdk.utils.Handler<ByteArray> {
                    override fun onSuccess(result: ByteArray?) {
                        // Success is reported only when every upload succeeded and no failure came
                        // first. The files are deleted before the handler runs.
                        if (--pending == 0 && !failed) {
                            files.forEach { it.delete() }
                            handler.onSuccess(calibrations)
                        }
                    }

                    // Only the first failure reaches the handler. Later failures are ignored, and
                    // so are successes that arrive after a failure.
                    override fun onFailure(error: Error) {
                        if (!failed) handler.onFailure(error)
                        failed = true
                    }
                })
            }
        }
    }
}
