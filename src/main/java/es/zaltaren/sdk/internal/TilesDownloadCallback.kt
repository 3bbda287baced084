/*
 * The zip bytes are first written to a file named after the building in the tiles directory. They
 * are then extracted into the building's destination folder. The zip file is deleted once
 * extraction has run, whatever its result. A failed download is passed straight to the same
 * handler.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler
import java.io.File
import java.io.IOException

/**
 * Unzips the downloaded tiles of a building into its tiles folder and hands that folder's path on.
 */
internal class TilesDownloadCallback(
    private val fetcher: RemoteDataFetcher,
    private val buildingId: String?,
    private val handler: Handler<String>
) : Handler<ByteArray> {

    override fun onSuccess(result: ByteArray) {
        val destination = CacheDirFactory.buildingDestination(fetcher.context, buildingId)
        val zip = File(CacheDirFactory.tilesDirectory(fetcher.context), "$buildingId.zip")
        try {
            zip.writeBytes(result)
        } catch (e: IOException) {
            // If the zip can't be stored, nothing is extracted and the handler gets an error
            // instead of a path.
            return handler.onFailure(ErrorMapper.toError("Could not store the tiles of building $buildingId: ${e.message}"))
        }
        // ZipUtils.unzip reports success as a boolean; that boolean alone decides success or
        // failure.
        val unzipped = ZipUtils.unzip(zip.path, destination.path)
        zip.delete()
        if (unzipped) handler.onSuccess(destination.path)
        else handler.onFailure(ErrorMapper.toError("Could not unzip the tiles of building $buildingId"))
    }

    override fun onFailure(error: Error) = handler.onFailure(error)
}
