/*
 * Static file helpers for the SDK. They find or create a leaf directory under a zaltaren folder in
 * the first external files directory, and a data directory under the app-private situmsdk
 * directory. They also move a file into the external directory, delete directory trees and write
 * byte arrays. The external lookup uses the global AppComponents.context, while getDataDir takes a
 * context argument.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class StorageUtils {

    public static final int DEFAULT_MODE = Context.MODE_PRIVATE;

    /**
     * Returns null when there are no external directories, when the first one is null, or when any
     * exception is thrown. The results of mkdirs are ignored, so the returned directory may not
     * exist.
     */
    public static File getExternalZaltarenDir(String leafDir) {
        try {
            File[] files = AppComponents.context.getExternalFilesDirs(null);
            if (files != null && files.length != 0) {
                File external = files[0];
                if (external != null) {
                    File zaltarenMainDir = new File(external, "zaltaren");
                    zaltarenMainDir.mkdirs();
                    File zaltarenDir = new File(zaltarenMainDir, leafDir);
                    zaltarenDir.mkdirs();
                    external = zaltarenDir;
                    return external;
                }
            }
        } catch (Exception e) {
            //unknown external dir
        }
        return null;
    }
    public static File getDataDir(Context context, String dataCategory) {
        // getDir creates the private directory if needed. The result is <private
        // dir>/data/<dataCategory>.
        File zaltarenPrivateDir = context.getDir("situmsdk", DEFAULT_MODE);
        File dataRootDir = new File(zaltarenPrivateDir, "data");
        dataRootDir.mkdirs();
        File dataDir = new File(dataRootDir, dataCategory);
        if (!dataDir.isDirectory() || !dataDir.exists()) {
            dataDir.mkdirs();
        }
        return dataDir;
    }

    /**
     * The source is deleted only after a copy that did not throw. When no external directory is
     * available, nothing happens and the source stays in place.
     */
    public static void copyToExternalDir(File file, String dirName) throws IOException {
        final File externalZaltarenDir = getExternalZaltarenDir(dirName);
        if (externalZaltarenDir != null && file.getName() != null) {
            final File destinationFile = new File(externalZaltarenDir, file.getName());
            FileChannel src = new FileInputStream(file).getChannel();
            FileChannel dst = new FileOutputStream(destinationFile).getChannel();
            try {
                // Copies the whole file in a single transferTo call, from offset 0 to the source
                // size.
                src.transferTo(0, src.size(), dst);
            } finally {
                if (src != null) src.close();
                if (dst != null) dst.close();
            }
            file.delete();
        }
    }

    /**
     * Children are deleted before their directory, because deleting a non-empty directory fails.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] subfiles = file.listFiles();
            for (File subfile : subfiles) deleteRecursively(subfile);
        }
        file.delete();
    }

    // Walks the directory tree recursively
    public static void printTree(File file, int depth) {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                String.format("%" + (((depth * 4) + 1)) + "s", "");
                if (f.isDirectory()) {
                    printTree(f, depth + 1);
                }
            }
        }
    }

    /**
     * Overwrites any existing content. Returns true on success and false on any IOException.
     */
    public static boolean writeBytes(File file, byte[] content) {
        FileOutputStream fos = null;
        try {
            IoScope.logEvent("Thread saveToFile: " + Thread.currentThread().getName(), "thread_info");
            fos = new FileOutputStream(file);
            fos.write(content);
            fos.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

}
