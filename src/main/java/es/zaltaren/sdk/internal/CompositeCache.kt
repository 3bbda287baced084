/*
 * clear() deletes and recreates its own root directory while holding a lock on this instance, then
 * clears every registered child after releasing that lock.
 */
package es.zaltaren.sdk.internal

import android.content.Context

internal class CompositeCache(context: Context) : CacheManager(context), Clearable {
    var cacheChildren: MutableList<Clearable> = mutableListOf()
    override fun clear() {
        synchronized(this) {
            FileUtils.deleteRecursively(root)
            FileUtils.ensureDirectory(root)
        }
        cacheChildren.forEach {
            it.clear()
        }
    }
}
