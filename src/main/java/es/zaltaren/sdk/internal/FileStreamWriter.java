/*
 * Copies an input stream to a file in 8 KB chunks, creating the parent folders first. It reports
 * with a boolean whether the whole copy succeeded.
 */
package es.zaltaren.sdk.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Writes a stream to a file, creating its folder. */
public class FileStreamWriter {
    public boolean write(InputStream source, File target) {
        target.getParentFile().mkdirs();
        // Declaring the source as a resource closes the caller's stream too, on success and on
        // failure.
        try (InputStream in = source; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            // A partly written file is removed, so the target never holds a truncated copy.
            target.delete();
            return false;
        }
    }
}
