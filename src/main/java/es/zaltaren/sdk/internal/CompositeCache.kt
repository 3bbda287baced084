package es.zaltaren.sdk.internal

import android.content.Context

internal class CompositeCache(context: Context) : BaseStorage(context), CacheCleaner {
    var cacheChildren: MutableList<Clearable> = mutableListOf()
    override fun clear() {
        synchronized(this) {
            FileUtils.deleteRecursively(rootDir)
            FileUtils.ensureDirectory(rootDir)
        }
        cacheChildren.forEach {
            it.clear()
        }
    }
}
