/*
 * Uploads scan entries through a DataManager and turns its callback Handler into coroutine
 * suspension. uploadChunks sends scans in chunks of 5000, one after another, and collects the
 * scans of any chunk that fails. If nothing fails, it then pushes up to 5000 previously stored
 * scans through uploadPendingScans. Otherwise it saves the failed scans to the RecordStore under
 * the current email account. Stored scans are deleted only after a successful resend.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.Configuration
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler

import java.util.Collections

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class ScanUploader(private val communicationManager: DataManager, private val scanEntryDao: RecordStore, private val configuration: Configuration) {
    suspend fun uploadChunks(
        scans: Collection<ScanEntry>
    ): Result<Unit> {
        // Upload in chunks of 5000 scans.
        val failedScansList = mutableListOf<ScanEntry>()
        // Example: 12000 scans give chunks of 5000, 5000 and 2000, sent in sequence because each
        // send suspends until its handler resumes.
        val chunks = scans.chunked(5_000)
        // Handler callbacks append to this list, so it is wrapped for synchronized access.
        val failedScans = Collections.synchronizedList(failedScansList)
        for (chunk in chunks) {
            // The value this coroutine resumes with is not read here. Failures are detected only
            // through failedScans.
            suspendCancellableCoroutine { cont ->
                communicationManager.sendLogLines(chunk, ChunkUploadHandler(cont, failedScans, chunk))
            }
        }

        // The stored backlog is resent only when every chunk in this call succeeded.
        if (failedScans.isEmpty()) {
            uploadPendingScans()
            return Result.success(Unit)
        }

        // Store the scans that failed to upload.
        configuration.currentEmailAccount()?.let { currentEmailAccount ->
            scanEntryDao.saveRecords(failedScans.map {
                // Each failed scan becomes a row tagged with the account. With no current account,
                // nothing is stored.
                RoomScanEntry(
                    organization = currentEmailAccount,
                    timestamp = it.timestamp,
                    deviceIdentifier = it.deviceIdentifier,
                    latitude = it.latitude,
                    longitude = it.longitude,
                    x = it.xCoordinate,
                    y = it.yCoordinate,
                    floorIdentifier = it.floorIdentifier,
                    buildingIdentifier = it.buildingIdentifier,
                    uuid = it.uuid,
                    major = it.major,
                    minor = it.minor,
                    power = it.power,
                )
            }.toList())
        }

        // A failure is returned whenever any chunk failed, whether or not the scans were saved.
        return Result.failure(
            Exception("Some scans failed to upload. NO PROBLEM: THEY HAVE BEEN SAVED!")
        )
    }

    /**
     * Upload scans that have not been uploaded before
     */
    suspend fun uploadPendingScans(): Result<Unit> {
        // Stored scans are kept per account, so none can be loaded without a current account.
        val currentEmailAccount = configuration.currentEmailAccount() ?: run {
            return Result.failure(Exception("No current email account at Configuration"))
        }

        // At most 5000 stored scans are loaded per call, matching the chunk size, so a larger
        // backlog needs further calls.
        val resumeScans = scanEntryDao.loadRecords(5_000, currentEmailAccount)
        if (resumeScans.isEmpty()) return Result.success(Unit)
        val resumeChunk = resumeScans.map { scan ->
            ScanEntry(
                scan.timestamp,
                scan.deviceIdentifier,
                scan.latitude,
                scan.longitude,
                scan.x,
                scan.y,
                scan.buildingIdentifier,
                scan.floorIdentifier,
                scan.uuid,
                scan.major,
                scan.minor,
                scan.power
            )
        }
        return suspendCancellableCoroutine { cont ->
            communicationManager.sendLogLines(resumeChunk, object : Handler<Any> {
                override fun onSuccess(result: Any?) {
                    // Rows are deleted only after the send succeeds, so a failed send leaves them
                    // stored for a later attempt.
                    scanEntryDao.deleteRecords(resumeScans)
                    // The isActive check skips resuming a continuation that was cancelled or
                    // already resumed.
                    if (cont.isActive) cont.resume(Result.success(Unit))
                }

                override fun onFailure(error: Error) {
                    if (cont.isActive) cont.resume(Result.failure(Exception(error.message)))
                }
            })
        }
    }

    /**
     * Resumes the suspension of one chunk and, on failure, records that chunk's scans so
     * uploadChunks can store them.
     */
    class ChunkUploadHandler(
        private val continuation: CancellableContinuation<Result<Unit>>,
        private val failedScans: MutableList<ScanEntry>,
        private val chunk: List<ScanEntry>
    ) : Handler<Any> {
        override fun onSuccess(result: Any?) {
            if (continuation.isActive) {
                continuation.resume(Result.success(Unit))
            }
        }

        override fun onFailure(error: Error) {
            // If the chunk was not delivered, add its scans to the list
            failedScans.addAll(chunk)
            if (continuation.isActive) {
                continuation.resume(Result.failure(Exception(error.message)))
            }

        }
    }
}
