/*
 * Keeps streams as files named by key in one folder. get opens the file and marks the entry
 * expired when its last change is older than the configured maximum age. put hands the write to
 * the executor and reports through the callback.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.ZaltarenSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.Executor;

/**
 * Files in a folder by key; an entry older than the configured cache age is expired.
 */
public class BuildingsCache implements Cache<InputStream> {
    public final File dir;
    public final Executor executor;
    public final FileStreamWriter writer = new FileStreamWriter();

    public BuildingsCache(File dir, Executor executor) {
        this.dir = dir;
        this.executor = executor;
    }

    @Override
    public CacheEntry<InputStream> get(String key) {
        File file = new File(dir, key);
        try {
            // Example: with a max age of 3600000 ms, a file written 4000000 ms ago is expired, yet
            // its stream is still returned.
            boolean expired = System.currentTimeMillis() - file.lastModified() > ZaltarenSdk.configuration().getCacheMaxAge();
            return new CacheEntry<>(new FileInputStream(file), expired);
        } catch (FileNotFoundException e) {
            // A missing key gives null rather than an entry.
            return null;
        }
    }

    @Override
    public void put(String key, InputStream value, BaseCallback callback) {
        executor.execute(new FileReplaceTask(this, key, new File(dir, key), value, callback));
    }
}
