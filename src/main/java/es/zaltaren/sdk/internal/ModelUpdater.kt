package es.zaltaren.sdk.internal

import java.io.File

/**
 * The positioning model of a building on disk: installed in `buildings/<id>` of the SDK's cache (where the
 * positioning engine reads it), with the time of its generation in `generation.txt`; a downloaded zip is
 * unpacked into a staging folder first.
 */
internal class ModelUpdater(@JvmField val building: CalibrationInfo, diskRepository: DiskRepository) {

    /**
     * The cache store must be a CacheManager and already initialized when a ModelUpdater is built,
     * because checkInitialized runs during construction.
     */
    private val root: File = (diskRepository.getCacheManager() as CacheManager).checkInitialized().root

    @JvmField
    val modelDir = File(FileUtils.getOrCreateDirectory(root, "buildings"), building.id)

    @JvmField
    val stagingDir = File(FileUtils.getOrCreateDirectory(root, "staging"), building.id)

    @JvmField
    val downloadDir: File = FileUtils.getOrCreateDirectory(root, "downloads")

    /** The generation time of the installed model, 0 when none is installed. */
    fun getModelTime(): Long = File(modelDir, "generation.txt").takeIf { it.isFile }
        ?.readText()?.trim()?.toLongOrNull() ?: 0L

    /** Keeps the downloaded zip and makes an empty staging folder; false when it can't be written. */
    fun install(data: ByteArray): Boolean {
        // Staging is emptied first, so leftovers of an earlier install never mix with this one.
        FileUtils.deleteRecursively(stagingDir)
        // mkdirs runs first. If it fails, the zip is not written and the result is false.
        return stagingDir.mkdirs() && StorageUtils.writeBytes(File(downloadDir, building.calibrationId + ".zip"), data)
    }

    /** Not installed: the installed model goes, for the staged one to take its place; installed: the staging leftovers go. */
    fun setInstalled(installed: Boolean) {
        FileUtils.deleteRecursively(if (installed) stagingDir else modelDir)
    }
}
