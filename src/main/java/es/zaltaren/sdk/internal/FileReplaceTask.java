/*
 * Runs as a background job that replaces a cached file. It deletes the files beside the target
 * that match the last path segment, writes the stream to the target through the owner's writer,
 * then signals completion. The constructor sets every field once, and only run reads them.
 */
package es.zaltaren.sdk.internal;

import java.io.File;
import java.io.InputStream;

public class FileReplaceTask implements Runnable {
    public final BuildingsCache owner;
    public final String path;
    public final File target;
    public final InputStream source;
    public final BaseCallback callback;

    @Override
    public void run() {
        String[] segments = path.split("/");
        // The last path segment feeds the name filter: for "maps/v2/city.zip" it is "city.zip".
        // split drops trailing empty strings, so "maps/v2/" yields "v2".
        String fileName = segments[segments.length-1];
        {
            // delete the files in the target folder accepted by the name filter
            File zip = new File(target.getParentFile(), fileName);
            File[] res = zip.getParentFile().listFiles(new SubstringFilenameFilter(zip.getName()));
            // listFiles returns null when the folder is missing or cannot be read, and the empty
            // array makes the loop a no-op.
            if (res == null)
                res = new File[0];
            for (File re : res) {
                FileUtils.deleteRecursively(re);
            }
        }
        // Deletion runs first so the newly written target is not caught by the filter afterwards.
        // onComplete is reached only if write returns without throwing.
        owner.writer.write(source, target);
        callback.onComplete();
    }

    public FileReplaceTask(BuildingsCache owner, String path, File target, InputStream source,BaseCallback callback ) {
        this.owner = owner;
        this.path = path;
        this.target = target;
        this.source = source;
        this.callback = callback;
    }
}
