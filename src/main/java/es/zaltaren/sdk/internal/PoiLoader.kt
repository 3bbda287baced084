package es.zaltaren.sdk.internal

import android.os.Handler

/** Uploads the calibrations recorded on the device (called Uploader by CalibrationManagerImpl), on the worker thread. */
internal class PoiLoader(val repository: RemoteDataFetcher, val workerHandler: Handler)
